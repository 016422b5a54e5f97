/*
 * An Android service that opens a socket connection to ConsUtil.ip and ConsUtil.port on a
 * background thread. When created, it first starts a WiFi hotspot if a context was stored.
 * Received bytes go into a queue on a ReadThread, and sendMessage writes through the current
 * connection. On a socket exception it sleeps one second and rebuilds the connection. The static
 * service and mContext fields are shared state, so startService must run before onCreate for the
 * hotspot step to happen.
 */
package com.ralsaza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ralsaza.util.ConsUtil;
import com.ralsaza.wifi.WifiHotManager;

public class RalsaZaService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; each new ReadThread receives this reference.
	 */
	public static RalsaZaService service;
	private ReadThread readThread;



	public Binder binder;
	public SocketConnectRunnable connect = null;
	private Thread thread_connect;
	private boolean isCanresetScoket = false;
	private boolean canWrite = true;

	/**
	 * Only startService assigns this; reStartService and stopService leave it unchanged.
	 */
	private static Context mContext;// 上下文
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (ConsUtil.IsDebug) {
			Log.e("test", "service onCreate");
		}
		service = this;
		binder = new LocalBinder();

		// If the service was started without a prior startService call in this process, mContext
		// is null and no hotspot is started.
		if (mContext != null) {
			WifiHotManager.getInstance(mContext).startAWifiHot(
					ConsUtil.WIFI_NAME);
		}

		resetSocket();
	}

	/**
	 * 启动服务
	 */
	public static void startService(Context context) {
		if (ConsUtil.IsDebug)
			Log.e("test", "启动服务");
		mContext = context;
		Intent intent = new Intent(context,
				RalsaZaService.class);
		intent.setAction("com.ralsaza.service.RalsaZaService");
		context.startService(intent);
	}

	public static void reStartService(Context context) {
		if (ConsUtil.IsDebug)
			Log.e("test", "重新启动服务");
		Intent intent = new Intent(context,
				RalsaZaService.class);
		intent.setAction("com.ralsaza.service.RalsaZaService");
		context.startService(intent);
	}

	/**
	 * 停止服务
	 */
	public static void stopService(Context context) {
		if (ConsUtil.IsDebug)
			Log.e("test", "停止service");
		WifiHotManager.getInstance(context).closeAWifiHot();
		WifiHotManager.getInstance(context).openWifi();
		Intent intent = new Intent(context,
				RalsaZaService.class);
		intent.setAction("com.ralsaza.service.RalsaZaService");
		context.stopService(intent);
	}

	/**
	 * 开启监听连接
	 */
	private void resetSocket() {
		// Each call builds a fresh runnable and callback and replaces the previous connect
		// reference.
		connect = new SocketConnectRunnable(new SocketCallback() {

			@Override
			public void onSocketException(Exception e) {
				isCanresetScoket = false;
				Log.e("socket", e.toString());
				// Retries have no limit: each exception waits one second, then rebuilds the
				// connection, whose own failure repeats this cycle.
				try {
					Thread.sleep(1000);
					resetSocket();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onSocketDisconnect() {
				canWrite = false;
				Log.e("socket", "onSocketDisconnect.......................");
			}

			@Override
			public void onSocketConnected() {
				isCanresetScoket = false;
				Log.e("socket", "onSocketConnected.......................");
			}

			@Override
			public void onReceiveData(byte[] receive) {

				readMessage(receive);
			}
		});
		connect.setAddress(ConsUtil.ip, ConsUtil.port);
		// The old connection thread is interrupted before its replacement starts, so only one
		// thread runs the current connect.
		if (thread_connect != null) {
			thread_connect.interrupt();
			thread_connect = null;
		}
		thread_connect = new Thread(connect);
		thread_connect.start();
		isCanresetScoket = false;
		// Makes sure a read thread exists before any data arrives.
		startThreadReadMessage();
	}

	/**
	 * 发送数据
	 */
	public boolean sendMessage(byte[] buffer) {
		boolean isSendSuccessed = false;
		// Writes only when the connection reports isWrite; otherwise it returns false without
		// trying.
		if (connect != null && connect.isWrite) {
			isSendSuccessed = connect.write(buffer);
			Log.e("socket", "发送消息");
		} else {
			Log.e("socket", "发送消息失败,connect == null");
		}

		return isSendSuccessed;

	}

	public void readMessage(byte[] buffer) {
		if (readThread != null && readThread.isAlive()) {
			readThread.addData(buffer);
		} else {
			// Starts a read thread before queuing, so the buffer is not added to a null reference.
			startThreadReadMessage();
			readThread.addData(buffer);
		}
	}

	/**
	 * 开启处理数据数据线程
	 */
	private void startThreadReadMessage() {
		// A new thread is created only when none exists or the current one has been told to stop;
		// the interrupt wakes the old one from its sleep.
		if (readThread == null || !readThread.isCanRead()) {

			if (readThread != null && !readThread.isCanRead()) {
				readThread.interrupt();
				readThread = null;
			}

			readThread = new ReadThread(service);
			readThread.setCanRead(true);
			readThread.start();

		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt keeps the session's thread from reconnecting once its socket is closed.
		if (thread_connect != null) {
			thread_connect.interrupt();
		}
		if (connect != null) {
			connect.resetConnect();
		}
		if (readThread != null) {
			// The read loop ends at its next condition check, which can be up to 500 ms later if
			// it is sleeping.
			readThread.setCanRead(false);
		}
		service = null;
		if (ConsUtil.IsDebug)
			Log.e("test", "service ondestroy");
	}

	/**
	 * Lets clients bound in the same process reach the service instance directly.
	 */
	public class LocalBinder extends Binder {
		public RalsaZaService getService() {
			return RalsaZaService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
