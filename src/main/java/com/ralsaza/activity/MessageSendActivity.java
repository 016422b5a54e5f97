/*
 * Lets the user write a text message and send it to one phone number, by touch or by voice
 * commands that BaseActivity routes to the overrides here. The number comes from a "phone" extra
 * in the starting Intent or from the contact picker started with REQ_CHOSE_PERSON, and is kept in
 * phoneNum. Sending needs both a number and non-empty text; on success the screen returns
 * RESULT_OK and finishes. Tapping the main layout mirrors the screen vertically for HUD use, and
 * that flag is saved so onResume can restore it.
 */
package com.ralsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.sms.SmsUtil;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.Const;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;

public class MessageSendActivity extends BaseActivity implements View.OnClickListener {
	private TextView lblMsgTitle;
	private EditText lblMsgContent;
	private TextView lbl_send;
	private TextView textView_back;
	/**
	 * Stays null until a number arrives from the Intent or the picker; sendMsg will not send while
	 * it is null.
	 */
	private String phoneNum = null;
	// 车载全像HUD模式下的变量
	private float mScale = 1;
	/**
	 * Hint restored when listening starts or recognition completes.
	 */
	private String defaultStr = "请说出短信内容";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_send);
		initView();
		setListener();
		initData();
	}

	@Override
	protected void initView() {
		lblMsgTitle = (TextView) findViewById(R.id.lblMsgTitle);
		lblMsgContent = (EditText) findViewById(R.id.lblMsgContent);
		lbl_send = (TextView) findViewById(R.id.lbl_send);
		textView_back = (TextView) findViewById(R.id.textView_back);
		if ("Meizu".equals(Build.MANUFACTURER)) {
			textView_back.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener() {
		lblMsgTitle.setOnClickListener(this);
		lbl_send.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		findViewById(R.id.rl_main).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Each level is checked for null, so an Activity started without extras shows the
		// select-contact title and leaves phoneNum null.
		if (this.getIntent() != null && this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().getString("phone") != null) {
			lblMsgTitle.setText("回复短信给 "
					+ this.getIntent().getExtras().getString("phone"));
			phoneNum = this.getIntent().getExtras().getString("phone");
		} else {
			lblMsgTitle.setText("请选择联系人");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rotates only when the on-screen state disagrees with the saved HUD flag: with mScale 1
		// and the flag true, true == true, so the view is mirrored; with mScale -1 and the flag
		// false, false == false, so it is restored; matching states are left alone.
		if ((mScale == 1) == SharedPreferencesUtil.getInstance(this).getIsHudMode()) {
			onRotate();// 旋转
		}
		ConsUtil.WHICH_ACTIVITY = ConsUtil.MessageSendActivity; // 记录当前Activity
	}

	private void onRotate() {
		RelativeLayout rl_main = (RelativeLayout) this.findViewById(R.id.rl_main);
		// Negating toggles between 1 and -1, and the new state is written back so the next
		// onResume and other screens agree.
		mScale = -mScale;
		rl_main.setScaleY(mScale);
		rl_main.requestLayout();
		if (mScale == 1)
			SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
		else
			SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			onRotate();
			break;
		case R.id.textView_back:
			this.finish();
			break;
		case R.id.lblMsgTitle:
			selectPerson();
			break;
		case R.id.lbl_send:
			sendMsg();
			break;
		}
	}

	/**
	 * 车载全像HUD 声控命令
	 */
	@Override
	public void sendMessage() {
		sendMsg();
	}

	@Override
	public void selectRecipient() {
		selectPerson();
	}

	@Override
	public void processLocation(String destination, boolean isTurn2NaviList) {
		// Puts the passed text into the editable content field.
		lblMsgContent.setText(destination);
	}

	// 选择人员
	private void selectPerson() {
		this.startActivityForResult(new Intent(this, SearchMsgPhoneActivity.class),
				Const.REQ_CHOSE_PERSON);
	}

	// 发送短信
	private void sendMsg() {
		String smsContent = lblMsgContent.getText().toString();
		// Example: a number with text "ok" sends and finishes; a number with empty text shows a
		// toast and stays; no number shows a toast whatever the text.
		if (phoneNum != null) {
			if (smsContent != null && smsContent.length() > 0) {
				SmsUtil.sendMsg(this, phoneNum, smsContent);
				// Tells a caller waiting for a result, such as the message viewer's reply, that a
				// message was sent.
				this.setResult(Activity.RESULT_OK);
				this.finish();
			} else {
				ToastUtil.showLong(this, "发送内容不能为空");
			}
		} else {
			ToastUtil.showLong(this, "请选择联系人");
		}
	}

	/**
	 * 当收到手机新短信的时候，执行该方法
	 */
	@Override
	public void onReceivedSMS(SmsInfo smsInfo) {
		super.onReceivedSMS(smsInfo);
	}

	/**
     * 让当前activity处于"正在处理"状态
     */
	@Override
	public void onEndOfSpeech() {
		super.onEndOfSpeech();
		// Posting runs the hint change on the UI thread, whichever thread delivers the speech
		// callback.
		lblMsgContent.post(new Runnable() {
			@Override
			public void run() {
				lblMsgContent.setHint("正在处理...");
			}
		});
	}

	/**
     * 让当前activity处于"默认状态"
     */
	@Override
	public void onRecognizeComplete() {
		super.onRecognizeComplete();
		lblMsgContent.post(new Runnable() {
			@Override
			public void run() {
				lblMsgContent.setHint(defaultStr);
			}
		});
	}

	@Override
	public void onStartListen() {
		super.onStartListen();
		lblMsgContent.post(new Runnable() {
	        @Override
	        public void run() {
	            lblMsgContent.setHint(defaultStr);
	        }
	    });
	}

	@Override
	public void onStartAwake() {
		super.onStartAwake();
		lblMsgContent.post(new Runnable() {
	        @Override
	        public void run() {
	            lblMsgContent.setHint("请说\"小乐你好\"");
	        }
	    });
	}

	@Override
	protected void updateIsFullLight(boolean isFullLight) {
		if(isFullLight){
			lblMsgContent.setTextColor(Color.WHITE);
			lbl_send.setTextColor(Color.WHITE);
		} else {
			lblMsgContent.setTextColor(getResources().getColor(R.color.msg_content_text));
			lbl_send.setTextColor(getResources().getColor(R.color.msg_bottom_text));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current number and title unchanged.
		if (requestCode == Const.REQ_CHOSE_PERSON && resultCode == Activity.RESULT_OK) {
			// 设置联系人
			phoneNum = data.getExtras().getString("phone");
			lblMsgTitle.setText("发短信给 " + phoneNum);
		}
	}
}
