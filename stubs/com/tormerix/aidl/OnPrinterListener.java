// Stand-in for the tormerix print service callback OnPrinterListener (device SDK, not on any
// registry). A plain interface: PrinterBinder calls it without handling RemoteException.
package com.tormerix.aidl;

public interface OnPrinterListener {
    void onStart();

    void onFinish();

    void onError(int errorCode, String detail);
}
