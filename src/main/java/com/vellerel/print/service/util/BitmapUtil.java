/*
 * Turns an Android Bitmap into a one-bit-per-pixel BMP image held in a ByteArrayOutputStream.
 * convert1BitBmp writes a 14-byte file header, a 40-byte info header and an 8-byte two-entry
 * palette through the little-endian writers, then packs the pixel rows. getThreshold picks one
 * gray cut-off for the whole image from its gray histogram. getPixel then compares each pixel's
 * weighted gray with that cut-off to choose palette index 0, white, or 1, black.
 */
package com.vellerel.print.service.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {


    private BitmapUtil(){

    }

    /**
     * A null bitmap throws IllegalArgumentException, and a failed write returns null. Otherwise
     * the stream holds 62 header bytes followed by bufferSize pixel bytes.
     */
    public static ByteArrayOutputStream convert1BitBmp(Bitmap bitmap){
        if (bitmap == null) throw new IllegalArgumentException();
        byte[] bmpData;
        ByteArrayOutputStream os = null;

        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();

        // 每行按 32 位对齐
        int wid = nBmpWidth % 32;
        // Pads each row to a multiple of 32 pixels because BMP rows span whole 4-byte words. A
        // width of 100 gives 100 % 32 = 4, padding 28, wid = 128 bits, or 16 bytes per row.
        if (wid > 0) {
            wid = 32 - nBmpWidth % 32;
        }
        wid = nBmpWidth + wid;
        // Total pixel bytes: for width 100 and height 50 this is 50 * 128 / 8 = 800, which makes
        // bfSize 862.
        int bufferSize = nBmpHeight * wid / 8;
        try {
            os = new ByteArrayOutputStream();

            int bfType = 0x4d42;
            long bfSize = 14 + 40 + 8 + bufferSize; // 62 + bufferSize
            int bfReserved1 = 0;
            int bfReserved2 = 0;
            long bfOffBits = 14 + 40 + 8;

            // Written little-endian, 0x4d42 becomes the bytes 0x42 0x4D, the BM signature.
            // bfOffBits of 62 points just past the palette.
            writeWord(os, bfType);
            writeDword(os, bfSize);
            writeWord(os, bfReserved1);
            writeWord(os, bfReserved2);
            writeDword(os, bfOffBits);

            long biSize = 40; //BITMAPINFOHEADER
            long biWidth = nBmpWidth;
            long biHeight = nBmpHeight;
            int biPlanes = 1;
            int biBitCount = 1;
            long biCompression = 0; //BI_RGB
            long biSizeImage = bufferSize;
            long biXPelsPerMeter = 0;
            long biYPelsPerMeter = 0;
            long biClrUsed = 0;
            long biClrImportant = 2;
            writeDword(os, biSize);
            writeLong(os, biWidth);
            writeLong(os, biHeight);
            writeWord(os, biPlanes);
            writeWord(os, biBitCount);
            writeDword(os, biCompression);
            writeDword(os, biSizeImage);
            writeLong(os, biXPelsPerMeter);
            writeLong(os, biYPelsPerMeter);
            writeDword(os, biClrUsed);
            writeDword(os, biClrImportant);

            //调色板: 0 为白色, 1 为黑色
            int rgbBlue0 = 255;
            int rgbGreen0 = 255;
            int rgbRed0 = 255;
            int rgbReserved0 = 0;

            int rgbBlue1 = 0;
            int rgbGreen1 = 0;
            int rgbRed1 = 0;
            int rgbReserved1 = 0;


            // Palette entry 0 is written first, so pixel bit 0 means white and bit 1 means black.
            // Each entry is ordered blue, green, red, reserved.
            writeByte(os, rgbBlue0);
            writeByte(os, rgbGreen0);
            writeByte(os, rgbRed0);
            writeByte(os, rgbReserved0);
            writeByte(os, rgbBlue1);
            writeByte(os, rgbGreen1);
            writeByte(os, rgbRed1);
            writeByte(os, rgbReserved1);

            int thresholde = getThreshold(bitmap);

            bmpData = new byte[bufferSize];

            int c = 0;

            int color0;
            int color1;
            int color2;
            int color3;
            int color4;
            int color5;
            int color6;
            int color7;

            // 行数据自下而上存放, 每 8 个像素打包成一个字节
            for (int r = 0; r < nBmpHeight; r++) {
                c = 0;
                // Each pass reads eight pixels and advances c by 8, so (c - 1) / 8 is the byte
                // just filled. Columns past the bitmap width come back from getPixel as 1 without
                // being read. Source row r lands in slot nBmpHeight - r - 1 because BMP stores the
                // bottom row first: with height 3, row 0 goes to slot 2.
                while (c < nBmpWidth) {
                    color0 = getPixel(bitmap, c++, r, thresholde);
                    color1 = getPixel(bitmap, c++, r, thresholde);
                    color2 = getPixel(bitmap, c++, r, thresholde);
                    color3 = getPixel(bitmap, c++, r, thresholde);
                    color4 = getPixel(bitmap, c++, r, thresholde);
                    color5 = getPixel(bitmap, c++, r, thresholde);
                    color6 = getPixel(bitmap, c++, r, thresholde);
                    color7 = getPixel(bitmap, c++, r, thresholde);
                    bmpData[(nBmpHeight - r - 1) * (wid / 8) + (c - 1) / 8] = (byte) (color0 << 7 | color1 << 6 | color2 << 5 | color3 << 4
                            | color4 << 3 | color5 << 2 | color6 << 1 | color7);
                }
            }

            os.write(bmpData);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            os = null;
        }
        return os;


    }

    /**
     * Weights red, green and blue by 0.3, 0.59 and 0.11. A gray above the threshold maps to 0
     * (white), and one at or below it maps to 1 (black).
     */
    private static int getPixel(Bitmap bitmap, int x, int y, int thresholde) {
        int clr;
        int gray;

        clr = 1;
        if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
            clr = bitmap.getPixel(x, y);
            gray = (int) (Color.red(clr) * 0.3 + Color.green(clr) * 0.59 + Color.blue(clr) * 0.11);
            clr = gray > thresholde ? 0 : 1;
        }
        return clr;
    }


    /**
     * 按灰度直方图求类间方差最大的二值化阈值
     */
    private static int getThreshold(Bitmap bmp) {
        // Builds a 256-bin histogram of the same weighted gray that getPixel uses, with one count
        // per pixel.
        double[] histGram = new double[256];
        int threshValue = 1;
        for (int i = 0; i != 256; i++) {
            histGram[i] = 0;
        }
        int gray;
        int clr;
        int red;
        int green;
        int blue;


        int r = bmp.getHeight() - 1;
        int c = 0;
        while (c < bmp.getHeight()) {
            int wRow = 0;
            while (wRow < bmp.getWidth()) {
                clr = bmp.getPixel(wRow, c);
                red = Color.red(clr);
                blue = Color.blue(clr);
                green = Color.green(clr);

                gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                histGram[gray]++;
                wRow++;
            }
            c++;
            r--;
        }
        double sum;
        double m1;
        double m2;
        double csum = 0;
        double fmax = -1;
        int n;
        int k;
        int n1;
        int n2;
        double val;

        sum = 0.0;
        n = 0;
        k = 0;
        // sum is the total of gray level times count and n is the pixel count; the split search
        // below subtracts its running totals from these.
        while (k <= 255) {
            sum += k * histGram[k];
            n = (int) (n + histGram[k]);
            k++;
        }
        n1 = 0;
        k = 0;
        // For each candidate cut k, n1 and csum cover gray levels 0..k and n2 covers the rest. The
        // score n1 * n2 * (m1 - m2)^2 favours large, well separated groups, and strict > keeps the
        // first k on ties. Half the pixels at 0 and half at 255 score alike for every k, giving 0.
        // If all pixels share one level, or the bitmap is empty, the result stays at the initial
        // 1.
        while (k < 255) {

            n1 = (int) (n1 + histGram[k]);
            if (n1 != 0) {
                n2 = n - n1;
                if (n2 == 0) {
                    break;
                }

                csum += k * histGram[k];
                m1 = csum / n1;
                m2 = (sum - csum) / n2;
                val = n1;
                val *= n2;
                val *= (m1 - m2) * (m1 - m2);
                if (val > fmax) {
                    fmax = (double) (val);
                    threshValue = k;
                }
            }
            k++;
        }

        return threshValue;
    }


    /**
     * Writes only the low 8 bits of value.
     */
    private static void writeByte(OutputStream outputStream, int value) throws IOException {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (value & 0xff);
        outputStream.write(bytes);
    }

    /**
     * Writes the low 2 bytes lowest first; writeDword does the same with the low 4 bytes, so 40
     * becomes 28 00 00 00.
     */
    private static void writeWord(OutputStream outputStream, int value) throws IOException {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xff);
        bytes[1] = (byte) ((value >> 8) & 0xff);
        outputStream.write(bytes);
    }

    private static void writeDword(OutputStream ouputStream, long value) throws IOException {
        byte[] bytes = new byte[4];

        bytes[0] = (byte) (value & 0xffl);
        bytes[1] = (byte) ((value >> 8) & 0xffl);
        bytes[2] = (byte) ((value >> 16) & 0xffl);
        bytes[3] = (byte) ((value >> 24) & 0xffl);
        ouputStream.write(bytes);
    }

    /**
     * Gives the same 4-byte little-endian output as writeDword and is used for the width, height
     * and resolution fields.
     */
    private static void writeLong(OutputStream ouputStream, long value) throws IOException {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xffl);
        bytes[1] = (byte) ((value >> 8) & 0xffl);
        bytes[2] = (byte) ((value >> 16) & 0xffl);
        bytes[3] = (byte) ((value >> 24) & 0xffl);
        ouputStream.write(bytes);
    }


}
