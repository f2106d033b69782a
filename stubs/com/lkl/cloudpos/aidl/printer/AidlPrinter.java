// Stand-in for the Lakala cloud POS AIDL interface AidlPrinter (device SDK, not on any registry),
// in the shape the aidl tool generates, with the members the app calls.
package com.lkl.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends android.os.IInterface {

    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener)
            throws RemoteException;

    void printBarCode(int offset, int height, int width, int type, String content,
            AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends android.os.Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static AidlPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlPrinter) {
                return (AidlPrinter) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
