/*
 * A main-thread Handler singleton. SmsObserver posts MSG_NEW_SMS messages carrying an SmsInfo, and
 * each one is passed to the listener set last. The listener is replaced by setSmsReceiverListener
 * and cleared by cancelSmsReceiverListener.
 */
package com.ralsaza.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * One per process, on the main thread. SmsObserver sends each new SMS here, and it is handed to
 * the listener of the resumed screen, if there is one.
 */
public class SmsHandler extends Handler {

	public static final int MSG_NEW_SMS = 1;

	private static SmsHandler smsHandler;
	private SmsReceiveListener mListener;

	private SmsHandler(Context context) {
		// The main looper makes the listener run on the UI thread, whichever thread posted the
		// message.
		super(context.getMainLooper());
	}

	/**
	 * Not synchronized; the first caller's context supplies the looper, and later contexts are
	 * ignored.
	 */
	public static SmsHandler getInstance(Context context) {
		if (smsHandler == null) {
			smsHandler = new SmsHandler(context);
		}
		return smsHandler;
	}

	public void setSmsReceiverListener(SmsReceiveListener listener) {
		mListener = listener;
	}

	public void cancelSmsReceiverListener() {
		mListener = null;
	}

	@Override
	public void handleMessage(Message msg) {
		// With no screen resumed the SMS is dropped.
		if (msg.what == MSG_NEW_SMS && mListener != null) {
			mListener.onReceivedSMS((SmsInfo) msg.obj);
		}
	}
}
