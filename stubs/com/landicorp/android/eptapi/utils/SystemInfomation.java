// Stand-in for the Landi EPT API SystemInfomation: device information; only the serial number is
// used, and it is the one Android reports (Build.SERIAL).
package com.landicorp.android.eptapi.utils;

import android.os.Build;

public class SystemInfomation {

    private SystemInfomation() {
    }

    public static SystemInfomation getDeviceInfo() {
        return new SystemInfomation();
    }

    @SuppressWarnings("deprecation")
    public String getSerialNo() {
        return Build.SERIAL;
    }
}
