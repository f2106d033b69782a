package com.taltetro.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The installed versionName of this app, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
