// Stand-in for the POS SDK card description PosCardInfo (device SDK, not on any registry).
package com.pos.sdk.card;

public class PosCardInfo {
    public byte[] mSerialNum;
}
