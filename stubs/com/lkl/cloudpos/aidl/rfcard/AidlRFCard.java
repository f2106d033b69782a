// Stand-in for the Lakala cloud POS AIDL interface AidlRFCard, the contactless card reader
// (device SDK, not on any registry), in the shape the aidl tool generates, with the members the
// app calls.
package com.lkl.cloudpos.aidl.rfcard;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlRFCard extends android.os.IInterface {

    boolean open() throws RemoteException;

    boolean close() throws RemoteException;

    boolean isExist() throws RemoteException;

    int getCardType() throws RemoteException;

    /** The card serial number, or null when no card answers. */
    byte[] reset(int cardType) throws RemoteException;

    int auth(int keyType, byte block, byte[] key, byte[] serialNo) throws RemoteException;

    /** Reads a block into out; the number of bytes read, or a negative value on failure. */
    int readBlock(byte block, byte[] out) throws RemoteException;

    abstract class Stub extends android.os.Binder implements AidlRFCard {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.rfcard.AidlRFCard";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static AidlRFCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlRFCard) {
                return (AidlRFCard) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
