/*
 * Binds PopWinBottomMenuItem entries to a RecyclerView of icon-and-title cells. Each bound cell
 * takes the item's function id as its view id and gets the listener passed to the constructor, so
 * that one listener can tell entries apart by the clicked view's id.
 */
package com.velmetra.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.entity.PopWinBottomMenuItem;
import com.velmetra.live.ui.BaseAct;

import java.util.List;

public class PopWinBottomBarRecycleViewAdapter extends RecyclerView.Adapter<PopWinBottomBarRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    private BaseAct act;
    private List<PopWinBottomMenuItem> menuItems;
    private LayoutInflater mInflater;
    private View.OnClickListener listener;

    public PopWinBottomBarRecycleViewAdapter(BaseAct act, List<PopWinBottomMenuItem> menuItems, View.OnClickListener listener) {
        this.act = act;
        this.menuItems = menuItems;
        // The BaseAct serves here only as the context for the inflater.
        mInflater = LayoutInflater.from(act);
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The cast needs the item layout's root to be a RelativeLayout, because ViewHolder's
        // constructor takes that type. Inflating against the parent with attachToRoot false gives
        // the cell the RecyclerView's layout params and leaves attaching to the RecyclerView.
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.main_room_bottom_pop_win_bottom_bar_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PopWinBottomMenuItem item = menuItems.get(position);
        // The id and listener are set on every bind because holders are recycled across positions.
        viewHolder.itemView.setId(item.getFunctionId());
        viewHolder.itemView.setOnClickListener(listener);
        viewHolder.icon.setImageResource(item.getIconResId());
        viewHolder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count reads menuItems directly, so changes to that list show only after a notify
        // call on the adapter.
        return menuItems.size();
    }

    @Override
    public void onClick(View v) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides the base class's itemView but holds the same view passed to super.
         */
        public View itemView;
        public ImageView icon;
        public TextView title;
        private String funId;

        public ViewHolder(RelativeLayout itemView) {
            super(itemView);
            this.itemView = itemView;
            // The icon and title views are looked up once per holder, so binds do no view
            // searches.
            this.icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            this.title = (TextView) itemView.findViewById(R.id.menu_title);
        }

        public String getFunId() {
            return funId;
        }

        public void setFunId(String funId) {
            this.funId = funId;
        }
    }
}
