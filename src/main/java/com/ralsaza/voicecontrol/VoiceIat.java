/*
 * Turns one spoken sentence into a UI command. A lazily created speech recognizer listens once,
 * and its result fragments are joined into a sentence. processResult then matches that sentence by
 * substring against phrases chosen by ConsUtil.WHICH_ACTIVITY and calls the matching
 * ControlListener method. Each outcome goes back through RobotCallBack, which restarts listening,
 * returns to wake-word mode or plays a not-understood hint. ConsUtil.timestamp is the shared
 * session clock: handled commands refresh it, and startRecognize compares against it to choose
 * between listening again and waking. Once the recognizer initializes, contact names and a user
 * word list are uploaded as lexicons.
 */
package com.ralsaza.voicecontrol;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ContactManager;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.FileUtil;
import com.ralsaza.util.JsonParser;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.callback.RobotCallBack;
import com.ralsaza.voicecontrol.listener.ControlListener;

public class VoiceIat {

    private static final String TAG = "VoiceIat";

    /**
     * Public so VoiceRobot can reach the instance directly; it stays null until getInstance has
     * run once.
     */
    public static VoiceIat voiceIat;
    private Context mContext;

    /**
     * Creates the instance on the first call only; the Context passed then is kept, and the
     * argument of every later call is ignored.
     */
    public static VoiceIat getInstance(Context context) {
        if (voiceIat == null) {
            voiceIat = new VoiceIat(context);
        }
        return voiceIat;
    }

    private SpeechRecognizer speechRecognizer;
    // 一句话的听写结果分段返回，在此拼接
    private StringBuilder resultText = new StringBuilder();
    /**
     * Last return code from updateLexicon or startListening; both lexicon uploads and recognition
     * write it, so it holds whichever call ran most recently.
     */
    int ret = 0;
    private RobotCallBack robotCallBack;
    private boolean isTurn2Phone = false;
    private String name = "";
    //词表上传监听器
    private LexiconListener lexiconListener = new LexiconListener() {
        // Shared by the contact and user-word uploads; a failure is shown as a toast, while a
        // success is only logged with the lexicon id.
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error != null) {
                ToastUtil.showShort(mContext, error.toString());
            } else {
                Log.e(TAG, "update " + lexiconId + "success!");
            }
        }
    };
    //上传联系人监听器。
    private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
        // Runs when the contact query started in uploadContacts finishes. The names string is
        // uploaded as the "contact" lexicon on the cloud engine, and a nonzero code from
        // updateLexicon is shown at once, before any asynchronous lexiconListener result.
        @Override
        public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
            //指定引擎类型
            speechRecognizer.setParameter("engine_type", "cloud");
            speechRecognizer.setParameter("text_encoding", "utf-8");
            ret = speechRecognizer.updateLexicon("contact", contactInfos, lexiconListener);
            if (ret != 0) {
                ToastUtil.showShort(mContext, "上传联系人失败：" + ret);
            }
        }
    };
    //听写监听器
    private RecognizerListener recognizerListener = new RecognizerListener() {

        // Forwarded to the current screen listener only if one is registered.
        @Override
        public void onBeginOfSpeech() {
            if (mControlListener != null) {
                mControlListener.onStartListen();
            }
        }

        // Any recognizer error goes straight to RobotCallBack.resumeWakerOrAsr. No text is
        // dispatched, and leftover fragments stay in the buffer until startRecognize clears it.
        @Override
        public void onError(SpeechError error) {
            robotCallBack.resumeWakerOrAsr();
        }

        @Override
        public void onEndOfSpeech() {
            if (mControlListener != null) {
                mControlListener.onEndOfSpeech();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The engine hands a sentence over in fragments; they are gathered, and the whole
            // sentence is dispatched once, at the final one.
            String part = JsonParser.parseIatResult(results.getResultString());
            if (part != null) {
                resultText.append(part);
            }
            if (!isLast) {
                return;
            }
            // Example: fragments "打开" and then "音乐" (final) give "打开音乐". Text is null only when
            // nothing was gathered and the final fragment parsed to null; processResult treats
            // null as nothing heard.
            String text = resultText.length() > 0 || part != null ? resultText.toString() : null;
            // Reset before dispatch, so nothing carries into the next sentence even when
            // processResult restarts listening.
            resultText.setLength(0);
            if (mControlListener != null) {
                // The screen is told recognition ended before the command itself runs.
                mControlListener.onRecognizeComplete();
            }
            processResult(text);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the level is logged; the audio bytes are not used.
            Log.d(TAG, "当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Only stores the Context; the recognizer itself is created later by init.
     */
    public VoiceIat(Context context) {
        this.mContext = context;
    }

    /**
     * Creation is reported asynchronously through mInitListener, which uploads the lexicons on
     * success. startRecognize also calls this whenever the recognizer is null, for example after
     * destroy.
     */
    public void init() {
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        speechRecognizer = SpeechRecognizer.createRecognizer(mContext, mInitListener);
    }

    /**
     * Reads userwords.txt through FileUtil and uploads it as the "userword" lexicon. It is called
     * only from mInitListener after a successful init, so speechRecognizer is already set.
     */
    private void uploadUserWordList() {
        String contents = FileUtil.readFile(mContext, "userwords.txt", "utf-8");
        // 指定引擎类型
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("text_encoding", "utf-8");
        ret = speechRecognizer.updateLexicon("userword", contents, lexiconListener);
        if (ret != 0) {
            ToastUtil.showShort(mContext, "上传用户词表失败：" + ret);
        }
    }

    /**
     * 识别完毕之后的结果的处理方法，对不同的指令进行数据的提取。
     */
    private void processResult(String text) {
        Log.e(TAG, "processResult: " + text);
        // True means a command was handled and listening continues with a refreshed timestamp.
        // Null text starts false, so it ends in the background-restart or not-understood path
        // below.
        boolean isNeedResume = true;
        if (text == null) {
            isNeedResume = false;
        }
        // The order of checks matters. An incoming-call state takes all input first, then
        // brightness, then the goodbye and greeting phrases, and only then screen-specific
        // phrases. So a sentence holding both "增加亮度" and "小乐再见" changes brightness and keeps
        // listening.
        if (text != null && mControlListener != null) {
            // While ConsUtil.IsRing is set, only the answer and reject phrases count; anything
            // else is treated as not understood rather than passed on as free text.
            if (ConsUtil.IsRing) {
                if (text.contains("接电话")) {
                    mControlListener.answer();
                } else if (text.contains("拒接")) {
                    mControlListener.reject();
                } else {
                    isNeedResume = false;
                    ConsUtil.IsNeedUnderstander = false;
                }
            } else if (text.contains("增加亮度") || text.contains("降低亮度")) {
                if (text.contains("增加亮度")) {
                    mControlListener.increaseBrightness();
                } else {
                    mControlListener.downBrightness();
                }
            } else if (text.contains("小乐再见")) {
                robotCallBack.closeControl();
                return;
            } else if (text.contains("小乐你好")) {
                robotCallBack.AwakeSuccess();
                return;
            } else {
                // Within each screen the first matching phrase wins, and a phrase matches anywhere
                // in the sentence. Unmatched text either ends in the not-understood hint
                // (IsNeedUnderstander false) or goes to free-text handling through processLocation
                // (true), depending on the screen.
                switch (ConsUtil.WHICH_ACTIVITY) {
                    case ConsUtil.MainActivity:
                        if (text.contains("导航")) {
                            mControlListener.startNav();
                        } else if (text.contains("电话")) {
                            mControlListener.phone();
                        } else if (text.contains("看短信") || text.contains("短信")) {
                            mControlListener.showMessage();
                        } else if (text.contains("音乐")) {
                            mControlListener.showMusic();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = false;
                        }
                        break;
                    case ConsUtil.SearchDestinationActivity:
                    case ConsUtil.SearchPhoneActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("下一页")) {
                            mControlListener.next();
                        } else if (text.contains("上一页")) {
                            mControlListener.previous();
                        } else if (text.contains("选择一")) {
                            mControlListener.selectOne();
                        } else if (text.contains("选择二")) {
                            mControlListener.selectTwo();
                        } else if (text.contains("选择三")) {
                            mControlListener.selectThree();
                        } else if (text.contains("清空")) {
                            mControlListener.clean();
                        } else if (text.contains("看短信")) {
                            mControlListener.showMessage();
                        } else {
                            // Unmatched text here goes on to processLocation.
                            ConsUtil.IsNeedUnderstander = true;
                            isNeedResume = false;
                        }
                        break;
                    case ConsUtil.NavigationActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("放大")) {
                            mControlListener.zoominGlobalRoad();
                        } else if (text.contains("缩小")) {
                            mControlListener.zoomoutGlobalRoad();
                        } else if (text.contains("看短信")) {
                            mControlListener.showMessage();
                        } else if (text.contains("查看全局")) {
                            mControlListener.showGlobalRoad();
                        } else if (text.contains("继续导航")) {
                            mControlListener.resumeNavi();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = false;
                        }
                        break;
                    case ConsUtil.ChoseStrategyActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("选择一")) {
                            mControlListener.selectOne();
                        } else if (text.contains("选择二")) {
                            mControlListener.selectTwo();
                        } else if (text.contains("选择三")) {
                            mControlListener.selectThree();
                        } else if (text.contains("选择四")) {
                            mControlListener.selectFour();
                        } else if (text.contains("选择五")) {
                            mControlListener.selectFive();
                        } else if (text.contains("选择六")) {
                            mControlListener.selectSix();
                        } else if (text.contains("看短信")) {
                            mControlListener.showMessage();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = false;
                        }
                        break;
                    case ConsUtil.MessageShowActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("上一页")) {
                            // In the message view, "上一页" and "下一页" scroll the page, while "上一条"
                            // and "下一条" step between messages.
                            mControlListener.scrollUp();
                        } else if (text.contains("下一页")) {
                            mControlListener.scrollDown();
                        } else if (text.contains("上一条")) {
                            mControlListener.previous();
                        } else if (text.contains("下一条")) {
                            mControlListener.next();
                        } else if (text.contains("回复")) {
                            mControlListener.replayMessage();
                        } else if (text.contains("看短信")) {
                            mControlListener.showMessage();
                        } else if (text.contains("播报")) {
                            mControlListener.playMessage();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = false;
                        }
                        break;
                    case ConsUtil.MessageSendActivity:

                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("选择收信人")) {
                            mControlListener.selectRecipient();
                        } else if (text.contains("发送")) {
                            mControlListener.sendMessage();
                        } else {
                            isNeedResume = false;
                            // On the send screen, unmatched speech is taken as free text and
                            // handed to processLocation below.
                            ConsUtil.IsNeedUnderstander = true;
                        }
                        break;
                    case ConsUtil.SearchMsgPhoneActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("下一页")) {
                            mControlListener.next();
                        } else if (text.contains("上一页")) {
                            mControlListener.previous();
                        } else if (text.contains("选择一")) {
                            mControlListener.selectOne();
                        } else if (text.contains("选择二")) {
                            mControlListener.selectTwo();
                        } else if (text.contains("选择三")) {
                            mControlListener.selectThree();
                        } else if (text.contains("清空")) {
                            mControlListener.clean();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = true;
                        }
                        break;
                    case ConsUtil.MusicListActivity:
                        if (text.contains("返回")) {
                            mControlListener.returnPre();
                        } else if (text.contains("下一页")) {
                            mControlListener.next();
                        } else if (text.contains("上一页")) {
                            mControlListener.previous();
                        } else if (text.contains("选择一")) {
                            mControlListener.selectOne();
                        } else if (text.contains("选择二")) {
                            mControlListener.selectTwo();
                        } else if (text.contains("选择三")) {
                            mControlListener.selectThree();
                        } else if (text.contains("上一首")) {
                            mControlListener.previousSong();
                        } else if (text.contains("下一首")) {
                            mControlListener.nextSong();
                        } else if (text.contains("播放")) {
                            mControlListener.playSong();
                        } else {
                            isNeedResume = false;
                            ConsUtil.IsNeedUnderstander = false;
                        }

                        break;
                    // Screens without their own phrase table send every sentence that missed the
                    // global phrases to free-text handling.
                    default:
                        isNeedResume = false;
                        ConsUtil.IsNeedUnderstander = true;
                        break;
                }
            }
        } else {
            // With no screen listener the text is only logged, but isNeedResume stays true, so the
            // timestamp is refreshed and listening restarts.
            if (text != null) {
                Log.e(TAG, "命令已识别，未注册监听：" + text);
            }
        }

        // 根据处理结果继续识别、交给理解处理或提示未听懂
        if (isNeedResume) {
            // A handled command refreshes the session clock, so the next startRecognize keeps
            // listening instead of returning to wake-word mode.
            ConsUtil.timestamp = System.currentTimeMillis();
            robotCallBack.resumeWakerOrAsr();
        } else if (ConsUtil.WHICH_ACTIVITY == ConsUtil.Background) {
            robotCallBack.resumeWakerOrAsr();
        } else if (ConsUtil.IsNeedUnderstander) {
            if (text == null || text.equals("")) {
                robotCallBack.notUnderStand();
            } else {
                switch (ConsUtil.WHICH_ACTIVITY) {
                    // The send screen receives the raw sentence, without the prefix stripping
                    // applied on other screens.
                    case ConsUtil.MessageSendActivity:
                        if (mControlListener != null) {
                            mControlListener.processLocation(text, false);
                        }
                        robotCallBack.resumeWakerOrAsr();
                        break;
                    default:

                        // Example with the preference on: "我要去火车站" becomes "火车站" before it reaches
                        // processLocation.
                        if (SharedPreferencesUtil.getInstance(mContext).getIsNeedPre()) {
                            //预处理：去掉"我要去"、"打电话给"、"发短信给"
                            text = text.replace("我要去", "").replace("打电话给", "").replace("发短信给", "");
                        }
                        // Listening resumes only when a listener took the text; with none, the
                        // hint plays and recognition is not restarted here.
                        if (mControlListener != null) {
                            mControlListener.processLocation(text, false);
                            robotCallBack.resumeWakerOrAsr();
                        } else {
                            robotCallBack.notUnderStand();
                        }

                        break;
                }
            }
        } else {
            robotCallBack.notUnderStand();
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        // Code 0 means the recognizer is ready, so both lexicon uploads start; any other code is
        // only shown as a toast and no upload happens.
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                ToastUtil.showShort(mContext, "初始化失败,错误码：" + code);
            } else {
                //上传联系人
                uploadContacts();
                //上传热词
                uploadUserWordList();
            }
        }
    };

    /**
     * Set through setControlListener; while null, recognized text is only logged and listening
     * resumes.
     */
    private ControlListener mControlListener;

    public void startRecognize() {
        if (speechRecognizer == null) {
            init();
        }

        long newdate = System.currentTimeMillis();
        // Whole seconds since the last refresh of ConsUtil.timestamp; integer division truncates,
        // so 2,999 ms gives 2.
        final long sendtime = (newdate - ConsUtil.timestamp) / (1000);
        // Once the gap exceeds ConsUtil.second, the session has lapsed and control returns to
        // waiting for the wake word. With no robotCallBack set in that case, nothing starts at
        // all.
        if (sendtime > ConsUtil.second) {
            if (robotCallBack != null) {
                if (mControlListener != null) {
                    mControlListener.onStartAwake();
                }
                robotCallBack.StartAwake();
            }
        } else {
            // Parameters are reapplied before each session, and the buffer is cleared so fragments
            // from an earlier failed session cannot leak into this sentence.
            setParam();
            resultText.setLength(0);
            ret = speechRecognizer.startListening(recognizerListener);
        }
    }

    public void stop() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    public void cancel() {
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
        }
    }

    /**
     * The field is nulled, so a later startRecognize recreates the recognizer through init.
     */
    public void destroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Starts an asynchronous query of contact names; the upload itself happens later, in
     * mContactListener.
     */
    public void uploadContacts() {
        ContactManager mgr = ContactManager.createManager(mContext, mContactListener);
        mgr.asyncQueryAllContactsName();
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 设置语言
        speechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        speechRecognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        speechRecognizer.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        speechRecognizer.setParameter("asr_ptt", "0");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        speechRecognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
    }

    /**
     * Must be set before any recognition result or error arrives, since those paths call
     * robotCallBack directly.
     */
    public void setRobotCallBack(RobotCallBack robotCallBack) {
        this.robotCallBack = robotCallBack;
    }

    /**
     * Null is allowed and turns off command dispatch; VoiceRobot.cancelControlListener passes
     * null.
     */
    public void setControlListener(ControlListener controlListener) {
        mControlListener = controlListener;
    }
}
