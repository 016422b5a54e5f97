package com.ralsaza.sms;

/**
 * A single-method interface, so a lambda or anonymous class can implement it.
 */
public interface SmsReceiveListener {
	/**
	 * 收到新短信
	 * @code onReceivedSMS(SmsInfo smsInfo)
	 * @param smsInfo
     */
	void onReceivedSMS(SmsInfo smsInfo);
}
