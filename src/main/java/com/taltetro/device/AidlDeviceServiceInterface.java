package com.taltetro.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the device service of JIULEI_POS devices (package com.taltetro.device, bound by
 * BaseActivity), in the form the aidl tool generates for:
 * <pre>
 * interface AidlDeviceServiceInterface {
 *     void printString(String text);
 * }
 * </pre>
 */
public interface AidlDeviceServiceInterface extends IInterface {

    /**
     * Prints the text; lines are separated by "\n".
     */
    void printString(String text) throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceServiceInterface {
        private static final String DESCRIPTOR = "com.taltetro.device.AidlDeviceServiceInterface";
        static final int TRANSACTION_printString = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local implementation when the service runs in this process, otherwise a proxy that
         * calls the remote service through the binder.
         */
        public static AidlDeviceServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlDeviceServiceInterface) {
                return (AidlDeviceServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_printString:
                    data.enforceInterface(DESCRIPTOR);
                    printString(data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AidlDeviceServiceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void printString(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    mRemote.transact(TRANSACTION_printString, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
