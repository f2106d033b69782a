// Stand-in for the Landi EPT API exception ReloginException: DeviceService.login was called again while already logged in.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {

    public ReloginException(String message) {
        super(message);
    }
}
