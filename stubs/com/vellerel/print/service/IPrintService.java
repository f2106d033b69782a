// Stand-in for the print service's AIDL interface IPrintService (the printer service a client binds
// to), written in the shape the aidl tool generates. The methods are exactly the ones its
// implementation overrides. Only in-process binders are served: there is no Parcel-based Proxy or
// onTransact, so asInterface returns the local object and null for a binder of another process.
package com.vellerel.print.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.vellerel.print.service.originService.IPrintProgress;

public interface IPrintService extends IInterface {

    IPrintProgress getEptProgess() throws RemoteException;

    void printerInit() throws RemoteException;

    void getPrinterStatus(ICallback callback) throws RemoteException;

    void printerSelfChecking(ICallback callback) throws RemoteException;

    int getPrinterMode() throws RemoteException;

    int getPrinterBBMDistance() throws RemoteException;

    String getPrinterSerialNo() throws RemoteException;

    String getPrinterVersion() throws RemoteException;

    int getPrintedLength() throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void setFontName(String typeface, ICallback callback) throws RemoteException;

    void setFontSize(float fontSize, ICallback callback) throws RemoteException;

    void printText(String text, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback) throws RemoteException;

    void printColumnsString(String[] colsTextArr, int[] weightArr, int[] colsAlign, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, ICallback callback) throws RemoteException;

    void printQRCode(String data, int modulesize, int errorLevel, ICallback callback) throws RemoteException;

    void printOriginalText(String text, ICallback callback) throws RemoteException;

    void enterPrinterBuffer(boolean clean) throws RemoteException;

    void commitPrinterBuffer() throws RemoteException;

    void commitPrinterBufferWithCallback(ICallback callback) throws RemoteException;

    void exitPrinterBuffer(boolean commit) throws RemoteException;

    void exitPrinterBufferWithCallback(boolean commit, ICallback callback) throws RemoteException;

    void cutPaper(ICallback callback) throws RemoteException;

    int getCutPaperTimes() throws RemoteException;

    void openDrawer(ICallback callback) throws RemoteException;

    int getOpenDrawerTimes() throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void clearBuffer() throws RemoteException;

    String getPrinterModal() throws RemoteException;

    public static abstract class Stub extends Binder implements IPrintService {

        private static final String DESCRIPTOR = "com.vellerel.print.service.IPrintService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrintService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintService) {
                return (IPrintService) iin;
            }
            // For a binder from another process this stub gives null, where aidl-generated code
            // would return a new Stub.Proxy that forwards each call through transact.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
