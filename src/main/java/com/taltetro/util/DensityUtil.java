package com.taltetro.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to whole pixels, rounded; the same as ExtFunc.dip2px.
     */
    public static int dip2px(Context context, float dpValue) {
        return ExtFunc.dip2px(context, dpValue);
    }
}
