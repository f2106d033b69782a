/*
 * Callback receiving a request's result code, JSON response and error text.
 */
package com.taltetro.util.urlsession;

import org.json.JSONObject;

public interface URLSessionCompleteBlock {
    void onComplete(URLSessionResultCode resultCode, JSONObject result, String errMessage);
}
