/*
 * Background service that ties SMS and call events to voice control. onCreate registers an
 * SmsObserver on the SMS provider, a call-state listener that posts to baseHander, resumes the
 * voice robot and raises the volume. A polling thread checks once a second whether the app's
 * process is in the foreground and acts only on a change of state: restoring the saved volume on
 * going to background, saving it and setting the maximum again on return. oldstateIsfront holds
 * the last seen state between ticks. onDestroy ends the poll, unregisters both listeners and kills
 * the process.
 */
package com.ralsaza.sms;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralsaza.listener.CustomPhoneCallListener;
import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.voicecontrol.TTSPlayer;
import com.ralsaza.voicecontrol.VoiceRobot;

import java.lang.ref.WeakReference;
import java.util.List;

public class SmsService extends Service
{
	protected InternalHandler baseHander = new InternalHandler(this);
	protected TelephonyManager tManager;
	protected CustomPhoneCallListener cpListener;
	private SmsObserver mObserver;
	private String TAG = "SmsService";
	private ActivityManager activityManager ;
	private String packageName ;
	private boolean isStop = false;
	/**
	 * Starts true because onCreate has just set the maximum volume, so the first background tick
	 * restores the saved volume.
	 */
	private boolean oldstateIsfront = true;		// 后台同步变量
	
	public static void startService(Context context)
	{
		if(ConsUtil.IsDebug) Log.e("test", "启动服务");
		Intent intent = new Intent(context, SmsService.class);
		context.startService(intent);
	}

	public static void stopService(Context context)
	{
		if(ConsUtil.IsDebug) Log.e("test", "停止service");
		Intent intent = new Intent(context, SmsService.class);
		context.stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		if(ConsUtil.IsDebug) Log.e(TAG, "SmsService 服务器启动了....");
		ContentResolver resolver = getContentResolver();
		mObserver = new SmsObserver(resolver, SmsHandler.getInstance(SmsService.this));
		resolver.registerContentObserver(Uri.parse("content://sms"), true, mObserver);
		tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		cpListener = new CustomPhoneCallListener(getApplicationContext(), baseHander);
		tManager.listen(cpListener, PhoneStateListener.LISTEN_CALL_STATE);
		VoiceRobot.mVoiceRobot.resumeWakerOrAsr();
		CommonUtil.saveCustomVolume(SmsService.this);
		CommonUtil.setMaxVolume(SmsService.this);
		oldstateIsfront = true;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
        packageName = getPackageName();

		// Polls every 1000 ms, so a foreground change is noticed within about a second.
		new Thread(){
			@Override
			public void run() {
				try {
					while(!isStop){
						Thread.sleep(1000);
						if(isAppOnForeground()){
							Log.v(TAG, "前台运行");
							if(!oldstateIsfront){
								CommonUtil.saveCustomVolume(SmsService.this);
								CommonUtil.setMaxVolume(SmsService.this);
								oldstateIsfront = true;
								// Voice control is resumed or paused only when
								// getCloseBackgroundCtrl returns true; the volume switch happens
								// either way.
								if(SharedPreferencesUtil.getInstance(SmsService.this).getCloseBackgroundCtrl()){
									VoiceRobot.getInstance(SmsService.this).resumeWakerOrAsr();
								}
							}
						}else{
							Log.v(TAG, "后台运行");
							// While ConsUtil.IsRing is set the switch to background is put off;
							// oldstateIsfront stays true, so it is retried on each later tick.
							if(oldstateIsfront&&!ConsUtil.IsRing){
								CommonUtil.restoreCustomVolume(SmsService.this);
								ConsUtil.WHICH_ACTIVITY = ConsUtil.Background;
								oldstateIsfront = false;
								if(SharedPreferencesUtil.getInstance(SmsService.this).getCloseBackgroundCtrl()){
									VoiceRobot.getInstance(SmsService.this).pauseWakerOrAsr();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * 判断应用是否处于前台
	 * @return
	 */
    public boolean isAppOnForeground() {  
        boolean isOnForeground = false; 
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        // A null process list is treated as background.
        if (appProcesses == null)  
            return isOnForeground;  
        for (RunningAppProcessInfo appProcess : appProcesses) { 
        	//The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
            	isOnForeground = true; 
            	break;  
            }
        }
        return isOnForeground;  
    }  

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// isStop ends the poll loop on its next tick, but killProcess just after ends the whole
		// process, that thread included.
		isStop = true;
		tManager.listen(cpListener, PhoneStateListener.LISTEN_NONE);
		getContentResolver().unregisterContentObserver(mObserver);
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Static with a WeakReference so a pending delayed message does not keep the service alive;
	 * messages are ignored once the context is collected.
	 */
	protected static class InternalHandler extends Handler
	{
		private WeakReference<Context> weakRefContext;
		public InternalHandler(Context weakContext)
		{
			weakRefContext = new WeakReference<Context>(weakContext);
		}
		@Override
		public void handleMessage(Message msg)
		{
			Context context = weakRefContext.get();
			if (context != null)
			{
				switch (msg.what)
				{
				case 1:
					String number = msg.getData().getString("number");
					TTSPlayer.ttsPlayer.playText("您有电话来自"+number);
					if (ConsUtil.IsRing) {
						// A new Message carries the number, since the one being handled is
						// recycled by the Looper after handleMessage returns.
						Message message = new Message();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("number", number);
						message.setData(bundle);
						// Repeats the announcement every 3 s while ringing: at 0 s, 3 s, 6 s and
						// so on, until a run sees IsRing false.
						sendMessageDelayed(message, 3*1000);						
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
