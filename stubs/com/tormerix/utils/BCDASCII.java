// Stand-in for the tormerix SDK BCDASCII (device SDK, not on any registry): packs ASCII digits into
// BCD, two digits a byte; an odd count gets a 0 nibble in front (padLeft) or behind. Track data's
// '=' packs as 0xD, hex letters as their value.
package com.tormerix.utils;

public class BCDASCII {
    public static byte[] fromASCIIToBCD(String ascii, int offset, int len, boolean padLeft) {
        byte[] bcd = new byte[(len + 1) / 2];
        int start = (len % 2 == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            char c = ascii.charAt(offset + i - start);
            int nibble = Character.digit(c, 16);
            if (nibble < 0) {
                nibble = (c - '0') & 0x0F;
            }
            bcd[i / 2] |= (byte) (i % 2 == 0 ? nibble << 4 : nibble);
        }
        return bcd;
    }
}
