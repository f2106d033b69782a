// Stand-in for the Lakala cloud POS print item PrintItemObj (device SDK, not on any registry):
// one line of text for AidlPrinter.printText. The stand-in printer logs only the text.
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {

    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    private final String text;

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline,
            boolean isWordWrap) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
