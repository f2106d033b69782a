/*
 * Common contract for starting and stopping a barcode scanner implementation.
 */
package com.taltetro.device;

public interface IInnerScannerPresenter {

	public void startScan(int barcodeType, Object block);
	
	public void stopScan();
	
}
