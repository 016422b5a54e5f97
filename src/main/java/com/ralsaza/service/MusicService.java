/*
 * A bound service that plays a play list with one MediaPlayer, made lazily, and keeps the playback
 * state in the shared ConsUtil.mState. A client binds, sets the list through
 * MusicPlaybackLocalBinder.setCurrentPlayList, and then sends start intents with the PLAY
 * (optionally with REQUEST_PLAY_ID), PAUSE, NEXT or PREVIOUS actions. playAt resets the player,
 * sets the path and prepares asynchronously. onPrepared starts playback, onCompletion moves to the
 * next track, and an error resets the state to Stopped.
 */
package com.ralsaza.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralsaza.bean.TrackInfoBean;
import com.ralsaza.util.ConsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务：按音乐界面交给它的播放列表播放、暂停、上一首、下一首
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final String TAG = getClass().getSimpleName();

    private static final String ACTION_PLAY = "com.ralsaza.action.PLAY";
    private static final String ACTION_PAUSE = "com.ralsaza.action.PAUSE";
    private static final String ACTION_NEXT = "com.ralsaza.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.ralsaza.action.PREVIOUS";

    private final MusicPlaybackLocalBinder mBinder = new MusicPlaybackLocalBinder();

    // 播放列表
    private final List<TrackInfoBean> mPlayList = new ArrayList<TrackInfoBean>();
    // 当前歌曲在播放列表中的位置
    private int mPlayPosition = 0;
    // 当前歌曲，还没有播放过时为null
    private TrackInfoBean mPlayingItem;

    // Made at the first play.
    private MediaPlayer mPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting as Stopped makes the first PLAY without an id start the current position
        // through playAt.
        ConsUtil.mState = ConsUtil.State.Stopped;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action.
        String action = intent == null ? null : intent.getAction();
        Log.i(TAG, "onStartCommand: " + action);
        if (ACTION_PLAY.equals(action)) {
            if (intent.hasExtra(ConsUtil.REQUEST_PLAY_ID)) {
                // -1 is only the fallback; an id not in the list is logged and nothing changes.
                playById(intent.getLongExtra(ConsUtil.REQUEST_PLAY_ID, -1));
            } else {
                resume();
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            playAt(mPlayPosition + 1);
        } else if (ACTION_PREVIOUS.equals(action)) {
            playAt(mPlayPosition - 1);
        }
        // START_NOT_STICKY: the system does not recreate the service by itself after killing it.
        return START_NOT_STICKY;
    }

    private void playById(long id) {
        for (int i = 0; i < mPlayList.size(); i++) {
            if (mPlayList.get(i).getId() == id) {
                playAt(i);
                return;
            }
        }
        Log.e(TAG, "not in the play list: " + id);
    }

    /**
     * Plays the track at position; the list wraps round at both ends.
     */
    private void playAt(int position) {
        int size = mPlayList.size();
        // With an empty list nothing happens: the position, the item and the state stay as they
        // were.
        if (size == 0) {
            return;
        }
        // Wraps in both directions; with size 5, position -1 gives (-1 + 5) % 5 = 4, and position
        // 5 gives (0 + 5) % 5 = 0.
        mPlayPosition = (position % size + size) % size;
        mPlayingItem = mPlayList.get(mPlayPosition);
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        }
        // reset returns a used player to the idle state, where setDataSource is allowed.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mPlayingItem.getData());
            // Stays Preparing until onPrepared; pause and resume do nothing in this state.
            ConsUtil.mState = ConsUtil.State.Preparing;
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + mPlayingItem.getData(), e);
            mPlayer.reset();
            ConsUtil.mState = ConsUtil.State.Stopped;
        }
    }

    /**
     * Goes on after a pause; when nothing has been played yet, starts the current track.
     */
    private void resume() {
        // Paused is only set from Playing, which needs a player, so mPlayer is not null here.
        if (ConsUtil.mState == ConsUtil.State.Paused) {
            mPlayer.start();
            ConsUtil.mState = ConsUtil.State.Playing;
        } else if (ConsUtil.mState == ConsUtil.State.Stopped) {
            // After an error or before the first play, the track at the current position starts
            // from the beginning; Preparing and Playing are left alone.
            playAt(mPlayPosition);
        }
    }

    private void pause() {
        if (ConsUtil.mState == ConsUtil.State.Playing) {
            mPlayer.pause();
            ConsUtil.mState = ConsUtil.State.Paused;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        ConsUtil.mState = ConsUtil.State.Playing;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After the last track the position wraps to 0, so the list repeats without end.
        playAt(mPlayPosition + 1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError: " + what + ", " + extra);
        mp.reset();
        ConsUtil.mState = ConsUtil.State.Stopped;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and skip ahead.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Released and cleared so that a later playAt would build a fresh player.
            mPlayer.release();
            mPlayer = null;
        }
        ConsUtil.mState = ConsUtil.State.Stopped;
    }

    public class MusicPlaybackLocalBinder extends Binder {

        /**
         * 当前播放信息：歌曲、它在播放列表中的位置、播放状态
         */
        public Bundle getCurrentPlayInfo() {
            Bundle bundle = new Bundle();
            // The item is null until the first track has been chosen.
            bundle.putSerializable(ConsUtil.PLAYING_MUSIC_ITEM, mPlayingItem);
            bundle.putInt(ConsUtil.PLAYING_SONG_POSITION_IN_LIST, mPlayPosition);
            bundle.putInt(ConsUtil.PLAYING_STATE, ConsUtil.mState);
            return bundle;
        }

        /**
         * Takes a copy of the list; the current track keeps its place when it is in the new list.
         */
        public void setCurrentPlayList(List<TrackInfoBean> list) {
            // Copies the entries, so later changes to the caller's list do not reach the service.
            mPlayList.clear();
            mPlayList.addAll(list);
            // If the current track is missing from the new list, mPlayPosition keeps its old
            // value, and the next playAt wraps it into range.
            if (mPlayingItem != null) {
                for (int i = 0; i < mPlayList.size(); i++) {
                    if (mPlayList.get(i).getId() == mPlayingItem.getId()) {
                        mPlayPosition = i;
                        break;
                    }
                }
            }
        }
    }
}
