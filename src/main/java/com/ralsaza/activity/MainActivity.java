/*
 * Home screen that links to navigation, messages, calls, music and settings, by tapping an entry
 * or by voice command, and mirrors the screen top to bottom for head-up display when tapped. On
 * start, a worker thread fetches update info, and the result is posted to the UI thread, which may
 * show an optional or forced update dialog. Each of the message, phone and music modules can be
 * switched off in settings. refreshView greys out and disables the matching entry, and the
 * navigation helpers check the same preference again before opening a screen. Back must be pressed
 * twice within two seconds to exit, which stops the services and kills the process.
 */
package com.ralsaza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralsaza.R;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.bean.UpdateBean;
import com.ralsaza.service.RalsaZaService;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.sms.SmsService;
import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.Const;
import com.ralsaza.util.InputStreamUtils;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.VoiceRobot;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_navi, ll_wechat, ll_phone, ll_music;
    /**
     * Raw update response: written by checkUpdate on the worker thread and read by the Runnable it
     * posts to the UI thread.
     */
    private String jsonStr;
    private float mScale = 1;// 抬头显示的缩放比率
    private LinearLayout includeLayout;// 微信收到短信提醒的布局
    private String defaultStr = "你可以这样说";
    private TextView textView1, textviewSetting;
    private ImageView imgWechat, imgPhone, imgMusic; // 微信，通话，音乐
    /**
     * Ties the settings launch in onClick to the check in onActivityResult.
     */
    private int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        ll_navi = (LinearLayout) findViewById(R.id.ll_navi);
        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_music = (LinearLayout) findViewById(R.id.ll_music);
        includeLayout = (LinearLayout) findViewById(R.id.include_msg_come);
        textView1 = (TextView) findViewById(R.id.textView1);
        textviewSetting = (TextView) findViewById(R.id.textviewSetting);
        imgWechat = (ImageView) findViewById(R.id.imgWechat);
        imgPhone = (ImageView) findViewById(R.id.imgPhone);
        imgMusic = (ImageView) findViewById(R.id.imgMusic);
    }

    @Override
    protected void setListener() {
        ll_navi.setOnClickListener(this);
        ll_wechat.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_music.setOnClickListener(this);
        includeLayout.setOnClickListener(this);
        findViewById(R.id.rl_main).setOnClickListener(this);
        textviewSetting.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The network fetch runs off the UI thread. A 500 ms pause comes first, and a null result
        // or any fetch error leaves the screen unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    checkUpdate();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Runs at once on the UI thread, without waiting for the update check.
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same rule as the strategy screen: flip only when the mirror state disagrees with the
        // saved preference. For example, mScale -1 with the preference false gives false == false,
        // so the view returns to normal.
        if ((mScale == 1) == SharedPreferencesUtil.getInstance(this)
                .getIsHudMode()) {
            onRotate();
        }
        ConsUtil.WHICH_ACTIVITY = ConsUtil.MainActivity;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main: {
                onRotate();
                break;
            }
            case R.id.include_msg_come: { // 点击短信提示
                turnToMsg();
                break;
            }
            case R.id.textviewSetting:// 设定
                Intent intent = new Intent(this, SettingActivity.class);
                // Started for a result so that modules switched off in settings are reflected by
                // refreshView on return.
                startActivityForResult(intent, requestCode);
                break;
            case R.id.ll_navi://导航
                intent = new Intent(this, SearchDestinationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wechat://消息
                turnToMsg();
                break;
            case R.id.ll_phone://通话
                phone();
                break;
            case R.id.ll_music://音乐
                turnToMusic();
                break;
            default:
                break;
        }
    }

    /**
     * 抬头显示模式
     */
    private void onRotate() {
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // Toggles mScale between 1 and -1, and -1 mirrors the layout vertically.
        mScale = -this.mScale;
        rl_main.setScaleY(mScale);
        rl_main.requestLayout();
        // The stored flag always matches the new scale, so a later onResume does not flip it back.
        if (mScale == 1) {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
        } else {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
        }
    }

    /**
     * Voice command for navigation; unlike processLocation, it opens the search screen without a
     * destination.
     */
    @Override
    public void startNav() {
        super.startNav();
        Intent intent = new Intent(MainActivity.this,
                SearchDestinationActivity.class);
        startActivity(intent);
    }

    @Override
    public void phone() {
        super.phone();
        // The row may already be disabled by refreshView, but calls that do not come through the
        // row still reach here, so the preference is checked again.
        if (SharedPreferencesUtil.getInstance(this).getClosePhoneModule()) {
            ToastUtil.showShort(this, "您禁用了通话功能，请到设置中开启");
        } else {
            Intent inte = new Intent(this, SearchPhoneActivity.class);
            startActivity(inte);
        }
    }

    /**
     * Empty and does not call super, so this command has no effect on the home screen.
     */
    @Override
    public void returnPre() {
    }

    @Override
    public void showMessage() {
        turnToMsg();
    }

    @Override
    public void showMusic() {
        turnToMusic();
    }

    @Override
    public void processLocation(String destination, boolean isTurn2NaviList) {
        super.processLocation(destination, isTurn2NaviList);
        // Only when asked to go to the list is the spoken destination passed on in the
        // "destination" extra; otherwise only the base handling runs.
        if (isTurn2NaviList) {
            Intent intent = new Intent(this, SearchDestinationActivity.class);
            intent.putExtra("destination", destination);
            startActivity(intent);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
    }

    @Override
    public void onEndOfSpeech() {
        super.onEndOfSpeech();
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
     * Static, so it is shared by every instance. It stays true for two seconds after the first
     * Back press.
     */
    private static Boolean isExit = false;

    /**
     * Only Back is acted on; super.onKeyDown is never called, and the method returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * For example, a first press at 0 s sets the flag and shows the toast, and the timer clears it
     * at 2000 ms. A second press at 1.5 s exits, but one at 2.5 s only arms the flag again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // A new Timer is made for each first press, and its own thread resets the flag.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            exit();
        }
    }

    /**
     * Order matters here. The voice robot, the SMS and HUD link services and the analytics session
     * are shut down before System.exit(0), because nothing after that call runs.
     */
    private void exit() {
        finish();
        VoiceRobot.mVoiceRobot.destroy();
        SmsService.stopService(getApplicationContext());
        RalsaZaService.stopService(getApplicationContext());
        MobclickAgent.onKillProcess(getApplicationContext());
        System.exit(0);
    }

    private void turnToMsg() { // 转向消息界面
        hideMsgCome(); // 去掉"微信短信提示"
        // Hides the banner first, then refuses to open the message screen if the message module is
        // switched off in settings.
        if (SharedPreferencesUtil.getInstance(this).getCloseMsgModule()) {
            ToastUtil.showShort(this, "您禁用了短信功能，请到设置中开启");
        } else {
            Intent intent = new Intent(MainActivity.this,
                    MessageShowActivity.class);
            startActivity(intent);
        }
    }

    private void turnToMusic() { // 转向音乐界面
        // Same guard as the message screen, using the music preference.
        if (SharedPreferencesUtil.getInstance(this).getCloseMusicModule()) {
            ToastUtil.showShort(this, "您禁用了音乐功能，请到设置中开启");
        } else {
            Intent intent = new Intent(MainActivity.this,
                    MusicListActivity.class);
            startActivity(intent);
        }
    }


    private void showMsgCome() { // 中间，微信短信提示
        includeLayout.setVisibility(View.VISIBLE);
    }

    private void hideMsgCome() { // 去掉中间的布局
        includeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSMS(SmsInfo smsInfo) {
        super.onReceivedSMS(smsInfo);
        showMsgCome(); // 显示微信短信提示
    }


    /**
     * Called on the worker thread. A null response, from any failed fetch, skips the dialog
     * entirely.
     */
    private void checkUpdate() {
        jsonStr = getUpdateStr();
        if (jsonStr != null) {
            // Posted to the UI thread because the dialog must be built and shown there; textView1
            // only provides the handler.
            textView1.post(new Runnable() {
                @Override
                public void run() {
                    UpdateBean updateBean = null;
                    try {
                        updateBean = new Gson().fromJson(jsonStr, UpdateBean.class);
                        if (updateBean != null) {
                            // The running app's versionName is compared with the server's
                            // versionstr by CommonUtil.isUpdateForVersion(remote, current); the
                            // dialog appears only if it returns true.
                            String currentVersion = getPackageManager()
                                    .getPackageInfo(getPackageName(), 0).versionName;
                            if (CommonUtil.isUpdateForVersion(
                                    updateBean.versionstr, currentVersion)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(
                                        MainActivity.this);
                                dialog.setTitle("发现版本有更新("
                                        + updateBean.versionstr + ")！");
                                dialog.setMessage(updateBean.description);
                                // A forced update cannot be dismissed and offers a single button,
                                // so the only way on is to update, which exits the app.
                                if (updateBean.force) {
                                    dialog.setCancelable(false);
                                    dialog.setNeutralButton("更新",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The download page is opened before exit() kills
                                                    // the process, so the viewer app is already started.
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(Const.DOWNLOAD_URL)));
                                                    exit();
                                                }
                                            });
                                } else {
                                    // An optional update can be dismissed, either with the back
                                    // key or with the button that does nothing.
                                    dialog.setCancelable(true);
                                    dialog.setNegativeButton("暂不更新",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            });
                                    dialog.setPositiveButton("更新",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(Const.DOWNLOAD_URL)));
                                                    exit();
                                                }
                                            });
                                }
                                AlertDialog alert = dialog.create();
                                alert.show();
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        // A body that is not the version JSON, such as an error page, shows nothing.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the whole response body as a string, or null if anything throws, such as a malformed
     * URL or a network failure.
     */
    private String getUpdateStr() {
        String jsonStr = null;
        try {
            jsonStr = InputStreamUtils.InputStreamTOString(new URL(
                    Const.CHECK_UPDATE_URL).openStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;

    }

    /**
     * 查看通话,微信，与音乐的开关，以设置其可用性
     */
    private void refreshView() {
        // A saturation of 0 turns colours to grey; one filter is shared by all three icons.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);
        // A switched-off module gets its row disabled, so taps do nothing, and its icon greyed; a
        // null filter restores full colour when it is switched on.
        if (SharedPreferencesUtil.getInstance(this).getCloseMsgModule()) {
            ll_wechat.setEnabled(false);
            imgWechat.setColorFilter(grayFilter);
        } else {
            ll_wechat.setEnabled(true);
            imgWechat.setColorFilter(null);
        }


        if (SharedPreferencesUtil.getInstance(this).getClosePhoneModule()) {
            ll_phone.setEnabled(false);
            imgPhone.setColorFilter(grayFilter);
        } else {
            ll_phone.setEnabled(true);
            imgPhone.setColorFilter(null);
        }

        if (SharedPreferencesUtil.getInstance(this).getCloseMusicModule()) {
            ll_music.setEnabled(false);
            imgMusic.setColorFilter(grayFilter);
        } else {
            ll_music.setEnabled(true);
            imgMusic.setColorFilter(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only for the settings request with RESULT_OK; any other result leaves the
        // entries as they were.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                refreshView();
            }
        }
    }
}
