package com.taltetro.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

/**
 * zxing BitMatrix to an Android Bitmap, one pixel per module, set modules black and the rest
 * white.
 */
public class MatrixToImageWriter {

    /**
     * For showing on screen (ARGB_8888).
     */
    public static Bitmap toBitmap(BitMatrix matrix) {
        return toBitmap(matrix, Bitmap.Config.ARGB_8888);
    }

    /**
     * For printers: an opaque RGB_565 bitmap, so no transparent pixel reaches the print driver.
     */
    public static Bitmap toBitmap2(BitMatrix matrix) {
        return toBitmap(matrix, Bitmap.Config.RGB_565);
    }

    private static Bitmap toBitmap(BitMatrix matrix, Bitmap.Config config) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
