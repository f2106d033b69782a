package com.taltetro.util.urlsession;

import org.json.JSONObject;

/**
 * The same callback as URLSessionCompleteBlock under the name GeneralQuery implements, so its
 * listeners can be passed wherever a URLSessionCompleteBlock is taken.
 */
public interface URLSessionCompleteListener extends URLSessionCompleteBlock {
    void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message);

    @Override
    default void onComplete(URLSessionResultCode resultCode, JSONObject result, String errMessage) {
        onURLSessionComplete(resultCode, result, errMessage);
    }
}
