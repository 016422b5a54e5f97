/*
 * Lets the user pick one of six driving route strategies before navigation starts, by tapping a
 * row or by a voice command, then opens the navigation screen and closes itself. Both paths end in
 * selectWhich, which writes the chosen AMapNavi strategy constant into the static
 * ConsUtil.DriveStrategy before NavigationActivity starts. Tapping the root layout flips the
 * screen top to bottom for head-up display, and the flip state is kept in step with a saved
 * preference. Speech recognizer callbacks update the prompt text, and a received SMS shows a
 * banner that opens the message screen.
 */
package com.ralsaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.ralsaza.R;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;

public class ChoseStrategyActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Vertical scale of rl_main; it is only ever 1 (normal) or -1 (mirrored for head-up display),
     * because onRotate just negates it.
     */
    private float mScale = 1;
    private LinearLayout includeLayout;// 微信收到短信提醒的布局
    /**
     * Prompt shown when listening starts and again after recognition completes.
     */
    private String defaultStr = "请说选择x";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_strategy);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        ll_navi_strategy_01 = (LinearLayout) findViewById(R.id.ll_navi_strategy_01);
        ll_navi_strategy_02 = (LinearLayout) findViewById(R.id.ll_navi_strategy_02);
        ll_navi_strategy_03 = (LinearLayout) findViewById(R.id.ll_navi_strategy_03);
        ll_navi_strategy_04 = (LinearLayout) findViewById(R.id.ll_navi_strategy_04);
        ll_navi_strategy_05 = (LinearLayout) findViewById(R.id.ll_navi_strategy_05);
        ll_navi_strategy_06 = (LinearLayout) findViewById(R.id.ll_navi_strategy_06);

        includeLayout = (LinearLayout) findViewById(R.id.include_msg_come);
        textView1 = (TextView) findViewById(R.id.textView1);
    }

    @Override
    protected void setListener() {
        ll_navi_strategy_01.setOnClickListener(this);
        ll_navi_strategy_02.setOnClickListener(this);
        ll_navi_strategy_03.setOnClickListener(this);
        ll_navi_strategy_04.setOnClickListener(this);
        ll_navi_strategy_05.setOnClickListener(this);
        ll_navi_strategy_06.setOnClickListener(this);
        includeLayout.setOnClickListener(this);

        // Tapping the root layout itself toggles head-up mirroring through onClick.
        findViewById(R.id.rl_main).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flips only when the view disagrees with the saved mode: unmirrored (mScale 1) with the
        // preference true, or mirrored (mScale -1) with it false. For example, mScale 1 and
        // preference true gives true == true, so onRotate makes mScale -1.
        if ((mScale == 1) == SharedPreferencesUtil.getInstance(this)
                .getIsHudMode()) {
            onRotate();
        }
        // Marks this screen as current in the static ConsUtil.WHICH_ACTIVITY each time it resumes.
        ConsUtil.WHICH_ACTIVITY = ConsUtil.ChoseStrategyActivity;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 抬头显示模式
     */
    private void onRotate() {
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // Negation toggles between 1 and -1; a Y scale of -1 mirrors the whole layout top to
        // bottom.
        mScale = -this.mScale;
        rl_main.setScaleY(mScale);
        rl_main.requestLayout();
        // Saving the new state here keeps view and preference in agreement, so the next onResume
        // check does not flip again.
        if (mScale == 1) {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
        } else {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main: {
                onRotate();
                break;
            }
            case R.id.ll_navi_strategy_01: {
                selectWhich(1);
                break;
            }
            case R.id.ll_navi_strategy_02: {
                selectWhich(2);
                break;
            }
            case R.id.ll_navi_strategy_03: {
                selectWhich(3);
                break;
            }
            case R.id.ll_navi_strategy_04: {
                selectWhich(4);
                break;
            }
            case R.id.ll_navi_strategy_05: {
                selectWhich(5);
                break;
            }
            case R.id.ll_navi_strategy_06: {
                selectWhich(6);
                break;
            }
            case R.id.include_msg_come:// 点击短信提示
                turnToMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Maps choice 1 to 6 onto an AMapNavi driving strategy in the shared ConsUtil.DriveStrategy,
     * which must be set before NavigationActivity starts.
     */
    private void selectWhich(int i) {
        switch (i) {
            case 1:
                ConsUtil.DriveStrategy = AMapNavi.DrivingFastestTime;
                break;
            case 2:
                ConsUtil.DriveStrategy = AMapNavi.DrivingDefault;
                break;
            case 3:
                ConsUtil.DriveStrategy = AMapNavi.DrivingNoExpressways;
                break;
            case 4:
                ConsUtil.DriveStrategy = AMapNavi.DrivingSaveMoney;
                break;
            case 5:
                ConsUtil.DriveStrategy = AMapNavi.DrivingShortDistance;
                break;
            case 6:
                ConsUtil.DriveStrategy = AMapNavi.DrivingAvoidCongestion;
                break;
            // Any other number keeps the previous DriveStrategy but still goes on to navigation.
            default:
                break;
        }
        startActivity(new Intent(this, NavigationActivity.class));
        // Finishing removes this chooser from the back stack, so leaving navigation does not
        // return to it.
        finish();
    }


    private LinearLayout ll_navi_strategy_01, ll_navi_strategy_02,
            ll_navi_strategy_03, ll_navi_strategy_04, ll_navi_strategy_05,
            ll_navi_strategy_06;
    private TextView textView1;

    /**
     * selectOne to selectSix are the voice counterparts of tapping rows 1 to 6 and take the same
     * selectWhich path.
     */
    @Override
    public void selectOne() {
        selectWhich(1);
    }

    @Override
    public void selectTwo() {
        selectWhich(2);

    }

    @Override
    public void selectThree() {
        selectWhich(3);

    }

    @Override
    public void selectFour() {
        selectWhich(4);

    }

    @Override
    public void selectFive() {
        selectWhich(5);

    }

    @Override
    public void selectSix() {
        selectWhich(6);
    }

    @Override
    public void showMessage() {
        turnToMsg();
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onEndOfSpeech() {
        super.onEndOfSpeech();
        // Posting runs setText on the UI thread whichever thread delivers the speech callback.
        textView1.post(new Runnable() {
            @Override
            public void run() {
                textView1.setText("正在处理...");
            }
        });
    }

    @Override
    public void onRecognizeComplete() {
        super.onRecognizeComplete();
        textView1.post(new Runnable() {
            @Override
            public void run() {
                textView1.setText(defaultStr);
            }
        });
    }

    @Override
    public void onStartListen() {
        super.onStartListen();
        textView1.post(new Runnable() {
            @Override
            public void run() {
                textView1.setText(defaultStr);
            }
        });
    }

    @Override
    public void onStartAwake() {
        super.onStartAwake();
        textView1.post(new Runnable() {

            @Override
            public void run() {
                textView1.setText("请说\"小乐你好\"");
            }
        });

    }

    /**
     * Unlike the main screen, this path does not check whether the message module is switched off
     * in settings.
     */
    private void turnToMsg() { // 转向消息界面
        hideMsgCome(); // 去掉"微信短信提示"
        Intent intent = new Intent(ChoseStrategyActivity.this,
                MessageShowActivity.class);
        startActivity(intent);

    }

    private void showMsgCome() { // 中间，微信短信提示
        includeLayout.setVisibility(View.VISIBLE);
    }

    private void hideMsgCome() { // 去掉中间的布局
        includeLayout.setVisibility(View.GONE);
    }

    /**
     * Each received SMS shows the banner again after the base class has handled the message.
     */
    @Override
    public void onReceivedSMS(SmsInfo smsInfo) {
        super.onReceivedSMS(smsInfo);
        showMsgCome(); // 显示微信短信提示
    }
}
