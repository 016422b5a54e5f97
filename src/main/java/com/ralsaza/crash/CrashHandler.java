/*
 * Handles uncaught exceptions for the whole process once init has run. init keeps whichever
 * handler was installed before and installs this singleton in its place. On a crash,
 * uncaughtException first writes a text report to its own timestamped file and then calls the kept
 * handler, so the usual crash handling still follows. A failed write is only logged and does not
 * stop the hand-on.
 */
package com.ralsaza.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralsaza.util.ConsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default uncaught-exception handler: writes a report to a file under ConsUtil.dir_appname,
 * then hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Null when no handler was installed before init; uncaughtException then only writes the
     * report and returns.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler hand on to itself.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written first because the previous handler may end the process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Milliseconds in the name keep two crashes in the same second apart, as in
        // crash-...-07-123.log; Locale.US keeps the digits ASCII in the file name.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
        StringWriter report = new StringWriter();
        PrintWriter writer = new PrintWriter(report);
        writer.println("time: " + time);
        writer.println("version: " + ConsUtil.VERSION);
        // The package line is skipped when no context was given.
        if (mContext != null) {
            writer.println("package: " + mContext.getPackageName());
        }
        writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT);
        writer.println("thread: " + thread.getName());
        ex.printStackTrace(writer);
        writer.close();
        try {
            File dir = new File(ConsUtil.dir_appname);
            // The result of mkdirs is not checked; if the directory is missing, the
            // FileOutputStream constructor throws and the catch below logs it.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
            try {
                out.write(report.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "crash report not written", e);
        }
    }
}
