/*
 * Stands in for the Android system around the app under Robolectric. newProcess resets the process
 * state before the app's onCreate, and the other methods act as the launcher, the activity
 * manager, the microphone and the phone's content stores. newProcess must run first in each test
 * because it rebuilds the state the others share: the list of service controllers, the bound
 * MusicService that startServices hands commands to, and the registered providers that addSms,
 * addContact and addTrack write into. Every helper that sets off app work ends with idle, so
 * main-thread tasks posted by that work have run before the test checks anything.
 */
package com.ralsaza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.VoiceWakeuper;
import com.ralsaza.activity.MainActivity;
import com.ralsaza.service.MusicService;
import com.ralsaza.service.RalsaZaService;
import com.ralsaza.service.ReadThread;
import com.ralsaza.sms.SmsService;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.Const;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a run, and no more: what Android itself does around the app. Robolectric
 * keeps one class loader for many tests, so each test's application starts as a new process
 * would, with the app's static fields as they were at the first start.
 */
public final class Host {

    /**
     * Each non-final static field of the app's compiled classes, with the value it held at the
     * first scan. It is filled once and afterwards only read, so every later test returns to that
     * same first state.
     */
    private static final Map<Field, Object> firstStatics = new HashMap<>();
    /**
     * Controllers of services started in the current test's process; newProcess destroys them and
     * empties the list before building the next process.
     */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * The one MusicService of the current process. newProcess creates and binds it, and
     * startServices sends start commands to it instead of building a second instance.
     */
    private static ServiceController<MusicService> music;

    private Host() {
    }

    /** Called by the test application before the app's own onCreate. */
    public static void newProcess(Application app) {
        // Destroying comes first so the services stop before their statics are reset below. A
        // controller whose environment has already gone throws, and that is ignored so the
        // remaining services still get destroyed.
        for (ServiceController<? extends Service> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // the previous test's process is gone
            }
        }
        services.clear();
        // The old process's threads end with it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // ReadThread is told to stop reading, and because it sits in a com.ralsaza. package
            // the next check also interrupts it. The class-name test also catches anonymous and
            // inner thread classes ending in $1 and the like, but not a plain Thread running app
            // code.
            if (thread instanceof ReadThread) {
                ((ReadThread) thread).setCanRead(false);
            }
            if (thread.getClass().getName().startsWith("com.ralsaza.")) {
                thread.interrupt();
            }
        }
        // The scan runs once per class loader. Class.forName initializes each class, so a class
        // not loaded before is captured just after its static initialization, and every other
        // class with whatever it holds at that moment.
        if (firstStatics.isEmpty()) {
            readStatics(new File("target/classes"), "");
        }
        // The field gets back the very object it held at the scan, so an object changed in place
        // since then, such as a collection, keeps its changes.
        for (Map.Entry<Field, Object> e : firstStatics.entrySet()) {
            try {
                e.getKey().set(null, e.getValue());
            } catch (IllegalAccessException ignored) {
                // not settable
            }
        }
        // These assignments must come after the restore loop, which would otherwise overwrite them
        // with the scanned values.
        ConsUtil.currentLatLonPoint = new com.amap.api.navi.model.NaviLatLng();
        ConsUtil.destinationLatLonPoint = new com.amap.api.navi.model.NaviLatLng();
        ConsUtil.ip = "127.0.0.1";
        // No update server here unless a test serves one.
        Const.CHECK_UPDATE_URL = "http://127.0.0.1:9/version.txt";
        // Code that checks the external storage state before touching files sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android's SMS, contacts and media stores.
        for (String authority : new String[] {"sms", "com.android.contacts", "media"}) {
            // The same provider class is registered once per authority, and each call builds a
            // separate instance for that authority.
            Robolectric.setupContentProvider(hoststub.SystemStoreProvider.class, authority);
        }
        // Android creates the bound music service and hands its binder to the application.
        music = Robolectric.buildService(MusicService.class).create();
        services.add(music);
        // Registers the binder returned by onBind for that component, so the app's bindService for
        // MusicService connects to the same instance that startServices later starts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.get().onBind(new Intent(app, MusicService.class)));
    }

    /**
     * Walks the compiled-classes tree depth first and builds the dotted name from directory names:
     * target/classes/com/ralsaza/util/Const.class becomes com.ralsaza.util.Const once the six
     * characters of .class are dropped. R and R$ classes are skipped, and a directory that cannot
     * be listed adds nothing.
     */
    private static void readStatics(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                readStatics(f, pkg + name + ".");
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                try {
                    Class<?> c = Class.forName(pkg + name.substring(0, name.length() - 6));
                    for (Field field : c.getDeclaredFields()) {
                        int m = field.getModifiers();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                            field.setAccessible(true);
                            // setAccessible(true) above lets private fields be read here and
                            // written back in newProcess; get(null) works because the field is
                            // static.
                            firstStatics.put(field, field.get(null));
                        }
                    }
                } catch (Throwable ignored) {
                    // a class that cannot load here keeps its statics
                }
            }
        }
    }

    /**
     * What Android does for the services the app started: creates and starts each one; the
     * running (bound) music service gets its commands.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of started services oldest first. It asks the shadow again on each
        // pass, so a service started while an earlier one was being created is also handled.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String cls = intent.getComponent().getClassName();
            ServiceController<? extends Service> service;
            if (cls.equals(MusicService.class.getName())) {
                // Every command uses flags 0 and startId 1. The continue keeps the MusicService
                // controller from being added to services a second time.
                music.withIntent(intent).startCommand(0, 1);
                continue;
            } else if (cls.equals(SmsService.class.getName())) {
                service = Robolectric.buildService(SmsService.class, intent);
            } else if (cls.equals(RalsaZaService.class.getName())) {
                service = Robolectric.buildService(RalsaZaService.class, intent);
            } else {
                // Any other service class is taken off the queue and never created.
                continue;
            }
            // create runs onCreate, then onStartCommand receives the intent given to buildService;
            // the controller is kept so the next newProcess destroys it.
            services.add(service.create().startCommand(0, 1));
        }
        idle();
    }

    /** The launcher's start: the started services, then MainActivity in front. */
    public static ActivityController<MainActivity> startApp() {
        // Services go first, so anything MainActivity binds to or expects from them already exists
        // when setup runs its create, start and resume.
        startServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    /** Android's part when an activity starts another: the next started one comes to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component and the cast to T is unchecked, so a
            // caller that expects the wrong activity type gets a ClassCastException at its own
            // assignment.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T next = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user says a phrase: whichever of the wake-up and the recognizer listens hears it. */
    public static void say(String phrase) {
        // The recognizer hears the phrase only when the wake-up's hear returns false; idle then
        // runs whatever the listeners posted to the main thread.
        if (!VoiceWakeuper.hear(phrase)) {
            SpeechRecognizer.hear(phrase);
        }
        idle();
    }

    /**
     * Waits up to 3 s for every thread running code of the class (or of its inner classes) to
     * end; false if one still runs then.
     */
    public static boolean threadsEnd(Class<?> cls) throws InterruptedException {
        // Checks about every 100 ms until 3000 ms have passed. The sleep sits in the update
        // clause, so the first check happens without a pause, and each check scans every frame of
        // every live thread.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            boolean running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // Matching the exact name or the name plus $ means ReadThread also matches
                    // ReadThread$1, but not a class named ReadThreadX.
                    running |= frame.getClassName().equals(cls.getName())
                            || frame.getClassName().startsWith(cls.getName() + "$");
                }
            }
            if (!running) {
                return true;
            }
        }
        return false;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        // Runs only the tasks due at the current fake clock time; delayed tasks wait until a test
        // advances the clock, as the call tests do with ShadowLooper.idleMainLooper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Uri addSms(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        return insert("content://sms/inbox", values);
    }

    public static Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        return insert("content://com.android.contacts/data/phones", values);
    }

    public static Uri addTrack(String title, String path, long size, long durationMs) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", path);
        // The display name is the last segment of the path, so /sdcard/Music/a.mp3 is stored as
        // a.mp3.
        values.put("_display_name", new File(path).getName());
        values.put("_size", size);
        values.put("duration", durationMs);
        return insert("content://media/external/audio/media", values);
    }

    /**
     * Goes through the application's resolver to the providers that newProcess registered; the Uri
     * returned is whatever the provider hands back.
     */
    private static Uri insert(String uri, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
    }
}
