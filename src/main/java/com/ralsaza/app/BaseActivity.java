/*
 * Abstract base for the app's screens that keeps the display on and wires shared services to
 * whichever activity is in the foreground. onResume registers the light sensor and makes this
 * activity the listener of the voice robot, the network receiver and the SMS handler; onPause
 * cancels the same registrations. Each light reading is reduced to a bright-or-not flag that is
 * stored in ConsUtil and passed to the updateIsFullLight hook. Voice commands default to no
 * action, apart from answering or rejecting calls, changing brightness and closing the screen.
 * Subclasses supply initView, initData and setListener.
 */
package com.ralsaza.app;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.ralsaza.receiver.NetStateReceiver;
import com.ralsaza.receiver.listener.NetStateListener;
import com.ralsaza.sms.SmsHandler;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.sms.SmsReceiveListener;
import com.ralsaza.util.BrightnessManager;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.PhoneUtil;
import com.ralsaza.voicecontrol.VoiceRobot;
import com.ralsaza.voicecontrol.listener.ControlListener;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity
        implements ControlListener, SensorEventListener, NetStateListener, SmsReceiveListener {

    /**
     * Set in onCreate and used to register and unregister the light-sensor listener.
     */
    protected SensorManager mSensorManager;
    protected long          timeStamp;
    protected static final  String  ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing FLAG_KEEP_SCREEN_ON as both the flags and the mask keeps the display awake while
        // this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so analytics tracking covers only the time
        // the screen is in the foreground.
        MobclickAgent.onResume(this);
        // SENSOR_DELAY_GAME delivers light readings at a fast rate, and each reading arrives in
        // onSensorChanged.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_GAME);
        // Points the three shared sources at this activity; onPause cancels all three, so their
        // callbacks reach a screen only while it is resumed.
        VoiceRobot.mVoiceRobot.setControlListener(this);
        NetStateReceiver.getInstance().setListener(this);
        SmsHandler.getInstance(this).setSmsReceiverListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mSensorManager.unregisterListener(this);
        VoiceRobot.mVoiceRobot.cancelControlListener();
        NetStateReceiver.getInstance().cancelListener();
        SmsHandler.getInstance(this).cancelSmsReceiverListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the unregistration done in onPause, so the light sensor stays off while the
        // activity is stopped.
        mSensorManager.unregisterListener(this);
    }


    /**
     * Empty ControlListener callbacks do nothing unless a subclass overrides them. Of these
     * callbacks, the base acts only on answer, reject, the two brightness commands and returnPre.
     */
    @Override
    public void showResult(String word) {

    }

    @Override
    public void showState(String state) {

    }

    @Override
    public void answer() {
        PhoneUtil.answerRingingCall(this);
    }

    @Override
    public void reject() {
        PhoneUtil.endCall(this);
    }

    @Override
    public void showMessage() {

    }

    @Override
    public void playMessage() {

    }

    @Override
    public void showMusic() {

    }

    @Override
    public void previous() {

    }

    @Override
    public void next() {

    }

    @Override
    public void scrollUp() {

    }

    @Override
    public void scrollDown() {

    }

    @Override
    public void replayMessage() {

    }

    @Override
    public void sendMessage() {

    }

    @Override
    public void selectRecipient() {

    }

    @Override
    public void showWechatMessage() {

    }

    @Override
    public void selectSong() {

    }

    @Override
    public void playSong() {

    }

    @Override
    public void previousSong() {

    }

    @Override
    public void nextSong() {

    }

    @Override
    public void pauseSong() {

    }

    @Override
    public void stopSong() {

    }

    @Override
    public void startNav() {

    }

    @Override
    public void planRoute(String words) {

    }

    @Override
    public void selectNum(String num) {

    }

    @Override
    public void rePlanRoute() {

    }

    @Override
    public void showGlobalRoad() {

    }

    @Override
    public void resumeNavi() {

    }

    @Override
    public void zoominGlobalRoad() {

    }

    @Override
    public void zoomoutGlobalRoad() {

    }

    @Override
    public void downBrightness() {
        // Each command passes the current activity to BrightnessManager.init, so the adjustment
        // works with whichever screen is resumed.
        BrightnessManager.init(this).downBrightness();
    }

    @Override
    public void increaseBrightness() {
        BrightnessManager.init(this).increaseBrightness();
    }

    @Override
    public void stopNav() {

    }

    @Override
    public void showTotalDistance() {

    }

    @Override
    public void showRunningSpeed() {

    }

    @Override
    public void showEngineSpeed() {

    }

    @Override
    public void showWaterTemper() {

    }

    @Override
    public void showTirePressure() {

    }

    @Override
    public void dismissShow() {

    }

    @Override
    public void startTravelRecorder() {

    }

    @Override
    public void stopTravelRecorder() {

    }

    @Override
    public void startSideAssist() {

    }

    @Override
    public void stopSideAssist() {

    }

    @Override
    public void startEmotionMonitor() {

    }

    @Override
    public void stopEmotionMonitor() {

    }

    @Override
    public void phone() {

    }

    @Override
    public void returnPre() {
        // Going back by voice closes only the current activity.
        this.finish();
    }

    @Override
    public void selectOne() {

    }

    @Override
    public void selectTwo() {

    }

    @Override
    public void selectThree() {

    }

    @Override
    public void selectFour() {

    }

    @Override
    public void selectFive() {

    }

    @Override
    public void selectSix() {

    }

    @Override
    public void clean() {

    }

    @Override
    public void processLocation(String name, boolean finished) {

    }

    @Override
    public void processPhone(String name, boolean finished) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int sensorType = event.sensor.getType();
        // Only TYPE_LIGHT events are handled; values[0] holds the ambient light level in lux.
        switch (sensorType) {
            case Sensor.TYPE_LIGHT:
                // Readings strictly above 100 count as full light: 150 gives true, while exactly
                // 100 gives false.
                if (values[0] > 100.f) {
                    // The shared flag is written before the hook runs, so code reading
                    // ConsUtil.IsFullLight sees the same value the hook receives.
                    ConsUtil.IsFullLight = true;
                    updateIsFullLight(true);
                } else {
                    ConsUtil.IsFullLight = false;
                    updateIsFullLight(false);
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void connectFailed() {

    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void onVolumeChanged(int v) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onRecognizeComplete() {

    }

    @Override
    public void onStartListen() {

    }

    @Override
    public void onStartAwake() {

    }

    /**
     * Receives the threshold result for every light reading and is empty by default; a subclass
     * overrides it to adapt its display.
     */
    protected void updateIsFullLight(boolean isFullLight) {

    }

    @Override
    public void onReceivedSMS(SmsInfo smsInfo) {
        // Incoming messages are only logged, and only when ConsUtil.IsDebug is set.
        if (ConsUtil.IsDebug) {
            Log.e("baseactivity", smsInfo.toString());
        }
    }

    /**
     * The base class never calls these three methods itself, so each subclass decides when to run
     * them.
     */
    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();
}
