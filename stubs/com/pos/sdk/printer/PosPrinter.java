// Stand-in for the POS SDK printer PosPrinter (device SDK, not on any registry), with the members
// the callers use. One printer: text and bitmaps added to the cache are appended to the printer
// log (standin.PrinterLog) on print(), bitmaps as "[IMAGE wxh]"; then the state turns to 1
// (finished) and the event listener hears onInfo.
package com.pos.sdk.printer;

import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import standin.PrinterLog;

public class PosPrinter {

    public static final int STATE_IDLE = 0;
    public static final int STATE_FINISHED = 1;

    private static final int PIXEL_X = 384;

    public interface EventListener {
        void onCursorChanged(PosPrinter printer, int oldPosX, int oldPosY, int newPosX, int newPosY);

        void onError(PosPrinter printer, int status, int value);

        void onInfo(PosPrinter printer, int what, int value);
    }

    /**
     * This stub stores these settings but never reads them, so they do not change what print()
     * logs, while the SDK applies them to the print-out.
     */
    public static class Parameters {
        private int fontEffet;
        private String fontName;
        private int fontSize;
        private int lineSpace;
        private int printAlign;
        private int printGray;
        private int printStepByKeyStroke;

        public void setFontEffet(int fontEffet) {
            this.fontEffet = fontEffet;
        }

        public void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public void setLineSpace(int lineSpace) {
            this.lineSpace = lineSpace;
        }

        public void setPrintAlign(int printAlign) {
            this.printAlign = printAlign;
        }

        public void setPrintGray(int printGray) {
            this.printGray = printGray;
        }

        public void setPrintStepByKeyStroke(int printStepByKeyStroke) {
            this.printStepByKeyStroke = printStepByKeyStroke;
        }
    }

    private Parameters parameters = new Parameters();
    private final List<Runnable> cache = new ArrayList<Runnable>();
    private final StringBuilder pendingText = new StringBuilder();
    private int state = STATE_IDLE;
    private EventListener listener;

    private PosPrinter() {
    }

    public static int getNumberOfPrinters() {
        return 1;
    }

    /**
     * Fixed values in this stub: paper is always reported present and the width as 384 dots,
     * whereas the SDK reports the attached printer.
     */
    public static void getPrinterInfo(int index, PosPrinterInfo info) {
        info.mType = 0;
        info.mName = "printer" + index;
        info.mAddress = "";
        info.mPixelX = PIXEL_X;
        info.mHavePaper = 1;
    }

    public static PosPrinter open() {
        return open(0);
    }

    /** null for an index that names no printer. */
    public static PosPrinter open(int index) {
        return index >= 0 && index < getNumberOfPrinters() ? new PosPrinter() : null;
    }

    public void release() {
        cleanCache();
        listener = null;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void addTextToCurCache(String text) {
        pendingText.append(text);
    }

    public synchronized void addBmpToCurCache(String path) {
        flushText();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        cache.add(() -> PrinterLog.image(width, height));
    }

    public synchronized void cleanCache() {
        cache.clear();
        pendingText.setLength(0);
    }

    /**
     * Nothing reaches paper here: cached entries are only written to the printer log, unlike the
     * SDK printer, which prints them.
     */
    public void print() {
        synchronized (this) {
            flushText();
            for (Runnable entry : cache) {
                entry.run();
            }
            cache.clear();
            state = STATE_FINISHED;
        }
        if (listener != null) {
            listener.onInfo(this, STATE_FINISHED, 0);
        }
    }

    public void printText(String text) {
        PrinterLog.text(text);
    }

    public void getPrintStateInfo(PosPrintStateInfo info) {
        info.mState = state;
    }

    /** Paper feed: nothing to log; 0 is success. */
    public int setPrintCtrlFeed(int type) {
        return 0;
    }

    public int setPrintCtrlFeed(int type, int tag) {
        return 0;
    }

    public int setPrintCtrlFeed(int type, int tag, int max) {
        return 0;
    }

    private void flushText() {
        if (pendingText.length() > 0) {
            final String text = pendingText.toString();
            cache.add(() -> PrinterLog.text(text));
            pendingText.setLength(0);
        }
    }
}
