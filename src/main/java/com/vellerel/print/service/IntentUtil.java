/*
 * Turns an implicit service intent into an explicit one by asking the package manager which
 * services match it. With exactly one match, a copy of the intent gets that service as its
 * component. With no match the result is null; with several it is null unless a package is already
 * set, in which case the copy keeps that package and a null component.
 */
package com.vellerel.print.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtil
{

    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
    {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(implicitIntent, 0);
        ComponentName component = null;
        if ((resolveInfoList != null) && (resolveInfoList.size() != 0))
        {
            if (resolveInfoList.size() > 1)
            {
                // several matches: only go on if the package is already set
                if (implicitIntent.getPackage() == null) {
                    return null;
                }
            }
            else
            {
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                String packageName = resolveInfo.serviceInfo.packageName;
                String className = resolveInfo.serviceInfo.name;

                component = new ComponentName(packageName, className);
            }
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }
        return null;

    }
}
