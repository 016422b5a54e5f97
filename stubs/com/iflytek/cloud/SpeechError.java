// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): an error reported to a listener.
package com.iflytek.cloud;

public class SpeechError {

    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return description + " (" + code + ")";
    }
}
