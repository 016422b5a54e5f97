/*
 * Speaks prompts and hint phrases and keeps the voice listener from hearing them. playText pauses
 * wake-word detection or recognition through RobotCallBack, clears isfinish and starts the
 * synthesizer. The synthesizer listener's onCompleted then sets isfinish again and resumes
 * listening. setRobotCallBack must be called before any playback, because both the pause and the
 * resume go through it. startSpeaking creates the synthesizer lazily through init; destroy
 * releases it, so a later startSpeaking builds a fresh one with the default voice settings.
 */
package com.ralsaza.voicecontrol;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.ralsaza.R;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.callback.RobotCallBack;

/**
 * Process-wide singleton that speaks texts and the voice hints. Listening is paused while it
 * speaks and resumed when the synthesizer reports the end.
 */
public class TTSPlayer {

    private static final String TAG = "TTSPlayer";

    /**
     * The single instance for the process. It is built by the first getInstance call with
     * whichever context arrives first, and later contexts are ignored.
     */
    public static TTSPlayer ttsPlayer;
    private Context mContext;

    public static TTSPlayer getInstance(Context context) {
        if (ttsPlayer == null) {
            ttsPlayer = new TTSPlayer(context);
        }
        return ttsPlayer;
    }

    private SpeechSynthesizer mTts;
    private RobotCallBack robotCallBack;
    //播放完毕（未在播放）
    public boolean isfinish = true;

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechSynthesizer init() code = " + code);
            if (code != 0) {
                ToastUtil.showShort(mContext, "语音合成初始化失败,错误码：" + code);
            }
        }
    };

    //合成监听器
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.d(TAG, "开始播放");
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error != null) {
                Log.e(TAG, error.toString());
            }
            // The flag is cleared and listening resumes whether or not error is set, so a failed
            // synthesis does not leave the listener paused.
            isfinish = true;
            robotCallBack.resumeWakerOrAsr();
        }
    };

    private TTSPlayer(Context context) {
        this.mContext = context;
    }

    public void init() {
        // The voice, speed, pitch and volume come from string resources, not from saved
        // preferences, so every new synthesizer starts with the same defaults. An init failure
        // shows only as a toast from mTtsInitListener.
        mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        // 发音人、语速、音调、音量
        mTts.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role));
        mTts.setParameter("speed", mContext.getString(R.string.preference_default_tts_speed));
        mTts.setParameter("pitch", mContext.getString(R.string.preference_default_tts_pitch));
        mTts.setParameter("volume", mContext.getString(R.string.preference_default_tts_volume));
    }

    public void setRobotCallBack(RobotCallBack robotCallBack) {
        this.robotCallBack = robotCallBack;
    }

    public void destroy() {
        if (mTts != null) {
            mTts.destroy();
            mTts = null;
        }
    }

    /**
     * 准备播放导航语音
     */
    public void startSpeaking() {
        if (mTts == null) {
            init();
        }
    }

    /**
     * Stops what is being spoken; the synthesizer then reports the end, so listening resumes.
     */
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    public void playText(String text) {
        // 播放时暂停唤醒和识别
        robotCallBack.pauseWakerOrAsr();
        isfinish = false;
        mTts.startSpeaking(text, mTtsListener);
    }

    //服务提示
    public void playServiceHint() {
        playHint("我在，请说");
    }

    //指令无法理解
    public void playNotUnderstandHint() {
        playHint("没听懂，请再说一遍");
    }

    //再见声
    public void playSeeyou() {
        playHint("再见");
    }

    /**
     * With the play-hint setting off nothing is spoken and listening resumes at once.
     */
    private void playHint(String hint) {
        // A saved preference decides whether hints are spoken. Both branches end in
        // resumeWakerOrAsr: here at once, or from onCompleted after speaking. Callers can
        // therefore count on listening coming back.
        if (SharedPreferencesUtil.getInstance(mContext).getIsPlayHint()) {
            playText(hint);
        } else {
            robotCallBack.resumeWakerOrAsr();
        }
    }
}
