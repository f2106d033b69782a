// Stand-in for the Landi EPT API exception UnsupportMultiProcess: DeviceService.login was called from a second process of the app.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends Exception {

    public UnsupportMultiProcess(String message) {
        super(message);
    }
}
