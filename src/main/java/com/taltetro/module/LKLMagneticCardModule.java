package com.taltetro.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.magcard.AidlMagCard;
import com.lkl.cloudpos.aidl.magcard.MagCardListener;
import com.taltetro.interfaces.OnReadCardCompleteListener;

/**
 * Magnetic card swipes on Lakala devices, for the member screens. Between onStart and onPause the
 * reader waits for a swipe; each swipe reports (card number, 337) to the listener, a failed swipe
 * reports (message, the reader's error code). Both arrive on the main thread, and the reader then
 * waits for the next swipe.
 */
public class LKLMagneticCardModule {
    /**
     * The code the listeners treat as a successful read.
     */
    public static final int READ_CARD_SUCCESS = 337;
    /**
     * Seconds one search waits for a swipe before it is started again.
     */
    private static final int SEARCH_TIMEOUT = 60;

    private static LKLMagneticCardModule sInstance;

    private OnReadCardCompleteListener mListener;
    private AidlDeviceService mDeviceService;
    private AidlMagCard mMagCard;
    private volatile boolean mSearching = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private LKLMagneticCardModule() {
    }

    /**
     * One module is shared. Each call hands it the current screen's listener and the service the
     * activity holds, which is null while the Lakala service is not connected. The context is not
     * needed by the reader.
     */
    public static synchronized LKLMagneticCardModule getInstance(Context context, OnReadCardCompleteListener listener, AidlDeviceService deviceService) {
        if (sInstance == null) {
            sInstance = new LKLMagneticCardModule();
        }
        sInstance.mListener = listener;
        if (sInstance.mDeviceService != deviceService) {
            sInstance.mDeviceService = deviceService;
            sInstance.mMagCard = null;
        }
        return sInstance;
    }

    /**
     * Starts waiting for a swipe. Without a connected service nothing is started.
     */
    public synchronized void onStart() {
        if (mSearching || mDeviceService == null) {
            return;
        }
        try {
            if (mMagCard == null) {
                mMagCard = AidlMagCard.Stub.asInterface(mDeviceService.getMagCardReader());
            }
            if (mMagCard == null) {
                return;
            }
            mSearching = true;
            mMagCard.searchCard(SEARCH_TIMEOUT, mMagCardListener);
        } catch (RemoteException e) {
            e.printStackTrace();
            mSearching = false;
        }
    }

    public synchronized void onPause() {
        stopSearch();
    }

    /**
     * Stops the search and drops the shared module, so the next getInstance builds a new one.
     */
    public synchronized void onDestroy() {
        stopSearch();
        mListener = null;
        sInstance = null;
    }

    private void stopSearch() {
        if (mSearching && mMagCard != null) {
            try {
                mMagCard.stopSearch();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mSearching = false;
    }

    private void searchAgain() {
        synchronized (this) {
            mSearching = false;
        }
        onStart();
    }

    private void report(String text, int code) {
        mHandler.post(() -> {
            OnReadCardCompleteListener listener = mListener;
            if (listener != null) {
                listener.onReadCardComplete(text, code);
            }
        });
    }

    private final MagCardListener mMagCardListener = new MagCardListener.Stub() {
        @Override
        public void onSuccess(String cardNo) {
            if (!mSearching) return;
            report(cardNo, READ_CARD_SUCCESS);
            searchAgain();
        }

        @Override
        public void onError(int errorCode) {
            if (!mSearching) return;
            report("刷卡失败，请重新刷卡", errorCode);
            searchAgain();
        }

        @Override
        public void onTimeout() {
            if (!mSearching) return;
            searchAgain();
        }
    };
}
