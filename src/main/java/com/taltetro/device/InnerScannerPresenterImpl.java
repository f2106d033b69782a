/*
 * Adapts InnerScannerImpl to the presenter contract. Each successfully decoded barcode is handed
 * to the ResultBlock given to the latest startScan.
 */
package com.taltetro.device;

import com.landicorp.android.eptapi.device.InnerScanner;

public class InnerScannerPresenterImpl implements IInnerScannerPresenter {

	private ResultBlock resultBlock;
	private InnerScannerImpl scanner;
	
	public InnerScannerPresenterImpl() {
		
		scanner = new InnerScannerImpl(new InnerScanner.OnScanListener() {
			@Override
			public void onScanSuccess(String barcode) {
				
				if (resultBlock != null)
					resultBlock.onSuccess(barcode);
				
			}
			
			@Override public void onCrash() { }
			// Failures and crashes are dropped, so the block only hears about successful scans.
			@Override public void onScanFail(int errorcode) { }
		});
		
	}
	
	@Override
	public void startScan(int barcodeType, Object block) {
		// block must be this class's own ResultBlock or null; any other type throws
		// ClassCastException.
		this.resultBlock = (ResultBlock) block;
		scanner.startScan(barcodeType);
	}

	@Override
	public void stopScan() {
		scanner.stopScan();
	}
	
	public interface ResultBlock {
		
		public void onSuccess(String barcode);
		
	}
	
}
