// Stand-in for the tormerix SDK EncodeUtil (device SDK, not on any registry): padding, bit strings
// and hex as IsoField uses them.
package com.tormerix.utils;

public class EncodeUtil {

    /** count copies of pad in front of s. */
    public static String addBlankLeft(String s, int count, String pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    /** count copies of pad after s. */
    public static String addBlankRight(String s, int count, String pad) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < count; i++) {
            sb.append(pad);
        }
        return sb.toString();
    }

    /** The bits of the bytes as a string of '0' and '1', high bit first. */
    public static String binary(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            for (int bit = 7; bit >= 0; bit--) {
                sb.append((b >> bit & 1) == 1 ? '1' : '0');
            }
        }
        return sb.toString();
    }

    /** A string of '0' and '1' (a multiple of 8 long) as bytes, high bit first. */
    public static byte[] binary(String bits) {
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length * 8; i++) {
            if (bits.charAt(i) == '1') {
                bytes[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return bytes;
    }

    /** Upper-case hex, two digits a byte. */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
