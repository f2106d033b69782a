/*
 * Print backend that collects lines in a StringBuilder and sends them as one string through the
 * device service interface when PrintCut runs. Open fixes the line width at 24 characters and
 * succeeds only if a service was passed in. Codes, raw bytes and size settings have no effect
 * here.
 */
package com.taltetro.printer;

import android.content.Context;

import com.taltetro.device.AidlDeviceServiceInterface;

public class JiuLeiPosPrinter extends PrintFun {

	private Context mContext = null;
	private AidlDeviceServiceInterface mAidl = null;
	private StringBuilder prtStringBuilder = null;

	JiuLeiPosPrinter(Context context, AidlDeviceServiceInterface aidl) {
		super(context);
		this.mContext = context;
		this.mAidl = aidl;
		prtStringBuilder = new StringBuilder();
	}

	@Override
	protected boolean Open() throws Exception {
		bytesOfLine = 24;
		if (mAidl != null) {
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
		// Each call adds the text plus one newline; nothing reaches the device before PrintCut.
		prtStringBuilder.append(str).append("\n");
		return true;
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
			if (mAidl != null) {
				mAidl.printString(prtStringBuilder.toString());
			}
			// Also returns true when mAidl is null, and the buffered text is then discarded by the
			// reset below.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The buffer is reset even when printing threw. Those lines are dropped, and the
			// method then returns false.
			prtStringBuilder = new StringBuilder();
		}
		return false;
	}
	
	@Override
	public void setPrint1Y() {
	}

	@Override
	public void setPrint2Y() {
	}
}
