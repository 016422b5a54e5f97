/*
 * Follows offline maps from the settings screen: opening the province list, expanding 广东,
 * downloading 珠海 into the cache directory, finding it on the downloaded page and still having it
 * when the screen opens again, and a download failing without mounted storage. Rows are reached by
 * flat position among the expandable list's visible children, and download() drives the main
 * looper by hand, laying the list out after each task so the row's status can be read as it
 * changes.
 */
package com.ralsaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.host.Host;
import com.ralsaza.util.OffLineMapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offline maps from the settings screen. The city list is the map server's stand-in
 * (stubs/amap/offlinemap.json): 北京; 广东: 广州, 深圳, 珠海 (1887437 bytes); 江苏; 四川.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OfflineMapJobsTest {

    private static final int ZHUHAI = 4; // 北京, 广东, 广州, 深圳, 珠海 once 广东 is open

    @Test
    public void settingsOpenOfflineMapsThatDownloadACity() throws Exception {
        // setup runs the settings activity to resumed, so its rows can be clicked.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        OfflineMapActivity offline = openOfflineMaps(setting);
        ExpandableListView provinces = (ExpandableListView) offline.findViewById(R.id.province_download_list);
        // Only group rows carry group_text, so this reads the provinces alone.
        assertEquals(Arrays.asList("北京", "广东", "江苏", "四川"), texts(provinces, R.id.group_text));

        tap(provinces, 1);
        assertEquals(Arrays.asList("广州", "深圳", "珠海"), texts(provinces, R.id.name));
        // Sizes read in mebibytes to one decimal: 珠海's 1887437 bytes over 1048576 is 1.80, shown
        // as 1.8M.
        assertEquals(Arrays.asList("4.7M", "4.2M", "1.8M"), texts(provinces, R.id.name_size));

        // The states must run from waiting, through at least the halfway progress, to done.
        List<String> shown = download(provinces, ZHUHAI);
        assertEquals("等待下载", shown.get(0));
        assertTrue("progress shown: " + shown, shown.contains("正在下载50%"));
        assertEquals("已下载", shown.get(shown.size() - 1));
        // Exactly one file lands in the cache directory, as long as the map itself.
        File[] maps = new File(OffLineMapUtils.getSdCacheDir(offline)).listFiles();
        assertEquals(1, maps.length);
        assertEquals(1887437, maps[0].length());

        offline.findViewById(R.id.downloaded_list_text).performClick();
        Host.idle();
        // The downloaded tab turns the pager to its second page.
        assertEquals(1, ((ViewPager) offline.findViewById(R.id.content_viewpage)).getCurrentItem());
        ListView downloaded = downloadedList(offline);
        assertEquals(Arrays.asList("珠海"), texts(downloaded, R.id.name));
        assertEquals(Arrays.asList("已下载"), texts(downloaded, R.id.download_progress_status));

        offline.findViewById(R.id.back_image_view).performClick();
        // Back finishes only the offline map screen; the settings screen stays.
        assertTrue(offline.isFinishing());
        assertFalse(setting.isFinishing());

        // Opened again: the map in the cache dir is still downloaded, and a tap does not fetch it again.
        OfflineMapActivity again = openOfflineMaps(setting);
        assertEquals(Arrays.asList("珠海"), texts(downloadedList(again), R.id.name));
        provinces = (ExpandableListView) again.findViewById(R.id.province_download_list);
        tap(provinces, 1);
        // Index 2 among the rows with a status view is 珠海, after 广州 and 深圳.
        assertEquals("已下载", texts(provinces, R.id.download_progress_status).get(2));
        clickRow(provinces, ZHUHAI);
        // clickRow does not idle, so a looper still idle afterwards means the tap queued no
        // download work.
        assertTrue("no download queued", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void withoutStorageTheDownloadFailsAndCanBeTriedAgain() throws Exception {
        // Unmounted external storage makes the download fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ExpandableListView provinces = (ExpandableListView) openOfflineMaps(setting)
                .findViewById(R.id.province_download_list);
        tap(provinces, 1);
        assertEquals(Arrays.asList("等待下载", "下载失败"), download(provinces, ZHUHAI));
        // A second attempt runs the same course, so a failure leaves the city open to another try.
        assertEquals(Arrays.asList("等待下载", "下载失败"), download(provinces, ZHUHAI));
    }

    private static OfflineMapActivity openOfflineMaps(SettingActivity setting) {
        setting.findViewById(R.id.ll_offline_map).performClick();
        return Host.follow(setting);
    }

    /** A user's tap on a visible row of the list, and what follows on the main thread. */
    private static void tap(ListView list, int position) {
        clickRow(list, position);
        Host.idle();
    }

    private static void clickRow(ListView list, int position) {
        // Child views exist only for visible rows, so the flat position is offset by the first
        // visible one; the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Taps the city, then runs the main thread one task at a time, each followed by a layout of
     * the list, until the city's row shows an end state; returns each state text the row showed.
     */
    private static List<String> download(ExpandableListView provinces, int city) throws InterruptedException {
        // Reading the state before the click keeps the starting text out of the result.
        String last = state(provinces, city);
        clickRow(provinces, city);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> shown = new ArrayList<String>();
        // A 20 s wall-clock limit, since the download proceeds beside the looper rather than only
        // within it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // Sleeping while idle gives background work time to post its next update.
                Thread.sleep(5);
            }
            looper.runOneTask();
            // the frame that follows each step on a device, where the download takes its time
            if (provinces.isLayoutRequested()) {
                // ListView rebinds its child rows during layout, so without this the status text
                // read below would stay stale.
                provinces.measure(MeasureSpec.makeMeasureSpec(provinces.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(provinces.getHeight(), MeasureSpec.EXACTLY));
                provinces.layout(provinces.getLeft(), provinces.getTop(), provinces.getRight(), provinces.getBottom());
            }
            String state = state(provinces, city);
            if (!state.equals(last)) {
                shown.add(state);
                last = state;
                // 已下载 and 下载失败 are the end states; any other text keeps the loop going.
                if (state.equals("已下载") || state.equals("下载失败")) {
                    return shown;
                }
            }
        }
        throw new AssertionError("no end of the download: " + shown);
    }

    private static String state(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.download_progress_status)).getText().toString();
    }

    private static ListView downloadedList(OfflineMapActivity offline) {
        ViewPager pages = (ViewPager) offline.findViewById(R.id.content_viewpage);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // ExpandableListView is itself a ListView, so the province page must be ruled out to
            // find the downloaded list.
            if (page instanceof ListView && !(page instanceof ExpandableListView)) {
                return (ListView) page;
            }
        }
        throw new AssertionError("no downloaded page");
    }

    /** The texts of the view with this id in the visible rows that have it. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Only laid-out children are read, and rows without the view are skipped, which is how
        // group rows and city rows are told apart.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
