/*
 * Shows the device's music tracks three to a page and sends play, pause, previous and next
 * requests to MusicService as intents. A loader queries the media store; onLoadFinished sorts the
 * result into musicArray, hands it to the service binder as the play list, and refreshAdapter
 * copies the current page into the adapter. The same page and playback actions run from on-screen
 * taps and from the base-class callbacks. The play button's label follows the shared
 * ConsUtil.mState. The vertical mirroring of the layout is saved as the HUD-mode preference, and
 * onResume restores it.
 */
package com.ralsaza.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsaza.R;
import com.ralsaza.adapter.MusicAdapter;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.app.RalsaZaApplication;
import com.ralsaza.bean.TrackInfoBean;
import com.ralsaza.loader.MusicRetrieveLoader;
import com.ralsaza.service.MusicService;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.StringHelper;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.view.MusicEmptyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives the track list through the loader callbacks and routes every tap on its registered
 * views through a single onClick switch.
 */
public class MusicListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<TrackInfoBean>>, View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Loader id; initData restarts this loader so each onCreate runs a fresh query.
     */
    private static final int MUSIC_RETRIEVE_LOADER = 0;

    /**
     * Sort order given to MusicRetrieveLoader; it stays the tie-break order after the first-letter
     * sort in onLoadFinished.
     */
    private String mSortOrder = MediaStore.Audio.Media.TITLE_KEY;

    /**
     * Full sorted track list from the latest load; the page slice is always taken from here.
     */
    private ArrayList<TrackInfoBean> musicArray = new ArrayList<TrackInfoBean>();

    /**
     * Tracks of the visible page only, cleared and refilled by refreshAdapter and passed to the
     * adapter, so adapter positions are page-relative.
     */
    private ArrayList<TrackInfoBean> currentMusicArray = new ArrayList<TrackInfoBean>();

    private MusicEmptyView emptyView;
    private ListView listView_music;
    private MusicAdapter mMusicAdapter;

    private ImageView imageView_previous, imageView_next;

    private ImageView imageView_music_pre, imageView_music_play, imageView_music_next;
    private LinearLayout ll_music_pre, ll_music_play, ll_music_next;

    private TextView lbl_music_pre, lbl_music_play, lbl_music_next;
    private TextView textView_back;

    /**
     * Vertical scale of the root layout: 1.0 for normal, -1.0 for mirrored; onRotate flips the
     * sign.
     */
    private float mScale = 1.0f;

    /**
     * Zero-based page number; it may briefly go out of range before refreshAdapter clamps it.
     */
    private int currentPageIndex = 0;

    /**
     * Tracks per page; it matches the three selectOne/Two/Three callbacks, which map to positions
     * 0 to 2.
     */
    private int pageSize = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initView() {
        listView_music = (ListView) findViewById(R.id.listView_music);

        imageView_previous = (ImageView) findViewById(R.id.imageView_previous);
        imageView_next = (ImageView) findViewById(R.id.imageView_next);

        imageView_music_pre = (ImageView) findViewById(R.id.imageView_music_pre);
        imageView_music_play = (ImageView) findViewById(R.id.imageView_music_play);
        imageView_music_next = (ImageView) findViewById(R.id.imageView_music_next);

        ll_music_pre = (LinearLayout) findViewById(R.id.ll_music_pre);
        ll_music_play = (LinearLayout) findViewById(R.id.ll_music_play);
        ll_music_next = (LinearLayout) findViewById(R.id.ll_music_next);

        lbl_music_pre = (TextView) findViewById(R.id.lbl_music_pre);
        lbl_music_play = (TextView) findViewById(R.id.lbl_music_play);
        textView_back = (TextView) findViewById(R.id.textView_back);

        lbl_music_next = (TextView) findViewById(R.id.lbl_music_next);

        emptyView = (MusicEmptyView) findViewById(R.id.emptyView);
        listView_music.setEmptyView(emptyView);
        // The text back control is only shown when Build.MANUFACTURER equals this exact string;
        // elsewhere it stays as laid out.
        if("Meizu".equals(Build.MANUFACTURER)) {
            textView_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        imageView_previous.setOnClickListener(this);
        imageView_next.setOnClickListener(this);
        ll_music_pre.setOnClickListener(this);
        ll_music_play.setOnClickListener(this);
        ll_music_next.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        // A tap anywhere on the root layout that no child view handles mirrors the screen.
        findViewById(R.id.rl_main).setOnClickListener(this);

        listView_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MusicListActivity.this, MusicService.class);
                intent.setAction("com.ralsaza.action.PLAY");
                intent.setPackage("com.ralsaza.service");
                // The position is page-relative, so the adapter item, not musicArray, gives the
                // track id sent as REQUEST_PLAY_ID.
                intent.putExtra(ConsUtil.REQUEST_PLAY_ID, mMusicAdapter.getItem(position).getId());
                intent.putExtra(ConsUtil.CLICK_ITEM_IN_LIST, true);
                startService(intent);

                // The label switches to pause right away without waiting for the service to report
                // a state change.
                lbl_music_play.setText("暂停");
                imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
            }
        });
    }

    @Override
    protected void initData() {
        mMusicAdapter = new MusicAdapter(this);
        listView_music.setAdapter(mMusicAdapter);
        // Runs before any data arrives, so with an empty musicArray both page arrows are hidden at
        // first.
        refreshAdapter();

        getLoaderManager().restartLoader(MUSIC_RETRIEVE_LOADER, null, this);
        // While a track is playing, the button starts with the pause label, the same state
        // showPlaySong treats as the pause case.
        if (ConsUtil.mState == ConsUtil.State.Playing) {
            lbl_music_play.setText("暂停");
            imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main:
                onRotate();
                break;
            case R.id.textView_back: {
                finish();
                break;
            }
            case R.id.imageView_previous:
                showPreviousData();
                break;
            case R.id.ll_music_pre:
                showPreSong();
                break;
            case R.id.ll_music_play:
                showPlaySong();
                break;
            case R.id.ll_music_next:
                showNextSong();
                break;
            case R.id.imageView_next:
                showNextData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flip the layout if its current orientation does not match the stored HUD mode
        if ((mScale == 1.0f) == SharedPreferencesUtil.getInstance(this).getIsHudMode()) {
            onRotate();
        }
        // Marks this screen as the current one in the shared ConsUtil field each time it comes to
        // the front.
        ConsUtil.WHICH_ACTIVITY = ConsUtil.MusicListActivity;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onRotate() {
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        // Negating toggles between 1 and -1; scaleY of -1 flips the whole layout upside down as a
        // mirror image.
        mScale = -mScale;
        rl_main.setScaleY(mScale);
        rl_main.requestLayout();

        // The stored preference always follows the new scale, so onResume can restore the same
        // orientation later.
        if (mScale == 1.0f) {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
        } else {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
        }

    }

    /**
     * Each base-class callback below runs the base behaviour first, then the same action as the
     * matching on-screen control.
     */
    @Override
    public void next() {
        super.next();
        showNextData();
    }

    @Override
    public void previous() {
        super.previous();
        showPreviousData();
    }

    @Override
    public void previousSong() {
        super.previousSong();
        showPreSong();
    }

    @Override
    public void nextSong() {
        super.nextSong();
        showNextSong();
    }

    @Override
    public void selectOne() {
        super.selectOne();
        selectNum(0);
    }

    @Override
    public void selectTwo() {
        super.selectTwo();
        selectNum(1);
    }

    @Override
    public void selectThree() {
        super.selectThree();
        selectNum(2);
    }

    @Override
    public void playSong() {
        super.playSong();
        showPlaySong();
    }

    private void showPreviousData() {
        // No bounds check here: on page 0 this gives -1, which refreshAdapter clamps back to 0.
        currentPageIndex--;
        refreshAdapter();
    }

    private void showNextData() {
        currentPageIndex++;
        refreshAdapter();
    }

    private void showPreSong() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.ralsaza.action.PREVIOUS");
        intent.setPackage("com.ralsaza.service");
        startService(intent);

        lbl_music_play.setText("暂停");
        imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
    }

    private void showNextSong() {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.ralsaza.action.NEXT");
        intent.setPackage("com.ralsaza.service");
        startService(intent);

        lbl_music_play.setText("暂停");
        imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
    }

    private void selectNum(int pos) {
        // On a short last page the higher slots are empty; with 7 tracks, page 2 holds one item,
        // so selectTwo and selectThree do nothing.
        if (pos >= mMusicAdapter.getCount()) return;
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.ralsaza.action.PLAY");
        intent.setPackage("com.ralsaza.service");
        intent.putExtra(ConsUtil.REQUEST_PLAY_ID, mMusicAdapter.getItem(pos).getId());
        intent.putExtra(ConsUtil.CLICK_ITEM_IN_LIST, true);
        startService(intent);

        lbl_music_play.setText("暂停");
        imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
    }

    private void showPlaySong() {
        // The choice uses the shared state as read now, before the service has handled the new
        // intent, and the label is set to the opposite action.
        if (ConsUtil.mState == ConsUtil.State.Playing) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("com.ralsaza.action.PAUSE");
            intent.setPackage("com.ralsaza.service");
            startService(intent);

            lbl_music_play.setText("播放");
            imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_play));
        } else {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("com.ralsaza.action.PLAY");
            intent.setPackage("com.ralsaza.service");
            startService(intent);

            lbl_music_play.setText("暂停");
            imageView_music_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_pause));
        }
    }

    private void refreshAdapter() {
        // Shows an error toast instead of paging when either list is null.
        if (musicArray != null && currentMusicArray != null) {

            int arraySize = musicArray.size();
            currentMusicArray.clear();
            // With no tracks both arrows are hidden and the adapter gets an empty list, so the
            // list view shows its empty view.
            if (arraySize == 0) {
                imageView_previous.setVisibility(View.INVISIBLE);
                imageView_next.setVisibility(View.INVISIBLE);
                mMusicAdapter.setData(currentMusicArray);

            } else {
                // This is the index of the last page, not the number of pages: 7 tracks give
                // (7-1)/3 = 2, so pages 0, 1 and 2.
                int pageCount = (arraySize - 1) / pageSize;
                if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                } else if (currentPageIndex > pageCount) {
                    currentPageIndex = pageCount;
                }
                if (currentPageIndex == 0) {
                    imageView_previous.setVisibility(View.INVISIBLE);
                    // The next arrow is only made visible here; the check below hides it again
                    // when page 0 is also the last page.
                    if (pageCount > 0) {
                        imageView_next.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView_previous.setVisibility(View.VISIBLE);
                    imageView_next.setVisibility(View.VISIBLE);
                }
                // Runs after the branches above so it overrides them on the last page, including
                // when there is a single page.
                if (currentPageIndex == pageCount) {
                    imageView_next.setVisibility(View.INVISIBLE);
                }
                // Copies indices page*3 to page*3+2 that exist: with 7 tracks, page 2 takes only
                // index 6.
                for (int i = 0; i < pageSize; i++) {
                    int currentIndex = currentPageIndex * pageSize + i;
                    if (currentIndex < arraySize) {
                        currentMusicArray.add(musicArray.get(currentIndex));
                    }
                }

                mMusicAdapter.setData(currentMusicArray);
            }
        } else {
            ToastUtil.showShort(this, "数据异常，请重试");
        }


    }

    @Override
    public Loader<List<TrackInfoBean>> onCreateLoader(int i, Bundle bundle) {
        Log.i(TAG, "onCreateLoader");
        // The constant true clause lets each filter be appended with a leading "and".
        StringBuffer select = new StringBuffer(" 1=1 ");
        // Skips files of 1 MiB (1048576 bytes) or less, and below, anything 60000 ms (one minute)
        // or shorter.
        select.append(" and " + MediaStore.Audio.Media.SIZE + " > " + 1024 * 1024);
        select.append(" and " + MediaStore.Audio.Media.DURATION + " > 60000");
        return new MusicRetrieveLoader(this, select.toString(), null, mSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<List<TrackInfoBean>> listLoader, List<TrackInfoBean> trackInfoBeans) {
        Log.i(TAG, "onLoadFinished");
        // The list object is refilled in place rather than replaced.
        musicArray.clear();
        musicArray.addAll(trackInfoBeans);
        // Collections.sort is stable, so tracks with the same first letter keep the loader's
        // title-key order.
        Collections.sort(musicArray, mTrackNameComparator);
        // A new result always goes back to the first page.
        currentPageIndex = 0;

        // The service play list is only updated when the binder is set; otherwise it keeps its
        // previous list.
        if (RalsaZaApplication.mMusicServiceBinder != null) {
            RalsaZaApplication.mMusicServiceBinder.setCurrentPlayList(musicArray);
        }
        refreshAdapter();
    }

    @Override
    public void onLoaderReset(Loader<List<TrackInfoBean>> listLoader) {
        Log.i(TAG, "onLoaderReset");
        // When the loader's data is released the list empties and refreshAdapter hides both
        // arrows.
        musicArray.clear();
        refreshAdapter();
    }

    // Orders tracks by the first letter of the title key, using the pinyin initial for Chinese characters
    private Comparator<TrackInfoBean> mTrackNameComparator = new Comparator<TrackInfoBean>() {
        // Scratch fields reused on every compare call.
        char        first_l, first_r;

        @Override
        public int compare(TrackInfoBean lhs, TrackInfoBean rhs) {

            int result = 0;
            // Only the first character of each title key is used, so both keys must be non-empty.
            first_l = lhs.getTitleKey().charAt(0);
            first_r = rhs.getTitleKey().charAt(0);

            // Chinese characters are replaced by their pinyin initial so they sort among the Latin
            // letters.
            if (StringHelper.checkType(first_l) == StringHelper.CharType.CHINESE) {
                first_l = StringHelper.getPinyinFirstLetter(first_l);
            }
            if (StringHelper.checkType(first_r) == StringHelper.CharType.CHINESE) {
                first_r = StringHelper.getPinyinFirstLetter(first_r);
            }
            // Compares the resulting chars by code value; equal first letters return 0.
            if (first_l > first_r) {
                result = 1;
            } else if (first_l < first_r) {
                result = -1;
            }
            return result;
        }
    };
}
