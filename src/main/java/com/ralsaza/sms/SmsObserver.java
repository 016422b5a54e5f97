/*
 * Watches the SMS provider and reports new inbox messages. The constructor records the newest
 * inbox _id, so only later rows count as new. On each change it skips changes made within
 * OWN_CHANGE_MS of lastTimeofUpdate, reads the newest inbox row, and posts it to the SmsHandler
 * when its _id is greater than the last one. Only the newest row is read, so two messages in one
 * change produce a single report.
 */
package com.ralsaza.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * Watches content://sms. On a change it reads the newest inbox row and, when that row was not
 * seen before, sends it to the SmsHandler.
 */
public class SmsObserver extends ContentObserver {

	/**
	 * Set when the app writes an SMS itself; a change within OWN_CHANGE_MS after it is the app's
	 * own and is not reported.
	 */
	public static long lastTimeofUpdate = 0;
	private static final long OWN_CHANGE_MS = 1000;

	private ContentResolver mResolver;
	private SmsHandler mHandler;
	/** _id of the newest inbox row already known; rows there at start are not reported. */
	private long lastSmsId;

	public SmsObserver(ContentResolver resolver, SmsHandler handler) {
		// Passing the handler makes onChange run on that handler's thread.
		super(handler);
		mResolver = resolver;
		mHandler = handler;
		SmsInfo newest = readNewest();
		// -1 when the inbox is empty, so any later non-negative _id counts as new.
		lastSmsId = newest == null ? -1 : Long.parseLong(newest._id);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// For example, with lastTimeofUpdate at 10,000 ms, a change at 10,600 ms is skipped
		// because 600 < 1000.
		if (System.currentTimeMillis() - lastTimeofUpdate < OWN_CHANGE_MS) {
			return;
		}
		SmsInfo smsInfo = readNewest();
		// Changes that add no row, such as marking a message read, leave the newest _id the same
		// and are ignored.
		if (smsInfo != null && Long.parseLong(smsInfo._id) > lastSmsId) {
			lastSmsId = Long.parseLong(smsInfo._id);
			mHandler.obtainMessage(SmsHandler.MSG_NEW_SMS, smsInfo).sendToTarget();
		}
	}

	private SmsInfo readNewest() {
		SmsInfo smsInfo = null;
		Cursor cursor = mResolver.query(SmsUtil.INBOX_URI,
				new String[] { "_id", "address", "read", "body", "thread_id" }, null, null, "date desc");
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst()) {
			smsInfo = new SmsInfo();
			smsInfo._id = cursor.getString(cursor.getColumnIndex("_id"));
			smsInfo.smsAddress = cursor.getString(cursor.getColumnIndex("address"));
			smsInfo.read = cursor.getString(cursor.getColumnIndex("read"));
			smsInfo.smsBody = cursor.getString(cursor.getColumnIndex("body"));
			smsInfo.thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
		}
		cursor.close();
		return smsInfo;
	}
}
