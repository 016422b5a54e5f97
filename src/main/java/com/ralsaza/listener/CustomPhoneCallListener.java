/*
 * Turns call-state changes into actions. It sets the shared ConsUtil.IsRing flag, adjusts the ring
 * volume through CommonUtil, and posts or cancels message 1 on the given Handler. The volume must
 * be saved before it is lowered so that the restore on idle or off-hook finds the original level.
 */
package com.ralsaza.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;

/**
 * Call state for SmsService. While it rings the ring volume is saved and turned to its lowest, and
 * the number goes to the handler (message 1), which announces the caller every 3 s; idle or
 * off-hook ends the announcements and puts the saved ring volume back.
 */
public class CustomPhoneCallListener extends PhoneStateListener {

	private Context mContext;
	private Handler mHandler;

	public CustomPhoneCallListener(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			ConsUtil.IsRing = true;
			// Saving must come before lowering; the other order would save the already-lowered
			// volume.
			CommonUtil.savePhoneCustomVolume(mContext);
			CommonUtil.setPhoneMinVolume(mContext);
			// The caller's number travels under the key "number"; what = 1 is also the code that
			// removeMessages(1) cancels below.
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("number", incomingNumber);
			message.setData(bundle);
			mHandler.sendMessage(message);
			break;
		case TelephonyManager.CALL_STATE_IDLE:
		// Answering counts the same as hanging up: announcements stop and the volume comes back.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			ConsUtil.IsRing = false;
			// An announcement already queued would otherwise still speak once after the ringing.
			mHandler.removeMessages(1);
			CommonUtil.restorePhoneCustomVolume(mContext);
			break;
		default:
			break;
		}
	}
}
