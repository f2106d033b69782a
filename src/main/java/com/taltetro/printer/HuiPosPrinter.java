/*
 * Print backend that builds a receipt as a queue of text items in a PrintJobInfo and submits the
 * whole job to a system print service only when PrintCut runs. Open must succeed first, because
 * PrintCut calls the PrintManager it fetches. SendLineText adds each line plus a newline item, in
 * double height after setPrint2Y. QR code, barcode and raw byte output do nothing here.
 */
package com.taltetro.printer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

class HuiPosPrinter extends PrintFun {
	
	private Context mContext = null;
	private PrintManager mPrintManager = null;
	private boolean mDoubleHeight = false;

	/**
	 * Pending job shared by SendLineText and PrintCut; replaced after each submission.
	 */
	private PrintJobInfo mReceiptTask = new PrintJobInfo();
	
	HuiPosPrinter(Context context){
		super(context);
		this.mContext = context;
	}
	
	@Override
	protected boolean Open() throws Exception {
		try {

			// A failure here is only logged and leaves mPrintManager null, so Open returns false
			// instead of throwing.
			mPrintManager = (PrintManager) mContext.getSystemService("iboxpay_print");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPrintManager != null) {
			return true;
		} else {
			return false;
		}
		
	}
	
	@Override
	protected void SendData(byte[] byte_i) {
		
	}

	@Override
	public boolean SendLineText(String str) {
		try {
			
			// The second CharacterParams value is 2 while double height is on and 1 otherwise; the
			// newline item after it always uses 1 and 1.
			PrintItemJobInfo itemTask = new PrintItemJobInfo(str, new CharacterParams(1, mDoubleHeight ? 2 : 1));
			mReceiptTask.addPrintItemJobTask(itemTask);
			PrintItemJobInfo lineTask = new PrintItemJobInfo("\n", new CharacterParams(1, 1));
			mReceiptTask.addPrintItemJobTask(lineTask);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void PrintQrCode(String str) {
	}

	@Override
	protected void PrintBarCode(String str) {
		
	}

	@Override
	public boolean PrintCut() {
		try {
			
			PrintItemJobInfo lineTask = new PrintItemJobInfo("\n\n", new CharacterParams(1, 1));
			mReceiptTask.addPrintItemJobTask(lineTask);
			
			IPrintJobStatusCallback callback = new IPrintJobStatusCallback() {
				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onPrintJobStatusChange(int arg0, String arg1)
						throws RemoteException {
				}
			};
			// The callback ignores status changes and returns a null binder, so true below means
			// only that submission did not throw.
			mPrintManager.printLocaleJob(mReceiptTask, callback);
			// Reached only after a successful submit; if printLocaleJob throws, the old job, now
			// with two extra newlines, stays pending for the next cut.
			mReceiptTask = new PrintJobInfo();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void setPrint1Y(){
		mDoubleHeight = false;
	}
	
	@Override
	public void setPrint2Y(){
		mDoubleHeight = true;
	}
}
