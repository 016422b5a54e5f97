/*
 * Shows the app's stored settings and writes the user's changes back. Check boxes and seek bars
 * are loaded from SharedPreferencesUtil, and screen brightness comes from BrightnessManager.
 * onCreate runs initView, then setListener, then setData, so the listeners are already attached
 * when saved values are restored. Check boxes save on every state change. Seek bars only relabel
 * while dragging and save when the drag ends. Changing the message, phone or music box sets
 * RESULT_OK for a caller that started this screen for a result.
 */
package com.ralsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.util.BrightnessManager;
import com.ralsaza.util.Const;
import com.ralsaza.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面Activity
 */
public class SettingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Filled once by initView from the layout; setListener and setData dereference them, so
	 * initView must run first.
	 */
	private LinearLayout ll_back;// 返回
	private LinearLayout ll_need_pre;
	private LinearLayout ll_emulate_nav;
	private LinearLayout ll_check_update;
	private LinearLayout ll_offline_map;
	private CheckBox checkBox_need_pre;
	private CheckBox checkBox_emulate_nav;
	private CheckBox checkBox_play_hint;
	private CheckBox checkBox_auto_brightness;
	private CheckBox checkBox_closeBackgroundCtrl;
	private CheckBox checkBox_closeMsg;
	private CheckBox checkBox_closePhone;
	private CheckBox checkBox_closeMusic;
	private SeekBar seekBar_awake;
	private SeekBar seekBar_command;
	private SeekBar seekBar_nav_command;
	private SeekBar seekBar_brightness;
	private TextView textView_awake;
	private TextView textView_command;
	private TextView textView_nav_command;
	private TextView textView_version;
	private TextView textView_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initView, because findViewById searches the content view set here.
		setContentView(R.layout.activity_setting);
		initView();
		// Listeners go on before setData, so restoring values can fire onCheckedChanged and
		// onProgressChanged; setData is written to cope with that.
		setListener();
		setData();
	}

	private void initView() {
		ll_offline_map = (LinearLayout) findViewById(R.id.ll_offline_map);
		ll_need_pre = (LinearLayout) findViewById(R.id.ll_need_pre);
		ll_emulate_nav = (LinearLayout) findViewById(R.id.ll_emulate_nav);
		ll_check_update = (LinearLayout) findViewById(R.id.ll_check_update);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		checkBox_need_pre = (CheckBox) findViewById(R.id.checkBox_need_pre);
		checkBox_emulate_nav = (CheckBox) findViewById(R.id.checkBox_emulate_nav);
		checkBox_auto_brightness = (CheckBox) findViewById(R.id.checkBox_auto_brightness);
		checkBox_play_hint = (CheckBox) findViewById(R.id.checkBox_play_hint);
		checkBox_closeBackgroundCtrl = (CheckBox) findViewById(R.id.checkBox_closeBackgroundCtrl);
		checkBox_closeMsg = (CheckBox) findViewById(R.id.checkBox_closeMsg);
		checkBox_closePhone = (CheckBox) findViewById(R.id.checkBox_closePhone);
		checkBox_closeMusic = (CheckBox) findViewById(R.id.checkBox_closeMusic);
		seekBar_awake = (SeekBar) findViewById(R.id.seekBar_awake);
		seekBar_command = (SeekBar) findViewById(R.id.seekBar_command);
		seekBar_nav_command = (SeekBar) findViewById(R.id.seekBar_nav_command);
		seekBar_brightness = (SeekBar) findViewById(R.id.seekBar_brightness);
		textView_awake = (TextView) findViewById(R.id.textView_awake);
		textView_command = (TextView) findViewById(R.id.textView_command);
		textView_nav_command = (TextView) findViewById(R.id.textView_nav_command);
		textView_version = (TextView) findViewById(R.id.textView_version);
		textView_buy = (TextView) findViewById(R.id.textView_buy);
		// The back row is shown only when the manufacturer string equals "Meizu" exactly
		// (case-sensitive); on other devices it keeps the layout's visibility.
		if ("Meizu".equals(Build.MANUFACTURER)) {
			ll_back.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		// 给头部监听器加点击事件
		ll_offline_map.setOnClickListener(this);
		ll_check_update.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		textView_buy.setOnClickListener(this);
		// 给checkBox设置状态改变监听器
		checkBox_need_pre.setOnCheckedChangeListener(this);
		checkBox_emulate_nav.setOnCheckedChangeListener(this);
		checkBox_auto_brightness.setOnCheckedChangeListener(this);
		checkBox_play_hint.setOnCheckedChangeListener(this);
		checkBox_closeBackgroundCtrl.setOnCheckedChangeListener(this);
		checkBox_closeMsg.setOnCheckedChangeListener(this);
		checkBox_closePhone.setOnCheckedChangeListener(this);
		checkBox_closeMusic.setOnCheckedChangeListener(this);
		// 给seekBar设置状态改变监听器
		seekBar_awake.setOnSeekBarChangeListener(this);
		seekBar_command.setOnSeekBarChangeListener(this);
		seekBar_nav_command.setOnSeekBarChangeListener(this);
		seekBar_brightness.setOnSeekBarChangeListener(this);
	}

	/**
	 * Fills every control from stored state; each setChecked that changes a box also runs
	 * onCheckedChanged.
	 */
	private void setData() {
		// 初始化checkBox的值
		checkBox_need_pre.setChecked(SharedPreferencesUtil.getInstance(this)
				.getIsNeedPre());
		checkBox_emulate_nav.setChecked(SharedPreferencesUtil
				.getInstance(this).getIsEmulateNav());
		checkBox_play_hint.setChecked(SharedPreferencesUtil.getInstance(this)
				.getIsPlayHint());
		checkBox_closeBackgroundCtrl.setChecked(SharedPreferencesUtil
				.getInstance(this).getCloseBackgroundCtrl());
		// Restoring true on these boxes fires onCheckedChanged, which writes the same value back
		// and sets RESULT_OK; the result is put back afterwards, as nothing was switched yet.
		checkBox_closeMsg.setChecked(SharedPreferencesUtil.getInstance(this)
				.getCloseMsgModule());
		checkBox_closePhone.setChecked(SharedPreferencesUtil.getInstance(this)
				.getClosePhoneModule());
		checkBox_closeMusic.setChecked(SharedPreferencesUtil.getInstance(this)
				.getCloseMusicModule());
		setResult(RESULT_CANCELED);
		// 初始化seekBar的值
		seekBar_awake.setMax(Const.AwakeMAX - Const.AwakeMIN);
		seekBar_command.setMax(Const.CommandMAX - Const.CommandMIN);
		seekBar_nav_command.setMax(Const.CommandMAX - Const.CommandMIN);
		// Progress is set after setMax because SeekBar clamps progress to the current max; with
		// the default max a larger stored offset would be cut.
		seekBar_awake.setProgress(SharedPreferencesUtil.getInstance(this)
				.getAwakeInt());
		seekBar_command.setProgress(SharedPreferencesUtil.getInstance(this)
				.getCommandInt());
		seekBar_nav_command.setProgress(SharedPreferencesUtil.getInstance(this)
				.getNavCommandInt());
		// Same offset-plus-MIN formula as onProgressChanged, so the text matches what a later drag
		// would show.
		textView_awake.setText("唤醒词灵敏度设置("
				+ (SharedPreferencesUtil.getInstance(this).getAwakeInt() + Const.AwakeMIN)
				+ ")");
		textView_command.setText("离线命令词灵敏度设置("
				+ (SharedPreferencesUtil.getInstance(this)
						.getCommandInt() + Const.CommandMIN) + ")");
		textView_nav_command.setText("导航界面命令词灵敏度设置("
				+ (SharedPreferencesUtil.getInstance(this)
						.getNavCommandInt() + Const.CommandMIN) + ")");

		// Mirrors the system auto-brightness state; when this flips the box, onCheckedChanged
		// starts or stops auto mode and hides or shows the brightness bar to match.
		if (BrightnessManager.init(getApplicationContext()).isAutoBrightness()) {
			checkBox_auto_brightness.setChecked(true);
		} else {
			checkBox_auto_brightness.setChecked(false);
		}
		// The brightness value is used as raw progress with no offset, and no setMax is called for
		// this bar, so its range comes from the layout.
		seekBar_brightness.setProgress(BrightnessManager.init(
				getApplicationContext()).getScreenBrightness());
		// 获取当前的版本号
		getVersion();
	}

	/**
	 * Shows this package's versionName; if the package lookup throws NameNotFoundException, the
	 * trace is printed and the label keeps its layout text.
	 */
	private void getVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			textView_version.setText("程序版本v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so Umeng analytics can record when this page starts and
		// ends; each onResume needs its matching onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the back row, the buy text and the offline-map row act here; any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.textView_buy:
			// Opens BUY_URL in whatever app handles ACTION_VIEW; startActivity throws
			// ActivityNotFoundException if no such app exists.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.BUY_URL)));
			break;
		case R.id.ll_offline_map:
			startActivity(new Intent(this, OfflineMapActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// 自动亮度checkBox
		case R.id.checkBox_auto_brightness:
			if (isChecked) {
				BrightnessManager.init(getApplicationContext())
						.startAutoBrightness();
				seekBar_brightness.setVisibility(View.GONE);
			} else {
				BrightnessManager.init(getApplicationContext())
						.stopAutoBrightness();
				seekBar_brightness.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.checkBox_closeBackgroundCtrl:
			SharedPreferencesUtil.getInstance(this).putCloseBackgroundCtrl(
					isChecked);
			break;
		case R.id.checkBox_closeMsg:
			SharedPreferencesUtil.getInstance(this).putCloseMsgModule(isChecked);
			// Tells the caller a module switch changed; setData resets this to RESULT_CANCELED
			// after its initial restore.
			setResult(RESULT_OK);
			break;
		case R.id.checkBox_closePhone:
			SharedPreferencesUtil.getInstance(this).putClosePhoneModule(
					isChecked);
			setResult(RESULT_OK);
			break;
		case R.id.checkBox_closeMusic:
			SharedPreferencesUtil.getInstance(this).putCloseMusicModule(
					isChecked);
			setResult(RESULT_OK);
			break;
		case R.id.checkBox_need_pre:
			SharedPreferencesUtil.getInstance(this).putIsNeedPre(isChecked);
			break;
		case R.id.checkBox_play_hint:
			SharedPreferencesUtil.getInstance(this).putIsPlayHint(isChecked);
			break;
		case R.id.checkBox_emulate_nav:
			SharedPreferencesUtil.getInstance(this).putIsEmulateNav(isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekBar_awake:
			textView_awake.setText("唤醒词灵敏度设置(" + (Const.AwakeMIN + progress)
					+ ")");
			break;
		case R.id.seekBar_command:
			textView_command.setText("离线命令词灵敏度设置("
					+ (Const.CommandMIN + progress) + ")");
			break;
		case R.id.seekBar_nav_command:
			textView_nav_command.setText("导航界面命令词灵敏度设置("
					+ (Const.CommandMIN + progress) + ")");
			break;
		default:
			break;
		}

	}

	/**
	 * Nothing is needed when a drag starts; values are stored when it ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekBar_brightness:
			BrightnessManager.init(getApplicationContext()).saveBrightness(
					seekBar.getProgress());
			break;
		case R.id.seekBar_awake:
			SharedPreferencesUtil.getInstance(this).putAwakeInt(
					seekBar.getProgress());
			break;
		case R.id.seekBar_command:
			SharedPreferencesUtil.getInstance(this).putCommandInt(
					seekBar.getProgress());
			break;
		case R.id.seekBar_nav_command:
			SharedPreferencesUtil.getInstance(this).putNavCommandInt(
					seekBar.getProgress());
			break;
		default:
			break;
		}
	}

}
