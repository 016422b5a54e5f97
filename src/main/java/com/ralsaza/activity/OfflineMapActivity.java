/*
 * Shows the AMap offline map catalogue and the downloaded cities in a two-page ViewPager. onCreate
 * must build the OfflineMapManager before setData, because setData reads the province list and the
 * downloaded cities from it and then creates the adapters. A tap on a child row asks the manager
 * to download that city. The manager's progress calls come back to onDownload, which reloads the
 * downloaded list on success and redraws both lists. Both adapters draw their rows through the
 * shared getCityView, so a city looks the same on either page.
 */
package com.ralsaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.ralsaza.R;
import com.ralsaza.util.OffLineMapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图界面: the first tab lists all cities by province, the second the downloaded ones. A tap
 * on a city downloads its map into OffLineMapUtils.getSdCacheDir, and its row shows the progress.
 */
public class OfflineMapActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		ExpandableListView.OnChildClickListener,
		OfflineMapManager.OfflineMapDownloadListener {

	private ImageView back_image_view;// 返回
	private TextView download_list_text;// 城市列表标签
	private TextView downloaded_list_text;// 下载管理标签
	private ViewPager content_viewpage;
	private ExpandableListView province_download_list;
	private ListView downloadedListView;

	/**
	 * Given this activity as its download listener when built, and destroyed in onDestroy.
	 */
	private OfflineMapManager amapManager;
	/**
	 * Read once in setData; ProvinceAdapter and onChildClick both index it by group and child
	 * position, so a tapped row and the city downloaded are the same entry.
	 */
	private List<OfflineMapProvince> provinceList;
	/**
	 * The one list object CityAdapter reads; setData and onDownload fill it in place rather than
	 * assigning a new list, so the adapter keeps seeing the current contents.
	 */
	private List<OfflineMapCity> downloadedList = new ArrayList<OfflineMapCity>();
	/**
	 * Page 0 is the province list and page 1 the downloaded list; onClick and onPageSelected rely
	 * on these indexes.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ProvinceAdapter provinceAdapter;
	private CityAdapter downloadedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap);
		// Built first because setData reads from it; passing this activity routes download events
		// to onDownload.
		amapManager = new OfflineMapManager(OffLineMapUtils.getSdCacheDir(this), this);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		back_image_view = (ImageView) findViewById(R.id.back_image_view);
		download_list_text = (TextView) findViewById(R.id.download_list_text);
		downloaded_list_text = (TextView) findViewById(R.id.downloaded_list_text);
		content_viewpage = (ViewPager) findViewById(R.id.content_viewpage);
		// Inflated with no parent because the ViewPager adds each page itself in instantiateItem.
		View provinceView = getLayoutInflater().inflate(
				R.layout.offline_province_listview, null);
		province_download_list = (ExpandableListView) provinceView
				.findViewById(R.id.province_download_list);
		downloadedListView = (ListView) getLayoutInflater().inflate(
				R.layout.offline_downloaded_list, null);
		// The order of these adds fixes the page indexes that the tab clicks switch to.
		pageViews.add(provinceView);
		pageViews.add(downloadedListView);
	}

	private void setListener() {
		back_image_view.setOnClickListener(this);
		download_list_text.setOnClickListener(this);
		downloaded_list_text.setOnClickListener(this);
		content_viewpage.setOnPageChangeListener(this);
		province_download_list.setOnChildClickListener(this);
	}

	private void setData() {
		provinceList = amapManager.getOfflineMapProvinceList();
		// addAll instead of assignment keeps the same list object that CityAdapter will read.
		downloadedList.addAll(amapManager.getDownloadOfflineMapCityList());
		provinceAdapter = new ProvinceAdapter();
		province_download_list.setAdapter(provinceAdapter);
		downloadedAdapter = new CityAdapter();
		downloadedListView.setAdapter(downloadedAdapter);
		// The two pages are built once in initView and only added to and removed from the pager,
		// never inflated again. The page view itself is returned as the key from instantiateItem,
		// so isViewFromObject is an identity test.
		content_viewpage.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止下载
		amapManager.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_view:
			finish();
			break;
		case R.id.download_list_text:
			// Tab clicks only switch pages; the tab backgrounds change in onPageSelected when the
			// page actually changes.
			content_viewpage.setCurrentItem(0);
			break;
		case R.id.downloaded_list_text:
			content_viewpage.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 选中的标签显示按下的背景
		if (position == 0) {
			download_list_text.setBackgroundResource(R.drawable.offlinearrow_tab1_pressed);
			downloaded_list_text.setBackgroundResource(R.drawable.offlinearrow_tab2_normal);
		} else {
			download_list_text.setBackgroundResource(R.drawable.offlinearrow_tab1_normal);
			downloaded_list_text.setBackgroundResource(R.drawable.offlinearrow_tab2_pressed);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A tap on a city downloads its map; the manager ignores cities already queued or downloaded.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Uses the same lookup as ProvinceAdapter.getChild, so the city downloaded is the one
		// drawn in the tapped row.
		amapManager.downloadByCityName(provinceList.get(groupPosition)
				.getCityList().get(childPosition).getCity());
		// Returning true marks the click as handled.
		return true;
	}

	/**
	 * Runs on the main thread; the manager has already set the city's state and progress, which
	 * the rows read.
	 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		// Only a finished download changes which cities count as downloaded, so the list is
		// reloaded only then; for other statuses the rows are just redrawn. completeCode and
		// downName are not used here.
		if (status == OfflineMapStatus.SUCCESS) {
			downloadedList.clear();
			downloadedList.addAll(amapManager.getDownloadOfflineMapCityList());
		}
		// Both lists are redrawn on every event, so a city shown on either page gets its new state
		// text.
		provinceAdapter.notifyDataSetChanged();
		downloadedAdapter.notifyDataSetChanged();
	}

	/**
	 * One city row: its name, map size, download state and state image.
	 */
	private View getCityView(OfflineMapCity city, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Both adapters use the offlinemap_child layout, so a recycled row fits either list.
			convertView = getLayoutInflater().inflate(R.layout.offlinemap_child,
					parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView name_size = (TextView) convertView.findViewById(R.id.name_size);
		TextView download_progress_status = (TextView) convertView
				.findViewById(R.id.download_progress_status);
		ImageView download_status_image = (ImageView) convertView
				.findViewById(R.id.download_status_image);
		name.setText(city.getCity());
		// Converts bytes to megabytes with one decimal; for example, 5,242,880 bytes gives "5.0M".
		name_size.setText(String.format("%.1fM", city.getSize() / 1024f / 1024f));
		// Set on every call because a recycled row may have had its image hidden by the SUCCESS
		// case.
		download_status_image.setVisibility(View.VISIBLE);
		switch (city.getState()) {
		case OfflineMapStatus.WAITING:
			download_progress_status.setText("等待下载");
			download_status_image.setImageResource(R.drawable.offlinearrow_start);
			break;
		case OfflineMapStatus.LOADING:
			download_progress_status.setText("正在下载" + city.getCompleteCode() + "%");
			download_status_image.setImageResource(R.drawable.offlinearrow_start);
			break;
		case OfflineMapStatus.SUCCESS:
			download_progress_status.setText("已下载");
			download_status_image.setVisibility(View.GONE);
			break;
		case OfflineMapStatus.ERROR:
			download_progress_status.setText("下载失败");
			download_status_image.setImageResource(R.drawable.offlinearrow_download);
			break;
		// Any state not listed above shows no text and the download image.
		default:
			download_progress_status.setText("");
			download_status_image.setImageResource(R.drawable.offlinearrow_download);
			break;
		}
		return convertView;
	}

	/**
	 * 省份列表: provinces as groups, their cities as children.
	 */
	private class ProvinceAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return provinceList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return provinceList.get(groupPosition).getCityList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return provinceList.get(groupPosition).getCityList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are declared unstable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.offlinemap_group, parent, false);
			}
			TextView group_text = (TextView) convertView.findViewById(R.id.group_text);
			ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);
			group_text.setText(provinceList.get(groupPosition).getProvinceName());
			// 展开时箭头向下，收起时向右
			group_image.setRotation(isExpanded ? 0 : -90);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return getCityView(provinceList.get(groupPosition).getCityList()
					.get(childPosition), convertView, parent);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must return true, or ExpandableListView does not call onChildClick for a tapped
			// city.
			return true;
		}
	}

	/**
	 * 已下载城市列表
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return downloadedList.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same row code as the province list, so a downloaded city looks the same on
			// both pages.
			return getCityView(downloadedList.get(position), convertView, parent);
		}
	}
}
