/*
 * Sets up process-wide services when the app starts. Speech support and VoiceRobot are
 * initialised, and the network-state receiver is registered for connectivity changes and run once.
 * A crash handler is installed, the SMS service and the main service are started, and MusicService
 * is bound. The binding fills the static mMusicServiceBinder and mCurrentPlayInfo for other code
 * to read. onTerminate unbinds and clears the binder.
 */
package com.ralsaza.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.ralsaza.R;
import com.ralsaza.crash.CrashHandler;
import com.ralsaza.receiver.NetStateReceiver;
import com.ralsaza.service.MusicService;
import com.ralsaza.service.RalsaZaService;
import com.ralsaza.sms.SmsService;
import com.ralsaza.voicecontrol.VoiceRobot;

public class RalsaZaApplication extends Application {
    /**
     * Null until onServiceConnected runs, which happens asynchronously after bindService, so
     * readers have to handle null.
     */
    public static MusicService.MusicPlaybackLocalBinder mMusicServiceBinder = null;
    /**
     * Read once from the binder when the connection is made and not refreshed in this class.
     */
    public static Bundle                mCurrentPlayInfo    = null;    //Current playing info

    private final String TAG = getClass().getSimpleName();
    @Override
    public void onCreate() {
        initVoiceControl();
        registerReveciver();
        super.onCreate();
        CrashHandler mCrashHandler= CrashHandler.getInstance();
        mCrashHandler.init(this);
        SmsService.startService(this);
        RalsaZaService.startService(this);
        Intent intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates MusicService if it is not already running; the binder is
        // delivered later to mServiceConnection.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 初始化语音合成信息
     */
    private void initVoiceControl() {
        StringBuffer param = new StringBuffer();
        // The app id comes from the app_id string resource; the parameters form a comma-separated
        // list of key=value pairs.
        param.append("appid=" + getString(R.string.app_id));
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(RalsaZaApplication.this, param.toString());
        // Runs after createUtility, so the speech utility already exists when VoiceRobot
        // initialises.
        VoiceRobot.getInstance(getApplicationContext()).init();
    }

    private void registerReveciver() {
        NetStateReceiver receiver = NetStateReceiver.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // Calling onReceive directly with a null intent makes the receiver run once at startup
        // instead of waiting for the first connectivity broadcast.
        receiver.onReceive(this, null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the binding made in onCreate and clears the static binder, so later readers see
        // null rather than a released binder.
        unbindService(mServiceConnection);
        mMusicServiceBinder = null;
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG,"onServiceConnected");
            // Stores the binder for app-wide use and takes the current play info from it straight
            // away.
            mMusicServiceBinder = (MusicService.MusicPlaybackLocalBinder) service;
            mCurrentPlayInfo = mMusicServiceBinder.getCurrentPlayInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }
    };

}
