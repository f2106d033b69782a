package com.taltetro.printer;

import android.content.Context;

/**
 * A receipt printer on the bluetooth link of BluetoothCommunication: the ESC/POS bytes of
 * PrintBase are written to the link as they are. Barcode and QR commands are not sent by this
 * printer type.
 */
public class BluetoothPrinter extends PrintFun {
	private BluetoothCommunication mBluetoothCommunication;

	/**
	 * The link must already be connected; BluetoothPrinterUtils creates the printer only then.
	 */
	public BluetoothPrinter(Context context, BluetoothCommunication bluetoothCommunication) {
		super(context);
		mBluetoothCommunication = bluetoothCommunication;
	}

	@Override
	protected boolean Open() throws Exception {
		return mBluetoothCommunication != null
				&& mBluetoothCommunication.getState() == BluetoothCommunication.STATE_CONNECTED;
	}

	@Override
	protected void SendData(byte[] by) {
		if (mBluetoothCommunication != null) {
			mBluetoothCommunication.write(by);
		}
	}

	@Override
	protected void PrintBarCode(String content) {
	}

	@Override
	protected void PrintQrCode(String content) {
	}
}
