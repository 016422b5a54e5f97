// Stand-in for iFlytek's speech SDK (com.iflytek.cloud.util): reads the contacts' names for the
// recognizer's contact lexicon from Android's contacts store.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;

public class ContactManager {

    private static final Uri PHONES = Uri.parse("content://com.android.contacts/data/phones");

    public interface ContactListener {
        /** contactInfos: the names, one a line. */
        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }

    private final Context context;
    private final ContactListener listener;

    private ContactManager(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    /** Queries after this returns; the names reach the listener on the main thread. */
    public void asyncQueryAllContactsName() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onContactQueryFinish(queryAllContactsName(), true);
            }
        });
    }

    private String queryAllContactsName() {
        // A contact with several numbers has several rows: each name once.
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        Cursor cursor = context.getContentResolver().query(PHONES, new String[] {"display_name"}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        names.add(name);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return TextUtils.join("\n", names);
    }
}
