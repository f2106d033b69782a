/*
 * Mutable holder for one piece of text together with the SDK Printer.Format and Printer.Alignment
 * used to print it; toString lists all three fields.
 */
package com.vellerel.print.service.model;

import com.landicorp.android.eptapi.device.Printer;

public class TextModel {
    /**
     * Nothing is checked here, so any of the three fields may be null.
     */
    public TextModel(Printer.Format format, Printer.Alignment alignment, String text) {
        this.format = format;
        this.alignment = alignment;
        this.text = text;
    }

    private Printer.Format format;
    private Printer.Alignment alignment;
    private String text;

    public Printer.Format getFormat() {
        return format;
    }

    public void setFormat(Printer.Format format) {
        this.format = format;
    }

    public Printer.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Printer.Alignment alignment) {
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text is wrapped in single quotes so leading or trailing spaces stay visible in the
     * output.
     */
    @Override
    public String toString() {
        return "TextModel{" +
                "format=" + format +
                ", alignment=" + alignment +
                ", text='" + text + '\'' +
                '}';
    }
}
