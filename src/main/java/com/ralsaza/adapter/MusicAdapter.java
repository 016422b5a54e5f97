/*
 * Supplies a list view with TrackInfoBean tracks, one numbered row per track showing its title.
 * setData replaces the list and refreshes the view. getView reuses recycled rows through a
 * ViewHolder kept in the row tag.
 */
package com.ralsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.bean.TrackInfoBean;

import java.util.ArrayList;

/**
 * 音乐列表Adapter
 */
public class MusicAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 音乐列表
	private ArrayList<TrackInfoBean> mMusicArray;

	public MusicAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 功能: 设置音乐列表
	 * @param musicArray
	 */
	public void setData(ArrayList<TrackInfoBean> musicArray) {
		// A null argument keeps the previous list but still notifies; the list is stored by
		// reference, not copied.
		if (musicArray != null)
			this.mMusicArray = musicArray;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Count is 0 until a non-null list is set.
		return mMusicArray != null ? mMusicArray.size() : 0;
	}

	@Override
	public TrackInfoBean getItem(int position) {
		// Returns the typed bean, so callers need no cast from Object.
		return mMusicArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and looks up views only for new rows; reused rows take their holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_music, null);
			viewHolder = new ViewHolder();
			viewHolder.textView_num = (TextView) convertView
					.findViewById(R.id.textView_num);
			viewHolder.textView_item_title = (TextView) convertView
					.findViewById(R.id.textView_item_title);
			viewHolder.textView_item_playing = (TextView) convertView
					.findViewById(R.id.textView_item_playing);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView_num.setText("" + (position + 1));
		viewHolder.textView_item_title.setText(mMusicArray.get(position)
				.getTitle());
		// The playing marker is hidden on every bind, so a recycled row never keeps a marker shown
		// earlier.
		viewHolder.textView_item_playing.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView textView_num;
		TextView textView_item_title;
		TextView textView_item_playing;
	}
}
