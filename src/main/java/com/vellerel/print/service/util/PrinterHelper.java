/*
 * Measures and lays out text for a Printer.Format, with every width counted in dots. getAscPx and
 * getHzPx give the width of one ascii or full-width character from the format's size and scale,
 * and isHz decides which kind a char is. getTextPx combines these widths. splitString,
 * getSplitIndex and splitLines cut text to a line width using those measures, while fillText and
 * fillLine pad with spaces to align it. splitLines and fillLine change the TextModel objects or
 * list they receive.
 */
package com.vellerel.print.service.util;

import com.vellerel.print.service.model.TextModel;
import com.landicorp.android.eptapi.device.Printer;

import java.util.ArrayList;
import java.util.List;

public class PrinterHelper {

    /**
     * Builds a new Format carrying the ascii and Chinese size and scale, the picture scale and the
     * x and y spacing of fmt, so setters called on the copy leave fmt as it was.
     */
    public static Printer.Format copy(Printer.Format fmt) {
        Printer.Format format = new Printer.Format();
        format.setAscScale(fmt.getAscScale());
        format.setAscSize(fmt.getAscSize());
        format.setHzScale(fmt.getHzScale());
        format.setHzSize(fmt.getHzSize());
        format.setPicScale(fmt.getPicScale());
        format.setXSpace(fmt.getXSpace());
        format.setYSpace(fmt.getYSpace());
        return format;
    }

    public static void initFormat(Printer.Format format, float fontSize) {
        // Maps a font size to one of four presets, with ascii/Chinese widths of 8/16 below 20,
        // 12/24 below 28, 16/32 below 40 and 24/48 from 40 up. For example, 30 gives SC2x2 with
        // DOT16x8, an ascii width of 16.
        if (fontSize < 20) {
            format.setAscScale(Printer.Format.AscScale.SC1x1);
            format.setHzScale(Printer.Format.HzScale.SC1x1);
            format.setHzSize(Printer.Format.HzSize.DOT16x16);
            format.setAscSize(Printer.Format.AscSize.DOT16x8);
        } else if (fontSize < 28) {
            format.setAscScale(Printer.Format.AscScale.SC1x1);
            format.setHzScale(Printer.Format.HzScale.SC1x1);
            format.setHzSize(Printer.Format.HzSize.DOT24x24);
            format.setAscSize(Printer.Format.AscSize.DOT24x12);
        } else if (fontSize < 40) {
            format.setAscScale(Printer.Format.AscScale.SC2x2);
            format.setHzScale(Printer.Format.HzScale.SC2x2);
            format.setHzSize(Printer.Format.HzSize.DOT16x16);
            format.setAscSize(Printer.Format.AscSize.DOT16x8);
        } else {
            format.setAscScale(Printer.Format.AscScale.SC2x2);
            format.setHzScale(Printer.Format.HzScale.SC2x2);
            format.setHzSize(Printer.Format.HzSize.DOT24x24);
            format.setAscSize(Printer.Format.AscSize.DOT24x12);
        }
    }

    /**
     * 根据单行宽度, 分割字符串
     *
     * @param text      字符串(不带换行符)
     * @param format    text的大小格式
     * @param lineWidth 单行宽度
     * @return 文本list
     */
    public static List<String> splitString(String text, Printer.Format format, int lineWidth) {
        List<String> strList = new ArrayList<>();
        int strWidth = PrinterHelper.getTextPx(text, format);
        // Loops while the remaining text is wider than the line. Each pass cuts at getSplitIndex,
        // which also cuts just after a newline.
        while (strWidth > lineWidth) {
            int splitIndex = PrinterHelper.getSplitIndex(text, format, lineWidth);
            // Index 0 means even the first character is wider than lineWidth. Taking one character
            // anyway keeps the loop moving.
            if (splitIndex == 0) {
                LogUtil.e("width is too min:" + lineWidth + ", split index:" + splitIndex);
                splitIndex = 1;
            }
            String temp = text.substring(0, splitIndex);
            text = text.substring(splitIndex);
            strWidth = PrinterHelper.getTextPx(text, format);
            strList.add(temp);
        }
        // After the loop the remainder always fits, so it is always added. If the last cut
        // consumed the whole text, it is an empty string.
        if (strWidth <= lineWidth) {
            strList.add(text);
        }
        return strList;
    }

    public static String fillText(String text, Printer.Format format, Printer.Alignment alignment, int lineWidth) {
        int textWidth = PrinterHelper.getTextPx(text, format);
        int left = 0;
        int right = 0;
        int gap = 0;
        int ascPx = PrinterHelper.getAscPx(format);

        if (alignment == Printer.Alignment.LEFT) {
            gap = lineWidth - textWidth;
            right += gap / ascPx;
        } else if (alignment == Printer.Alignment.RIGHT) {
            gap = lineWidth - textWidth;
            left += gap / ascPx;
        } else if (alignment == Printer.Alignment.CENTER) {
            gap = lineWidth - textWidth;
            gap = gap / ascPx;
            left = gap / 2;
            right = left + gap % 2;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < left; i++) {
            sb.append(" ");
        }
        sb.append(text);
        for (int i = 0; i < right; i++) {
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Aligns a whole line by inserting a spaces-only, LEFT-aligned segment at the front of the
     * given list. The list is changed in place and must allow add. Null or empty input comes back
     * unchanged.
     */
    public static List<TextModel> fillLine(List<TextModel> line, int lineWidth) {
        if (line == null || line.isEmpty()) {
            return line;
        }
        //取最后一段的对齐方式
        Printer.Alignment alignment = line.get(line.size() - 1).getAlignment();

        int lineSize = PrinterHelper.getLineSize(line);

        if (lineSize < lineWidth) {
            // The loop compares every segment with the first segment's ascii width, which is never
            // updated. Padding therefore uses the last segment narrower than the first, or the
            // first segment's format if there is none.
            Printer.Format maxFmt = line.get(0).getFormat();
            int ascPx = PrinterHelper.getAscPx(maxFmt);
            for (TextModel textModel : line) {
                if (PrinterHelper.getAscPx(textModel.getFormat()) < ascPx) {
                    maxFmt = textModel.getFormat();
                }
            }
            ascPx = PrinterHelper.getAscPx(maxFmt);
            int gap = 0;
            if (alignment == Printer.Alignment.RIGHT) {
                gap = (lineWidth - lineSize) / ascPx;
            }else if (alignment == Printer.Alignment.CENTER) {
                gap = (lineWidth - lineSize) / 2 / ascPx;
            }

            if (gap > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < gap; i++) {
                    sb.append(' ');
                }

                line.add(0, new TextModel(maxFmt, Printer.Alignment.LEFT, sb.toString()));
            }
        }

        return line;
    }

    /**
     * 把文字按行分割
     *
     * @param textBuffer 总文字serial(可能包含不满一行情况)
     * @param lineWidth  单行宽度
     * @return
     */
    public static List<List<TextModel>> splitLines(List<TextModel> textBuffer, int lineWidth) {
        int size = 0;

        List<TextModel> line = new ArrayList<>();
        List<List<TextModel>> lineBuffer = new ArrayList<>();


        // Packs segments into lines of at most lineWidth dots. A line closes when a segment fills
        // it exactly, overflows it or holds a newline. In the first two cases a trailing newline
        // is added if the text lacks one.
        for (int i = 0; i < textBuffer.size(); i++) {
            TextModel serial = textBuffer.get(i);

            String text = serial.getText();

            Printer.Format format = serial.getFormat();
            Printer.Alignment alignment = serial.getAlignment();
            int textSize = PrinterHelper.getTextPx(text, format);
            if (size + textSize == lineWidth) {
                if (!text.endsWith("\n")) {
                    text += '\n';
                }

                line.add(new TextModel(format, alignment, text));

                lineBuffer.add(line);

                line = new ArrayList<>();
                size = 0;
            } else if (size + textSize > lineWidth) {

                // On overflow the segment is cut to the space left, the tail is written back into
                // the caller's TextModel, and i-- processes it again on a fresh line. For example,
                // width 384, used 360 and abcdef at 8 dots each give 408; the cut at 24 dots
                // closes the line with abc plus a newline, leaving def.
                int splitIndex = PrinterHelper.getSplitIndex(text, format, lineWidth - size);

                String lineText = text.substring(0, splitIndex);
                if (!lineText.endsWith("\n")) {
                    lineText += '\n';
                }

                text = text.substring(splitIndex);

                line.add(new TextModel(format, alignment, lineText));
                lineBuffer.add(line);

                line = new ArrayList<>();
                size = 0;

                serial.setText(text);
                i--;
            } else {
                line.add(new TextModel(format, alignment, text));
                size += textSize;

                // A newline anywhere in the segment closes the line, even when text follows it.
                if (text.contains("\n")) {
                    lineBuffer.add(line);
                    line = new ArrayList<>();
                    size = 0;
                }
            }

        }

        // Segments after the last closed line are not in the returned list; they are only logged.
        if (!line.isEmpty()) {
            LogUtil.e("end split line, line buffer is not empty");
        }

        return lineBuffer;
    }

    /**
     * 根据要求宽度,返回分割位置
     *
     * @param text
     * @param format
     * @param width  指定宽度
     * @return
     */
    public static int getSplitIndex(String text, Printer.Format format, int width) {
        int index = text.length();
        int indexWidth = 0;

        int ascPx = PrinterHelper.getAscPx(format);
        int hzPx = PrinterHelper.getHzPx(format);
        // Adds each character's width in order and stops at the first of three cases. A newline
        // cuts just after itself. A sum passing width cuts before that character, so the result is
        // 0 if the first is too wide. A sum equal to width cuts after it: width 24 with 8-dot
        // characters gives 3. Otherwise the full length is returned.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (ch == '\n') {
                index = i + 1;
                break;
            }

            if (isHz(ch)) {
                indexWidth += hzPx;
            } else {
                indexWidth += ascPx;
            }

            if (indexWidth > width) {
                index = i;
                break;
            }
            if (indexWidth == width) {
                index = i + 1;
                break;
            }
        }

        return index;
    }

    /**
     * 获取整行的宽度
     *
     * @param serialList
     * @return
     */
    public static int getLineSize(List<TextModel> serialList) {
        int size = 0;
        for (TextModel serial : serialList) {
            size += PrinterHelper.getTextPx(serial.getText(), serial.getFormat());
        }
        return size;
    }


    /**
     * 获取打印出的文字长度; \n 不占长度
     * @param text
     * @param format
     * @return
     */
    public static int getTextPx(String text, Printer.Format format) {
        // Newlines count as neither kind, so they add no width: ab plus a newline at DOT16x8 and
        // SC1x1 measures 16.
        int ascNumber = getTextAscNum(text);
        int ascPx = getAscPx(format);

        int hzNumber = getTextHzNum(text);
        int hzPx = getHzPx(format);

        return ascNumber * ascPx + hzNumber * hzPx;
    }

    /**
     * One ascii character's dot width is the number after the x in AscSize times the first digit
     * of AscScale. Unlisted sizes give 8 and unlisted scales give 1. For example, DOT24x12 with
     * SC2x2 is 24.
     */
    public static int getAscPx(Printer.Format format) {
        Printer.Format.AscSize ascSize = format.getAscSize();
        Printer.Format.AscScale ascScale = format.getAscScale();
        int width = 8;

        switch (ascSize) {
            case DOT16x8:
                width = 8;
                break;
            case DOT24x8:
                width = 8;
                break;
            case DOT24x12:
                width = 12;
                break;
            case DOT32x12:
                width = 12;
                break;
            case DOT5x7:
                width = 7;
                break;
            case DOT7x7:
                width = 7;
                break;
            default:
                //default 8
                break;

        }

        int scale = 1;
        switch (ascScale) {
            case SC1x1:
                scale = 1;
                break;
            case SC1x2:
                scale = 1;
                break;
            case SC1x3:
                scale = 1;
                break;
            case SC2x1:
                scale = 2;
                break;
            case SC2x2:
                scale = 2;
                break;
            case SC2x3:
                scale = 2;
                break;
            case SC2x1SP:
                scale = 2;
                break;
            case SC3x1:
                scale = 3;
                break;
            case SC3x2:
                scale = 3;
                break;
            case SC3x3:
                scale = 3;
                break;
            default:
                scale = 1;
                break;
        }

        return width * scale;
    }

    /**
     * Applies the same rule for Chinese characters: DOT16x16 and DOT24x16 give 16, DOT24x24 and
     * DOT32x24 give 24, and other sizes give 8, times the first digit of HzScale. For example,
     * DOT24x24 with SC2x2 is 48.
     */
    public static int getHzPx(Printer.Format format) {
        Printer.Format.HzSize hzSize = format.getHzSize();
        Printer.Format.HzScale hzScale = format.getHzScale();

        int width = 8;
        switch (hzSize) {
            case DOT16x16:
                width = 16;
                break;
            case DOT24x16:
                width = 16;
                break;
            case DOT24x24:
                width = 24;
                break;
            case DOT32x24:
                width = 24;
                break;
            default:
                break;
        }

        int scale = 1;
        switch (hzScale) {
            case SC1x1:
                scale = 1;
                break;
            case SC1x2:
                scale = 1;
                break;
            case SC1x3:
                scale = 1;
                break;
            case SC2x1:
                scale = 2;
                break;
            case SC2x2:
                scale = 2;
                break;
            case SC2x3:
                scale = 2;
                break;
            case SC3x1:
                scale = 3;
                break;
            case SC3x2:
                scale = 3;
                break;
            case SC3x3:
                scale = 3;
                break;
            default:
                scale = 1;
                break;
        }
        return width * scale;
    }

    /**
     * 获取text ascii字符个数
     *
     * @param text
     * @return
     */
    private static int getTextAscNum(String text) {
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            if (ch == '\n') {
                continue;
            }

            // Every character that isHz rejects, including spaces and punctuation, counts as one
            // ascii-width character.
            if (!isHz(ch)) {
                result++;
            }
        }
        return result;
    }

    /**
     * 获取text汉字字符个数
     *
     * @param text
     * @return
     */
    private static int getTextHzNum(String text) {
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isHz(ch)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Treats a single UTF-16 char as full width when it falls in U+2E80 to U+A4CF, U+F900 to
     * U+FAFF, U+FE30 to U+FE4F or U+FF00 to U+FFEF. Everything else measures as ascii.
     */
    private static boolean isHz(char ch) {
        return ('\u2E80' <= ch && ch <= '\uA4CF') ||
                ('\uF900' <= ch && ch <= '\uFAFF') ||
                ('\uFE30' <= ch && ch <= '\uFE4F') ||
                ('\uFF00' <= ch && ch <= '\uFFEF');
    }


}
