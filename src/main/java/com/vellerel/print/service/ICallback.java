/*
 * Carries a print result (success flag, integer code and message) across processes through a
 * Binder callback. The receiving side extends Stub: onTransact unpacks transaction 1 and hands the
 * values to the implementer's onPrintResult. A caller gets an ICallback from asInterface, which
 * returns the local object when both sides share a process and otherwise wraps the binder in
 * Proxy. Proxy and onTransact must write and read the same fields in the same order: token,
 * success as an int, code, then message.
 */
package com.vellerel.print.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ICallback extends IInterface
{
    public abstract void onPrintResult(boolean isSuccess, int code, String msg)
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements ICallback
    {
        /**
         * Every token written or enforced in this file repeats this text inline rather than using
         * the constant, so a change here must be copied to each of those places.
         */
        private static final String DESCRIPTOR = "com.vellerel.print.service.ICallback";
        /**
         * Shared by Proxy's transact call and the matching case in onTransact; the two must stay
         * equal.
         */
        static final int TRANSACTION_onPrintResult = 1;

        public Stub()
        {
            // Registering this object lets queryLocalInterface in asInterface find it when caller
            // and receiver share a process.
            attachInterface(this, "com.vellerel.print.service.ICallback");
        }
        /**
         * A null binder yields null; a same-process binder returns the object itself, skipping
         * parcelling; anything else gets a Proxy.
         */
        public static ICallback asInterface(IBinder binder)
        {
            ICallback callback;
            if (binder == null)
                callback = null;
            else
            {
                IInterface localInterface = binder.queryLocalInterface("com.vellerel.print.service.ICallback");
                if ((localInterface != null) && ((localInterface instanceof ICallback)))
                    callback = (ICallback)localInterface;
                else
                    callback = new Proxy(binder);
            }
            return callback;
        }
        public IBinder asBinder()
        {
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            boolean result;
            switch (code)
            {
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902:
                    reply.writeString("com.vellerel.print.service.ICallback");
                    result = true;
                    break;

                case 1:
                    // Rejects a parcel whose leading token does not match the descriptor written
                    // by Proxy.
                    data.enforceInterface("com.vellerel.print.service.ICallback");
                    boolean isSuccess;
                    // Any nonzero int reads as true, matching the 1 or 0 the proxy writes.
                    if (data.readInt() != 0)
                        isSuccess = true;
                    else
                        isSuccess = false;
                    int resultCode = data.readInt();
                    String msg = data.readString();

                    // Nothing is written to reply, since the proxy passes no reply parcel.
                    onPrintResult(isSuccess,resultCode,msg);
                    result = true;
                    break;

                default:
                    // Unknown codes fall through to Binder's default handling.
                    result = super.onTransact(code,data,reply,flags);
                    break;
            }
            return result;
        }
        private static class Proxy
                implements ICallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.vellerel.print.service.ICallback";
            }
            public void onPrintResult(boolean isSuccess, int code, String msg)
                    throws RemoteException
            {
                // The pooled parcel is recycled in finally, so it is returned even when transact
                // throws.
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.vellerel.print.service.ICallback");
                    if (isSuccess)
                        data.writeInt(1);
                    else
                        data.writeInt(0);
                    data.writeInt(code);
                    data.writeString(msg);
                    // one-way call, no reply parcel
                    this.mRemote.transact(1,data,null,1);
                }
                finally
                {
                    data.recycle();
                }
            }

        }
    }
}
