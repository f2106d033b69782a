package com.taltetro.printer;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.services.PrinterBinder;

import android.content.Context;

/**
 * The built-in printer of BASEWINP200L devices, driven through the device's print service
 * (PrinterBinder). Lines are collected in the service's cache from Open on and printed
 * together in PrintCut. Raw printer commands, barcodes and QR codes are not sent.
 */
class TormeRixPrinter extends PrintFun {

	private Context mContext;
	/**
	 * One binder for the app: it registers a receiver with the context it is given, so it is made
	 * once, on the application context.
	 */
	private static PrinterBinder mPrinterBinder = null;

	TormeRixPrinter(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Succeeds when the device reports a printer.
	 */
	@Override
	protected boolean Open() throws Exception {
		if (mPrinterBinder == null) {
			mPrinterBinder = new PrinterBinder(mContext.getApplicationContext());
		}
		mPrinterBinder.cleanCache();
		return mPrinterBinder.getPrinterNum() > 0;
	}

	@Override
	public boolean InitPrinter() {
		return true;
	}

	@Override
	public boolean SendLineText(String str) {
		mPrinterBinder.addText(str + "\n");
		return true;
	}

	@Override
	protected void SendData(byte[] by) {
	}

	@Override
	protected void PrintBarCode(String content) {
	}

	@Override
	protected void PrintQrCode(String content) {
	}

	@Override
	public boolean PrintCut() {
		// The job runs in the service; its progress is not waited for.
		mPrinterBinder.beginPrint(new OnPrinterListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError(int errorCode, String detail) {
			}
		});
		return true;
	}
}
