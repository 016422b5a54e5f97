/*
 * Handles the phone side of the app. A lazily created singleton holds the application context and
 * searches the contacts provider by name. Static helpers place a call with an ACTION_CALL intent
 * and answer or end the ringing call through TelecomManager. getInstance must run once, with any
 * context, before getPhoneContacts is used. Storing the application context keeps the singleton
 * from holding on to an activity.
 */
package com.ralsaza.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import com.ralsaza.bean.PersonBean;

import java.util.ArrayList;

/**
 * Contacts search, dialing, and answering or ending the ringing call.
 */
public class PhoneUtil {

	private static PhoneUtil phoneUtil;
	private Context mContext;

	private PhoneUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static PhoneUtil getInstance(Context context) {
		if (phoneUtil == null) {
			phoneUtil = new PhoneUtil(context);
		}
		return phoneUtil;
	}

	/**
	 * 得到名字中含有name的联系人
	 */
	public ArrayList<PersonBean> getPhoneContacts(String name) {
		ArrayList<PersonBean> persons = new ArrayList<PersonBean>();
		ContentResolver resolver = mContext.getContentResolver();
		// LIKE with % on both sides matches the name anywhere in DISPLAY_NAME, so "张" finds every
		// contact that contains it. Rows come from the phone-number table, so a contact with two
		// numbers gives two PersonBeans.
		Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?",
				new String[] { "%" + name + "%" }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PersonBean person = new PersonBean();
				person.Name = cursor.getString(0);
				person.PhoneNum = cursor.getString(1);
				persons.add(person);
			}
			cursor.close();
		}
		return persons;
	}

	/**
	 * 拨打电话
	 */
	public static void call(Context context, String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		// FLAG_ACTIVITY_NEW_TASK lets the call start from a service or application context as well
		// as from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 接听来电
	 */
	public static void answerRingingCall(Context context) {
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecomManager.acceptRingingCall();
	}

	/**
	 * 挂断来电
	 */
	public static void endCall(Context context) {
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecomManager.endCall();
	}
}
