/*
 * Print operation that runs a stored list of other PrintOpt objects, in list order, against one
 * Printer.
 */
package com.vellerel.print.service.operater;

import com.vellerel.print.service.ICallback;
import com.vellerel.print.service.exception.PrintErrorException;
import com.landicorp.android.eptapi.device.Printer;

import java.util.ArrayList;
import java.util.List;

public class BufferPrintOpt extends PrintOpt {
    List<PrintOpt> buffer = null;
    public BufferPrintOpt(ICallback callback,List<PrintOpt> buffer) {
        super(callback);
        // The list is copied, so later changes to the caller's list do not alter this batch.
        this.buffer=new ArrayList<PrintOpt>(buffer) ;
    }

    @Override
    protected void executePrint(Printer printer) throws Exception {
        // An empty batch fails at once, with code 0 and no message.
        if(buffer.size()==0){
            errorException=new PrintErrorException(0,null);
            throw errorException;
        }

        for(PrintOpt opt:buffer){
            opt.executePrint(printer);

            if(opt.errorException!=null){
                errorException=opt.errorException;
                break;
            }
        }

    }
}
