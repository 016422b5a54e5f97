/*
 * Drives destination search, route strategy choice and guidance from the home screen, with GPS
 * fixes fed through the location manager's shadow and Android's geocoder replaced so every fix
 * resolves to one street in 北京市. Fixes arrive through fix(), which moves the main looper's clock
 * on a second each time so guidance sees time pass; voice commands go through Host.say after the
 * wake phrase, and each screen is taken from the one before with Host.follow. The tests read what
 * the app shows, what it speaks through TextToSpeech, its toasts and what it keeps in the shared
 * ConsUtil fields.
 */
package com.ralsaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.ralsaza.R;
import com.ralsaza.host.Host;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Destination search, route strategy and navigation, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NavigationJobsTest.CityGeocoder.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class NavigationJobsTest {

    /** Android's geocoder as the tests' device has it: every point is on 东长安街 in 北京市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Ignores its arguments and the max count, so every lookup yields the same single address;
         * the search screen shows its locality as the city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            address.setThoroughfare("东长安街");
            return Collections.singletonList(address);
        }
    }

    /**
     * Reached through its shadow to switch providers and to feed GPS fixes.
     */
    private LocationManager locationManager;

    /**
     * Before each test GPS is on and the network provider off, so fixes come from GPS alone.
     */
    @Before
    public void gpsOn() {
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** A GPS fix, a second after the one before. */
    private void fix(double latitude, double longitude, float speedMs) {
        // Advancing the clock first keeps fixes a second apart and runs any delayed work that
        // falls due meanwhile, such as emulated guidance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speedMs);
        // Both timestamps come from the advanced clock, so each fix is newer than the one before.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        Host.idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the adapter's PoiItems directly, so this lists the current page without
            // drawing any rows.
            titles.add(((PoiItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Every phrase the latest TextToSpeech instance has spoken, in order.
        return shadowOf(tts).getSpokenTextList();
    }

    /** Home, ll_navi: the search screen, with the fix's city once located. */
    private SearchDestinationActivity openSearch() {
        MainActivity main = Host.startApp().get();
        main.findViewById(R.id.ll_navi).performClick();
        return Host.follow(main);
    }

    @Test
    public void searchPickStrategyAndNavigateEmulatedToArrival() throws Exception {
        // With emulation on, the car moves along the route by itself, with no further fixes
        // needed.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putIsEmulateNav(true);
        fix(39.908722, 116.397499, 0);
        SearchDestinationActivity search = openSearch();
        // The city label comes from the geocoder's locality for the fix.
        assertEquals("当前城市:北京市", text(search, R.id.textviewCity));

        // Typed: the city's stations, 3 a page.
        ((EditText) search.findViewById(R.id.editText_destination)).setText("站");
        // Idling lets the search for the typed text finish and fill the list.
        Host.idle();
        ListView list = search.findViewById(R.id.listView_destination);
        View previous = search.findViewById(R.id.imageView_previous);
        View next = search.findViewById(R.id.imageView_next);
        // Four stations, three a page: page two holds only 北京北站, and the arrows swap.
        assertEquals(List.of("北京站", "北京西站", "北京南站"), titles(list));
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(List.of("北京北站"), titles(list));
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        assertEquals(List.of("北京站", "北京西站", "北京南站"), titles(list));

        // Spoken: paging and a pick.
        Host.say("小乐你好");
        Host.say("下一页");
        assertEquals(List.of("北京北站"), titles(list));
        // Back on page one, 选择一 picks 北京站.
        Host.say("上一页");
        Host.say("选择一");
        // Picking stores the destination's point in ConsUtil before the strategy screen opens.
        assertEquals(39.9029, ConsUtil.destinationLatLonPoint.getLatitude(), 1e-6);
        ChoseStrategyActivity strategy = Host.follow(search);

        strategy.findViewById(R.id.ll_navi_strategy_01).performClick();
        // Strategy row 01 sets the fastest-time driving strategy.
        assertEquals(AMapNavi.DrivingFastestTime, ConsUtil.DriveStrategy);
        NavigationActivity navi = Host.follow(strategy);

        // Planned: 2.6 km from the fix to 北京站 at 60 km/h; emulated at 50 km/h.
        assertEquals("东长安街", text(navi, R.id.textView_current_roadName));
        // Distances show whole kilometres: the 2.6 km route reads 2km here and 002km padded to
        // three digits; 2.6 km at 60 km/h is 156 s, shown as 00h03m, and the speed is the
        // emulation's 50 km/h, padded as 050km/h.
        assertEquals("2km到达目的地", text(navi, R.id.textView_next_distance));
        assertEquals("002km", text(navi, R.id.textView_des_distance));
        assertEquals("00h03m", text(navi, R.id.textView_time_remain));
        assertEquals("050km/h", text(navi, R.id.textView_speed));
        ImageView guide = navi.findViewById(R.id.imageView_guide);
        assertEquals(R.drawable.ic_destination_white, shadowOf(guide.getDrawable()).getCreatedFromResId());
        assertTrue(spoken().get(spoken().size() - 1), spoken().get(spoken().size() - 1).startsWith("开始导航，沿东长安街行驶，全程2.6公里"));

        // Each screenshot of the map, processed: the map's ground turns black, the car stays.
        ImageView map = navi.findViewById(R.id.imageViewNavi);
        // The test waits for the first processed screenshot for up to 200 × 50 ms, 10 s, idling
        // the main looper between tries so the image can be set.
        for (int i = 0; i < 200 && map.getDrawable() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        Bitmap shot = ((BitmapDrawable) map.getDrawable()).getBitmap();
        assertEquals(0xFF000000, shot.getPixel(2, 2));
        assertEquals(0xFF2E7DD2, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));

        // 放大 / 缩小 from the fixed zoom of 16.
        AMapNaviView mapView = navi.findViewById(R.id.amapNaviView);
        Host.say("小乐你好");
        Host.say("放大");
        // One wake phrase covers all three commands; each moves the camera one zoom level from 16
        // and toasts its command.
        assertEquals(17f, mapView.getMap().getCameraPosition().zoom, 0);
        assertEquals("放大", ShadowToast.getTextOfLatestToast());
        Host.say("缩小");
        Host.say("缩小");
        assertEquals(15f, mapView.getMap().getCameraPosition().zoom, 0);

        // Driving on: the distance counts down in metres, then the arrival.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(text(navi, R.id.textView_next_distance), text(navi, R.id.textView_next_distance).matches("\\d{3}m到达目的地"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("0m到达目的地", text(navi, R.id.textView_next_distance));
        // The joined speech must hold a distance prompt to the destination and end with the
        // arrival and then the end of navigation.
        String said = String.join("|", spoken());
        assertTrue(said, said.matches(".*\\|前方[0-9.]+(米|公里)到达目的地\\|.*\\|到达目的地\\|导航结束"));
        navi.finish();
    }

    @Test
    public void gpsNavigationFollowsFixesReplansOnYawAndArrives() {
        // No emulation preference is set here, and guidance follows the fixes fed in.
        fix(39.908722, 116.397499, 0);
        SearchDestinationActivity search = openSearch();
        Host.say("小乐你好");
        // 我要去 followed by a place runs the search by voice, giving the single park.
        Host.say("我要去北海公园");
        ListView list = search.findViewById(R.id.listView_destination);
        assertEquals(List.of("北海公园"), titles(list));
        shadowOf(list).performItemClick(0);
        ChoseStrategyActivity strategy = Host.follow(search);
        Host.say("选择三");
        // Choice three on the strategy screen selects the no-expressways strategy.
        assertEquals(AMapNavi.DrivingNoExpressways, ConsUtil.DriveStrategy);
        NavigationActivity navi = Host.follow(strategy);
        assertEquals("0km/h", text(navi, R.id.textView_speed));

        // A fix on the way: its speed, the distance left from it; the app keeps it as its position.
        fix(39.9170, 116.3930, 12f);
        // A fix's speed is in metres per second: 12 m/s × 3.6 is 43.2 km/h, shown as 043km/h.
        assertEquals("043km/h", text(navi, R.id.textView_speed));
        assertTrue(text(navi, R.id.textView_next_distance), text(navi, R.id.textView_next_distance).matches("\\d{3}m到达目的地"));
        assertEquals(39.9170, ConsUtil.currentLatLonPoint.getLatitude(), 1e-9);

        // Half a kilometre off the route: replanned from there.
        fix(39.9170, 116.3990, 10f);
        List<String> said = spoken();
        // The yaw notice comes just before the replanned route's opening prompt.
        assertEquals("您已偏航，路线重新规划", said.get(said.size() - 2));
        assertTrue(said.get(said.size() - 1), said.get(said.size() - 1).startsWith("开始导航"));

        // This fix is close enough to the park for the app to announce arrival.
        fix(39.925000, 116.388600, 0);
        assertEquals("到达目的地", spoken().get(spoken().size() - 1));
        assertEquals("0m到达目的地", text(navi, R.id.textView_next_distance));
        navi.finish();
    }

    @Test
    public void noLocationProviderRetriesTheGpsAndADestroyWithoutFinishReleasesTheScreen() throws Exception {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putIsEmulateNav(true);
        // Both points go straight into ConsUtil, so the navigation screen starts without the
        // search and strategy screens.
        ConsUtil.currentLatLonPoint = new NaviLatLng(39.908722, 116.397499);
        ConsUtil.destinationLatLonPoint = new NaviLatLng(39.9029, 116.4270);
        shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER);
        shadowOf(locationManager).removeProvider(LocationManager.NETWORK_PROVIDER);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        Host.idle();
        assertEquals("启动导航定位中...", ShadowToast.getTextOfLatestToast());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once GPS is enabled, one second of looper time is enough for the app's retry to find it
        // and toast success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("启动导航定位成功！", ShadowToast.getTextOfLatestToast());

        NavigationActivity navi = controller.get();
        // The distance shown at destroy; if guidance still reached the views, 60 s of emulation
        // would change it.
        String left = text(navi, R.id.textView_next_distance);
        // The lifecycle ends by destroy alone; finish() is never called.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("guidance no longer reaches it", left, text(navi, R.id.textView_next_distance));
        assertTrue("screenshot loop ended", Host.threadsEnd(NavigationActivity.class));
    }

    @Test
    public void withoutLocationAskForGpsWaitForAFixAndToastNoMatch() throws Exception {
        // With GPS off, the search screen asks the user to turn location on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SearchDestinationActivity search = openSearch();
        AlertDialog dialog = null;
        // The test polls for the dialog up to 250 × 20 ms, 5 s, idling the main looper between
        // tries.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            Host.idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("asked to turn location on", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The positive button opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());

        // The city not known yet, its code (北京, 010) is searched; a pick waits for a fix.
        EditText destination = search.findViewById(R.id.editText_destination);
        destination.setText("公园");
        Host.idle();
        ListView list = search.findViewById(R.id.listView_destination);
        assertEquals(List.of("朝阳公园", "景山公园", "北海公园"), titles(list));
        // Row 1 is 景山公园; picking it before any fix only toasts and starts no screen.
        shadowOf(list).performItemClick(1);
        assertEquals("正在定位中，稍后再进行路径规划....", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Found only in another city: the list stays, no toast; found nowhere: no_result.
        int toasts = ShadowToast.shownToastCount();
        destination.setText("外滩");
        Host.idle();
        // The three parks stay listed when no result falls in the city.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
        destination.setText("火星基地");
        Host.idle();
        assertEquals(search.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
    }
}
