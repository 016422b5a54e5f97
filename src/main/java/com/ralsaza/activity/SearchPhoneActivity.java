/*
 * Lets the user find a contact by voice or typing and dials the chosen number. Text in the search
 * field, typed or set by speech recognition, triggers a contact lookup through phoneTextWatcher;
 * refreshAdapter slices the result into pages of three for the list and shows or hides the paging
 * arrows. Voice commands from BaseActivity step through pages and select rows 0 to 2 of the
 * current page. The root layout can be mirrored vertically, with that state saved as the HUD
 * preference and restored in onResume, and incoming SMS show a banner that opens the message
 * screen.
 */
package com.ralsaza.activity;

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

import com.ralsaza.R;
import com.ralsaza.adapter.PhoneListAdapter;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.bean.PersonBean;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.PhoneUtil;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.view.PhoneEmptyView;

import java.util.ArrayList;

public class SearchPhoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView_attend, textView_back;
	private EditText editText_destination;

	private ListView listView_destination;
	private ImageView imageView_previous, imageView_next;

	/**
	 * personArray is the full last lookup result; currentPersonArray is the visible page, rebuilt
	 * in place on each refresh.
	 */
	private ArrayList<PersonBean> personArray = new ArrayList<PersonBean>();
	private ArrayList<PersonBean> currentPersonArray = new ArrayList<PersonBean>();
	private PhoneListAdapter phoneAdapter;

	private PhoneEmptyView emptyView;
	private LinearLayout includeLayout;
	AdapterView.OnItemClickListener phoneItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			selectNum(position);
		}
	};
	/**
	 * Toggles only between 1 and -1; -1 draws the root layout flipped vertically.
	 */
	private float mScale = 1.0F;

	/**
	 * currentPageIndex can leave its range after previous or next until refreshAdapter clamps it;
	 * pageSize 3 lines up with selectOne to selectThree.
	 */
	private int currentPageIndex = 0, pageSize = 3;

	TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text starts no lookup, so the old results stay listed.
			String newText = s.toString().trim();
			if (newText != null && !newText.equals("")) {

				getPersons(newText);
			}
		}
	};
	/**
	 * Hint restored when listening starts or recognition finishes.
	 */
	private String defaultStr = "请说打电话给xxx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_phone);
		initView();
		setListener();
		// Views must be found before listeners and the adapter are set up, so this order matters.
		initData();
	}

	@Override
	protected void initView() {
		textView_attend = (TextView) findViewById(R.id.textView_attend);
		textView_back = (TextView) findViewById(R.id.textView_back);
		if ("Meizu".equals(Build.MANUFACTURER)) {
			textView_back.setVisibility(View.VISIBLE);
		}
		editText_destination = (EditText) findViewById(R.id.editText_destination);
		listView_destination = (ListView) findViewById(R.id.listView_destination);
		imageView_previous = (ImageView) findViewById(R.id.imageView_previous);
		imageView_next = (ImageView) findViewById(R.id.imageView_next);
		emptyView = (PhoneEmptyView) findViewById(R.id.emptyView);
		includeLayout = (LinearLayout) findViewById(R.id.include_msg_come);

		// Shown by the list when the adapter is empty, including before the first search.
		listView_destination.setEmptyView(emptyView);

		editText_destination.addTextChangedListener(phoneTextWatcher);
	}

	@Override
	protected void setListener() {
		imageView_previous.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		imageView_next.setOnClickListener(this);
		includeLayout.setOnClickListener(this);
		findViewById(R.id.rl_main).setOnClickListener(this);
		listView_destination.setOnItemClickListener(phoneItemClickListener);
	}

	@Override
	protected void initData() {
		phoneAdapter = new PhoneListAdapter(this);
		listView_destination.setAdapter(phoneAdapter);
		// With no results yet this hides both arrows and shows the empty view.
		refreshAdapter();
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

	@Override
	protected void onResume() {
		super.onResume();
		// It flips exactly when the current mirroring disagrees with the stored HUD preference.
		if ((mScale == 1.0F) == SharedPreferencesUtil.getInstance(this)
				.getIsHudMode()) {
			onRotate();
		}
		// Marks this screen as the current one in the shared static field whenever it resumes.
		ConsUtil.WHICH_ACTIVITY = ConsUtil.SearchPhoneActivity;
	}

	private void showPreviousData() {
		// Clamped back to 0 inside refreshAdapter if this goes negative.
		currentPageIndex--;
		refreshAdapter();
	}

	private void showNextData() {
		currentPageIndex++;
		refreshAdapter();
	}

	private void refreshAdapter() {
		if (personArray != null && currentPersonArray != null) {
			int arraySize = personArray.size();
			currentPersonArray.clear();
			if (arraySize == 0) {
				// 数据为空
				imageView_previous.setVisibility(View.INVISIBLE);
				imageView_next.setVisibility(View.INVISIBLE);
			} else {

				// 根据当前页获取展示数据
				int pageCount = (arraySize - 1) / pageSize;
				// 判断当前页的范围

				if (currentPageIndex < 0) {
					currentPageIndex = 0;
				} else if (currentPageIndex > pageCount) {
					currentPageIndex = pageCount;
				}

				// Previous shows only after page 0; next shows only while a later page exists,
				// because the check after this block hides it on the last page.
				if (currentPageIndex == 0) {
					imageView_previous.setVisibility(View.INVISIBLE);
					if (pageCount > 0) {
						imageView_next.setVisibility(View.VISIBLE);
					}
				} else {
					imageView_previous.setVisibility(View.VISIBLE);
					imageView_next.setVisibility(View.VISIBLE);
				}
				if (currentPageIndex == pageCount) {
					imageView_next.setVisibility(View.INVISIBLE);
				}
				// Copies at most pageSize entries from the start of the current page, stopping at
				// the end of the list.
				for (int i = 0; i < pageSize; i++) {
					int currentIndex = (currentPageIndex * pageSize) + i;
					if (currentIndex < arraySize) {
						currentPersonArray
								.add(personArray.get(currentIndex));
					}
				}
			}
			phoneAdapter.setData(currentPersonArray);
		} else {
			// Only when the lookup returned null; the list keeps whatever it showed before.
			ToastUtil.showShort(this, "数据异常，请重试");
		}
	}

	private void onRotate() {
		RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		// Negation flips the sign each call, and the saved flag below is true exactly when
		// mirrored.
		mScale = -mScale;
		rl_main.setScaleY(mScale);
		rl_main.requestLayout();
		if (mScale == 1.0F) {
			SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
		} else {
			SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
		}
	}

	private void selectNum(int position) {
		// position is relative to the current page; a slot with no entry, such as row 2 on a page
		// of one, is ignored.
		if (position < currentPersonArray.size()) {
			// Dials the selected number directly instead of returning it to a caller.
			PhoneUtil.call(this, currentPersonArray.get(position).PhoneNum);
		}
	}

	private void getPersons(String newText) {
		personArray = PhoneUtil.getInstance(this)
				.getPhoneContacts(newText);
		// A new search always resets paging to the first page.
		currentPageIndex = 0;
		refreshAdapter();
	}

	@Override
	public void previous() {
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
		// Spoken choices pick rows 0, 1 and 2 of the visible page.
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
		editText_destination.setText("");
	}

	@Override
	public void processLocation(String destination, boolean isTurn2NaviList) {
		super.processLocation(destination, isTurn2NaviList);
		// setText fires phoneTextWatcher, so spoken names or destinations start a search.
		editText_destination.setText(destination);
	}

	@Override
	public void processPhone(String name, boolean isTurn2Phone) {
		super.processPhone(name, isTurn2Phone);
		editText_destination.setText(name);
	}

	@Override
	public void onVolumeChanged(int volume) {

	}

	@Override
	public void onEndOfSpeech() {
		super.onEndOfSpeech();
		// Set directly on the thread that delivers this callback, without posting to the view.
		editText_destination.setHint("正在处理...");
	}

	@Override
	public void onRecognizeComplete() {
		super.onRecognizeComplete();
		editText_destination.setHint(defaultStr);
	}

	@Override
	public void onStartListen() {
		super.onStartListen();
		editText_destination.setHint(defaultStr);
	}

	@Override
	public void onStartAwake() {
		super.onStartAwake();
		editText_destination.setHint("请说\"小乐你好\"");
	}

	@Override
	public void showMessage() {
		// A spoken request to read messages takes the same path as tapping the banner.
		turnToMsg();
	}

	private void turnToMsg() {
		// Hides the banner before leaving, so it reappears only on the next SMS.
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
		// Shows the banner; it stays visible until tapped or showMessage runs.
		showMsgCome();

	}

}
