/*
 * Sends printer bytes to a serial port output stream, flushing after every write. Open does no
 * work and returns true, and the barcode and QR methods do nothing. Close closes the stream and
 * then the port, logging any failure.
 */
package com.taltetro.printer;

import android.content.Context;
import android.util.Log;

import com.taltetro.mobilepos.SystemSettingUtils;

import java.io.FileOutputStream;

public class SerialPortPrinter extends PrintFun {
	private SerialPort mSerialPort;
	private FileOutputStream mOut;
	/**
	 * 串口打印机
	 */
	public SerialPortPrinter(Context context) throws Exception {
		super(context);
		SystemSettingUtils.getDeviceType();
		mOut = mSerialPort.getOutputStream();
	}
	
	@Override
	protected void PrintBarCode(String content) {
	}
	@Override
	protected void PrintQrCode(String content) {
	}
	@Override
	protected void SendData(byte[] by) {
		// Write errors are logged, not rethrown, so PrintBase.SendCommand still returns true after
		// a failed write.
		try {
			mOut.write(by);
			mOut.flush();
		} catch (Exception e) {
			Log.e("发送数据异常", e.getMessage(),e);
		}
	}

	/**
	 * 关闭设备
	 */
	@Override
	public void Close() {
		try {
			if (mOut != null){
				mOut.close();
			}
			if (mSerialPort != null){
				mSerialPort.close();
			}
		} catch (Exception e) {
			Log.d("关闭串口异常", e.getMessage());
		}
	}
	@Override
	public boolean Open() {
		return true;
	}
}
