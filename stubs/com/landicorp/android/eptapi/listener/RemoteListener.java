// Stand-in for the Landi EPT API RemoteListener: base of listeners that receive device-service
// events as a Parcel. The stand-in service (MasterController) never sends any.
package com.landicorp.android.eptapi.listener;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.PausableHandler;

public abstract class RemoteListener {

    private PausableHandler handler;
    private String packageName;

    public RemoteListener() {
    }

    public RemoteListener(PausableHandler handler) {
        this.handler = handler;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public abstract int getEventId();

    protected abstract void onListened(Parcel data);

    /**
     * Called when the listener is removed from the service.
     */
    public void onDetached() {
    }
}
