/*
 * Ties the speech player, the wake-word detector and the command recognizer together. init starts
 * each singleton and then registers this object as their RobotCallBack, through which they ask it
 * to wake, listen again or play hints. Listening resumes only while the player's isfinish flag is
 * set. ConsUtil.timestamp is reset to mark a fresh session, or zeroed to end one.
 */
package com.ralsaza.voicecontrol;

import android.content.Context;

import com.ralsaza.util.ConsUtil;
import com.ralsaza.voicecontrol.callback.RobotCallBack;
import com.ralsaza.voicecontrol.listener.ControlListener;

public class VoiceRobot implements RobotCallBack {

    private Context mContext;

    public static VoiceRobot mVoiceRobot;

    public static VoiceRobot getInstance(Context context) {
        if (mVoiceRobot == null) {
            mVoiceRobot = new VoiceRobot(context);
        }
        return mVoiceRobot;
    }

    public VoiceRobot(Context context) {
        this.mContext = context;
    }


    public void init() {
        TTSPlayer.getInstance(mContext).init();
        VoiceAwaker.getInstance(mContext).init();
        VoiceIat.getInstance(mContext).init();
        setRobotCallBack();
    }

    public void setRobotCallBack() {
        TTSPlayer.getInstance(mContext).setRobotCallBack(this);
        VoiceAwaker.getInstance(mContext).setRobotCallBack(this);
        VoiceIat.getInstance(mContext).setRobotCallBack(this);
    }

    public void destroy() {
        VoiceAwaker.getInstance(mContext).destroyWaker();
        VoiceIat.getInstance(mContext).destroy();
        TTSPlayer.getInstance(mContext).destroy();
    }

    /**
     * Reads VoiceIat.voiceIat directly, so VoiceIat.getInstance, which init runs, must have been
     * called first.
     */
    public void setControlListener(ControlListener controlListener) {
        VoiceIat.voiceIat.setControlListener(controlListener);
    }

    public void cancelControlListener() {
        VoiceIat.voiceIat.setControlListener(null);
    }

    @Override
    public void StartAwake() {
        //启动唤醒
        VoiceAwaker.getInstance(mContext).startWaker();
    }

    @Override
    public void pauseWakerOrAsr() {
        //停止识别、语音唤醒
        VoiceIat.getInstance(mContext).cancel();
        VoiceAwaker.getInstance(mContext).cancelWaker();
    }

    @Override
    public void AwakeSuccess() {
        // A greeting in the background restarts wake-word detection; otherwise the session clock
        // starts and the service hint plays.
        if (ConsUtil.WHICH_ACTIVITY == ConsUtil.Background) {
            StartAwake();
        } else {
            ConsUtil.timestamp = System.currentTimeMillis();
            TTSPlayer.getInstance(mContext).playServiceHint();
        }
    }

    @Override
    public void resumeWakerOrAsr() {
        // Recognition restarts only while the player's isfinish flag is set; otherwise nothing
        // restarts here.
        if (TTSPlayer.getInstance(mContext).isfinish) {
            VoiceIat.getInstance(mContext).startRecognize();
        }
    }

    @Override
    public void notUnderStand() {
        TTSPlayer.getInstance(mContext).playNotUnderstandHint();
    }

    @Override
    public void closeControl() {
        // Zeroing the clock makes the next startRecognize measure elapsed time from zero, so it
        // goes back to wake-word mode.
        ConsUtil.timestamp = 0;
        TTSPlayer.getInstance(mContext).playSeeyou();
    }

    @Override
    public void processLocation(String destination, boolean isTurn2NaviList) {

    }
}
