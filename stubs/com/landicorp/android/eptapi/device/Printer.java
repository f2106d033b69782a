// Stand-in for the Landi EPT API device printer: instead of printing, every print call appends to a
// plain text log, path from system property pos.printer.log (default target/printer.log). Text is
// written as it is (println adds the line break), barcodes as "[BARCODE] content", QR codes as
// "[QR] content", images as "[IMAGE wxh]", a cut as "[CUT]" and feedLine(n) as n empty lines; each
// marker starts on a line of its own. Format, mode and other settings are accepted and have no
// effect. A Progress runs at once, on the calling thread: doPrint, then the added steps, then
// onFinish(ERROR_NONE), or onCrash() if any of them throws.
package com.landicorp.android.eptapi.device;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Printer {

    public static final int ERROR_NONE = 0;

    /** Printable width in dots of the stand-in (a 58 mm head). */
    private static final int VALID_WIDTH = 384;

    private static final String TAG = "Printer";

    private static final Printer defaultInstance = new Printer();
    private static final Map<String, Printer> instances = new HashMap<>();

    private Printer() {
    }

    public static Printer getInstance() {
        return defaultInstance;
    }

    public static Printer getInstance(String packageName) {
        synchronized (instances) {
            Printer printer = instances.get(packageName);
            if (printer == null) {
                printer = new Printer();
                instances.put(packageName, printer);
            }
            return printer;
        }
    }

    public static void removeInstance(String packageName) {
        synchronized (instances) {
            instances.remove(packageName);
        }
    }

    public static String getErrorDescription(int code) {
        return code == ERROR_NONE ? "success" : "printer error " + code;
    }

    // ---- state and capabilities ----

    public int getStatus() throws RequestException {
        // This stub always reports ERROR_NONE, so paper-out, overheating or any other printer
        // fault never shows up here. The real device printer returns its current state, which
        // callers may find is not ready.
        return ERROR_NONE;
    }

    /**
     * This is a fixed 384 dots in this stub. On a real device the printable width comes from the
     * installed print head and can differ between models.
     */
    public int getValidWidth() {
        return VALID_WIDTH;
    }

    public boolean isSupportBack() {
        return false;
    }

    public boolean isSupportBM() {
        return false;
    }

    /**
     * Each of these three capability checks returns a fixed answer in this stub: no back feed, no
     * black mark, and a cutter. The real printer answers for the hardware it has. In this stub,
     * cutPaper and autoCutPaper only write "[CUT]" to the log.
     */
    public boolean isSupportCutter() {
        return true;
    }

    // ---- settings (no effect on the log) ----

    public void repeat(int times) throws RequestException {
    }

    public void ajustTextLine() throws RequestException {
    }

    public void restoreTextLineAjustment() throws RequestException {
    }

    public void setAutoTrunc(boolean enable) throws RequestException {
    }

    public void setFormat(Format format) throws RequestException {
    }

    public void setGray(int gray) throws RequestException {
    }

    public void setLinesAllowedForLack(int count) throws RequestException {
    }

    public void setMode(int mode) throws RequestException {
    }

    public void setPageSpace(int ySpace) throws RequestException {
    }

    public void setPrintFormat(int format, int value) throws RequestException {
    }

    public void setScaleMode(ScaleMode mode) throws RequestException {
    }

    public void setSpeedMode(SpeedMode mode) throws RequestException {
    }

    public void startUnderline() throws RequestException {
    }

    public void endUnderline() throws RequestException {
    }

    // ---- paper ----

    public void autoCutPaper() throws RequestException {
        writeMarker("[CUT]");
    }

    public void cutPaper() throws RequestException {
        writeMarker("[CUT]");
    }

    public void feedLine(int lines) throws RequestException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            sb.append('\n');
        }
        writeMarker(null);
        writeText(sb.toString());
    }

    public void feedPix(int pix) throws RequestException {
    }

    public void feedToNextMark() throws RequestException {
    }

    public void feedToPrevMark() throws RequestException {
    }

    // ---- text ----

    public void printText(String text) throws RequestException {
        writeText(text);
    }

    public void printText(Alignment alignment, String text) throws RequestException {
        writeText(text);
    }

    public void printMixText(Format format, String text) throws RequestException {
        writeText(text);
    }

    public void printMid(String text) throws RequestException {
        writeText(text);
    }

    public void println(String text) throws RequestException {
        writeText(text + "\n");
    }

    public void println(int columnOff, String text) throws RequestException {
        writeText(text + "\n");
    }

    // ---- codes ----

    public void printBarCode(String code) throws RequestException {
        writeMarker("[BARCODE] " + code);
    }

    public void printBarCode(Alignment alignment, String code) throws RequestException {
        writeMarker("[BARCODE] " + code);
    }

    public void printBarCode(Alignment alignment, int width, int height, String code)
            throws RequestException {
        writeMarker("[BARCODE] " + code);
    }

    public void printBarCode(int columnOff, int lineOff, String code) throws RequestException {
        writeMarker("[BARCODE] " + code);
    }

    public void printBarCode(int width, int height, int columnOff, int lineOff, String code)
            throws RequestException {
        writeMarker("[BARCODE] " + code);
    }

    public void printQrCode(Alignment alignment, QrCode qrCode, int height) throws RequestException {
        writeMarker("[QR] " + qrCode.getData());
    }

    public void printQrCode(int offset, QrCode qrCode, int height) throws RequestException {
        writeMarker("[QR] " + qrCode.getData());
    }

    // ---- images ----

    public void printImage(Alignment alignment, InputStream in) throws RequestException {
        writeImage(readStream(in));
    }

    public void printImage(int offset, InputStream in) throws RequestException {
        writeImage(readStream(in));
    }

    public void printImage(Alignment alignment, String path) throws RequestException {
        writeImage(readFile(path));
    }

    public void printImage(int offset, String path) throws RequestException {
        writeImage(readFile(path));
    }

    public void printImage(int offset, int width, int height, byte[] data) throws RequestException {
        writeMarker("[IMAGE " + width + "x" + height + "]");
    }

    public void printImageNew(Alignment alignment, byte[] data) throws RequestException {
        writeImage(data);
    }

    public void printMonochromeBmp(int offset, byte[] data) throws RequestException {
        writeImage(data);
    }

    public void printMonochromeBmp(int offset, String path) throws RequestException {
        writeImage(readFile(path));
    }

    public void printMonochromeBmp(int offset, Factor factor, byte[] data) throws RequestException {
        writeImage(data);
    }

    public void printMonochromeBmp(int offset, Factor factor, String path) throws RequestException {
        writeImage(readFile(path));
    }

    // ---- the log ----

    private static void writeImage(byte[] data) throws RequestException {
        writeMarker("[IMAGE " + imageSize(data) + "]");
    }

    /**
     * "wxh" from a BMP header, else from BitmapFactory's bounds, else "?x?".
     */
    private static String imageSize(byte[] data) {
        if (data == null) {
            return "?x?";
        }
        if (data.length >= 26 && data[0] == 'B' && data[1] == 'M') {
            return readIntLE(data, 18) + "x" + Math.abs(readIntLE(data, 22));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return options.outWidth + "x" + options.outHeight;
        }
        return "?x?";
    }

    private static int readIntLE(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16
                | (b[off + 3] & 0xFF) << 24;
    }

    private static byte[] readStream(InputStream in) throws RequestException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RequestException("cannot read image: " + e.getMessage());
        }
    }

    private static byte[] readFile(String path) throws RequestException {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            throw new RequestException("cannot read image " + path + ": " + e.getMessage());
        }
    }

    /**
     * Starts a new line if the log does not end with one, then writes the marker as a line of its
     * own (nothing more for a null marker).
     */
    private static void writeMarker(String marker) throws RequestException {
        synchronized (Printer.class) {
            File file = logFile();
            boolean atLineStart = true;
            if (file.length() > 0) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    raf.seek(file.length() - 1);
                    atLineStart = raf.read() == '\n';
                } catch (IOException e) {
                    throw new RequestException("cannot read printer log " + file + ": " + e.getMessage());
                }
            }
            writeText((atLineStart ? "" : "\n") + (marker == null ? "" : marker + "\n"));
        }
    }

    private static void writeText(String text) throws RequestException {
        if (text == null || text.isEmpty()) {
            return;
        }
        synchronized (Printer.class) {
            File file = logFile();
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.seek(raf.length());
                raf.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RequestException("cannot write printer log " + file + ": " + e.getMessage());
            }
        }
    }

    private static File logFile() {
        return new File(System.getProperty("pos.printer.log", "target/printer.log"));
    }

    // ---- nested types ----

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public enum Factor {
        BMP1X1, BMP2X2, BMP3X3, BMP4X4, BMP5X5
    }

    public enum ScaleMode {
        NORMAL, BASE16X8
    }

    public enum SpeedMode {
        FASTMODE, SLOWMODE
    }

    /**
     * Character sizes and scales of text. A new Format is 24-dot text at 1x1 (ASCII 24x12, Chinese
     * 24x24), pictures at 1x1, no extra spacing.
     */
    public static class Format {

        public static final AscSize ASC_DOT24x12 = AscSize.DOT24x12;
        public static final AscSize ASC_DOT32x12 = AscSize.DOT32x12;
        public static final AscScale ASC_SC1x1 = AscScale.SC1x1;
        public static final HzSize HZ_DOT24x24 = HzSize.DOT24x24;
        public static final HzSize HZ_DOT32x24 = HzSize.DOT32x24;
        public static final HzScale HZ_SC1x1 = HzScale.SC1x1;

        private AscSize ascSize = AscSize.DOT24x12;
        private AscScale ascScale = AscScale.SC1x1;
        private HzSize hzSize = HzSize.DOT24x24;
        private HzScale hzScale = HzScale.SC1x1;
        private PicScale picScale = PicScale.SC1x1;
        private int xSpace;
        private int ySpace;

        public Format() {
        }

        public AscSize getAscSize() {
            return ascSize;
        }

        public void setAscSize(AscSize ascSize) {
            this.ascSize = ascSize;
        }

        public AscScale getAscScale() {
            return ascScale;
        }

        public void setAscScale(AscScale ascScale) {
            this.ascScale = ascScale;
        }

        public HzSize getHzSize() {
            return hzSize;
        }

        public void setHzSize(HzSize hzSize) {
            this.hzSize = hzSize;
        }

        public HzScale getHzScale() {
            return hzScale;
        }

        public void setHzScale(HzScale hzScale) {
            this.hzScale = hzScale;
        }

        public PicScale getPicScale() {
            return picScale;
        }

        public void setPicScale(PicScale picScale) {
            this.picScale = picScale;
        }

        public int getXSpace() {
            return xSpace;
        }

        public void setXSpace(int xSpace) {
            this.xSpace = xSpace;
        }

        public int getYSpace() {
            return ySpace;
        }

        public void setYSpace(int ySpace) {
            this.ySpace = ySpace;
        }

        public enum AscSize {
            DOT5x7, DOT7x7, DOT16x8, DOT24x8, DOT24x12, DOT32x12
        }

        public enum AscScale {
            SC1x1, SC1x2, SC1x3, SC2x1, SC2x1SP, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3
        }

        public enum HzSize {
            DOT16x16, DOT24x16, DOT24x24, DOT32x24
        }

        public enum HzScale {
            SC1x1, SC1x2, SC1x3, SC2x1, SC2x2, SC2x3, SC3x1, SC3x2, SC3x3
        }

        public enum PicScale {
            SC1x1, SC2x2, SC3x3
        }
    }

    /**
     * One queued piece of a print job.
     */
    public interface Step {
        void doPrint(Printer printer) throws Exception;
    }

    /**
     * A print job. start, start(boolean) and execute all run it at once on the calling thread,
     * against Printer.getInstance().
     */
    public static abstract class Progress {

        private static final AtomicInteger nextEventId = new AtomicInteger(1);

        private final int eventId = nextEventId.getAndIncrement();
        private final List<Step> steps = new ArrayList<>();

        public abstract void doPrint(Printer printer) throws Exception;

        public abstract void onFinish(int code);

        public abstract void onCrash();

        public void addStep(Step step) {
            steps.add(step);
        }

        public int getEventId() {
            return eventId;
        }

        public void start() throws RequestException {
            run();
        }

        public void start(boolean flushImmediately) throws RequestException {
            run();
        }

        public void execute() throws RequestException {
            run();
        }

        /**
         * This stub runs the job straight through in the caller's thread and then reports
         * ERROR_NONE. The real library hands the job to the device's printer service and reports
         * onFinish later, from the service, with the printer's own result code, which can be an
         * error such as paper out.
         */
        private void run() {
            Printer printer = getInstance();
            try {
                doPrint(printer);
                for (Step step : new ArrayList<>(steps)) {
                    step.doPrint(printer);
                }
            } catch (Exception e) {
                Log.e(TAG, "print job failed", e);
                onCrash();
                return;
            }
            onFinish(ERROR_NONE);
        }
    }
}
