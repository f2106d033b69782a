/*
 * Wraps the device's InnerScanner so that a scan starts at most once until it is stopped. Results
 * go to the listener given at construction.
 */
package com.taltetro.device;

import com.landicorp.android.eptapi.device.InnerScanner;

/**
 * 手持内部扫描器扫描实现类
 * 
 *
 */
public class InnerScannerImpl {

	private boolean started = false;
	
	private InnerScanner.OnScanListener listener;
	
	private InnerScanner scanner;
	
	public InnerScannerImpl(InnerScanner.OnScanListener listener) {
		
		this.scanner = InnerScanner.getInstance();
		this.listener = listener;
		
	}
	
	public void startScan(int barcodeType) {
		
		// Repeat calls do nothing until stopScan clears the flag.
		if (started) return;
		started = true;
		
		scanner.setOnScanListener(listener);
		scanner.start(barcodeType);
	}
	
	/**
	 * 停止扫描
	 */
	public void stopScan() {
		
		started = false;
		scanner.stopListen();
		scanner.stop();
	}
}
