// Stand-in for the Landi EPT API exception RequestException: a request to the device service failed.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
