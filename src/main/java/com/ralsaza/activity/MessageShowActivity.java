/*
 * Shows one stored text message at a time, starting with the newest from SmsUtil.getNewSms, and
 * lets the user step to older or newer messages, page through long text, hear it spoken, or reply.
 * Touch handlers in onClick and voice commands overridden from BaseActivity call the same private
 * methods. The current message is held in smsInfo, and its _id is the key for fetching neighbours.
 * A reply opens MessageSendActivity for a result, and this screen closes once that reports
 * RESULT_OK. Tapping the main layout mirrors the view for HUD use, with the flag saved in
 * preferences.
 */
package com.ralsaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.sms.SmsUtil;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.Const;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.TTSPlayer;

public class MessageShowActivity extends BaseActivity implements View.OnClickListener {
	// UI控件
	private TextView lblMsgTitle;
	private TextView lblMsgContent;
	private TextView lbl_pre;
	private TextView lbl_next;
	private TextView lbl_reply;
	private TextView lbl_play;
	private ImageView imgPre;
	private ImageView imgNext;
	// 当前的message，数据
	private SmsInfo smsInfo = null;
	private TextView textView_back;
	// 车载全像HUD模式下的变量
	private float mScale = 1;
	/**
	 * Visible height of the scroll view, read again at each paging step.
	 */
	private int scrollViewHeight = 0;
	// ScrollView控件
	private ScrollView scrollView_msg_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面
		setContentView(R.layout.activity_msg_show);
		//初始化view, 设置监听器, 初始化数据
		initView();
		setListener();		
		initData();
	}
	/**
	 * 初始化视图
	 */
	@Override
	protected void initView() {
		//UI控件
		lblMsgTitle = (TextView) findViewById(R.id.lblMsgTitle);
		lblMsgContent = (TextView) findViewById(R.id.lblMsgContent);
		lbl_next = (TextView) findViewById(R.id.lbl_next);
		lbl_pre = (TextView) findViewById(R.id.lbl_pre);
		lbl_reply = (TextView) findViewById(R.id.lbl_reply);
		imgPre = (ImageView) findViewById(R.id.imgPre);
		imgNext = (ImageView) findViewById(R.id.imgNext);
		textView_back = (TextView) findViewById(R.id.textView_back);
		lbl_play = (TextView) findViewById(R.id.lbl_play);
		// 针对魅族rom,back按钮单独设置显示
		if ("Meizu".equals(Build.MANUFACTURER)) {
			textView_back.setVisibility(View.VISIBLE);
		}
		// 设置的是滚动条
		scrollView_msg_content = (ScrollView) findViewById(R.id.scrollView_msg_content);
	}
	
	/**
     * 为控件设置监听器
     */
	@Override
	protected void setListener() {
		//向下, 向上, 回复, 播放
		lbl_next.setOnClickListener(this);
		lbl_pre.setOnClickListener(this);
		lbl_reply.setOnClickListener(this);
		lbl_play.setOnClickListener(this);
		
		imgPre.setOnClickListener(this);
		imgNext.setOnClickListener(this);
		textView_back.setOnClickListener(this);
		findViewById(R.id.rl_main).setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		smsInfo = SmsUtil.getNewSms(this);
		if (smsInfo != null) {
			// When no message exists, the title is cleared and a placeholder is shown instead.
			lblMsgTitle.setText(smsInfo.smsAddress);
			lblMsgContent.setText(smsInfo.smsBody);
		} else {
			lblMsgTitle.setText("");
			lblMsgContent.setText("你没有短信息！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors when the view is not mirrored but the saved flag says HUD, and unmirrors when it
		// is mirrored but the flag is off; matching states are left as they are.
		if ((mScale == 1) == SharedPreferencesUtil.getInstance(this).getIsHudMode()) {
			onRotate();
		}
		ConsUtil.WHICH_ACTIVITY = ConsUtil.MessageShowActivity; // 记录当前Activity
	}

	/**
     * 镜像旋转
     */
	private void onRotate() {
		RelativeLayout rl_main = (RelativeLayout) this
				.findViewById(R.id.rl_main);
		// Toggles between 1 and -1 and saves the result so the next onResume and other screens
		// match.
		mScale = -mScale;
		rl_main.setScaleY(mScale);
		rl_main.requestLayout();// 旋转
		if (mScale == 1)
			SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
		else
			SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
	}

	 /**
     * 刷新短信息, UI
     */
	private void refreshMsg() {
		if (smsInfo != null) {
			lblMsgTitle.setText(smsInfo.smsAddress);
			lblMsgContent.setText(smsInfo.smsBody);
		} else {
			// smsInfo stays null here, so the next previous or next request falls back to initData
			// and reloads the newest message.
			ToastUtil.showLong(MessageShowActivity.this, "没有找到对应的信息");
		}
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
		case R.id.imgPre:
			showPrevious();
			break;
		case R.id.lbl_pre:
			showUp();
			break;
		case R.id.lbl_reply:
			turnToReply();
			break;
		case R.id.lbl_play:
			playMsg();
			break;
		case R.id.lbl_next:
			showDown();
			break;
		case R.id.imgNext:
			showNext();
			break;
		}
	}
	
	/**
	 * 播放短信内容
	 */
	private void playMsg() {
		// Speaks whatever text is on screen, so the placeholder is read out when there is no
		// message.
		TTSPlayer.getInstance(this).playText(lblMsgContent.getText().toString().trim());
	}

	/**
	 * 车载全像HUD 声控命令
	 */
	@Override
	public void replayMessage() {
		turnToReply();
	}

	@Override
	public void previous() {
		showPrevious();
	}

	@Override
	public void next() {
		showNext();
	}

	@Override
	public void scrollUp() {
		showUp();
	}

	@Override
	public void scrollDown() {
		showDown();
	}
	
	@Override
	public void showMessage() {
		// Reloads the newest message and drops whatever was being browsed.
		initData();
	}

	@Override
	public void playMessage() {
		playMsg();
	}

	@Override
    public void onReceivedSMS(SmsInfo smsInfo) {
	    super.onReceivedSMS(smsInfo);
	    // A newly received message replaces the current view with the newest one.
	    initData();
    }
	
	/**
	 * 回复短信
	 */
	private void turnToReply(){
		Intent intent = new Intent(this, MessageSendActivity.class);
		// 没有短信时不带号码，由发送界面选择联系人
		if (smsInfo != null) {
			intent.putExtra("phone", smsInfo.smsAddress);
		}
		startActivityForResult(intent, Const.REQ_REPLY);
	}

	/**
	 * 下一条短信息
	 */
	private void showNext() {
		if (smsInfo != null) {
			// Asks for the neighbour of the current _id; refreshMsg handles a null result by
			// showing a toast.
			smsInfo = SmsUtil.getNextSms(this, smsInfo._id);
			refreshMsg();
		} else {
			initData();
		}
	}

	/**
	 * 上一条短信息
	 */
	private void showPrevious() {
		if (smsInfo != null) {
			smsInfo = SmsUtil.getPreSms(this, smsInfo._id);
			refreshMsg();
		} else {
			initData();
		}
	}

	// 上一页
	private void showUp() {
		// 当前scrollview的高度
		scrollViewHeight = scrollView_msg_content.getHeight();
		// A zero height means the view has not been laid out yet; skipping in that case also keeps
		// the divisions below from dividing by zero.
		if (scrollViewHeight != 0) {
			// 判断是否已经到顶部
			if (scrollView_msg_content.getScrollY() != 0) {
				// Integer division counts the whole pages scrolled: with height 400, scrollY 900
				// gives 2, so it scrolls to 500, while scrollY 300 gives 0, so it scrolls to the
				// top.
				if (scrollView_msg_content.getScrollY() / scrollViewHeight > 0) {
					scrollView_msg_content.smoothScrollTo(0, scrollView_msg_content.getScrollY() - scrollViewHeight);
				} else if (scrollView_msg_content.getScrollY() / scrollViewHeight == 0) {
					scrollView_msg_content.smoothScrollTo(0, 0);
				}
			}
		}
	}

	// 下一页
	private void showDown() {
		// 可见区域高度
		scrollViewHeight = scrollView_msg_content.getHeight();
		if (scrollViewHeight != 0) {
			// 判断是否已经到底部,和相等的时候也要跳出,否则继续滚动黑屏
			if (scrollView_msg_content.getScrollY() < lblMsgContent.getHeight()) {
				// 下滚距离大于可见区域的情况
				if(lblMsgContent.getHeight() - scrollView_msg_content.getScrollY() > scrollViewHeight){
					// Example with content height 1000 and page 400: from scrollY 0 the remainder
					// of 1000 exceeds a page, so it moves to 400; from 800 the remainder of 200
					// does not, so it targets 1000, the end.
					scrollView_msg_content.smoothScrollTo(0, scrollView_msg_content.getScrollY() + scrollViewHeight);
				} else {
					scrollView_msg_content.smoothScrollTo(0, lblMsgContent.getHeight());
				}
			}
		}
	}
	
	@Override
	protected void updateIsFullLight(boolean isFullLight) {
		// In full light the content and bottom labels turn white; otherwise they use their
		// resource colours.
		if(isFullLight){
			lblMsgContent.setTextColor(Color.WHITE);
			lbl_next.setTextColor(Color.WHITE);
			lbl_pre.setTextColor(Color.WHITE);
			lbl_reply.setTextColor(Color.WHITE);
			lbl_play.setTextColor(Color.WHITE);
		} else {
			lblMsgContent.setTextColor(getResources().getColor(R.color.msg_content_text));
			lbl_next.setTextColor(getResources().getColor(R.color.msg_bottom_text));
			lbl_pre.setTextColor(getResources().getColor(R.color.msg_bottom_text));
			lbl_reply.setTextColor(getResources().getColor(R.color.msg_bottom_text));
			lbl_play.setTextColor(getResources().getColor(R.color.msg_bottom_text));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MessageSendActivity sets RESULT_OK only after sending, so a sent reply also closes this
		// viewer, while a cancelled reply keeps it open.
		if (requestCode == Const.REQ_REPLY && resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}

}
