// Stand-in for the Landi EPT API InnerScanner (built-in barcode scanner): start reports the code
// from system property pos.scan.code to the listener through onScanSuccess, at once and on the
// calling thread. With the property unset nothing is scanned and the listener gets
// onScanFail(ERROR_TIMEOUT).
package com.landicorp.android.eptapi.device;

public class InnerScanner {

    private static final int ERROR_TIMEOUT = 167;

    private static final InnerScanner instance = new InnerScanner();

    private OnScanListener listener;

    private InnerScanner() {
    }

    public static InnerScanner getInstance() {
        return instance;
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    public void start(int timeout) {
        OnScanListener l = listener;
        if (l == null) {
            return;
        }
        String code = System.getProperty("pos.scan.code");
        if (code == null || code.isEmpty()) {
            l.onScanFail(ERROR_TIMEOUT);
        } else {
            l.onScanSuccess(code);
        }
    }

    /**
     * Detaches the listener.
     */
    public void stopListen() {
        listener = null;
    }

    public void stop() {
    }

    public interface OnScanListener {

        void onScanSuccess(String barcode);

        void onScanFail(int errorCode);

        void onCrash();
    }
}
