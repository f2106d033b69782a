/*
 * Print backend over a device service that exposes its printer through remote interfaces. Open
 * gets the printer from the service manager passed to the constructor, and the print methods call
 * it. Text lines are buffered as PrintItemObj entries and sent in one printText call from
 * PrintCut. QR codes and barcodes go to the printer at once, so they are not kept in order with
 * buffered lines. One shared listener receives finish and error events but ignores them.
 */
package com.taltetro.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.MatrixToImageWriter;

import java.util.ArrayList;
import java.util.Hashtable;

class LKLPosPrinter extends PrintFun {

	private Context mContext;
	private AidlPrinter printerDev = null;
	private AidlDeviceService serviceManager = null;
	private boolean scaleFont = false;

	LKLPosPrinter(Context context, AidlDeviceService serviceManager) {
		super(context);
		this.mContext = context;
		this.serviceManager = serviceManager;
		// GB2312 encoding and the line width from settings are set on base class fields here,
		// before Open is called.
		this.encodingType = "GB2312";

		bytesOfLine = SystemSettingUtils.getPrinterPaperWidth();
	}

	@Override
	public boolean Open() throws Exception {
		try {
			if (serviceManager == null) {
				return false;
			}
			// If getPrinter throws a RemoteException it is only logged, and Open returns false
			// when printerDev is still null.
			printerDev = AidlPrinter.Stub.asInterface(serviceManager
					.getPrinter());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (printerDev != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void Close() {
	}

	@Override
	protected void SendData(byte[] byte_i) {

	}

	@Override
	protected void PrintQrCode(String str) {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// ZXing renders the string into a 300 by 300 matrix with UTF-8 hints; any failure,
			// including a null printerDev before Open, is only logged.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, 300, 300, hints);
			Bitmap bmp = MatrixToImageWriter.toBitmap2(bitMatrix);
			printerDev.printBmp(50, bmp.getWidth(), bmp.getHeight(), bmp, aidlPrinterListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void printQrCode(Bitmap qrCodeBmp) {
		try {
			printerDev.printBmp(50, qrCodeBmp.getWidth(), qrCodeBmp.getHeight(), qrCodeBmp, aidlPrinterListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AidlPrinterListener.Stub aidlPrinterListener = new AidlPrinterListener.Stub() {
		
		@Override
		public void onPrintFinish() throws RemoteException {
		}
		
		@Override
		public void onError(int error) throws RemoteException {
		}
	};

	@Override
	protected void PrintBarCode(String str) {
		try {
			// Sent straight to the printer instead of being buffered; a RemoteException is only
			// logged.
			printerDev.printBarCode(-1, 162, 49, 73, str, aidlPrinterListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<PrintItemObj> printItemObjs = new ArrayList<PrintItemObj>();

	@Override
	public boolean SendLineText(final String str) {
		if (printerDev == null) {
			return false;
		}
		
		// Font size is 16 after setPrint2Y and 8 after setPrint1Y or by default; returns false
		// before a successful Open.
		PrintItemObj printItemObj = new PrintItemObj(str, scaleFont ? 16 : 8, false, PrintItemObj.ALIGN.LEFT, false, true);
		return printItemObjs.add(printItemObj);
	}

	@Override
	public boolean PrintCut() {
		try {
			// printText gets a copy of the buffer, so clearing printItemObjs right after leaves
			// that list unchanged; if printText throws, the clear is skipped and the lines stay
			// queued.
			printerDev.printText(new ArrayList<PrintItemObj>(){
				{
					addAll(printItemObjs);
				}
			}, aidlPrinterListener);
			printItemObjs.clear();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The return value comes from the base class PrintCut, not from whether printText
		// succeeded.
		return super.PrintCut();
	}

	@Override
	public void setPrint1Y() {
		this.scaleFont = false;
	}

	@Override
	public void setPrint2Y() {
		this.scaleFont = true;
	}
}
