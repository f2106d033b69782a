/*
 * Binder-side print progress that connects the device SDK's Printer.Progress to a client-supplied
 * IPrintProgressCallBack. start or execute first logs in to DeviceService and then runs the SDK
 * progress. When the SDK calls doPrint, the Printer it hands over is wrapped in a
 * PrintOrignServiceImpl and passed to the current callback. onFinish and onCrash are forwarded the
 * same way and then the session logs out. mCallback is shared between these SDK callbacks and
 * setCallBack, so a client has to set its callback before start or execute, or events reach only
 * the default empty stub.
 */
package com.vellerel.print.service;

import android.content.Context;
import android.os.RemoteException;

import com.vellerel.print.service.originService.IPrintOrignService;
import com.vellerel.print.service.originService.IPrintProgress;
import com.vellerel.print.service.originService.IPrintProgressCallBack;
import com.vellerel.print.service.util.LogUtil;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;

public class PrintProgressImpl extends IPrintProgress.Stub {
    private Printer.Progress mProgress;
    private Context mContext;
    private IPrintOrignService mPrint;

    /**
     * Default callback that ignores every event, so the forwarding code below has a callback to
     * call before setCallBack is used.
     */
    private IPrintProgressCallBack mCallback = new IPrintProgressCallBack.Stub() {
        @Override
        public void doPrint(IPrintOrignService print) throws RemoteException {

        }

        @Override
        public void onFinish(int error) throws RemoteException {

        }

        @Override
        public void onCrash() throws RemoteException {

        }
    };

    public PrintProgressImpl(Context mContext) {
        LogUtil.d("PrintProgressImpl");
        this.mContext = mContext;
        mProgress = new Printer.Progress() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // A new wrapper is made for each print run and kept in mPrint, so the client draws
                // through the service interface and not the raw Printer.
                mPrint = new PrintOrignServiceImpl(printer);
                try {
                    mCallback.doPrint(mPrint);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(int error) {

                try {
                    mCallback.onFinish(error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The logout comes after the client has been told, and it pairs with the login
                // done in start or execute.
                logout();
            }

            @Override
            public void onCrash() {
                try {
                    mCallback.onCrash();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                logout();
            }
        };
    }

    @Override
    public void setCallBack(IPrintProgressCallBack callback) {
        LogUtil.d("setCallBack");
        mCallback = callback;
    }

    @Override
    public void start(boolean isFlushImmediately) {
        login();
        LogUtil.d("start:" + isFlushImmediately);
        try {
            mProgress.start(isFlushImmediately);
        } catch (RequestException e) {

            e.printStackTrace();
            // Tells the client, which otherwise waits for onFinish, and logs out.
            mProgress.onCrash();
        }
    }

    @Override
    public void execute() {
        login();
        LogUtil.d("execute");
        try {
            mProgress.execute();
        } catch (RequestException e) {
            e.printStackTrace();
            // As in start, a refused request is reported as a crash, which also logs out.
            mProgress.onCrash();
        }
    }

    @Override
    public int getEventId() {
        LogUtil.d("getEventId");
        int i = mProgress.getEventId();
        return i;
    }

    /**
     * Returns true when DeviceService.login throws and false on success; start and execute do not
     * look at the result.
     */
    private boolean login() {
        try {
            DeviceService.login(mContext);
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil.e("login fail");
            return true;
        }
        LogUtil.e("login success");
        return false;
    }

    private void logout() {
        DeviceService.logout();
        LogUtil.e("logout");
    }


}
