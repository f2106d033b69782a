// Stand-in for the iBoxPay print service AIDL callback IPrintJobStatusCallback (device SDK, not on
// any registry), in the shape the aidl tool generates.
package com.iboxpay.print;

import android.os.IBinder;
import android.os.RemoteException;

public interface IPrintJobStatusCallback extends android.os.IInterface {

    void onPrintJobStatusChange(int status, String message) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IPrintJobStatusCallback {
        private static final String DESCRIPTOR = "com.iboxpay.print.IPrintJobStatusCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static IPrintJobStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintJobStatusCallback) {
                return (IPrintJobStatusCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
