/*
 * A Robolectric test that starts the app the way the launcher does, on a landscape 800×480 dp mdpi
 * screen with native graphics. It checks what start-up must leave in place: CrashHandler as the
 * default uncaught-exception handler, the network receiver registered, the music service bound,
 * the HUD link service created, the current-screen marker set to the home screen, and the five
 * home tiles visible. Then it renders the window into a PNG that can be inspected after the run.
 */
package com.ralsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralsaza.activity.MainActivity;
import com.ralsaza.app.RalsaZaApplication;
import com.ralsaza.crash.CrashHandler;
import com.ralsaza.host.Host;
import com.ralsaza.receiver.NetStateReceiver;
import com.ralsaza.service.RalsaZaService;
import com.ralsaza.util.ConsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as the launcher starts it; saves the home screen to
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStartTest {

    @Test
    public void startShowsHomeWithEverythingRunning() throws Exception {
        MainActivity main = Host.startApp().get();
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        boolean netReceiver = false;
        // The NetStateReceiver singleton itself must be among the registered receivers, so each
        // registered receiver is compared by identity, not by class.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            netReceiver |= r == NetStateReceiver.getInstance();
        }
        assertTrue("network receiver registered", netReceiver);
        assertNotNull("music service bound", RalsaZaApplication.mMusicServiceBinder);
        assertNotNull("HUD link service created", RalsaZaService.service);
        assertEquals(ConsUtil.MainActivity, ConsUtil.WHICH_ACTIVITY);
        for (int id : new int[] {R.id.ll_navi, R.id.ll_wechat, R.id.ll_phone, R.id.ll_music, R.id.textviewSetting}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        View root = main.getWindow().getDecorView();
        // Native graphics mode makes drawing produce real pixels. The bitmap takes the decor
        // view's laid-out size, which follows the screen qualifiers in @Config.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and that result is ignored;
        // FileOutputStream overwrites the previous picture on each run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
