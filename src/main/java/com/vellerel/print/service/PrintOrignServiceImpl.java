/*
 * Exposes printer operations through the IPrintOrignService stub by forwarding each call to the
 * one Printer held in mPrinter. Queries such as status, valid width and the capability checks call
 * that Printer directly and return its answer. Commands that change settings or print are wrapped
 * in an anonymous PrintEptOpt and passed to the synchronized executeEptOpt, which goes through
 * handlePrintMessage to printOpt.doPrint with the same Printer. Request objects (Format, BarCode,
 * ImageData, MonochromeBmp, ScaleMode, SpeedMode, Alignment) are translated field by field into
 * the device library's own enums, and an integer type code in BarCode, ImageData and MonochromeBmp
 * selects which Printer overload is called.
 */
package com.vellerel.print.service;

import com.vellerel.print.service.operater.PrintEptOpt;
import com.vellerel.print.service.originService.Alignment;
import com.vellerel.print.service.originService.BarCode;
import com.vellerel.print.service.originService.Format;
import com.vellerel.print.service.originService.IPrintOrignService;
import com.vellerel.print.service.originService.ImageData;
import com.vellerel.print.service.originService.MonochromeBmp;
import com.vellerel.print.service.originService.ScaleMode;
import com.vellerel.print.service.originService.SpeedMode;
import com.vellerel.print.service.util.LogUtil;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.io.ByteArrayInputStream;

/**
 * 打印类的实现 负责对打印类接口的实现 和具体方法的实现
 */
public class PrintOrignServiceImpl extends IPrintOrignService.Stub {

    /**
     * Device handle behind every operation; it is set once in the constructor and never reassigned
     * here, so each instance, including those built by getInstance(String), drives exactly one
     * Printer.
     */
    private Printer mPrinter;

    /**
     * No null check: a null printer is accepted here and only fails later, when a query method
     * dereferences it and throws NullPointerException back to the caller.
     */
    public PrintOrignServiceImpl(Printer printer) {
        mPrinter = printer;
    }


    /**
     * 执行打印翻译指令到打印机
     *
     * @param printOpt
     */
    private synchronized void executeEptOpt(PrintEptOpt printOpt) {
        // Because this method is synchronized on the instance, commands sent to one service object
        // from several threads run one at a time; a different instance has its own lock and is not
        // serialized with this one.
        handlePrintMessage(printOpt);

    }

    /**
     * Public and not synchronized, so a direct call here runs the command without taking the lock
     * that executeEptOpt holds.
     */
    public void handlePrintMessage(PrintEptOpt printOpt) {

        // A null command is only logged and dropped; nothing is sent to the printer and the caller
        // is not told.
        if (printOpt == null) {
            LogUtil.e("printOpt is null");
            return;
        }
        // Any Exception that escapes doPrint, checked or unchecked, is printed and swallowed here,
        // so a failing command never throws back to the service caller.
        try {
            // The Printer handed to the command is the same mPrinter object, so the anonymous
            // commands below can use either their printer argument or getInstance() and reach the
            // same device.
            printOpt.doPrint(getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Private no-argument accessor for the field; it is unrelated to the public
     * getInstance(String) overload, which builds a new service object.
     */
    private Printer getInstance() {
        return mPrinter;
    }

    @Override
    public String getErrorDescription(int errorCode) {
        LogUtil.d("getErrorDescription:" + errorCode);
        // Static lookup on the Printer class; it does not use mPrinter, so it works the same on
        // any instance.
        String errorDes = Printer.getErrorDescription(errorCode);
        return errorDes;
    }

    @Override
    public int getStatus() {
        LogUtil.d("getStatus");
        // 255 is what the caller gets when getStatus throws RequestException; the exception is
        // printed, not propagated.
        int status = 255;
        try {
            status = getInstance().getStatus();
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    public int getValidWidth() {
        LogUtil.d("getValidWidth");
        // This query and the isSupport* checks below run on the caller's thread outside
        // executeEptOpt's lock, and any unchecked exception from the Printer reaches the caller
        // unhandled.
        int width = getInstance().getValidWidth();
        return width;
    }

    @Override
    public boolean isSupportBack() {
        LogUtil.d("isSupportBack");
        boolean isSupport = getInstance().isSupportBack();
        return isSupport;
    }

    @Override
    public boolean isSupportBM() {
        LogUtil.d("isSupportBM");
        boolean isSupport = getInstance().isSupportBM();
        return isSupport;
    }

    @Override
    public boolean isSupportCutter() {
        LogUtil.d("isSupportCutter");
        boolean isSupport = getInstance().isSupportCutter();
        return isSupport;
    }

    @Override
    public void repeat(final int times) {
        LogUtil.d("repeat:" + times);
        // Each command follows this pattern: arguments are captured as final so the anonymous
        // PrintEptOpt can use them, and the device call happens only when handlePrintMessage
        // invokes doPrint.
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().repeat(times);
            }
        });

    }

    @Override
    public void ajustTextLine() {
        LogUtil.d("ajustTextLine");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().ajustTextLine();
            }
        });
    }

    @Override
    public void restoreTextLineAjustment() {
        LogUtil.d("restoreTextLineAjustment");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().restoreTextLineAjustment();
            }
        });
    }


    @Override
    public void setAutoTrunc(final boolean enable) {
        LogUtil.d("setAutoTrunc:" + enable);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().setAutoTrunc(enable);
            }
        });
    }

    @Override
    public void setFormat(Format format) {
        LogUtil.d("setFormat");
        // A null Format turns into a null printFormat, and the whole call is then skipped with
        // nothing sent and nothing reported beyond the log line.
        final Printer.Format printFormat = getFormat(format);

        if (printFormat != null) {
            executeEptOpt(new PrintEptOpt() {
                @Override
                protected void executePrint(Printer printer) throws Exception {
                    getInstance().setFormat(printFormat);
                }
            });
        }
    }

    /**
     * Builds a fresh Printer.Format on every call. X and Y spacing are always copied. Each scale
     * or size field is set only when the source value is non-null and matches a case below;
     * otherwise that field keeps whatever Printer.Format starts with. For example, a Format with
     * ascScale SC2x1 and a null hzSize gets setAscScale(SC2x1) while its Chinese-character size
     * stays untouched.
     */
    private Printer.Format getFormat(Format format) {
        LogUtil.d("getFormat:" + format);
        Printer.Format printFormat;
        if (format == null) {
            printFormat = null;
        } else {
            // A new object per call means no format state is shared between setFormat and
            // printMixText calls made through this class.
            printFormat = new Printer.Format();
            printFormat.setXSpace(format.getXSpace());
            printFormat.setYSpace(format.getYSpace());

            // The null check is needed because switching on a null enum throws
            // NullPointerException; any picture scale not listed in the switch leaves the default
            // in place.
            if (format.getPicScale() != null) {
                switch (format.getPicScale()) {
                    case SC1x1:
                        printFormat.setPicScale(Printer.Format.PicScale.SC1x1);
                        break;

                    case SC2x2:
                        printFormat.setPicScale(Printer.Format.PicScale.SC2x2);
                        break;
                    case SC3x3:
                        printFormat.setPicScale(Printer.Format.PicScale.SC3x3);
                        break;

                }
            }

            // Each ASCII scale constant maps to the library constant of the same name, one to one.
            if (format.getAscScale() != null) {
                switch (format.getAscScale()) {
                    case SC1x1:
                        printFormat.setAscScale(Printer.Format.AscScale.SC1x1);
                        break;
                    case SC2x1:
                        printFormat.setAscScale(Printer.Format.AscScale.SC2x1);
                        break;
                    case SC2x1SP:
                        printFormat.setAscScale(Printer.Format.AscScale.SC2x1SP);
                        break;
                    case SC1x2:
                        printFormat.setAscScale(Printer.Format.AscScale.SC1x2);
                        break;
                    case SC2x2:
                        printFormat.setAscScale(Printer.Format.AscScale.SC2x2);
                        break;
                    case SC1x3:
                        printFormat.setAscScale(Printer.Format.AscScale.SC1x3);
                        break;
                    case SC2x3:
                        printFormat.setAscScale(Printer.Format.AscScale.SC2x3);
                        break;
                    case SC3x1:
                        printFormat.setAscScale(Printer.Format.AscScale.SC3x1);
                        break;
                    case SC3x2:
                        printFormat.setAscScale(Printer.Format.AscScale.SC3x2);
                        break;
                    case SC3x3:
                        printFormat.setAscScale(Printer.Format.AscScale.SC3x3);
                        break;
                }
            }

            // Same null guard and name-for-name mapping for ASCII glyph size; unlisted values are
            // ignored.
            if (format.getAscSize() != null) {
                switch (format.getAscSize()) {

                    case DOT5x7:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT5x7);
                        break;
                    case DOT7x7:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT7x7);
                        break;
                    case DOT16x8:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT16x8);
                        break;
                    case DOT24x12:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT24x12);
                        break;
                    case DOT24x8:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT24x8);
                        break;
                    case DOT32x12:
                        printFormat.setAscSize(Printer.Format.AscSize.DOT32x12);
                        break;

                }
            }

            // Chinese-character scale mapping mirrors the ASCII scale mapping above and shares its
            // fall-through behavior for unlisted values.
            if (format.getHzScale() != null) {
                switch (format.getHzScale()) {
                    case SC1x1:
                        printFormat.setHzScale(Printer.Format.HzScale.SC1x1);
                        break;
                    case SC2x1:
                        printFormat.setHzScale(Printer.Format.HzScale.SC2x1);
                        break;
                    case SC1x2:
                        printFormat.setHzScale(Printer.Format.HzScale.SC1x2);
                        break;
                    case SC2x2:
                        printFormat.setHzScale(Printer.Format.HzScale.SC2x2);
                        break;
                    case SC1x3:
                        printFormat.setHzScale(Printer.Format.HzScale.SC1x3);
                        break;
                    case SC2x3:
                        printFormat.setHzScale(Printer.Format.HzScale.SC2x3);
                        break;
                    case SC3x1:
                        printFormat.setHzScale(Printer.Format.HzScale.SC3x1);
                        break;
                    case SC3x2:
                        printFormat.setHzScale(Printer.Format.HzScale.SC3x2);
                        break;
                    case SC3x3:
                        printFormat.setHzScale(Printer.Format.HzScale.SC3x3);
                        break;
                }
            }

            // Chinese-character size mapping; only the four listed dot sizes are carried over.
            if (format.getHzSize() != null) {
                switch (format.getHzSize()) {

                    case DOT16x16:
                        printFormat.setHzSize(Printer.Format.HzSize.DOT16x16);
                        break;
                    case DOT24x24:
                        printFormat.setHzSize(Printer.Format.HzSize.DOT24x24);
                        break;
                    case DOT24x16:
                        printFormat.setHzSize(Printer.Format.HzSize.DOT24x16);
                        break;
                    case DOT32x24:
                        printFormat.setHzSize(Printer.Format.HzSize.DOT32x24);
                        break;
                }
            }


        }
        // Null only when the input Format was null; otherwise a populated object.
        return printFormat;
    }

    @Override
    public void setGray(final int g) {
        LogUtil.d("setGray:" + g);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // The gray level is passed through without range checking; any limits are left to
                // the Printer.
                getInstance().setGray(g);
            }
        });


    }

    @Override
    public void setLinesAllowedForLack(final int count) {
        LogUtil.d("setLinesAllowedForLack:" + count);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // The count is passed through as given, with no check here.
                getInstance().setLinesAllowedForLack(count);
            }
        });

    }

    @Override
    public void setMode(final int mode) {
        LogUtil.d("setMode:" + mode);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // The mode value is passed through as a raw int, with no check here.
                getInstance().setMode(mode);
            }
        });

    }

    @Override
    public void setPageSpace(final int ySpace) {
        LogUtil.d("setPageSpace:" + ySpace);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().setPageSpace(ySpace);
            }
        });

    }

    /**
     * Raw int-pair form of format setting, passed through unchecked, as an alternative to the
     * object-based setFormat.
     */
    @Override
    public void setPrintFormat(final int format, final int value) {
        LogUtil.d("setPrintFormat:format:" + format + " value:" + value);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().setPrintFormat(format, value);
            }
        });

    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {

        // A null ScaleMode or a null value inside it does nothing at all: no log line and no
        // command.
        if (scaleMode != null) {

            if (scaleMode.getScaleModeValue() != null) {
                LogUtil.d("setScaleMode:" + scaleMode.getScaleModeValue());
                Printer.ScaleMode mScaleMode;
                switch (scaleMode.getScaleModeValue()) {
                    case NORMAL:
                        mScaleMode = Printer.ScaleMode.NORMAL;
                        break;
                    case BASE16X8:
                        mScaleMode = Printer.ScaleMode.BASE16X8;
                        break;
                    // Unlike getFormat, which leaves unknown values unset, any unlisted scale
                    // value here still sends a command and falls back to NORMAL.
                    default:
                        mScaleMode = Printer.ScaleMode.NORMAL;
                        break;
                }
                // The switch assigns mScaleMode in several branches, so it is not effectively
                // final; this final copy is what lets the anonymous class capture it.
                final Printer.ScaleMode finalScaleMode = mScaleMode;
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        getInstance().setScaleMode(finalScaleMode);
                    }
                });
            }


        }

    }

    @Override
    public void setSpeedMode(SpeedMode speedMode) {

        // As with setScaleMode, a missing SpeedMode or missing value silently skips the command.
        if (speedMode != null) {

            if (speedMode.getSpeedModeValue() != null) {
                LogUtil.d("setSpeedMode:" + speedMode.getSpeedModeValue());
                Printer.SpeedMode printerSpeedMode;

                switch (speedMode.getSpeedModeValue()) {
                    case SLOWMODE:
                        printerSpeedMode = Printer.SpeedMode.SLOWMODE;
                        break;
                    case FASTMODE:
                        printerSpeedMode = Printer.SpeedMode.FASTMODE;
                        break;
                    // Unlisted speed values fall back to FASTMODE, so SLOWMODE is used only when
                    // asked for explicitly.
                    default:
                        printerSpeedMode = Printer.SpeedMode.FASTMODE;
                        break;
                }

                // A final copy is needed for capture by the anonymous class, for the same reason
                // as in setScaleMode.
                final Printer.SpeedMode finalPrinterSpeedMode = printerSpeedMode;
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        getInstance().setSpeedMode(finalPrinterSpeedMode);
                    }
                });
            }

        }

    }


    @Override
    public void startUnderline() {
        LogUtil.d("startUnderline");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().startUnderline();
            }
        });
    }

    @Override
    public void endUnderline() {
        LogUtil.d("endUnderline");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().endUnderline();
            }
        });
    }

    @Override
    public void autoCutPaper() {
        LogUtil.d("autoCutPaper");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                getInstance().autoCutPaper();
            }
        });
    }

    @Override
    public void cutPaper() {
        LogUtil.d("cutPaper");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // This command uses the printer argument instead of getInstance(); both are the
                // same object.
                printer.cutPaper();
            }
        });
    }

    @Override
    public void feedLine(final int lines) {
        LogUtil.d("feedLine:" + lines);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // The line count is passed through as given, with no check here.
                printer.feedLine(lines);
            }
        });
    }

    @Override
    public void feedPix(final int lines) {
        LogUtil.d("feedPix:" + lines);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                printer.feedPix(lines);
            }
        });
    }

    @Override
    public void feedToNextMark() {
        LogUtil.d("feedToNextMark");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                printer.feedToNextMark();
            }
        });
    }

    @Override
    public void feedToPrevMark() {
        LogUtil.d("feedToNextMark");
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                printer.feedToPrevMark();
            }
        });
    }

    /**
     * Every call builds a new PrintOrignServiceImpl around the Printer that Printer.getInstance
     * returns for that package name; each new wrapper has its own lock, so it is not serialized
     * with this instance.
     */
    @Override
    public IPrintOrignService getInstance(String packageName) {
        return new PrintOrignServiceImpl(Printer.getInstance(packageName));
    }

    @Override
    public void removeInstance(String packageName) {
        LogUtil.d("packageName");
        // Static call keyed by package name; it does not clear or change mPrinter on this
        // instance.
        Printer.removeInstance(packageName);
    }


    /**
     * The type code picks the overload: 1 passes only the code text, 2 adds width, height and
     * offsets, 3 adds the column and line offsets, 4 adds alignment, width and height, and 5 adds
     * alignment only. For example, type 4 with align CENTER calls printBarCode(CENTER, width,
     * height, code). Any other type sends nothing. The switch runs on the caller's thread, so a
     * null barCode throws straight to the caller instead of being caught in handlePrintMessage.
     */
    @Override
    public void printBarCode(final BarCode barCode) {
        LogUtil.d("printBarCode:" + barCode);
        switch (barCode.getType()) {
            case 1:
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        printer.printBarCode(barCode.getBarcode());
                    }
                });

                break;

            case 2:
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        printer.printBarCode(barCode.getCodeWidth(), barCode.getCodeHeight(), barCode.getColumnOff(), barCode.getLineOff(), barCode.getBarcode());
                    }
                });
                break;

            case 3:
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        printer.printBarCode(barCode.getColumnOff(), barCode.getLineOff(), barCode.getBarcode());
                    }
                });
                break;

            case 4:
                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        // getAlign() must be non-null for types 4 and 5; because the call sits
                        // inside the command, a null alignment fails within doPrint rather than in
                        // the caller.
                        Printer.Alignment alignment = getAlignment(barCode.getAlign().getAlignmentValue());
                        printer.printBarCode(alignment, barCode.getCodeWidth(), barCode.getCodeHeight(), barCode.getBarcode());
                    }
                });
                break;

            case 5:

                executeEptOpt(new PrintEptOpt() {
                    @Override
                    protected void executePrint(Printer printer) throws Exception {
                        Printer.Alignment alignment = getAlignment(barCode.getAlign().getAlignmentValue());
                        printer.printBarCode(alignment, barCode.getBarcode());
                    }
                });
                break;
        }

    }

    private Printer.Alignment getAlignment(Alignment.AlignmentValue alignmentValue) {
        // LEFT is the starting value, so a null or unlisted alignment value prints left-aligned;
        // enum constants are singletons, so == comparison is enough.
        Printer.Alignment alignment = Printer.Alignment.LEFT;
        if (Alignment.AlignmentValue.LEFT == alignmentValue) {
            alignment = Printer.Alignment.LEFT;
        } else if (Alignment.AlignmentValue.RIGHT == alignmentValue) {
            alignment = Printer.Alignment.RIGHT;
        } else if (Alignment.AlignmentValue.CENTER == alignmentValue) {
            alignment = Printer.Alignment.CENTER;
        }
        return alignment;
    }

    @Override
    public void printImage(final ImageData imageData) {
        LogUtil.d("printImage:" + imageData);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {

                // Unlike printBarCode, the type switch runs inside the command. Type 1 sends raw
                // data with width and height, 2 a file path with offset, 3 a path with alignment,
                // 4 the bytes as a stream with offset, and 5 the bytes as a stream with alignment;
                // any other type prints nothing.
                switch (imageData.getType()) {
                    case 1:
                        printer.printImage(imageData.getOffset(), imageData.getWidth(), imageData.getHeight(), imageData.getImageData());
                        break;
                    case 2:
                        printer.printImage(imageData.getOffset(), imageData.getImagePath());
                        break;
                    case 3:
                        Printer.Alignment alignment = getAlignment(imageData.getAlign().getAlignmentValue());
                        printer.printImage(alignment, imageData.getImagePath());
                        break;
                    case 4:
                        // ByteArrayInputStream reads the caller's array directly without copying
                        // it, and closing it has no effect, so the stream is not closed.
                        printer.printImage(imageData.getOffset(), new ByteArrayInputStream(imageData.getImageData()));
                        break;
                    case 5:

                        Printer.Alignment alignmentWW = getAlignment(imageData.getAlign().getAlignmentValue());
                        printer.printImage(alignmentWW, new ByteArrayInputStream(imageData.getImageData()));
                        break;
                }

            }

        });
    }

    @Override
    public void printImageNew(final Alignment align, final byte[] byteArray) {
        // Concatenating a byte array logs its type and identity hash, not its contents.
        LogUtil.d("printImageNew:align:" + align + " byte:" + byteArray);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // There is no null check on align here, unlike printText and printQrCode, so a
                // null alignment makes the command fail inside doPrint.
                Printer.Alignment alignment = getAlignment(align.getAlignmentValue());
                printer.printImageNew(alignment, byteArray);
            }
        });
    }

    @Override
    public void println(final int columnOff, final String data) {
        LogUtil.d("println:offset:" + columnOff + " text:" + data);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // Any offset of zero or below uses the no-offset overload: columnOff 0 or -2 calls
                // println(data), while 3 calls println(3, data).
                if (columnOff <= 0) {
                    printer.println(data);
                } else {
                    printer.println(columnOff, data);
                }

            }
        });
    }

    @Override
    public void printMid(final String midText) {
        LogUtil.d("printMid:" + midText);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                printer.printMid(midText);
            }
        });
    }

    @Override
    public void printMixText(final Format format, final String text) {
        LogUtil.d("printMixText:" + text);
        // A null Format skips the command entirely, so the text itself is not printed at all, not
        // even with default formatting.
        final Printer.Format printFormat = getFormat(format);
        if (printFormat != null) {
            executeEptOpt(new PrintEptOpt() {
                @Override
                protected void executePrint(Printer printer) throws Exception {
                    printer.printMixText(printFormat, text);
                }
            });
        }
    }

    @Override
    public void printMonochromeBmp(final MonochromeBmp monochromeBmp) {
        LogUtil.d("printMonochromeBmp:" + monochromeBmp);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {

                // Type 1 sends bitmap data with an offset, type 2 image data scaled by a factor,
                // type 3 a file path scaled by a factor, and type 4 a file path with no factor;
                // any other type prints nothing.
                switch (monochromeBmp.getType()) {
                    case 1:

                        printer.printMonochromeBmp(monochromeBmp.getOffset(), monochromeBmp.getBmpData());

                        break;
                    case 2:

                        // For types 2 and 3, a missing factor or factor value silently prints
                        // nothing, since switching on a null enum would throw and the guards skip
                        // it instead.
                        if (monochromeBmp.getFactor() != null) {
                            if (monochromeBmp.getFactor().getFactorValue() != null) {
                                switch (monochromeBmp.getFactor().getFactorValue()) {

                                    case BMP1X1:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP1X1, monochromeBmp.getImageData());
                                        break;
                                    case BMP2X2:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP2X2, monochromeBmp.getImageData());
                                        break;
                                    case BMP3X3:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP3X3, monochromeBmp.getImageData());
                                        break;
                                    case BMP4X4:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP4X4, monochromeBmp.getImageData());
                                        break;
                                    case BMP5X5:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP5X5, monochromeBmp.getImageData());
                                        break;
                                }
                            }
                        }


                        break;
                    case 3:

                        // Same factor guard and mapping as type 2, but the image comes from the
                        // bitmap path rather than in-memory data.
                        if (monochromeBmp.getFactor() != null) {
                            if (monochromeBmp.getFactor().getFactorValue() != null) {
                                switch (monochromeBmp.getFactor().getFactorValue()) {

                                    case BMP1X1:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP1X1, monochromeBmp.getBmpPath());
                                        break;
                                    case BMP2X2:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP2X2, monochromeBmp.getBmpPath());
                                        break;
                                    case BMP3X3:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP3X3, monochromeBmp.getBmpPath());
                                        break;
                                    case BMP4X4:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP4X4, monochromeBmp.getBmpPath());
                                        break;
                                    case BMP5X5:
                                        printer.printMonochromeBmp(monochromeBmp.getOffset(), Printer.Factor.BMP5X5, monochromeBmp.getBmpPath());
                                        break;
                                }
                            }
                        }
                        break;
                    case 4:

                        printer.printMonochromeBmp(monochromeBmp.getOffset(), monochromeBmp.getBmpPath());

                        break;
                }

            }

        });
    }


    @Override
    public void printQrCode(final int columnOff, final Alignment align, final String data, final int eclevel, final int height) {
        LogUtil.d("printQrCode:offset:" + columnOff + "align:" + align + "printName:" + data + "eclevel:" + eclevel + "imageHeight:" + height);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // A null align selects the column-offset overload; otherwise alignment is used and
                // columnOff is ignored. The error-correction level and height are passed to QrCode
                // and the Printer without checking.
                if (align == null) {
                    printer.printQrCode(columnOff, new QrCode(data, eclevel), height);
                } else {
                    Printer.Alignment alignment = getAlignment(align.getAlignmentValue());
                    printer.printQrCode(alignment, new QrCode(data, eclevel), height);
                }

            }

        });
    }

    @Override
    public void printText(final Alignment align, final String data) {
        LogUtil.d("printText:" + align);
        executeEptOpt(new PrintEptOpt() {
            @Override
            protected void executePrint(Printer printer) throws Exception {
                // A null align prints with the no-alignment overload; otherwise the value goes
                // through getAlignment, so an unlisted value prints left-aligned.
                if (align == null) {
                    printer.printText(data);
                } else {
                    Printer.Alignment alignment = getAlignment(align.getAlignmentValue());
                    printer.printText(alignment, data);
                }

            }

        });
    }


}
