/*
 * Binder interface for asking a remote service whether a uid may use a KAP and which private KAP
 * ids the caller may use. Stub.asInterface returns an in-process implementation registered under
 * DESCRIPTOR, and otherwise wraps the binder in Proxy. Proxy marshals each call into a Parcel
 * (interface token, then arguments), sends it with the matching transaction code, rethrows any
 * remote exception and then reads the result. On the local side, onTransact answers only the
 * interface query; both method codes return false without reading the parcel.
 */
package com.landicorp.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>
 * 对KAP的访问控制接口，AP可以先调用该接口检查对某个KAP的访问权限。
 * </p>
 */
public interface IKapAccessController extends IInterface {

    /**
     * 检查对给定KAP的访问权限
     *
     * @param kapType   见 KAP Type定义
     * @param kapIndex  见 KAP Index定义
     * @param uid       调用者AP的uid
     *
     * @return 访问权限结果	<br/>
     *          <li><b>0</b> : granted.<br/></li>
     *          <li><b>非0</b>:  denied<br/></li>
     */
    int checkKapAccess(int kapType, int kapIndex, int uid)
            throws RemoteException;

    /**
     * 获得授权给app的Private KAP的索引号
     *
     * @return 可访问的Private KAP的ID数组
     */
    KapId[] getAccessiblePrivateKapIds() throws RemoteException ;

    /** Local‐side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IKapAccessController {

        /**
         * Written as the interface token on every call and used as the key for
         * queryLocalInterface, so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.landicorp.security.framework_ext.IKapAccessController";
        /** Constructs the adapter object. This is typically used by the
         * implementation classes. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** Returns the adapter instance. */
        public static IKapAccessController asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy.
            if (binder == null) {
                return null;
            }

            IInterface intf = binder.queryLocalInterface(DESCRIPTOR);
            if (intf != null && intf instanceof IKapAccessController) {
                return (IKapAccessController) intf;
            }

            // When no matching local object is found, the binder belongs to another process or
            // interface, so calls go through a Proxy.
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies with the descriptor so a caller can verify which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkKapAccess: {
                    return false;
                }
                case TRANSACTION_getAccessiblePrivateKapIds: {
                    return false;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // transact code
        /*package*/ static final int TRANSACTION_checkKapAccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        /*package*/ static final int TRANSACTION_getAccessiblePrivateKapIds = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         *  Stub-Proxy : A invoke B.foo()  ===>  AProxy --> ABinder -> BStub -> B.foo()
         *  remote proxy class
         */
        private static class Proxy implements IKapAccessController {
            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int checkKapAccess(int kapType, int kapIndex, int uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token comes first and the arguments follow in the order kapType,
                    // kapIndex, uid; the receiver must read them in the same order.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(kapType);
                    data.writeInt(kapIndex);
                    data.writeInt(uid);
                    mRemote.transact(TRANSACTION_checkKapAccess,data, reply, 0);
                    // Rethrows any exception the service wrote before the int result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The finally block recycles both parcels on every path, including when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public KapId[] getAccessiblePrivateKapIds() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAccessiblePrivateKapIds,data, reply, 0);
                    reply.readException();
                    // Builds the array with KapId.CREATOR; Parcel returns null when the service
                    // wrote a null array.
                    return reply.createTypedArray(KapId.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

}
