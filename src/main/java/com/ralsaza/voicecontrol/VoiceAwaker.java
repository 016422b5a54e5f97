/*
 * Runs wake-word detection and passes each hit to the AwakeSuccess method of RobotCallBack.
 * startWaker builds the wakeuper on first use, sets its threshold from the saved sensitivity and
 * starts listening. cancelWaker stops listening but keeps the wakeuper. destroyWaker releases it,
 * so the next startWaker creates a new one. setRobotCallBack must be called before the first wake,
 * because onResult calls through it directly.
 */
package com.ralsaza.voicecontrol;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.ralsaza.util.Const;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.callback.RobotCallBack;

/**
 * Process-wide singleton that listens for the wake word "小乐你好" and reports it as AwakeSuccess.
 */
public class VoiceAwaker {

    private static final String TAG = "VoiceAwaker";

    private static VoiceAwaker voiceAwaker;
    private Context mContext;

    public static VoiceAwaker getInstance(Context context) {
        if (voiceAwaker == null) {
            voiceAwaker = new VoiceAwaker(context);
        }
        return voiceAwaker;
    }

    private VoiceWakeuper mIvw;
    private RobotCallBack robotCallBack;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "VoiceWakeuper init() code = " + code);
            if (code != 0) {
                ToastUtil.showShort(mContext, "唤醒初始化失败,错误码：" + code);
            }
        }
    };

    //唤醒监听器
    private WakeuperListener mWakeuperListener = new WakeuperListener() {
        @Override
        public void onResult(WakeuperResult result) {
            Log.d(TAG, "唤醒：" + result.getResultString());
            robotCallBack.AwakeSuccess();
        }
    };

    private VoiceAwaker(Context context) {
        this.mContext = context;
    }

    public void init() {
        mIvw = VoiceWakeuper.createWakeuper(mContext, mInitListener);
    }

    public void setRobotCallBack(RobotCallBack robotCallBack) {
        this.robotCallBack = robotCallBack;
    }

    public void startWaker() {
        if (mIvw == null) {
            init();
        }
        // 唤醒门限：设置界面保存的唤醒词灵敏度
        int threshold = SharedPreferencesUtil.getInstance(mContext).getAwakeInt() + Const.AwakeMIN;
        // The threshold is the saved slider value offset by Const.AwakeMIN, so slider 0 maps to
        // AwakeMIN; the settings screen shows the same sum in its label. The threshold is set
        // again on every start, so a changed setting takes effect at the next startWaker without
        // rebuilding the wakeuper.
        mIvw.setParameter("ivw_threshold", String.valueOf(threshold));
        mIvw.startListening(mWakeuperListener);
    }

    public void cancelWaker() {
        if (mIvw != null) {
            mIvw.cancel();
        }
    }

    public void destroyWaker() {
        if (mIvw != null) {
            mIvw.destroy();
            mIvw = null;
        }
    }
}
