// Stand-in for the Lakala cloud POS AIDL interface of the magnetic card reader (device SDK, not on
// any registry), in the shape the aidl tool generates, with the members the app calls. The local
// implementation is in standin.LklDeviceService.
package com.lkl.cloudpos.aidl.magcard;

import android.os.IBinder;
import android.os.RemoteException;

public interface AidlMagCard extends android.os.IInterface {

    void searchCard(int timeoutSeconds, MagCardListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    abstract class Stub extends android.os.Binder implements AidlMagCard {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.magcard.AidlMagCard";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlMagCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof AidlMagCard ? (AidlMagCard) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
