// Stand-in for iFlytek's speech SDK (com.iflytek.cloud), which is not to be had here: the speech
// synthesizer. Texts are spoken by Android's own TextToSpeech (Chinese, with the speed, pitch and
// volume parameters; the SDK's voice names mean nothing to it); begin and completion are posted
// to the listener on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizer {

    private static final int ERROR_SPEAK = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    private TextToSpeech tts;
    private int utterances;
    /** The utterance being spoken and its listener; a new text replaces both. */
    private String speaking;
    private SynthesizerListener listener;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                }
                initListener.onInit(status == TextToSpeech.SUCCESS ? 0 : ERROR_SPEAK);
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (utteranceId.equals(speaking)) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                complete(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(utteranceId, new SpeechError(ERROR_SPEAK, "speech failed"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    /** Speaks text in place of anything still being spoken. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        String id = String.valueOf(++utterances);
        speaking = id;
        this.listener = listener;
        // The SDK's speed, pitch and volume run 0..100 with 50 as normal speed and pitch.
        tts.setSpeechRate(param("speed", 50) / 50f);
        tts.setPitch(param("pitch", 50) / 50f);
        Bundle bundle = new Bundle();
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, param("volume", 100) / 100f);
        int code = tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, id);
        if (code != TextToSpeech.SUCCESS) {
            complete(id, new SpeechError(ERROR_SPEAK, "speech failed"));
            return ERROR_SPEAK;
        }
        return 0;
    }

    /** Stops the text being spoken; its listener is told it completed. */
    public void stopSpeaking() {
        tts.stop();
        if (speaking != null) {
            complete(speaking, null);
        }
    }

    public boolean destroy() {
        speaking = null;
        tts.shutdown();
        return true;
    }

    private int param(String key, int normal) {
        String value = params.get(key);
        return value == null ? normal : Integer.parseInt(value);
    }

    /** Reports the end of an utterance on the main thread, once, if it is still the one spoken. */
    private void complete(final String utteranceId, final SpeechError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (utteranceId.equals(speaking)) {
                    speaking = null;
                    listener.onCompleted(error);
                }
            }
        });
    }
}
