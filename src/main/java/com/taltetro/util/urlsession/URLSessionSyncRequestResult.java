/*
 * Plain holder for a synchronous request's result code, JSON response and error message.
 */
package com.taltetro.util.urlsession;

import org.json.JSONObject;

public class URLSessionSyncRequestResult {

    public URLSessionResultCode resultCode;
    public JSONObject responseData;
    public String errMessage;
}
