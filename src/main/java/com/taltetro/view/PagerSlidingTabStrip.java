package com.taltetro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip the layouts declare; all behaviour comes from com.astuetz.PagerSlidingTabStrip.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
