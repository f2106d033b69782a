// Stand-in for the Sunmi pay service bean PayCardInfo, a detected card (device SDK, not on any
// registry). cardType 1 is a magnetic card (tracks set); others are read by block.
package com.sunmi.payservice.hardware.aidl.bean;

public class PayCardInfo {
    public int cardType;
    public String track1;
    public String track2;
    public String track3;

    @Override
    public String toString() {
        return "PayCardInfo{cardType=" + cardType + ", track1=" + track1 + ", track2=" + track2
                + ", track3=" + track3 + "}";
    }
}
