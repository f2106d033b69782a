// Stand-in for the Landi pinpad Utils: byte packing (little-endian) and log helpers used by the
// pinpad data classes.
package com.landicorp.pinpad;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class Utils {

    private Utils() {
    }

    public static byte[] getBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] getBytes(short v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    /**
     * One tab per level.
     */
    public static String getIndentStr(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }

    /**
     * Logs the bytes in hex, 16 to a line, indented by level.
     */
    public static void dumpByteArray(String tag, byte[] data, int level) {
        String indent = getIndentStr(level);
        if (data == null) {
            Log.d(tag, indent + "null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
            if (i % 16 == 15 || i == data.length - 1) {
                Log.d(tag, indent + sb.toString().trim());
                sb.setLength(0);
            }
        }
    }

    /**
     * Concatenates the arrays in list order.
     */
    public static byte[] sysCopy(List<byte[]> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : list) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
