// Stand-in for the Landi EPT API BytesBuffer: an out-parameter that a device call fills with bytes.
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
