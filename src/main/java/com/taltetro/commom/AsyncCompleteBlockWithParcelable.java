/*
 * Result callback like AsyncCompleteBlock that must also be Parcelable, so implementations can
 * travel in an Android Parcel.
 */
package com.taltetro.commom;

import android.os.Parcelable;

public interface AsyncCompleteBlockWithParcelable<T> extends Parcelable {
    void onComplete(boolean success, T obj, String returnMsg);
}
