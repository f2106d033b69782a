// Stand-in for the Sunmi pay service AIDL callback ReadCardCallback (device SDK, not on any
// registry), in the shape the aidl tool generates.
package com.sunmi.payservice.hardware.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

public interface ReadCardCallback extends android.os.IInterface {

    void onCardDetected(PayCardInfo info) throws RemoteException;

    void onStartCheckCard() throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ReadCardCallback {
        private static final String DESCRIPTOR = "com.sunmi.payservice.hardware.aidl.ReadCardCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static ReadCardCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ReadCardCallback) {
                return (ReadCardCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
