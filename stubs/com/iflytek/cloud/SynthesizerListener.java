// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): the events of one spoken text, on the
// main thread.
package com.iflytek.cloud;

/**
 * This stub has only two events; the SDK's listener also has buffer-progress, speak-progress,
 * pause, resume and event callbacks.
 */
public interface SynthesizerListener {

    void onSpeakBegin();

    /** The text was spoken, stopped or could not be spoken (error not null). */
    void onCompleted(SpeechError error);
}
