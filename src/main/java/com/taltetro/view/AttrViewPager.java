package com.taltetro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the layouts declare for their tab pages.
 */
public class AttrViewPager extends ViewPager {

    public AttrViewPager(Context context) {
        super(context);
    }

    public AttrViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
