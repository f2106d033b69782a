// Stand-in for the Landi EPT API MasterController: the link to the device service. There is no
// device service here, so every request fails with RequestException; listeners are only recorded.
package com.landicorp.android.eptapi.service;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;

public class MasterController {

    private static final MasterController instance = new MasterController();

    private MasterController() {
    }

    public static MasterController getInstance() {
        return instance;
    }

    public String getDefaultAppName() {
        return "default";
    }

    public void installListener(String packageName, RemoteListener listener) {
    }

    public void uninstallListener(String packageName, int listenerId) {
    }

    public void setTaskID(String packageName, int taskId) {
    }

    public void request(String packageName, int event, Parcel data, RemoteListener listener)
            throws RequestException {
        throw new RequestException("no device service (stand-in), event " + event);
    }

    public void request(String packageName, int event, Parcel data, Parcel reply)
            throws RequestException {
        throw new RequestException("no device service (stand-in), event " + event);
    }
}
