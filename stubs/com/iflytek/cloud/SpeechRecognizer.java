// Stand-in for iFlytek's speech SDK (com.iflytek.cloud), which is not to be had here: the cloud
// dictation engine. There is no microphone, so what the user says is handed to hear(phrase); a
// listening session delivers it as the engine does: begin of speech, end of speech, then the
// result as dictation JSON, in one or more fragments. All callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {

    private static final String TAG = "SpeechRecognizer";
    private static final int ERROR_NO_SPEECH = 1;
    private static final int ERROR_INVALID_PARAM = 2;

    /** The recognizer whose session is listening, if any (one microphone). */
    private static SpeechRecognizer listening;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;

    /** Ends a session in which nothing was said within vad_bos milliseconds. */
    private final Runnable noSpeech = new Runnable() {
        @Override
        public void run() {
            if (listening == SpeechRecognizer.this) {
                listening = null;
                listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
            }
        }
    };

    private SpeechRecognizer() {
    }

    /** The engine's init is reported to initListener on the main thread, after this returns. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.main.post(new Runnable() {
            @Override
            public void run() {
                // Init always reports success here, even when no SpeechUtility was created,
                // whereas the SDK's createRecognizer gives null until SpeechUtility has been set
                // up.
                initListener.onInit(0);
            }
        });
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = this;
        main.removeCallbacks(noSpeech);
        String bos = params.get("vad_bos");
        if (bos != null) {
            main.postDelayed(noSpeech, Long.parseLong(bos));
        }
        return 0;
    }

    public void stopListening() {
        // Stopping is the same as cancel here: the session ends and no result follows. In the SDK,
        // stopListening only ends the recording, and the result of what was said is still
        // delivered.
        cancel();
    }

    public void cancel() {
        main.removeCallbacks(noSpeech);
        if (listening == this) {
            listening = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /**
     * Takes a lexicon (user words as JSON, or contact names one a line) for the cloud engine; the
     * update is reported to the listener on the main thread.
     */
    public int updateLexicon(final String lexiconName, String lexiconContents, final LexiconListener listener) {
        if (lexiconContents == null) {
            return ERROR_INVALID_PARAM;
        }
        // Nothing is uploaded: the lexicon is only logged and always reported as taken, and it
        // never changes what hear delivers.
        Log.i(TAG, "updateLexicon " + lexiconName + ": " + lexiconContents);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconUpdated(lexiconName, null);
            }
        });
        return 0;
    }

    /**
     * The user says a sentence, which the engine hands over in the fragments given, the last one
     * flagged final. If a session is listening it ends and the fragments are delivered through its
     * listener (synchronously) and true is returned; otherwise false.
     */
    public static boolean hear(String... fragments) {
        SpeechRecognizer recognizer = listening;
        if (recognizer == null) {
            return false;
        }
        recognizer.cancel();
        RecognizerListener l = recognizer.listener;
        l.onBeginOfSpeech();
        l.onEndOfSpeech();
        for (int i = 0; i < fragments.length; i++) {
            l.onResult(new RecognizerResult(dictation(fragments[i])), i == fragments.length - 1);
        }
        return true;
    }

    /** Dictation JSON of a phrase: its words (split at blanks) in "ws", each with one candidate. */
    private static String dictation(String phrase) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : phrase.trim().split("\\s+")) {
                JSONObject candidate = new JSONObject().put("w", word);
                ws.put(new JSONObject().put("cw", new JSONArray().put(candidate)));
            }
            return new JSONObject().put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
