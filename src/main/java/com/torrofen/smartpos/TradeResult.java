/*
 * Carries the outcome of a POS operation across processes as an Android Parcelable: a code string,
 * a message string and a map of extra string values. The parcel constructor and readFromParcel
 * read fields in the same order that writeToParcel writes them (code, message, map), and both
 * sides must keep that order or fields are misread.
 */
package com.torrofen.smartpos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * description 操作响应类
 */

public class TradeResult implements Parcelable {
    public String code;
    public String message;
    public HashMap<String, String> extraData;

    protected TradeResult() {
    }

    protected TradeResult(Parcel in) {
        code = in.readString();
        message = in.readString();
        extraData = in.readHashMap(ClassLoader.getSystemClassLoader());
    }

    public static final Creator<TradeResult> CREATOR = new Creator<TradeResult>() {
        @Override
        public TradeResult createFromParcel(Parcel in) {
            return new TradeResult(in);
        }

        @Override
        public TradeResult[] newArray(int size) {
            return new TradeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance in place, using the same read order as the parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        code = source.readString();
        message = source.readString();
        extraData = source.readHashMap(ClassLoader.getSystemClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeMap(extraData);
    }
}
