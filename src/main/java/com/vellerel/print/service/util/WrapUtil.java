/*
 * Wraps a print-result callback so that each onPrintResult is delivered on the main thread through
 * ExecuteOnMain rather than on the reporting thread.
 */
package com.vellerel.print.service.util;

import android.os.IBinder;
import android.os.RemoteException;

import com.vellerel.print.service.ICallback;

public class WrapUtil {


    private WrapUtil(){

    }

    public static ICallback wrapCallback(ICallback iCallback){

            // An existing CallbackWrapper is returned as it is, so wrapping twice does not post
            // twice.
            return iCallback instanceof CallbackWrapper ?  iCallback : new  CallbackWrapper(iCallback);


    }

    static class CallbackWrapper implements ICallback{
        ICallback callback =null;

        private CallbackWrapper(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPrintResult(final boolean success, final int code, final String msg) throws RemoteException {
            // Returns at once without throwing. A null inner callback drops the result, and a
            // RemoteException from the inner call is printed on the main thread.
            if(callback != null)
            ExecuteOnMain.exec(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onPrintResult(success, code, msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public IBinder asBinder() {
            return callback != null ? callback.asBinder() : null;
        }
    }
}
