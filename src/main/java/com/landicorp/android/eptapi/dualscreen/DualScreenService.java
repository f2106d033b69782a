/*
 * Keeps one process-wide binding to the dual-screen manager service, hands its binder to
 * DualScreenProxy, and reports the result once to a DSMConnectListener. init must supply the
 * Context before connect binds. When onServiceConnected runs, it stores the binder, attaches the
 * proxy, links a death recipient and reports ready. A failed bind, a service disconnect or a
 * binder death each notify the listener, detach the proxy and schedule connect again after
 * RETRY_DELAY on a main-thread Handler. disconnect cancels pending retries, unbinds and drops the
 * binder.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.landicorp.android.eptapi.log.Logger;

class DualScreenService {

    final static Logger logger = Logger.getLogger(DualScreenService.class);

    /**
     * Eagerly created single instance returned by me(); all callers share its binder, listener and
     * bound flag.
     */
    private static final DualScreenService instance = new DualScreenService();

    /**
     * Delay in milliseconds passed to postDelayed before each reconnect attempt.
     */
    private static final int RETRY_DELAY = 100;

    /**
     * Non-null exactly while connected; isConnected tests this field, and it is cleared on
     * disconnect, service disconnect or binder death.
     */
    private IBinder serviceBinder;

    private IBinder.DeathRecipient deathRecipient;

    /**
     * Set when bindService has succeeded, so disconnect only calls unbindService when there is a
     * binding to release.
     */
    private boolean bound;

    /**
     * Must be set through init before connect, which dereferences it to bind.
     */
    private Context mContext;

    private DualScreenService() {
    }

    public static DualScreenService me() {

        return instance;

    }

    public void init(Context context) {

        this.mContext = context;

    }

    public void connect(DSMConnectListener listener) {
        // Stored before anything else so that notifyReady, the ServiceConnection callbacks and
        // retries all report to this listener.
        this.listener = listener;
        if (isConnected()) {
            notifyReady();
            return;
        }
        final Intent intent = new Intent();
        intent.setClassName("com.android.dualscreenmanager",
                "com.android.dualscreenmanager.DualScreenManagerService");
        boolean bindRet = mContext
                .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // OR-assignment keeps true from an earlier successful bind when a later attempt fails.
        bound |= bindRet;

        logger.warn("----------------- bind service[com.android.dualscreenmanager] " + (bindRet ? "success" : "fail")
                + "---------------------");

        // On failure the listener receives onError and is cleared, then a retry is scheduled.
        if (!bindRet) {
            notifyError();
            bindService();
        }
    }

    public void disconnect() {

        // Drops queued retries and queued binder-death handlers so nothing rebinds after
        // disconnect.
        mHandler.removeCallbacksAndMessages(null);

        if (bound) {

            logger.warn("----------------- unbind service[com.android.dualscreenmanager] ---------------------");

            mContext.unbindService(serviceConnection);

            bound = false;

        }

        if (isConnected()) {

            // The death recipient is unlinked before the binder is dropped so its callback no
            // longer fires for a released binder.
            if (deathRecipient != null) {
                this.serviceBinder.unlinkToDeath(deathRecipient, 0);
                deathRecipient = null;
            }

            DualScreenProxy.getInstance().detachImpl();

            this.serviceBinder = null;

        }

        this.listener = null;

    }

    public IBinder getService() {

        return this.serviceBinder;

    }

    public boolean isConnected() {
        return this.serviceBinder != null;
    }

    /**
     * Retries and death handling are posted here so they run on the main thread, the same thread
     * that receives ServiceConnection callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private DSMConnectListener listener;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            logger.debug("------------- service [com.android.dualscreenmanager] connected! -------------");

            DualScreenService.this.serviceBinder = binder;

            DualScreenProxy.getInstance().attachImpl(
                    DualScreenService.this.serviceBinder);

            linkToDeath(DualScreenService.this.serviceBinder);

            notifyReady();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            logger.error("------------- service [com.android.dualscreenmanager] disconnected! -------------");
            // The listener is notified before the binder is cleared, then a reconnect is
            // scheduled.
            notifyDisconnect();

            DualScreenService.this.serviceBinder = null;

            bindService();

        }

    };

    private void linkToDeath(final IBinder impl) {

        IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {

            @Override
            public void binderDied() {

                logger.error("------------- service [com.android.dualscreenmanager] binder died!!!-------------");
                // binderDied arrives on a binder thread; posting moves the state changes onto the
                // main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignores a stale death when the binder has since been replaced or
                        // cleared, for example by disconnect.
                        if (DualScreenService.this.serviceBinder != impl) {
                            return;
                        }
                        notifyDisconnect();

                        DualScreenService.this.serviceBinder = null;

                        bindService();
                    }
                });
            }
        };
        // Cleared first so a failed linkToDeath leaves no recipient for disconnect to unlink.
        deathRecipient = null;
        try {
            impl.linkToDeath(recipient, 0);
            deathRecipient = recipient;

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void bindService() {
        // The proxy is detached at once; the reconnect runs RETRY_DELAY ms later with whatever
        // listener is stored at that time.
        DualScreenProxy.getInstance().detachImpl();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect(listener);
            }
        }, RETRY_DELAY);
    }

    /**
     * Each notify method calls the listener at most once, then clears it, so later events go
     * unreported until connect is called again.
     */
    private void notifyReady() {
        if (listener != null) {
            listener.onReady(null);
            listener = null;
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
            listener = null;
        }
    }

    private void notifyDisconnect() {
        if (listener != null) {
            listener.onDisconnect();
            listener = null;
        }
    }

}
