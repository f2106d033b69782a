// Stand-in for the POS SDK byte buffer PosByteArray (device SDK, not on any registry): the data
// read and its length.
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;
    public int len;
}
