// Stand-in for the Landi EPT API IntegerBuffer: an out-parameter that a device call fills with an int.
package com.landicorp.android.eptapi.utils;

public class IntegerBuffer {

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
