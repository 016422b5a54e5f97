/*
 * Robolectric tests of the home screen and the jobs around it. Each test starts the app through
 * Host.startApp and drives it as a user or the HUD would: tile taps, spoken commands through
 * Host.say (always after the wake phrase), the mirror tap, settings round trips, the update check
 * against a local HTTP server, the back key, a lost network, voice brightness, the crash log and
 * the UDP link. The helpers at the end model screen changes and touches, so each settings test
 * reads like a user session.
 */
package com.ralsaza.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.host.Host;
import com.ralsaza.service.RalsaZaService;
import com.ralsaza.service.ReadThread;
import com.ralsaza.service.SocketConnectRunnable;
import com.ralsaza.service.SocketMyFactory;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.Const;
import com.ralsaza.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Home, settings, update check, exit, network, brightness, crash log, HUD link. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * served counts down once the local server has answered a version request, so the update tests
     * wait for the app's real request instead of a fixed delay. JUnit creates a new instance for
     * each test, so every test gets a fresh latch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch served = new CountDownLatch(1);

    @Test
    public void homeTilesAndSettingsLinkOpenTheirScreens() {
        MainActivity main = Host.startApp().get();
        // Each row pairs a home tile with the screen its click must start. assertStarted takes the
        // started intent off the queue, so each tile is checked against only its own intent.
        Object[][] tiles = {{R.id.ll_navi, SearchDestinationActivity.class},
                {R.id.ll_wechat, MessageShowActivity.class}, {R.id.ll_phone, SearchPhoneActivity.class},
                {R.id.ll_music, MusicListActivity.class}, {R.id.textviewSetting, SettingActivity.class}};
        for (Object[] tile : tiles) {
            View view = main.findViewById((Integer) tile[0]);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertTrue(view.performClick());
            assertStarted(main, (Class<?>) tile[1]);
        }
        Host.say("小乐你好");
        Host.say("音乐");
        assertStarted(main, MusicListActivity.class);
        // The destination must reach SearchDestinationActivity as the "destination" extra.
        // peekNextStartedActivity leaves the intent queued, so assertStarted can still take it.
        main.processLocation("北京站", true);
        assertEquals("北京站", shadowOf(main).peekNextStartedActivity().getStringExtra("destination"));
        assertStarted(main, SearchDestinationActivity.class);
    }

    @Test
    public void tapMirrorsTheScreenAndSavesTheFlag() {
        ActivityController<MainActivity> main = Host.startApp();
        View root = main.get().findViewById(R.id.rl_main);
        root.performClick();
        // A click flips the root vertically (scaleY -1) and saves the HUD mode. The flip must
        // survive pause and resume, and a second click must restore 1 and clear the flag.
        assertEquals(-1f, root.getScaleY(), 0f);
        assertTrue(SharedPreferencesUtil.getInstance(app).getIsHudMode());
        main.pause().resume();
        assertEquals(-1f, root.getScaleY(), 0f);
        root.performClick();
        assertEquals(1f, root.getScaleY(), 0f);
        assertFalse(SharedPreferencesUtil.getInstance(app).getIsHudMode());
    }

    @Test
    public void settingsKeepEachBoxAndBarAcrossVisits() {
        ActivityController<MainActivity> main = Host.startApp();
        SettingActivity settings = openSettings(main);
        int[] bars = {R.id.seekBar_awake, R.id.seekBar_command, R.id.seekBar_nav_command, R.id.seekBar_brightness};
        int[] left = new int[bars.length];
        for (int i = 0; i < bars.length; i++) {
            // The bars are dragged to 30%, 50%, 70% and 90% of their tracks, so a value saved
            // under the wrong key shows up as a mismatch. left keeps the progress actually
            // reached, because a touch lands on a whole step.
            left[i] = drag((SeekBar) settings.findViewById(bars[i]), 0.3f + 0.2f * i);
        }
        // If the bar had no size, every drag would leave progress 0 and the later comparisons
        // would pass trivially; this check rules that out.
        assertTrue("dragged", left[0] > 0);
        int[] boxes = {R.id.checkBox_need_pre, R.id.checkBox_emulate_nav, R.id.checkBox_play_hint,
                R.id.checkBox_closeBackgroundCtrl, R.id.checkBox_closeMsg, R.id.checkBox_closePhone,
                R.id.checkBox_closeMusic, R.id.checkBox_auto_brightness};
        boolean[] was = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            // Each box's state before its click is recorded, because no defaults are assumed.
            // After the round trip, every box must show the opposite state.
            was[i] = box.isChecked();
            box.performClick();
        }
        // Once the auto-brightness box is toggled, the manual brightness bar is hidden, and it
        // must stay hidden on every later visit.
        assertEquals(View.GONE, settings.findViewById(R.id.seekBar_brightness).getVisibility());
        closeSettings(main, settings);

        for (int visit = 0; visit < 2; visit++) {
            settings = openSettings(main);
            for (int i = 0; i < boxes.length; i++) {
                assertEquals(!was[i], ((CheckBox) settings.findViewById(boxes[i])).isChecked());
            }
            for (int i = 0; i < bars.length; i++) {
                assertEquals(left[i], ((SeekBar) settings.findViewById(bars[i])).getProgress());
            }
            // The label shows the bar value plus Const.AwakeMIN, the same sum that VoiceAwaker
            // uses as its threshold.
            assertEquals("唤醒词灵敏度设置(" + (left[0] + Const.AwakeMIN) + ")",
                    ((TextView) settings.findViewById(R.id.textView_awake)).getText().toString());
            assertEquals(View.GONE, settings.findViewById(R.id.seekBar_brightness).getVisibility());
            assertEquals("程序版本v1.0", ((TextView) settings.findViewById(R.id.textView_version)).getText().toString());
            settings.findViewById(R.id.textView_buy).performClick();
            assertEquals(Const.BUY_URL, shadowOf(settings).getNextStartedActivity().getDataString());
            closeSettings(main, settings);
        }
    }

    @Test
    public void closingMessagesGreysItsTileAndItsVoicePathToasts() {
        ActivityController<MainActivity> main = Host.startApp();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.checkBox_closeMsg).performClick();
        closeSettings(main, settings);

        MainActivity home = main.get();
        // With messages disabled, the message tile is disabled and its icon carries a color
        // filter, while the phone tile stays live. The spoken "短信" command must toast and start no
        // screen.
        assertFalse(home.findViewById(R.id.ll_wechat).isEnabled());
        assertNotNull(((ImageView) home.findViewById(R.id.imgWechat)).getColorFilter());
        assertTrue(home.findViewById(R.id.ll_phone).isEnabled());
        assertNull(((ImageView) home.findViewById(R.id.imgPhone)).getColorFilter());
        Host.say("小乐你好");
        Host.say("短信");
        assertTrue(ShadowToast.showedToast("您禁用了短信功能，请到设置中开启"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newerForcedVersionShowsAOneButtonDialog() throws Exception {
        HttpServer server = serveVersion("{\"versionstr\":\"1.1\",\"description\":\"修复\",\"force\":true}");
        try {
            Host.startApp();
            // The test waits up to 30 s for the app to fetch the version file. It then idles the
            // app and checks every 50 ms for up to 10 s, because the response is handled away from
            // the test thread before the dialog shows.
            assertTrue("asked", served.await(30, TimeUnit.SECONDS));
            AlertDialog dialog = null;
            for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                Host.idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNotNull("update dialog", dialog);
            assertTrue(dialog.isShowing());
            // For a forced update, only the neutral button is shown and the dialog cannot be
            // cancelled, so the user cannot dismiss it.
            assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(dialog).isCancelable());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // The app reports v1.0 on its settings screen, so an equal version must not prompt.
        assertNoDialogFor("{\"versionstr\":\"1.0\",\"description\":\"\",\"force\":false}");
    }

    @Test
    public void anErrorPageForTheVersionShowsNoDialog() throws Exception {
        // A body that is not JSON must be ignored, with no dialog and no crash.
        assertNoDialogFor("<html><body>502 Bad Gateway</body></html>");
    }

    private void assertNoDialogFor(String body) throws Exception {
        HttpServer server = serveVersion(body);
        try {
            Host.startApp();
            assertTrue("asked", served.await(30, TimeUnit.SECONDS));
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                Host.idle();
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void firstBackOnlyToasts() {
        MainActivity main = Host.startApp().get();
        // One back press only shows the warning toast and keeps the activity running; this test
        // sends no second press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** A screen in front that records the network callbacks it gets. */
    public static class FrontScreen extends MainActivity {
        /**
         * Counts connectFailed calls instead of running MainActivity's handling, so the test sees
         * exactly how many times the lost network reached the screen in front.
         */
        int failed;

        @Override
        public void connectFailed() {
            failed++;
        }
    }

    @Test
    public void lostNetworkIsRecordedAndToldToTheScreenInFront() {
        // Home is paused and a second screen is set up, so FrontScreen is the screen in front when
        // connectivity drops.
        Host.startApp().pause();
        FrontScreen front = Robolectric.buildActivity(FrontScreen.class).setup().get();
        assertTrue(ConsUtil.IsNetConnected);
        // No active network plus a CONNECTIVITY_ACTION broadcast is what the receiver sees on a
        // real loss. Host.idle delivers the broadcast before the checks run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertFalse(ConsUtil.IsNetConnected);
        assertEquals(1, front.failed);
    }

    @Test
    public void brightnessByVoiceStepsWithinRange() {
        ContentResolver resolver = app.getContentResolver();
        // 240 plus one 25 step would be 265, so an increase must clamp to 255. One decrease from
        // 255 then gives 230, which pins the step at 25.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 240);
        Host.startApp();
        Host.say("小乐你好");
        Host.say("增加亮度");
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        Host.say("降低亮度");
        assertEquals(230, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void uncaughtExceptionLeavesACrashFile() throws Exception {
        Host.startApp();
        // A unique message for each run lets the search tell this crash apart from files left by
        // earlier runs.
        String what = "crash-test-" + System.nanoTime();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(what);
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread, so join returns only after
        // CrashHandler has written its file.
        thread.join();
        boolean found = false;
        File[] files = new File(ConsUtil.dir_appname).listFiles();
        // listFiles gives null when the folder is missing. That case is turned into an empty
        // array, so the assertion reports the failure instead of throwing.
        for (File f : files == null ? new File[0] : files) {
            found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(what);
        }
        assertTrue("crash file under " + ConsUtil.dir_appname, found);
    }

    @Test
    public void hudLinkDeliversTheWakeCommand() throws Exception {
        try (DatagramSocket hud = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            hud.setSoTimeout(5000);
            // The HUD side is a UDP socket on a free loopback port. Its port is written into
            // ConsUtil.port before start, so the app's link targets it. The 5 s timeout makes
            // receive fail the test instead of hanging.
            ConsUtil.port = hud.getLocalPort();
            Host.startApp();
            RalsaZaService service = RalsaZaService.service;
            // Polls for up to 20 s until the service's connection exists and reports isWrite,
            // because the link comes up after start returns.
            for (long end = System.currentTimeMillis() + 20000;
                 !(service.connect != null && service.connect.isWrite) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertTrue(service.sendMessage(ConsUtil.getP41Data()));
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            hud.receive(packet);
            // The packet built by getP41Data must arrive byte for byte, trimmed to the received
            // length.
            assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 0x33, 0x41, 0, 0},
                    Arrays.copyOf(packet.getData(), packet.getLength()));

            // A session's socket counts as connected once open, and disconnect closes it.
            SocketMyFactory socket = new SocketMyFactory(null);
            // A separate SocketMyFactory, built with null, connects to the same port. It must
            // report itself connected, and its write must reach the HUD socket.
            socket.connect("127.0.0.1", hud.getLocalPort());
            assertTrue(socket.isConnected());
            socket.write(new byte[] {1});
            hud.receive(packet);
            socket.disconnect();
            // The last packet came from the factory's local port. Binding that port again succeeds
            // only if disconnect released it; otherwise the constructor throws.
            new DatagramSocket(packet.getPort()).close();
        }
        boolean reading = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            reading |= t instanceof ReadThread && t.isAlive();
        }
        assertTrue("ReadThread started", reading);

        // Stopped: the session's socket is closed and no new session starts.
        RalsaZaService.service.onDestroy();
        // After onDestroy is called directly, Host.threadsEnd must report that the
        // SocketConnectRunnable threads have ended, so the link neither lingers nor starts again.
        assertTrue("HUD link ended", Host.threadsEnd(SocketConnectRunnable.class));
    }

    private HttpServer serveVersion(String json) throws Exception {
        // Port 0 lets the system choose a free port, which is written into Const.CHECK_UPDATE_URL
        // so the app's update check reaches this server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/version.txt", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.countDown();
        });
        server.start();
        Const.CHECK_UPDATE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
        return server;
    }

    private static void assertStarted(MainActivity main, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started screens in order.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** A tap on the settings link; home goes behind the settings screen. */
    private static SettingActivity openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.textviewSetting).performClick();
        // Pause and stop move home to the background, as a real screen change would; Host.follow
        // then gives the SettingActivity that the click started.
        main.pause().stop();
        return Host.follow(main.get());
    }

    /** Back on the settings screen: its result goes to home, which comes to the front again. */
    private static void closeSettings(ActivityController<MainActivity> main, SettingActivity settings) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The settings result code and data are handed to home directly, and home then restarts
        // and resumes as it would after a real back press.
        shadowOf(main.get()).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        main.restart().resume();
        Host.idle();
    }

    /** The user touches the bar at a fraction of its track and lets go. */
    private static int drag(SeekBar bar, float at) {
        // x is measured inside the padding. At 0.5, on a bar 200 wide with 10 padding on each
        // side, x = 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap that moves the progress
        // there; getProgress then reports the step actually reached.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return bar.getProgress();
    }
}
