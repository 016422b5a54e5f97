/*
 * Reads the audio tracks from the external media store on a loader thread, filtered and sorted by
 * the selection and sort order given at construction, and turns each row into a TrackInfoBean. The
 * usual flow is onStartLoading, then forceLoad, then loadInBackground, then deliverResult. The
 * last list is cached so a restart delivers it at once, and a new query runs only when the content
 * changed or nothing is cached. onReset cancels any load and drops the cache.
 */
package com.ralsaza.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralsaza.bean.TrackInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台从媒体库读取歌曲列表
 */
public class MusicRetrieveLoader extends AsyncTaskLoader<List<TrackInfoBean>> {

    /**
     * The column order here is what the index-based getters in loadInBackground rely on: 0 id, 1
     * title, 2 title key, 3 path.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.DATA
    };

    private String mSelection;
    private String[] mSelectionArgs;
    private String mSortOrder;

    // The last list read, handed again when the loader starts anew.
    private List<TrackInfoBean> mTrackList;

    public MusicRetrieveLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.mSelection = selection;
        this.mSelectionArgs = selectionArgs;
        this.mSortOrder = sortOrder;
    }

    @Override
    public List<TrackInfoBean> loadInBackground() {
        List<TrackInfoBean> list = new ArrayList<TrackInfoBean>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, mSelection, mSelectionArgs, mSortOrder);
        // A null cursor gives an empty list, never null.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new TrackInfoBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public void deliverResult(List<TrackInfoBean> data) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next onStartLoading can hand it over at once.
        mTrackList = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mTrackList != null) {
            deliverResult(mTrackList);
        }
        // takeContentChanged reports a change seen while stopped; with such a change, or with no
        // cache, a fresh query runs.
        if (takeContentChanged() || mTrackList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache is cleared.
        onStopLoading();
        mTrackList = null;
    }
}
