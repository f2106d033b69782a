// Stand-in for the Lakala cloud POS AIDL interface AidlDeviceService (device SDK, not on any
// registry), in the shape the aidl tool generates, with the members the app calls.
// standin.LklDeviceService is a local implementation handing out the printer and card reader.
package com.lkl.cloudpos.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlDeviceService extends android.os.IInterface {

    IBinder getPrinter() throws RemoteException;

    IBinder getRFIDReader() throws RemoteException;

    IBinder getMagCardReader() throws RemoteException;

    abstract class Stub extends android.os.Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static AidlDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlDeviceService) {
                return (AidlDeviceService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
