/*
 * Callbacks an implementer receives for wake-up, location results, unrecognized input, pausing or
 * resuming, and closing.
 */
package com.ralsaza.voicecontrol.callback;

public interface RobotCallBack {

    void AwakeSuccess();

    void StartAwake();

    void processLocation(String location, boolean isGaode);

    void notUnderStand();

    void pauseWakerOrAsr();

    void resumeWakerOrAsr();

    void closeControl();
}
