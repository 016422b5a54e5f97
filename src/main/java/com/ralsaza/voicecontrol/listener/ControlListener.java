package com.ralsaza.voicecontrol.listener;

/**
 * Every implementer must define every command below, even for features it does not offer. Adding a
 * method breaks every existing implementer. Positional choices are fixed methods from selectOne to
 * selectSix, so a seventh choice needs a new method. selectNum instead passes its number as a
 * string.
 */
public interface ControlListener {
    //持续更新指令
    //车控状态
    void showState(String pid);

    //结果显示
    void showResult(String json);

    void onEndOfSpeech();

    void onRecognizeComplete();

    void onVolumeChanged(int value);

    void onStartAwake();

    void onStartListen();

    //处理语音转意图结果
    //to 人
    void processPhone(String phone, boolean isSelect);

    //to 地点
    void processLocation(String location, boolean isSelect);

    //选择上个结果
    void previous();

    //选择下一个结果
    void next();

    //选择第一个结果
    void selectOne();

    //选择第二个结果
    void selectTwo();

    //选择第三个结果
    void selectThree();

    //选择第四个结果
    void selectFour();

    //选择第五个结果
    void selectFive();

    //选择第六个结果
    void selectSix();

    //拨打电话
    void phone();

    //结束通话
    void clean();

    //拒接
    void reject();

    //接听
    void answer();

    //选择数字
    void selectNum(String num);

    //语音播报短信
    void playMessage();

    //重播短信
    void replayMessage();

    //返回上一网页，上一界面
    void returnPre();

    //关闭弹窗
    void dismissShow();

    //显示收件人列表
    void selectRecipient();

    //显示信息列表
    void showMessage();

    //向下滚动
    void scrollDown();

    //向上滚动
    void scrollUp();

    //发送短信
    void sendMessage();

    //显示歌曲列表
    void showMusic();

    //增大亮度
    void increaseBrightness();

    //减小亮度
    void downBrightness();

    //选择歌曲
    void selectSong();

    void resumeNavi();

    //播放上一首
    void previousSong();

    //播放下一首
    void nextSong();

    //暂停播放歌曲
    void pauseSong();

    //播放歌曲
    void playSong();

    //停止播放歌曲
    void stopSong();

    //打开辅助巡航
    void startSideAssist();

    //关闭辅助巡航
    void stopSideAssist();

    //打开视频行车记录仪
    void startTravelRecorder();

    //关闭视频行车记录仪
    void stopTravelRecorder();

    //打开情绪监测
    void startEmotionMonitor();

    //关闭情绪监测
    void stopEmotionMonitor();

    //查看发动机转速
    void showEngineSpeed();

    //查看胎压
    void showTirePressure();

    //查看续航里程
    void showTotalDistance();

    //查看水温
    void showWaterTemper();

    //查看车速
    void showRunningSpeed();

    //放大全局路况
    void zoominGlobalRoad();

    //缩小全局路况
    void zoomoutGlobalRoad();

    //显示微信消息
    void showWechatMessage();

    //查看全局路况
    void showGlobalRoad();

    //重新规划路线
    void rePlanRoute();

    //开始导航
    void startNav();

    //结束导航
    void stopNav();

    //规划路线
    void planRoute(String s);
}
