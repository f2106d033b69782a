// Stand-in for the torrofen smart POS AIDL callback PosServiceCallback (payment service, not on
// any registry), in the shape the aidl tool generates.
package com.torrofen.smartpos;

import android.os.IBinder;
import android.os.RemoteException;

public interface PosServiceCallback extends android.os.IInterface {

    void onTradeResult(TradeResult result) throws RemoteException;

    void onQueryResult(TradeResult result) throws RemoteException;

    abstract class Stub extends android.os.Binder implements PosServiceCallback {
        private static final String DESCRIPTOR = "com.torrofen.smartpos.PosServiceCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local implementation behind the binder; there is no remote proxy in the stand-in. */
        public static PosServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PosServiceCallback) {
                return (PosServiceCallback) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
