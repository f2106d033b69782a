// Stand-in for the Landi EPT API exception ServiceOccupiedException: DeviceService.login found the device service taken by another app.
package com.landicorp.android.eptapi.exception;

public class ServiceOccupiedException extends Exception {

    public ServiceOccupiedException(String message) {
        super(message);
    }
}
