/*
 * Supplies a list view with AMap PoiItem results, one numbered row per item showing its title and
 * snippet. setData replaces the list and refreshes the view. getView reuses recycled rows through
 * a ViewHolder kept in each row's tag.
 */
package com.ralsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ralsaza.R;

import java.util.List;

/**
 * 目的地列表Adapter
 */
public class DestinationListAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 目的地列表
	private List<PoiItem> mDestinationArray;

	public DestinationListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 功能: 设置数据
	 * @param destinations
	 */
	public void setData(List<PoiItem> destinations) {
		// A null argument keeps the previous list but still notifies; the list is stored by
		// reference, not copied.
		if (destinations != null)
			this.mDestinationArray = destinations;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first non-null setData the count is 0, so getItem and getView are not asked
		// for rows.
		return mDestinationArray != null ? mDestinationArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDestinationArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its text views looked up once; the holder is stored as the tag
		// so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_destination, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_num = (TextView) convertView
					.findViewById(R.id.textView_num);
			viewHolder.textView_item_destination = (TextView) convertView
					.findViewById(R.id.textView_item_destination);
			viewHolder.textView_item_destination_detail = (TextView) convertView
					.findViewById(R.id.textView_item_destination_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Numbering is one-based: position 0 shows "1".
		viewHolder.textView_num.setText("" + (position + 1));
		viewHolder.textView_item_destination.setText(mDestinationArray.get(
				position).getTitle());
		viewHolder.textView_item_destination_detail
				.setText(mDestinationArray.get(position).getSnippet());
		return convertView;
	}

	private class ViewHolder {
		TextView textView_num;
		TextView textView_item_destination;
		TextView textView_item_destination_detail;
	}
}
