// Stand-in for the iBoxPay print model CharacterParams, the character scale of a print item
// (device SDK, not on any registry). The stand-in printer ignores it.
package com.iboxpay.print.model;

public class CharacterParams {
    private final int widthScale;
    private final int heightScale;

    public CharacterParams(int widthScale, int heightScale) {
        this.widthScale = widthScale;
        this.heightScale = heightScale;
    }
}
