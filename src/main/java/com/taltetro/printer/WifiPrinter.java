/*
 * Sends print data to a network printer over a socket, using the address and port from system
 * settings unless the setters replace them before Open. Open creates the socket client, SendData
 * writes through it and Close releases it; barcode and QR printing do nothing here.
 */
package com.taltetro.printer;

import android.content.Context;

import com.taltetro.mobilepos.SystemSettingUtils;

class WifiPrinter extends PrintFun {
	private SocketClient sockPrint;

	private String printerIp = SystemSettingUtils.getNetworkPrinterAddress();

	private String printerPort = SystemSettingUtils.getNetworkPrinterPort()
			+ "";

	public void setPrinterIp(String printerIp) {
		this.printerIp = printerIp;
	}

	public void setPrinterPort(String printerPort) {
		this.printerPort = printerPort;
	}

	WifiPrinter(Context mContext) {
		super(mContext);
	}

	@Override
	protected void PrintBarCode(String strCode) {
	}

	@Override
	protected void PrintQrCode(String QrCode) {
	}

	@Override
	public boolean Open() throws Exception {
		// With no address configured, Open returns true without creating a client, so later
		// SendData and Close calls do nothing.
		if (printerIp != null && (!printerIp.equalsIgnoreCase(""))) {
			sockPrint = new SocketClient();
			return sockPrint.connect(this.printerIp, this.printerPort);
		}
		return true;
	}

	@Override
	public void SendData(byte[] arrayOfByte) {
		try {
			if (sockPrint != null) {
				sockPrint.socketSend(arrayOfByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void Close() {
		if (sockPrint != null)
			sockPrint.close();
	}
}
