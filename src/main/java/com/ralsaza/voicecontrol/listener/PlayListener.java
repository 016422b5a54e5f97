package com.ralsaza.voicecontrol.listener;

/**
 * Only the last three methods carry data: content, number and text. Every other prompt takes no
 * arguments, so its wording must come from the implementer.
 */
public interface PlayListener {

    //服务提示
    void playServiceHint();

    void playControlEmotion();

    //疲劳驾驶
    void playFatigueDriving();

    //油量不足
    void playFuelShortage();

    //障碍物过近
    void playTooClose();

    //未系安全带
    void playWearSeatBelt();

    //胎压过低
    void playLowTirePressure();

    //胎压过高
    void playOverTirePressure();

    //水温过高
    void playOverWaterTemper();

    //车速过快
    void playOverRunningSpeed();

    //发动机转速过快
    void playOverEngineSpeed();

    //未打开车灯
    void playLampNotOpen();

    //未关闭车灯
    void playLampNotClose();

    //车门未关
    void playDoorNotShut();

    //再见声
    void playSeeyou();

    //指令无法理解
    void playNotUnderstandHint();

    //播放语音短信
    void playIncomingMessage(String content);

    //播放语音来电信息
    void playIncomingCall(String number);

    //播放微信消息
    void playIncomingWechatMessage(String text);
}
