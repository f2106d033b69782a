// Stand-in for the Landi EPT API ImageTransformer: turns a Bitmap into a 1-bit BMP file in memory
// (62-byte header, rows bottom-up padded to 4 bytes, palette white/black, dark pixels black).
package com.landicorp.android.eptapi.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class ImageTransformer {

    private ImageTransformer() {
    }

    public static ByteArrayOutputStream convert1BitBmp(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rowBytes = (width + 31) / 32 * 4;
        int imageSize = rowBytes * height;

        ByteArrayOutputStream out = new ByteArrayOutputStream(62 + imageSize);
        // file header
        out.write('B');
        out.write('M');
        writeInt(out, 62 + imageSize);
        writeInt(out, 0);
        writeInt(out, 62);
        // info header
        writeInt(out, 40);
        writeInt(out, width);
        writeInt(out, height);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, 0);
        writeInt(out, imageSize);
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 2);
        writeInt(out, 2);
        // palette: 0 = white, 1 = black
        writeInt(out, 0x00FFFFFF);
        writeInt(out, 0);

        for (int y = height - 1; y >= 0; y--) {
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int c = bmp.getPixel(x, y);
                int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                boolean dark = Color.alpha(c) > 127 && gray <= 127;
                if (dark) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, row.length);
        }
        return out;
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xFFFF);
        writeShort(out, (v >>> 16) & 0xFFFF);
    }
}
