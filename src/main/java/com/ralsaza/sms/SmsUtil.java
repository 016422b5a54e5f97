/*
 * Static helpers over the system SMS provider. getNewSms reads the newest inbox message and
 * records the newest and oldest ids in static fields. getNextSms and getPreSms step one id at a
 * time from a given id toward those bounds, querying each id until one exists in the inbox, so
 * getNewSms must run first. writeMsg inserts a record into the sent folder, and sendMsg sends text
 * through SmsManager, reporting each part by broadcast.
 */
package com.ralsaza.sms;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.ralsaza.util.ToastUtil;

import java.util.List;

public class SmsUtil
{
	// 收件箱URI
	public static Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static Uri SENT_URI = Uri.parse("content://sms/sent");
	public static Uri DRAFT_URI = Uri.parse("content://sms/draft");
	public static Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public static Uri FAILED_URI = Uri.parse("content://sms/failed");
	public static Uri QUEUED_URI = Uri.parse("content://sms/queued");
	/**
	 * "-1" means the bounds are unknown; both stepping methods return null while their bound is
	 * still "-1".
	 */
	public static String theNewestSmsId = "-1";
	public static String theOldestSmsId = "-1";

	/**
	 * 	得到一个最新的短信
	 * @param context
	 * @return
	 */
	public static SmsInfo getNewSms(Context context) {
		SmsInfo smsInfo = null;
		ContentResolver cr = context.getContentResolver();
		// Sorted by date descending, so the first row is the newest message and the last row the
		// oldest; their ids become the stepping bounds.
		Cursor mCursor = cr.query(INBOX_URI, new String[] { "_id", "address", "read", "body", "thread_id" }, null, null,
				"date desc");
		// An empty inbox returns null and leaves both bounds unchanged.
		if (mCursor.getCount() > 0) {
			smsInfo = new SmsInfo();
			mCursor.moveToFirst();
			smsInfo._id = mCursor.getString(mCursor.getColumnIndex("_id"));
			smsInfo.smsAddress = mCursor.getString(mCursor.getColumnIndex("address"));
			smsInfo.read = mCursor.getString(mCursor.getColumnIndex("read"));
			smsInfo.smsBody = mCursor.getString(mCursor.getColumnIndex("body"));
			smsInfo.thread_id = mCursor.getString(mCursor.getColumnIndex("thread_id"));
			theNewestSmsId = smsInfo._id;
			mCursor.moveToLast();
			theOldestSmsId = mCursor.getString(mCursor.getColumnIndex("_id"));
		}
		mCursor.close();
		return smsInfo;
	}

	/**
	 * 	得到下一个短信
	 * @param context
	 * @param smsId
	 * @return
	 */
	public static SmsInfo getNextSms(Context context,String smsId){
		SmsInfo smsInfo = null;
		// Integer.parseInt throws NumberFormatException for an id that is not a plain number.
		int id = Integer.parseInt(smsId);
		int oldestId = Integer.parseInt(theOldestSmsId);
		// Example: smsId "10" with oldest "7" queries ids 9, 8 and 7 in turn and returns the first
		// found; ids missing from the inbox are skipped, and null is returned if none of them
		// exist.
		while (id > oldestId && oldestId != -1)
		{
			id--;
			ContentResolver cr = context.getContentResolver();
			Cursor mCursor = cr.query(INBOX_URI, new String[] { "_id", "address", "read", "body", "thread_id" },
					"_id=?", new String[] { id + "" }, "date desc");
			if (mCursor.getCount() > 0) {
				smsInfo = new SmsInfo();
				mCursor.moveToFirst();
				smsInfo._id = mCursor.getString(mCursor.getColumnIndex("_id"));
				smsInfo.smsAddress = mCursor.getString(mCursor.getColumnIndex("address"));
				smsInfo.read = mCursor.getString(mCursor.getColumnIndex("read"));
				smsInfo.smsBody = mCursor.getString(mCursor.getColumnIndex("body"));
				smsInfo.thread_id = mCursor.getString(mCursor.getColumnIndex("thread_id"));
				mCursor.close();
				break;
			}
			mCursor.close();
		}
		return smsInfo;
	}
	
	/**
	 * 	得到前一个短信
	 * @param context
	 * @param smsId
	 * @return
	 */
	public static SmsInfo getPreSms(Context context,String smsId){
		SmsInfo smsInfo = null;
		int id = Integer.parseInt(smsId);
		int newestId = Integer.parseInt(theNewestSmsId);
		// Mirror of getNextSms toward newer ids: smsId "5" with newest "8" queries 6, 7 and 8.
		while (id < newestId && newestId != -1)
		{
			id++;
			ContentResolver cr = context.getContentResolver();
			Cursor mCursor = cr.query(INBOX_URI, new String[] { "_id", "address", "read", "body", "thread_id" },
					"_id=?", new String[] { id + "" }, "date desc");
			if (mCursor.getCount() > 0) {
				smsInfo = new SmsInfo();
				mCursor.moveToFirst();
				smsInfo._id = mCursor.getString(mCursor.getColumnIndex("_id"));
				smsInfo.smsAddress = mCursor.getString(mCursor.getColumnIndex("address"));
				smsInfo.read = mCursor.getString(mCursor.getColumnIndex("read"));
				smsInfo.smsBody = mCursor.getString(mCursor.getColumnIndex("body"));
				smsInfo.thread_id = mCursor.getString(mCursor.getColumnIndex("thread_id"));
				mCursor.close();
				break;
			}
			mCursor.close();
		}
		return smsInfo;
	}
	
	/**
	 * 	写入短信
	 * @param context
	 * @param phone
	 * @param content
	 */
	public static void writeMsg(Context context, String phone, String content)
	{
		// Stamped before the insert, so it is earlier than the provider change the insert causes.
		SmsObserver.lastTimeofUpdate = System.currentTimeMillis();
		try
		{
			ContentValues values = new ContentValues();
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			// Type 2 files the row as a sent message; read is set to 0.
			values.put("type", 2);
			values.put("address", phone);
			values.put("body", content);
			context.getContentResolver().insert(SENT_URI, values);
			// The success toast only follows a completed insert; a failure is logged and no toast
			// is shown.
			ToastUtil.showLong(context, "短信发送成功");
		} catch (Exception ex)
		{
			Log.d("Exception", ex.getMessage());
		}
	}

	// 发送短信，发送结果通过SENT_SMS_ACTION广播通知
	public static void sendMsg(Context context, String phone, String content)
	{
		//用于接收短信是否发送成功的意图
		Intent sentStatusIntent = new Intent("SENT_SMS_ACTION");
		// These extras let the receiver of SENT_SMS_ACTION tell which number and text the result
		// belongs to.
		sentStatusIntent.putExtra("phone", phone);
		sentStatusIntent.putExtra("content",content);
		// All parts share this PendingIntent, so a multi-part message fires one SENT_SMS_ACTION
		// broadcast per part. It takes this message's extras in place of an earlier one's.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				sentStatusIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 获取短信管理器
		SmsManager smsManager = SmsManager.getDefault();
		// 拆分短信内容（手机短信长度限制）
		List<String> divideContents = smsManager.divideMessage(content);
		// Each part from divideMessage goes out through its own sendTextMessage call, so a long
		// text arrives as several separate messages.
		for (String text : divideContents)
		{
			smsManager.sendTextMessage(phone, null, text, sentIntent, null);
		}
	}
}
