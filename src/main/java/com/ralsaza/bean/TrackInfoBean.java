/*
 * An immutable value holding one media-store audio row: its id, title, sort key and file path. It
 * is Serializable so MusicService can put it in a Bundle.
 */
package com.ralsaza.bean;

import java.io.Serializable;

/**
 * 一首歌曲的信息，来自媒体库的一行
 */
public class TrackInfoBean implements Serializable {
    // 媒体库中的_id
    private long id;
    // 歌名
    private String title;
    // 媒体库给出的排序用的歌名
    private String titleKey;
    // 文件路径
    private String data;

    /**
     * The argument order matches the column order of MusicRetrieveLoader's projection.
     */
    public TrackInfoBean(long id, String title, String titleKey, String data) {
        this.id = id;
        this.title = title;
        this.titleKey = titleKey;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getData() {
        return data;
    }
}
