/*
 * Checks the music screen and playback against seven tracks added to the media store, of which the
 * list keeps five, dropping the one under a minute and the one under 1 MB. Tests act by tap or by
 * voice through Host.say, with the wake phrase 小乐你好 said first, and call Host.startServices after
 * each playback request before reading the binder's current play info, the shared ConsUtil.mState
 * and the single MediaPlayer recorded at creation.
 */
package com.ralsaza.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.app.RalsaZaApplication;
import com.ralsaza.bean.TrackInfoBean;
import com.ralsaza.host.Host;
import com.ralsaza.service.MusicService;
import com.ralsaza.util.ConsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The music list from the media store and playback through MusicService. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    /**
     * One mebibyte in bytes; Cat at MB - 1 is one byte short of it and so leaves the list.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Every MediaPlayer created during a test, in order; player() requires exactly one, so each
     * change of track must reuse the same player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The loader's query runs at once on the caller; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Records every player the app creates, so the tests can read its playing state and data
        // source through its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Host.addTrack writes the media store row, and addMediaInfo gives the shadow player a
        // duration for the same path; without it the shadow has no media info for that file.
        track("Yesterday", 5 * MB, 200_000);
        track("晴天", 4 * MB, 269_000);
        track("Brief", 3 * MB, 59_000);     // under one minute
        track("Apple", 3 * MB, 180_000);
        track("Cat", MB - 1, 150_000);      // under 1 MB
        track("北京", 6 * MB, 240_000);
        // Moon at 61 s is just over a minute and stays, while Brief at 59 s is dropped.
        track("Moon", 2 * MB, 61_000);
    }

    @Test
    public void musicTileListsLongTracksByFirstLetterThreeAPage() {
        MusicListActivity music = openMusic();
        View previous = music.findViewById(R.id.imageView_previous);
        View next = music.findViewById(R.id.imageView_next);
        // Five tracks, three a page, in first-letter order, with the Chinese titles placed among
        // the Latin ones.
        assertEquals(asList("Apple", "北京", "Moon"), titles(music));
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(asList("晴天", "Yesterday"), titles(music));
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Next on the last page, though hidden, leaves the rows unchanged.
        next.performClick();
        assertEquals(asList("晴天", "Yesterday"), titles(music));

        // 上一页 by voice does what the previous arrow does and goes back to page one.
        Host.say("小乐你好");
        Host.say("上一页");
        assertEquals(asList("Apple", "北京", "Moon"), titles(music));
        assertEquals(View.INVISIBLE, previous.getVisibility());
    }

    @Test
    public void emptyStoreShowsTheEmptyViewWithoutArrows() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        MusicListActivity music = openMusic();
        assertEquals(0, titles(music).size());
        assertEquals(View.VISIBLE, music.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.INVISIBLE, music.findViewById(R.id.imageView_previous).getVisibility());
        assertEquals(View.INVISIBLE, music.findViewById(R.id.imageView_next).getVisibility());
        // With no rows, 选择一 starts nothing, so the play label stays 播放.
        Host.say("小乐你好");
        Host.say("选择一");
        assertEquals("播放", label(music));
    }

    @Test
    public void voiceChoicePastTheRowsShownDoesNothingAndListeningGoesOn() throws Exception {
        MusicListActivity music = openMusic();
        music.findViewById(R.id.imageView_next).performClick();
        Host.say("小乐你好");
        // Page two shows only two rows, so choice three is past the last one.
        Host.say("选择三");
        assertEquals("播放", label(music));
        // No second wake phrase is said: after the ignored choice the app still listens, and 选择一
        // counts from the top of the page shown, picking 晴天.
        Host.say("选择一");
        Host.startServices();
        assertPlaying(music, "晴天");
    }

    @Test
    public void tapPlaysThatTrackAndPlayButtonPausesAndResumes() throws Exception {
        MusicListActivity music = openMusic();
        music.findViewById(R.id.imageView_next).performClick();
        ListView list = music.findViewById(R.id.listView_music);
        // Position 1 on page two is Yesterday.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.startServices();
        assertPlaying(music, "Yesterday");

        View play = music.findViewById(R.id.ll_music_play);
        play.performClick();
        Host.startServices();
        assertEquals(ConsUtil.State.Paused, ConsUtil.mState);
        assertFalse(player().isPlaying());
        assertEquals("播放", label(music));

        // Pressed again, the button resumes Yesterday on the same single player.
        play.performClick();
        Host.startServices();
        assertPlaying(music, "Yesterday");
    }

    @Test
    public void voicePicksAndStepsThroughTheWholeHandedList() throws Exception {
        MusicListActivity music = openMusic();
        Host.say("小乐你好");
        Host.say("选择二");
        Host.startServices();
        assertPlaying(music, "北京");

        // 下一首 and the next button step through the whole five-track list given to the service, not
        // the page, so Moon leads on to 晴天 on page two.
        Host.say("下一首");
        Host.startServices();
        assertPlaying(music, "Moon");
        music.findViewById(R.id.ll_music_next).performClick();   // beyond the page shown
        Host.startServices();
        assertPlaying(music, "晴天");
        Host.say("上一首");
        Host.startServices();
        assertPlaying(music, "Moon");
        music.findViewById(R.id.ll_music_pre).performClick();
        Host.startServices();
        assertPlaying(music, "北京");
        // Positions count from zero in the five-track list: Apple 0, 北京 1.
        assertEquals(1, RalsaZaApplication.mMusicServiceBinder.getCurrentPlayInfo()
                .getInt(ConsUtil.PLAYING_SONG_POSITION_IN_LIST));

        Host.say("播放");   // the play button's toggle: pause
        Host.startServices();
        assertEquals(ConsUtil.State.Paused, ConsUtil.mState);
        assertFalse(player().isPlaying());
    }

    @Test
    public void playListWrapsRoundAndAnUnreadableFileStopsPlayback() throws Exception {
        // The shadow player throws when given Apple's path, so any step onto Apple fails while the
        // data source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path("Apple")), new IOException("gone"));
        MusicListActivity music = openMusic();
        View next = music.findViewById(R.id.ll_music_next);
        View previous = music.findViewById(R.id.ll_music_pre);
        ListView list = music.findViewById(R.id.listView_music);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.startServices();
        assertPlaying(music, "北京");
        previous.performClick();   // Apple: cannot be read
        Host.startServices();
        // A failed load ends as Stopped rather than Playing.
        assertEquals(ConsUtil.State.Stopped, ConsUtil.mState);
        assertFalse(player().isPlaying());

        previous.performClick();   // before the first: the last
        Host.startServices();
        assertPlaying(music, "Yesterday");
        // Next from Yesterday, the last, wraps to Apple at index 0, and the second next goes on to
        // 北京; one startServices call follows both clicks.
        next.performClick();
        next.performClick();       // after the last: the first again (Apple), then 北京
        Host.startServices();
        assertPlaying(music, "北京");
    }

    /**
     * One path per title, shared by the media store row, the shadow's media info and the data
     * source checks.
     */
    private static String path(String title) {
        return "/sdcard/Music/" + title + ".mp3";
    }

    private static void track(String title, long size, int durationMs) {
        Host.addTrack(title, path(title), size, durationMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(title)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * Taps the home screen's music tile and returns the activity that tap started.
     */
    private static MusicListActivity openMusic() {
        MainActivity main = Host.startApp().get();
        main.findViewById(R.id.ll_music).performClick();
        return Host.follow(main);
    }

    /**
     * Builds every adapter row afresh to read its title, so it gives exactly the current page's
     * titles without any layout pass.
     */
    private static List<String> titles(MusicListActivity music) {
        ListView list = music.findViewById(R.id.listView_music);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.textView_item_title)).getText().toString());
        }
        return titles;
    }

    private static String label(MusicListActivity music) {
        return ((TextView) music.findViewById(R.id.lbl_music_play)).getText().toString();
    }

    private MediaPlayer player() {
        assertEquals(1, players.size());
        return players.get(0);
    }

    /**
     * Checks one playing track from every side: the binder's current item, the shared state, the
     * recorded player and the play label.
     */
    private void assertPlaying(MusicListActivity music, String title) {
        TrackInfoBean item = (TrackInfoBean) RalsaZaApplication.mMusicServiceBinder.getCurrentPlayInfo()
                .getSerializable(ConsUtil.PLAYING_MUSIC_ITEM);
        assertEquals(title, item.getTitle());
        assertEquals(ConsUtil.State.Playing, ConsUtil.mState);
        assertTrue(player().isPlaying());
        // Comparing data sources shows the player holds this track's file, not merely that the
        // binder reports its title.
        assertEquals(DataSource.toDataSource(path(title)), shadowOf(player()).getDataSource());
        assertEquals("暂停", label(music));
    }
}
