// Stand-in for iFlytek's speech SDK (com.iflytek.cloud): told the result of an engine's init.
package com.iflytek.cloud;

public interface InitListener {

    /** 0 when the engine is ready. */
    void onInit(int code);
}
