/*
 * Binds a caller's ServiceConnection to a print service and later unbinds it. The target depends
 * on the device manufacturer: either this app's PrintService directly, or an explicit intent built
 * by IntentUtil.
 */
package com.vellerel.print.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.vellerel.print.service.util.LogUtil;

public class PrintBinder
{


    public static boolean bindPrintService(Context context, Intent intent, ServiceConnection conn, int flags)
    {
        boolean bound;
        if ((intent == null) || (context == null) || (conn == null))
        {
            return false;
        }
        // On VELLEREL devices the given intent is ignored and this app's PrintService is bound
        // directly.
        if ("VELLEREL".equalsIgnoreCase(Build.MANUFACTURER)) {
           LogUtil.d("绑定内部Service");
            Intent localIntent = new Intent(context, PrintService.class);
            bound = context.bindService(localIntent, conn, flags);
        } else {
            LogUtil.d("绑定外部Service");
            // A null from IntentUtil, meaning no match or several matches with no package set,
            // makes this return false without binding.
            Intent explicitIntent = IntentUtil.createExplicitFromImplicitIntent(context, intent);
            if (explicitIntent != null) {
                bound = context.bindService(explicitIntent, conn, flags);
            } else {
                bound = false;
            }
        }
        return bound;
    }

    /**
     * Expects the same conn passed to a bind that succeeded.
     */
    public static void unBindService(Context context, ServiceConnection conn)
    {
        LogUtil.d("解绑Service");
        context.unbindService(conn);
    }

}
