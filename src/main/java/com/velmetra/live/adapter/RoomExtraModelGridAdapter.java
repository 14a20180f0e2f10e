/*
 * Shows room extra functions as fixed-width grid cells, each with a title and a square icon chosen
 * by the item's function id. The constructor computes one cell width from the screen width. It
 * builds the cell layout params once and shares them across all cells. The icon params are built
 * lazily from the first inflated cell and then reused for every later cell. Each returned view
 * carries its RoomExtraModelItem as its tag, so click handlers can read the model straight from
 * the view.
 */
package com.velmetra.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privavio.util.PrivaVioUtil;
import com.velmetra.live.R;
import com.velmetra.live.SystemApp;
import com.velmetra.live.entity.RoomExtraModelItem;
import com.velmetra.live.ui.BaseAct;

import java.util.ArrayList;
import java.util.List;

public class RoomExtraModelGridAdapter extends BaseAdapter {

	public final static String TAG = RoomExtraModelGridAdapter.class.getSimpleName();
	
	private List<RoomExtraModelItem> models = new ArrayList<RoomExtraModelItem>();
	private BaseAct act;
	private LayoutInflater mInflater;
	private AbsListView.LayoutParams cellParams;
	private RelativeLayout.LayoutParams iconParams;
	private int gridWidth;
	private int itemWidth;
	
	public RoomExtraModelGridAdapter(BaseAct act, List<RoomExtraModelItem> models){
		this.act = act;
		this.models = models;
		this.mInflater = LayoutInflater.from(act);
		// The grid width is the screen width minus the pixel value dip2px gives for 100. For
		// example, if that value is 300 on a 1080-wide screen, gridWidth is 780.
		this.gridWidth = SystemApp.screenWidth - PrivaVioUtil.dip2px(act, 100);
		PrivaVioUtil.log(TAG, "AAAAAAAAAAA"+this.gridWidth);
		// Integer division splits the grid into four columns, so 780 gives 195 per cell, and 781
		// also gives 195.
		this.itemWidth = this.gridWidth/4;
		this.cellParams = new AbsListView.LayoutParams(this.itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public Object getItem(int position) {
		return this.models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RoomExtraModelItem model = models.get(position);
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.main_room_extra_model_grid_item, null);
			convertView.setLayoutParams(this.cellParams);
		}
		TextView modelTitle = (TextView)convertView.findViewById(R.id.model_name);
		modelTitle.setText(model.getModelName());
		ImageView modelIcon = (ImageView)convertView.findViewById(R.id.model_icon);
		// The icon params are taken from the first inflated cell, resized to a square of
		// itemWidth, and then reused for every cell's icon.
		if(this.iconParams==null){
			this.iconParams = (RelativeLayout.LayoutParams)modelIcon.getLayoutParams();
			this.iconParams.width = this.itemWidth;
			this.iconParams.height = this.itemWidth;
		}
		modelIcon.setLayoutParams(this.iconParams);
		
		// A function id outside 1 to 8 sets no image, so a recycled cell keeps the icon it showed
		// before.
		switch(model.getFunctionId()){
			case 1 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_fans);
				break;
			case 2 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_recharge);
				break;
			case 3 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_settings);
				break;
			case 4 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_report);
				break;
			case 5 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_fly_word);
				break;
			case 6 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_broadcast);
				break;
			case 7 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_order_song);
				break;
			case 8 :
				modelIcon.setImageResource(R.mipmap.extra_model_icon_guard);
				break;
		}
		
		convertView.setTag(model);
		
		return convertView;
	}

}
