/*
 * Connects to a paired Bluetooth printer named in system settings and reports the result through a
 * CompleteBlock callback, either with a ready BluetoothPrinter or with an error text.
 * initBluetoothPrinter first builds a Handler that turns messages from BluetoothCommunication into
 * callback calls. It then stops any connection left in the shared static field and looks the
 * configured name up among the paired devices. If that device is already connected it returns a
 * printer at once; otherwise it starts a connect whose outcome arrives later through the handler.
 */
package com.taltetro.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.mobilepos.SystemSettingUtils;

public class BluetoothPrinterUtils {
	
	/**
	 * Receives each outcome; printer is non-null only when success is true, and errMsg is set only
	 * on failure.
	 */
	public interface CompleteBlock{
		public void didComplete(boolean success, BluetoothPrinter printer, String errMsg);
	}
	
	private static Handler bluetoothPrinterHandler;
	private static BluetoothCommunication blueComm;
	/**
	 * Synchronized because both static fields are replaced here, so two calls cannot interleave
	 * stopping the old connection with creating the new one.
	 */
	@SuppressLint("HandlerLeak") public static synchronized void initBluetoothPrinter( final Context context, final CompleteBlock completeBlock ){
		bluetoothPrinterHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 is a state change where arg1 3 means connected; what 3 carries text under
				// the "toast" bundle key; what 4 carries failure text in obj; any other what
				// reports a generic failure.
				switch (msg.what) {
				case 1:
					if( msg.arg1 != 0 && msg.arg1 == 3 ){
						//连接成功
						BluetoothPrinter printer = new BluetoothPrinter(context, blueComm);
						printer.bytesOfLine = SystemSettingUtils.getPrinterPaperWidth();
						completeBlock.didComplete(true, printer, null);
					}
					break;
				case 3:
					String toastMsg = msg.getData().getString("toast");
					if( toastMsg != null && !toastMsg.equalsIgnoreCase("") ){
						completeBlock.didComplete(false, null, toastMsg);
					}
					break;
				case 4:
					String failMsg = (String) msg.obj;
					completeBlock.didComplete(false, null, failMsg);
					break;
				default:
					completeBlock.didComplete(false, null, "未知错误");
					break;
				}
			}
		};
		
		// Stops the previous connection before building a new one, so only one link is held in
		// blueComm at a time.
		if( blueComm != null ){
			blueComm.stop();
			blueComm = null;
		}
		blueComm = new BluetoothCommunication(context, bluetoothPrinterHandler);
		String[] matchedSpps = blueComm.getMatchBluetooths();
		if( matchedSpps.length == 0 ){
			completeBlock.didComplete(false, null, "未发现已配对的设备");
			blueComm = null;
		}else{
			String bluetouchPrinterName = SystemSettingUtils.getBluetouchPrinterName();
			for (int i = 0; i < matchedSpps.length; i++) {
				if( matchedSpps[i].equalsIgnoreCase(bluetouchPrinterName) ){
					
					int state = -1;
					try {
						state = blueComm.getState();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// State 3 is the same connected value the handler tests, so an open link is
					// reused; any other state, including -1 when getState threw, connects to
					// paired device index i.
					if( state != 3 ){
						blueComm.setmDevice(i);
						blueComm.startConnect();
					}else{
						BluetoothPrinter printer = new BluetoothPrinter(context, blueComm);
						printer.bytesOfLine = SystemSettingUtils.getPrinterPaperWidth();
						completeBlock.didComplete(true, printer, null);
					}
					break;
				}
			}
		}
	}
}
