// Stand-in for the print service's AIDL interface IPrintProgress (a print job a client starts),
// written in the shape the aidl tool generates. The methods are exactly the ones its implementation
// overrides. Only in-process binders are served: there is no Parcel-based Proxy or onTransact, so
// asInterface returns the local object and null for a binder of another process.
package com.vellerel.print.service.originService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintProgress extends IInterface {

    void setCallBack(IPrintProgressCallBack callback) throws RemoteException;

    void start(boolean isFlushImmediately) throws RemoteException;

    void execute() throws RemoteException;

    int getEventId() throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintProgress {

        private static final String DESCRIPTOR = "com.vellerel.print.service.originService.IPrintProgress";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrintProgress asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintProgress) {
                return (IPrintProgress) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
