// Stand-in for the Landi EPT API DeviceService: the session with the device service. There is no
// real service here: login always succeeds and logout does nothing.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {

    private DeviceService() {
    }

    public static void login(Context context) throws RequestException, ServiceOccupiedException,
            ReloginException, UnsupportMultiProcess {
    }

    public static void logout() {
    }
}
