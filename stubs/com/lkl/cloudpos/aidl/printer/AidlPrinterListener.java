// Stand-in for the Lakala cloud POS AIDL callback AidlPrinterListener (device SDK, not on any
// registry), in the shape the aidl tool generates.
package com.lkl.cloudpos.aidl.printer;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlPrinterListener extends android.os.IInterface {

    void onPrintFinish() throws RemoteException;

    void onError(int error) throws RemoteException;

    abstract class Stub extends android.os.Binder implements AidlPrinterListener {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.printer.AidlPrinterListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static AidlPrinterListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPrinterListener) {
                return (AidlPrinterListener) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
