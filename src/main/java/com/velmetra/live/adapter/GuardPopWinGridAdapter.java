/*
 * Adapts a list of GuardProduct entries to grid cells, each showing the product's icon resource
 * and its name; getCount, getItem and getView all index the same list.
 */
package com.velmetra.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetra.live.R;
import com.velmetra.live.entity.GuardProduct;
import com.velmetra.live.ui.BaseAct;

import java.util.List;

/**
 * Grid of guard privileges in GuardPopWin: an icon above its name.
 */
public class GuardPopWinGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GuardProduct> products;

    /**
     * The inflater comes from the activity's context, so the cells pick up that activity's theme.
     */
    public GuardPopWinGridAdapter(BaseAct act, List<GuardProduct> products) {
        this.mInflater = LayoutInflater.from(act);
        this.products = products;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is read directly at each call.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, since products carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only the icon and text are rebound.
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the cell root's layout params apply
            // without adding it to the grid.
            convertView = mInflater.inflate(R.layout.guard_pop_win_grid_item, parent, false);
        }
        GuardProduct product = products.get(position);
        ((ImageView) convertView.findViewById(R.id.guard_product_icon)).setImageResource(product.getIconResId());
        ((TextView) convertView.findViewById(R.id.guard_product_name)).setText(product.getName());
        return convertView;
    }
}
