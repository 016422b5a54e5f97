// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): told when the wake word was heard.
package com.iflytek.cloud;

public interface WakeuperListener {

    void onResult(WakeuperResult result);
}
