// Stand-in for the iBoxPay print model PrintItemJobInfo, one piece of text of a print job (device
// SDK, not on any registry).
package com.iboxpay.print.model;

public class PrintItemJobInfo {
    private final String text;
    private final CharacterParams params;

    public PrintItemJobInfo(String text, CharacterParams params) {
        this.text = text;
        this.params = params;
    }

    public String getText() {
        return text;
    }
}
