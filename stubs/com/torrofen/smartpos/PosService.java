// Stand-in for the torrofen smart POS AIDL interface PosService (payment service, not on any
// registry), in the shape the aidl tool generates, with the members ClientController calls.
// Results come back through PosServiceCallback.
package com.torrofen.smartpos;

import android.os.IBinder;
import android.os.RemoteException;

public interface PosService extends android.os.IInterface {

    void doTrade(String orderNo, String transAmt, String codeMap, String packageName) throws RemoteException;

    void queryTrade(String orderNo, String transAmt, String codeMap, String packageName) throws RemoteException;

    void doRefund(String orderNo, String transAmt, String codeMap, String oriOrderNo, String packageName)
            throws RemoteException;

    void registerCallback(PosServiceCallback callback, String packageName) throws RemoteException;

    abstract class Stub extends android.os.Binder implements PosService {
        private static final String DESCRIPTOR = "com.torrofen.smartpos.PosService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static PosService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PosService) {
                return (PosService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
