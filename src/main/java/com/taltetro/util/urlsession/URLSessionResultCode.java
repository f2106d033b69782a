/*
 * Outcome categories a session request reports: success, failure, network error or other
 * exception.
 */
package com.taltetro.util.urlsession;

public enum URLSessionResultCode {
    SUCCESS,
    FAILED,
    NETWORK_EXCEPTION,
    EXCEPTION
}
