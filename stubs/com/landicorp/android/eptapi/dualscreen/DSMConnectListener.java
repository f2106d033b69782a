// Stand-in for the Landi EPT API DSMConnectListener: told when the dual-screen manager service is
// ready, failed to bind, or went away.
package com.landicorp.android.eptapi.dualscreen;

public interface DSMConnectListener {

    void onReady(Object o);

    void onError();

    void onDisconnect();
}
