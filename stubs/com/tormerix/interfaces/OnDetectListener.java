// Stand-in for the tormerix SDK card detection callback OnDetectListener (device SDK, not on any
// registry).
package com.tormerix.interfaces;

public interface OnDetectListener {
    void onSuccess(int cardType);

    void onError(int errcode, String errmsg);
}
