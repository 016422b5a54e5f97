// Stand-in for iFlytek's speech SDK (com.iflytek.cloud), which is not to be had here: the app's
// speech setup, holding the parameters it was created with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Made once per process, before the recognizer, synthesizer and wake-up are created. */
    public static SpeechUtility createUtility(Context context, String params) {
        // params are stored but never read, so the appid they carry is not checked here as the SDK
        // checks it.
        utility = new SpeechUtility(params);
        return utility;
    }
}
