/*
 * Print backend that writes directly to a connection object created in Open, sending each line as
 * soon as SendLineText is called rather than buffering a receipt. QR codes are rendered to a
 * bitmap with ZXing and sent as an image, and barcodes go out as Code 128. Calls made before Open
 * are skipped by the line and barcode methods but only logged by the QR methods.
 */
package com.taltetro.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jalnevel.mylibrary.PrintConnect;
import com.jalnevel.mylibrary.PrintUnits;
import com.taltetro.util.MatrixToImageWriter;

import java.util.Hashtable;

public class OuBaMaPosPrinter extends PrintFun {
	private Context mContext;
	private PrintConnect mPrintConnect;

	public OuBaMaPosPrinter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected boolean Open() throws Exception {
		// Repeated Open calls reuse the existing connection, and Open returns true in every case.
		if(mPrintConnect==null){
			mPrintConnect=new PrintConnect(mContext);
		}
		return true;
	}

	@Override
	protected void SendData(byte[] byte_i) {
	}

	@Override
	public boolean SendLineText(String str) {
		if(mPrintConnect!=null){
			// Speed 7 and concentration 0 are set again before every line, not once per receipt;
			// the method returns true even with no connection.
			PrintUnits.setSpeed(mPrintConnect.getos(),7);
			PrintUnits.setConcentration(mPrintConnect.getos(),0);
			mPrintConnect.send(str+"\n");
		}
		return true;
	}

	@Override
	protected void PrintQrCode(String str) {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, 300, 300, hints);
			Bitmap bmp = MatrixToImageWriter.toBitmap2(bitMatrix);
			// If Open has not run, mPrintConnect is null and the exception is caught and logged.
			mPrintConnect.send(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void printQrCode(Bitmap qrCodeBmp) {
		try {
			mPrintConnect.send(qrCodeBmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void PrintBarCode(String str) {
		if (mPrintConnect!=null) {
			// Checks the connection first, so a barcode requested before Open is silently skipped.
			mPrintConnect.sendCode128(str,2,180);
		}
	}

	@Override
	public void Close() {

	}
}
