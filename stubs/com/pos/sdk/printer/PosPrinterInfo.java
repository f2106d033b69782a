// Stand-in for the POS SDK printer description PosPrinterInfo (device SDK, not on any registry).
package com.pos.sdk.printer;

public class PosPrinterInfo {
    public int mType;
    public String mName;
    public String mAddress;
    public int mPixelX;
    public int mHavePaper;

    @Override
    public String toString() {
        return "PosPrinterInfo{mType=" + mType + ", mName=" + mName + ", mAddress=" + mAddress
                + ", mPixelX=" + mPixelX + ", mHavePaper=" + mHavePaper + "}";
    }
}
