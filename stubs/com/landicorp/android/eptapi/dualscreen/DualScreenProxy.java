// Stand-in for the Landi EPT API DualScreenProxy: holds the binder of the dual-screen manager
// service while it is connected.
package com.landicorp.android.eptapi.dualscreen;

import android.os.IBinder;

public class DualScreenProxy {

    private static final DualScreenProxy instance = new DualScreenProxy();

    private IBinder impl;

    private DualScreenProxy() {
    }

    public static DualScreenProxy getInstance() {
        return instance;
    }

    public synchronized void attachImpl(IBinder binder) {
        this.impl = binder;
    }

    public synchronized void detachImpl() {
        this.impl = null;
    }
}
