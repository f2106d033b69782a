// Stand-in for the print service's AIDL interface IPrintOrignService (the device printer handed to
// a print job), written in the shape the aidl tool generates. The methods are exactly the ones its
// implementation overrides. Only in-process binders are served: there is no Parcel-based Proxy or
// onTransact, so asInterface returns the local object and null for a binder of another process.
package com.vellerel.print.service.originService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrintOrignService extends IInterface {

    String getErrorDescription(int errorCode) throws RemoteException;

    int getStatus() throws RemoteException;

    int getValidWidth() throws RemoteException;

    boolean isSupportBack() throws RemoteException;

    boolean isSupportBM() throws RemoteException;

    boolean isSupportCutter() throws RemoteException;

    void repeat(int times) throws RemoteException;

    void ajustTextLine() throws RemoteException;

    void restoreTextLineAjustment() throws RemoteException;

    void setAutoTrunc(boolean enable) throws RemoteException;

    void setFormat(Format format) throws RemoteException;

    void setGray(int g) throws RemoteException;

    void setLinesAllowedForLack(int count) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setPageSpace(int ySpace) throws RemoteException;

    void setPrintFormat(int format, int value) throws RemoteException;

    void setScaleMode(ScaleMode scaleMode) throws RemoteException;

    void setSpeedMode(SpeedMode speedMode) throws RemoteException;

    void startUnderline() throws RemoteException;

    void endUnderline() throws RemoteException;

    void autoCutPaper() throws RemoteException;

    void cutPaper() throws RemoteException;

    void feedLine(int lines) throws RemoteException;

    void feedPix(int lines) throws RemoteException;

    void feedToNextMark() throws RemoteException;

    void feedToPrevMark() throws RemoteException;

    IPrintOrignService getInstance(String packageName) throws RemoteException;

    void removeInstance(String packageName) throws RemoteException;

    void printBarCode(BarCode barCode) throws RemoteException;

    void printImage(ImageData imageData) throws RemoteException;

    void printImageNew(Alignment align, byte[] byteArray) throws RemoteException;

    void println(int columnOff, String data) throws RemoteException;

    void printMid(String midText) throws RemoteException;

    void printMixText(Format format, String text) throws RemoteException;

    void printMonochromeBmp(MonochromeBmp monochromeBmp) throws RemoteException;

    void printQrCode(int columnOff, Alignment align, String data, int eclevel, int height) throws RemoteException;

    void printText(Alignment align, String data) throws RemoteException;

    /**
     * Unlike the aidl-generated Stub, this one does not override onTransact, so a call from
     * another process reaches Binder's default onTransact, which answers only the framework's own
     * codes such as the interface query and returns false for every method declared here.
     */
    public static abstract class Stub extends Binder implements IPrintOrignService {

        private static final String DESCRIPTOR = "com.vellerel.print.service.originService.IPrintOrignService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrintOrignService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPrintOrignService) {
                return (IPrintOrignService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
