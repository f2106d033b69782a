// Stand-in for the print service's AIDL interface IPrintProgressCallBack (the client side of a
// print job), written in the shape the aidl tool generates. The methods are exactly the ones its
// implementation overrides. Only in-process binders are served: there is no Parcel-based Proxy or
// onTransact, so asInterface returns the local object and null for a binder of another process.
package com.vellerel.print.service.originService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintProgressCallBack extends IInterface {

    void doPrint(IPrintOrignService print) throws RemoteException;

    void onFinish(int error) throws RemoteException;

    void onCrash() throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintProgressCallBack {

        private static final String DESCRIPTOR = "com.vellerel.print.service.originService.IPrintProgressCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrintProgressCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintProgressCallBack) {
                return (IPrintProgressCallBack) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
