package hoststub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's own SMS, contacts and media stores, which the host (Robolectric) lacks.
 * One in-memory SQLite database answers content://sms/..., content://com.android.contacts/data/phones
 * and content://media/external/audio/media; an insert notifies the observers of its URI.
 */
public class SystemStoreProvider extends ContentProvider {

    private static final String[] SMS_BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Every message lands in thread 1 unless it is given one, unlike Android's SMS store,
        // which picks the thread by the address.
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 1,"
                + " address TEXT, person TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, data1 TEXT, data2 INTEGER DEFAULT 2,"
                + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2')");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                + " artist TEXT, album TEXT, _data TEXT, _display_name TEXT, duration INTEGER, _size INTEGER,"
                + " is_music INTEGER DEFAULT 1, mime_type TEXT, album_id INTEGER, artist_id INTEGER, date_added INTEGER)");
        return true;
    }

    /** The table of a URI, and for an SMS box the type that the box holds (0: every box). */
    private String table(Uri uri) {
        // Only the authority picks the table, so every path under it reads the same rows, unlike
        // Android's stores, where for example com.android.contacts/contacts and /data/phones give
        // different rows and columns.
        switch (uri.getAuthority()) {
            case "sms":
                return "sms";
            case "com.android.contacts":
                return "phones";
            case "media":
                return "audio";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private int smsBox(Uri uri) {
        String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        for (int i = 0; i < SMS_BOXES.length; i++) {
            if (SMS_BOXES[i].equals(box)) {
                return i;
            }
        }
        return 0;
    }

    /** Adds the box of an SMS URI to a selection. */
    private String where(Uri uri, String selection) {
        int box = "sms".equals(table(uri)) ? smsBox(uri) : 0;
        if (box == 0) {
            return selection;
        }
        String inBox = "type = ?";
        return selection == null || selection.trim().isEmpty() ? inBox : "(" + selection + ") AND " + inBox;
    }

    /** The selection's arguments, with the box of an SMS URI last. */
    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        int box = "sms".equals(table(uri)) ? smsBox(uri) : 0;
        if (box == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = String.valueOf(box);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table = table(uri);
        if ("sms".equals(table)) {
            int box = smsBox(uri);
            if (box != 0) {
                row.put("type", box);
            }
            if (!row.containsKey("date")) {
                row.put("date", System.currentTimeMillis());
            }
        } else if ("audio".equals(table) && !row.containsKey("title_key") && row.containsKey("title")) {
            row.put("title_key", row.getAsString("title").toLowerCase());
        }
        long id = db.insert(table, null, row);
        Uri added = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(added, null);
        return added;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, unlike Android's own stores, which report a MIME type for
        // their URIs.
        return null;
    }
}
