/*
 * A LinearLayout that fills itself with the music_empty layout, built the same way by the code
 * constructor and the XML constructor.
 */
package com.ralsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsaza.R;

/**
 * 音乐列表空view
 */
public class MusicEmptyView extends LinearLayout {

    public MusicEmptyView(Context context , AttributeSet attrs) {
	    super(context , attrs);
        // With no parent given to inflate, the root's layout params are dropped, which is why
        // explicit MATCH_PARENT params are set here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.music_empty , null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    public MusicEmptyView(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.music_empty , null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
    }
}
