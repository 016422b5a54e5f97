// Stand-in for iFlytek's speech SDK (com.iflytek.cloud), which is not to be had here: the
// wake-word engine with this app's wake-word resource (the one word 小乐你好). There is no
// microphone, so what the user says is handed to hear(phrase). A phrase holding the wake word
// scores by the share of it that is the wake word (0..100) and wakes when the score reaches the
// "ivw_threshold" parameter; a wake-up ends the session. Callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceWakeuper {

    private static final String KEYWORD = "小乐你好";

    /** The wake-up whose session is listening, if any (one microphone). */
    private static VoiceWakeuper listening;

    private int threshold;
    private WakeuperListener listener;

    private VoiceWakeuper() {
    }

    /** The engine's init is reported to initListener on the main thread, after this returns. */
    public static VoiceWakeuper createWakeuper(Context context, final InitListener initListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(0);
            }
        });
        return new VoiceWakeuper();
    }

    public boolean setParameter(String key, String value) {
        if ("ivw_threshold".equals(key)) {
            // Only ivw_threshold is read, as one plain number, and every other key is ignored; the
            // SDK also takes keys such as the wake-word resource path.
            threshold = Integer.parseInt(value);
        }
        return true;
    }

    public int startListening(WakeuperListener listener) {
        this.listener = listener;
        listening = this;
        return 0;
    }

    public void cancel() {
        if (listening == this) {
            listening = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /**
     * The user says phrase. If a session is listening, true is returned, and if the phrase wakes
     * it the session ends and its listener gets the result (synchronously); otherwise false.
     */
    public static boolean hear(String phrase) {
        VoiceWakeuper wakeuper = listening;
        if (wakeuper == null) {
            return false;
        }
        String said = phrase.trim();
        if (said.contains(KEYWORD)) {
            int score = 100 * KEYWORD.length() / said.length();
            if (score >= wakeuper.threshold) {
                listening = null;
                wakeuper.listener.onResult(new WakeuperResult(result(score)));
            }
        }
        return true;
    }

    private static String result(int score) {
        try {
            return new JSONObject().put("keyword", KEYWORD).put("score", score).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
