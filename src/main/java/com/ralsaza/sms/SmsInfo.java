/*
 * Plain holder for one inbox row's columns, filled by SmsObserver; toString lists every field.
 */
package com.ralsaza.sms;

/**
 * One SMS row as read from the SMS provider; every field holds the column's text.
 */
public class SmsInfo {
	/**
	 * SmsObserver parses this text as a long to tell new rows from ones already seen.
	 */
	public String _id;
	public String smsAddress;
	public String read;
	public String smsBody;
	public String thread_id;

	@Override
	public String toString() {
		return "SmsInfo [_id=" + _id + ", smsAddress=" + smsAddress + ", read=" + read
				+ ", smsBody=" + smsBody + ", thread_id=" + thread_id + "]";
	}
}
