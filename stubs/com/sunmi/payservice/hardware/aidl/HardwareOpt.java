// Stand-in for the Sunmi pay service AIDL interface HardwareOpt (device SDK, not on any registry),
// in the shape the aidl tool generates, with the card reader members the app calls.
// sunmi.payservicelib.SunmiPayService hands out a local implementation.
package com.sunmi.payservice.hardware.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface HardwareOpt extends android.os.IInterface {

    /** Looks for a card of the given type mask; the answer comes through the callback. */
    void checkCard(int cardType, ReadCardCallback callback, int timeoutSeconds) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    /** 0 on success. */
    int mifareAuth(int keyType, int block, byte[] key) throws RemoteException;

    /** Reads a block into out; 0 on success. */
    int mifareReadBlock(int block, byte[] out) throws RemoteException;

    abstract class Stub extends android.os.Binder implements HardwareOpt {
        private static final String DESCRIPTOR = "com.sunmi.payservice.hardware.aidl.HardwareOpt";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static HardwareOpt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof HardwareOpt) {
                return (HardwareOpt) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
