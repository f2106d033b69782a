/*
 * Template for a printer operation: doPrint runs executePrint and returns true if it completes, or
 * false if it throws PrintErrorException; any other exception is passed on to the caller.
 */
package com.vellerel.print.service.operater;

import com.vellerel.print.service.exception.PrintErrorException;
import com.landicorp.android.eptapi.device.Printer;

public abstract class PrintEptOpt {


    public final  boolean doPrint(Printer printer) throws Exception{
        boolean result=false;
        try {
            executePrint(printer);
            result=true;
        } catch (PrintErrorException e) {
            e.printStackTrace();
        }
        return result;
    }
    protected abstract void executePrint(Printer printer) throws Exception;
}
