// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): told when an uploaded lexicon is in use.
package com.iflytek.cloud;

public interface LexiconListener {

    /** error is null when the lexicon was taken. */
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
