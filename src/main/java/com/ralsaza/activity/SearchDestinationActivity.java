/*
 * An Android screen where a destination is typed or filled in from BaseActivity hooks, which
 * starts an AMap POI search in ConsUtil.currentCity. Results are shown three per page with
 * previous/next arrows, and picking a row copies its coordinates into
 * ConsUtil.destinationLatLonPoint and opens ChoseStrategyActivity. Location updates run from
 * onResume to onStop and write ConsUtil.currentLatLonPoint and currentCity, which the search and
 * the selection both read. Tapping the root layout mirrors it vertically and stores that state as
 * the HUD flag in preferences.
 */
package com.ralsaza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralsaza.R;
import com.ralsaza.adapter.DestinationListAdapter;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.GPSManager;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.view.DestinationEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索目的地
 */
public class SearchDestinationActivity extends BaseActivity implements
		View.OnClickListener, AMapLocationListener,
		PoiSearch.OnPoiSearchListener {

	private TextView textView_attend;
	private TextView textView_back;
	private TextView textviewCity;
	private EditText editText_destination;
	private ListView listView_destination;
	private ImageView imageView_previous;
	private ImageView imageView_next;
	/**
	 * Every POI from the latest accepted search; it is replaced only when a search returns at
	 * least one POI.
	 */
	private List<PoiItem> destinationArray = new ArrayList<PoiItem>();
	/**
	 * The rows of the page now shown, rebuilt by refreshAdapter; selectNum indexes into this list,
	 * so a position is relative to the page, not to all results.
	 */
	private List<PoiItem> currentDestinationArray = new ArrayList<PoiItem>();
	private DestinationListAdapter destinationAdapter;
	/**
	 * Either 1 (normal) or -1 (mirrored top to bottom); the sign is what onResume compares with
	 * the stored HUD flag.
	 */
	private float mScale = 1.0f;
	/**
	 * Zero-based page number, clamped into range by refreshAdapter, so next and previous can
	 * overshoot freely.
	 */
	private int currentPageIndex = 0;
	/**
	 * Three rows per page, which matches selectOne to selectThree mapping to positions 0, 1 and 2.
	 */
	private int pageSize = 3;
	private DestinationEmptyView emptyView;
	private String defaultStr = "请说我要去xxx";
	private PoiSearch poiSearch;
	/**
	 * The latest query sent; onPoiSearched ignores any result whose query is not equal to it, so a
	 * slower, older response cannot overwrite newer results.
	 */
	private PoiSearch.Query query;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private LinearLayout includeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_destination);

		initView();
		setListener();
		initData();
	}

	/**
	 * Requires initData to have created locationClient and locationOption first. Called from
	 * onResume and again after every failed fix.
	 */
	private void initLocation() {
		// Continuous updates every 2000 ms, GPS first; the address is requested so the callback
		// carries a city.
		locationOption.setOnceLocation(false);
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		locationOption.setGpsFirst(true);
		locationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	protected void initView() {
		textView_attend = (TextView) findViewById(R.id.textView_attend);
		textviewCity = (TextView) findViewById(R.id.textviewCity);
		textView_back = (TextView) findViewById(R.id.textView_back);
		// Only on this manufacturer is the back text made visible; elsewhere it keeps its layout
		// visibility.
		if ("Meizu".equals(Build.MANUFACTURER))
			textView_back.setVisibility(View.VISIBLE);
		editText_destination = (EditText) findViewById(R.id.editText_destination);
		listView_destination = (ListView) findViewById(R.id.listView_destination);
		imageView_previous = (ImageView) findViewById(R.id.imageView_previous);
		imageView_next = (ImageView) findViewById(R.id.imageView_next);
		emptyView = (DestinationEmptyView) findViewById(R.id.emptyView);
		// The list shows emptyView whenever the adapter holds no rows.
		listView_destination.setEmptyView(emptyView);

		editText_destination.addTextChangedListener(destTextWatcher);
		includeLayout = (LinearLayout) findViewById(R.id.include_msg_come);
	}

	@Override
	protected void setListener() {
		imageView_previous.setOnClickListener(this);
		imageView_next.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		includeLayout.setOnClickListener(this);
		findViewById(R.id.rl_main).setOnClickListener(this);
		listView_destination.setOnItemClickListener(destinationItemClickListener);
	}

	@Override
	protected void initData() {
		destinationAdapter = new DestinationListAdapter(this);
		listView_destination.setAdapter(destinationAdapter);

		// With no results yet, this hides both arrows and gives the adapter an empty page.
		refreshAdapter();
		if (getIntent() != null) {
			// Setting the text fires destTextWatcher, so a destination passed in the intent starts
			// a search at once, using whatever city ConsUtil holds at that moment.
			editText_destination.setText(getIntent().getStringExtra("destination"));
		}

		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位监听
		locationClient.setLocationListener(this);

		if (SharedPreferencesUtil.getInstance(this).getIsNeedPre()) {
			defaultStr = "请说我要去xxx";
		} else {
			defaultStr = "请直接说要去的地方";
		}
		// After a 500 ms wait on a background thread, checkGps runs; its dialog is posted back to
		// the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					checkGps();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 提醒用户打开gps
	private void checkGps() {
		// When GPS is off, a dialog offers the system GPS settings; cancel only dismisses it.
		if (!GPSManager.isOPen(this)) {
			textView_attend.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchDestinationActivity.this);
					builder.setTitle("提示");
					builder.setMessage("是否打开gps？");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GPSManager.openGpsSetting(SearchDestinationActivity.this);
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// It flips only when the stored HUD flag disagrees with the current orientation, so on
		// resume the layout always follows the saved flag.
		if ((mScale == 1) == SharedPreferencesUtil.getInstance(this).getIsHudMode()) {
			onRotate();
		}
		ConsUtil.WHICH_ACTIVITY = ConsUtil.SearchDestinationActivity;
		// Location restarts on every resume and is stopped in onStop.
		initLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the client afterwards turns any later stopLocation call into a no-op.
		if (locationClient != null) {
			locationClient.onDestroy();// 销毁定位客户端。
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			onRotate();
			break;
		case R.id.textView_back:
			finish();
			break;
		case R.id.include_msg_come:
			turnToMsg();
			break;
		case R.id.imageView_previous:
			showPreviousData();
			break;
		case R.id.imageView_next:
			showNextData();
			break;
		default:
			break;
		}
	}

	private void showPreviousData() {
		currentPageIndex--;
		refreshAdapter();
	}

	private void showNextData() {
		currentPageIndex++;
		refreshAdapter();
	}

	private void refreshAdapter() {
		if (destinationArray == null || currentDestinationArray == null) {
			ToastUtil.showShort(this, "数据异常，请重试");
			return;
		}
		int arraySize = destinationArray.size();
		currentDestinationArray.clear();
		if (arraySize == 0) {// 没有数据
			imageView_previous.setVisibility(View.INVISIBLE);
			imageView_next.setVisibility(View.INVISIBLE);
		} else {// 有数据
			// This is the index of the last page, not a count: 7 items give (7-1)/3 = 2, so pages
			// 0, 1 and 2, with page 2 holding only item 6.
			int pageCount = (arraySize - 1) / pageSize;
			if (currentPageIndex < 0) {
				currentPageIndex = 0;
			} else if (currentPageIndex > pageCount) {
				currentPageIndex = pageCount;
			}
			// On page 0, previous is hidden; next is shown only when a later page exists.
			if (currentPageIndex == 0) {
				imageView_previous.setVisibility(View.INVISIBLE);
				if (pageCount > 0) {
					imageView_next.setVisibility(View.VISIBLE);
				}
			} else {
				imageView_previous.setVisibility(View.VISIBLE);
				imageView_next.setVisibility(View.VISIBLE);
			}
			// Checked after the branch above, so with a single page next ends up hidden even on
			// page 0.
			if (currentPageIndex == pageCount) {
				imageView_next.setVisibility(View.INVISIBLE);
			}

			// Page 1 of 7 items takes indices 3, 4 and 5; indices at or past the size are skipped,
			// so the last page may be short.
			for (int i = 0; i < pageSize; i++) {
				int currentIndex = currentPageIndex * pageSize + i;

				if (currentIndex < arraySize) {
					currentDestinationArray.add(destinationArray.get(currentIndex));
				}
			}
		}
		destinationAdapter.setData(currentDestinationArray);
	}

	private void onRotate() {
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		// Negating toggles between 1 and -1; setScaleY with -1 mirrors the whole layout
		// vertically, and the HUD flag is stored as true while mirrored.
		this.mScale = -this.mScale;
		rl_main.setScaleY(this.mScale);
		rl_main.requestLayout();
		if (mScale == 1) {
			SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
		} else {
			SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
		}
	}

	private void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();// 停止定位
		}
	}

	private void selectNum(int position) {
		// A missing point or any latitude at or below zero counts as no fix yet, and nothing is
		// opened.
		if (ConsUtil.currentLatLonPoint == null || ConsUtil.currentLatLonPoint.getLatitude() <= 0) {// 未定位
			ToastUtil.showShort(this, "正在定位中，稍后再进行路径规划....");
			return;
		}

		// A voice selection of a row the short last page lacks is ignored.
		if (position < currentDestinationArray.size()) {
			LatLonPoint latLonPoint = currentDestinationArray.get(position).getLatLonPoint();
			// The coordinates are copied into the shared destination object that
			// ChoseStrategyActivity reads after it starts.
			ConsUtil.destinationLatLonPoint.setLatitude(latLonPoint.getLatitude());
			ConsUtil.destinationLatLonPoint.setLongitude(latLonPoint.getLongitude());
			startActivity(new Intent(this, ChoseStrategyActivity.class));
		}
	}

	/**
	 * location 回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// 定位成功
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			ConsUtil.currentLatLonPoint.setLatitude(amapLocation.getLatitude());
			ConsUtil.currentLatLonPoint.setLongitude(amapLocation.getLongitude());
			// The city code decides whether the fix carries a city, but the city name is what gets
			// stored; with a blank code the last saved city is used.
			String city = amapLocation.getCityCode();
			if (city != null && !city.trim().equals("")) {
				ConsUtil.currentCity = amapLocation.getCity();
				SharedPreferencesUtil.getInstance(this).putCurrentCity(amapLocation.getCity());
			} else {
				ConsUtil.currentCity = SharedPreferencesUtil.getInstance(this).getCurrentCity();
			}
			textviewCity.setText("当前城市:" + ConsUtil.currentCity);
		} else {
			// A null location or a nonzero error code re-applies the options and restarts
			// location.
			initLocation();
		}
	}

	/**
	 * 输入内容后，触发poi搜索
	 */
	private TextWatcher destTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text starts no search, and the previous results stay listed.
			String newText = s.toString().trim();
			if (newText != null && !newText.equals("")) {
				// No type filter, limited to the current city, first page of at most 30 results,
				// which is at most 10 pages of three.
				query = new PoiSearch.Query(newText, "", ConsUtil.currentCity);
				query.setPageNum(0);
				query.setPageSize(30);
				// A new PoiSearch is made on every text change, so typing sends one request per
				// change; only the response to the last query is kept.
				poiSearch = new PoiSearch(SearchDestinationActivity.this, query);
				poiSearch.setOnPoiSearchListener(SearchDestinationActivity.this);
				poiSearch.searchPOIAsyn();
			}
		}
	};

	/**
	 * 目的地列表监听
	 */
	private AdapterView.OnItemClickListener destinationItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectNum(position);
		}
	};

	@Override
	public void previous() {
		// The base hook runs first, then the list moves one page; the same pattern holds for next.
		super.previous();
		showPreviousData();
	}

	@Override
	public void next() {
		super.next();
		showNextData();
	}

	@Override
	public void selectOne() {
		super.selectOne();
		// Selects the first row of the page now shown; selectTwo and selectThree take rows 1 and
		// 2.
		selectNum(0);
	}

	@Override
	public void selectTwo() {
		super.selectTwo();
		selectNum(1);
	}

	@Override
	public void selectThree() {
		super.selectThree();
		selectNum(2);
	}

	@Override
	public void clean() {
		super.clean();
		// Empty text starts no search, so the current results remain on screen.
		editText_destination.setText("");
	}

	@Override
	public void processLocation(String destination, boolean isTurn2NaviList) {
		super.processLocation(destination, isTurn2NaviList);
		// Setting the text triggers destTextWatcher, which starts the search for this destination.
		editText_destination.setText(destination);
	}

	@Override
	public void onVolumeChanged(int volume) {

	}

	@Override
	public void onEndOfSpeech() {
		super.onEndOfSpeech();
		// Posted to the view's queue so the hint change runs on the UI thread; the other hint
		// hooks below do the same.
		editText_destination.post(new Runnable() {
			@Override
			public void run() {
				editText_destination.setHint("正在处理...");
			}
		});
	}

	@Override
	public void onRecognizeComplete() {
		super.onRecognizeComplete();
		editText_destination.post(new Runnable() {
			@Override
			public void run() {
				// Restores the spoken-prompt hint chosen in initData from the stored preference.
				editText_destination.setHint(defaultStr);
			}
		});
	}

	@Override
	public void onStartListen() {
		super.onStartListen();
		editText_destination.post(new Runnable() {
			@Override
			public void run() {
				editText_destination.setHint(defaultStr);
			}
		});
	}

	@Override
	public void onStartAwake() {
		super.onStartAwake();
		editText_destination.post(new Runnable() {
			@Override
			public void run() {
				editText_destination.setHint("请说\"小乐你好\"");
			}
		});
	}

	@Override
	public void showMessage() {
		turnToMsg();
	}

	private void turnToMsg() {
		// The new-message banner is hidden before the message screen opens, so it is gone on
		// return.
		hideMsgCome();
		startActivity(new Intent(this, MessageShowActivity.class));
	}

	private void showMsgCome() {
		includeLayout.setVisibility(View.VISIBLE);
	}

	private void hideMsgCome() {
		includeLayout.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedSMS(SmsInfo smsInfo) {
		super.onReceivedSMS(smsInfo);
		// Shows the banner; tapping it, or the showMessage hook, opens the message screen.
		showMsgCome();
	}

	/**
	 * poi搜索结果回调
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 1000 表示搜索成功
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {
				// Responses to older queries fail this check and are dropped without any toast.
				if (result.getQuery().equals(query)) {
					List<PoiItem> poiItems = result.getPois();
					List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
					// A non-empty result replaces the whole list and returns to the first page.
					if (poiItems != null && poiItems.size() > 0) {
						destinationArray.clear();
						for (int i = 0; i < poiItems.size(); i++) {
							destinationArray.add(poiItems.get(i));
						}
						currentPageIndex = 0;
						refreshAdapter();
					} else if (suggestionCities == null || suggestionCities.size() <= 0) {
						ToastUtil.showShort(this, R.string.no_result);
					}
				}
			} else {
				ToastUtil.showShort(this, R.string.no_result);
			}
		} else {
			// Any code other than 1000 shows the generic error text followed by the code.
			ToastUtil.showShort(this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the initLocation call in onResume so updates stop while the screen is hidden.
		stopLocation();
	}
}
