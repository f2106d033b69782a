/*
 * Presenter backed by the ScanEvent/ScanConnect library. A ScanEvent registered at construction
 * forwards each scan result to the current ResultBlock, while ScanConnect's static calls start and
 * stop scanning.
 */
package com.taltetro.device;

import android.content.Context;

import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanEvent;

public class OuBaMaScannerPresenterImpl implements IInnerScannerPresenter {

	private ResultBlock resultBlock;
	private ScanEvent event;
	private Context mContext;

	public OuBaMaScannerPresenterImpl(Context context) {
		this.mContext = context;
		event = new ScanEvent(this.mContext,new ScanEvent.OnScanListener() {

			@Override
			public void onScan(String ret) {
				if (resultBlock != null)
					resultBlock.onSuccess(ret);

			}
		});

		
	}

	@Override
	public void startScan(int barcodeType, Object block) {
		this.resultBlock = (ResultBlock) block;
		ScanConnect.startScan();
	}

	@Override
	public void stopScan() {
		ScanConnect.stopScan();
		// Cleared so that results arriving after a stop reach no block until the next startScan.
		resultBlock = null;
	}

	public interface ResultBlock {

		public void onSuccess(String barcode);

	}

}
