/*
 * Base for a print operation that reports its result to a client ICallback. doPrint runs the
 * subclass's executePrint and keeps any PrintErrorException it throws in errorException. done
 * later reads that field to decide what to send, so done must come after doPrint for a failure to
 * reach the client.
 */
package com.vellerel.print.service.operater;

import android.os.RemoteException;

import com.vellerel.print.service.ICallback;
import com.vellerel.print.service.constants.PrintCodeConst;
import com.vellerel.print.service.exception.PrintErrorException;
import com.vellerel.print.service.util.LogUtil;
import com.vellerel.print.service.util.WrapUtil;
import com.landicorp.android.eptapi.device.Printer;

public abstract class PrintOpt {
    ICallback callback ;
    PrintErrorException  errorException=null;


    public PrintOpt(ICallback callback) {
        this.callback = WrapUtil.wrapCallback(callback);
    }

    public final  boolean doPrint(Printer printer) throws Exception{
        boolean result=false;
        try {
            executePrint(printer);
            result=true;
        } catch (PrintErrorException e) {
           errorException=e;
        }
        return result;
    }
    protected abstract void executePrint(Printer printer) throws Exception;

    public final void done(int resultCode){
        LogUtil.d("done code:"+resultCode);
        String msg;
        // A stored error overrides the code passed in, and its own code and message are sent.
        // Otherwise 0 sends no message, and any other code is described by PrintCodeConst; 240,
        // for example, gets the SDK text.
        if(errorException!=null){
            resultCode=errorException.getErrCode();
            msg=errorException.getErrMsg();
        } else if(resultCode==0){
            msg=null;
        } else {
            msg=PrintCodeConst.getErrorDescription(resultCode);
        }

        if(callback!=null) {
            try {
                callback.onPrintResult(true,resultCode,msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
