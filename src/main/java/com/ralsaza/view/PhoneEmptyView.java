/*
 * A LinearLayout that only shows the empty-page layout phone_empty, stretched to fill itself; both
 * constructors build it the same way.
 */
package com.ralsaza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralsaza.R;

/**
 * @Description: 空页面.
 */
public class PhoneEmptyView extends LinearLayout {

    public PhoneEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent drops the layout's root parameters, so MATCH_PARENT is set
        // explicitly before adding.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.phone_empty, null);
        emptyView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(emptyView);
    }

    public PhoneEmptyView(Context context){
        super(context);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.phone_empty, null);
        emptyView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(emptyView);
    }

}
