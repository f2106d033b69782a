/*
 * Collects printed lines in textBuilder instead of sending bytes; SendData ignores every command,
 * so InitPrinter and font commands have no effect. PrintCut hands the collected text to another
 * app by starting an Intent with a fixed font size, then clears the builder. Nothing prints until
 * PrintCut runs, and lines from separate receipts merge if it is skipped.
 */
package com.taltetro.printer;

import android.content.Context;
import android.content.Intent;

/**
 * 宇信宝打印机
 */

public class UbxI9100Printer extends PrintFun {

    public UbxI9100Printer(Context context) {
        super(context);
    }

    @Override
    protected void SendData(byte[] by) {
        //nothing
    }

    /**
     * Shared across calls until PrintCut empties it; each SendLineText adds one line.
     */
    private  StringBuilder textBuilder=new StringBuilder();
    @Override
    public boolean SendLineText(String comString) {
        textBuilder.append(comString).append("\n");
        return true;
    }

    @Override
    public boolean PrintCut() {
        Intent prinIntent = new Intent("com.plutuspay.cashier.open.ACTION_PRINT_TEXT");//action
        prinIntent.putExtra("print_content", textBuilder.toString());
        prinIntent.putExtra( "font_print_size", 20);
        mContext.startActivity(prinIntent);
        textBuilder.setLength(0);//清空

        return true;
    }

    @Override
    protected boolean Open(){
        return true;
    }

    @Override
    protected void PrintBarCode(String content) {

    }

    @Override
    protected void PrintQrCode(String content) {

    }
}
