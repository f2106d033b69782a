// Stand-in for the Lakala cloud POS AIDL callback of the magnetic card reader (device SDK, not on
// any registry), in the shape the aidl tool generates.
package com.lkl.cloudpos.aidl.magcard;

import android.os.IBinder;
import android.os.RemoteException;

public interface MagCardListener extends android.os.IInterface {

    void onSuccess(String cardNo) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onTimeout() throws RemoteException;

    abstract class Stub extends android.os.Binder implements MagCardListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
