// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): one wake-up, as JSON.
package com.iflytek.cloud;

public class WakeuperResult {

    private final String json;

    public WakeuperResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
