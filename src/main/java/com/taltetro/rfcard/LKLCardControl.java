/*
 * Drives the RF card reader obtained from the AidlDeviceService. open binds and opens the reader,
 * auth resets the card and authenticates a block with the configured key, and readBlock starts a
 * polling thread that waits for a card, authenticates, reads the block and reports the text or an
 * error to the delegate. The thread runs while mDeviceOpen is true, and close clears it, so on
 * LAKALA_V8, which closes after every read, the thread exits after one card.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;
import com.taltetro.mobilepos.SystemSettingUtils;

public class LKLCardControl extends RFCardControl {

	public LKLCardControl(Context mContext,
			AidlDeviceService mServiceManager) {
		super(mContext);
		this.mServiceManager = mServiceManager;
	}

	@Override
	public boolean open() {
		boolean bResult = false;
		mDeviceOpen = false;
		if (mServiceManager == null)
			return false;
		// The reader binding is created once and reused by later open calls.
		if (mRfcard == null) {
			try {
				mRfcard = AidlRFCard.Stub.asInterface(mServiceManager
						.getRFIDReader());
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		try {
			bResult = mRfcard.open();
		} catch (RemoteException e) {
			e.printStackTrace();
			bResult = false;
		}
		mDeviceOpen = bResult;
		return mDeviceOpen;
	}

	@Override
	public boolean close() {
		if (mRfcard != null) {
			try {
				mRfcard.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mDeviceOpen = false;
		return true;
	}

	@Override
	public boolean auth(int sector, int block) {
		try {
			byte[] keyA = mCardPassword.getBytes();
			// A 12-character password is parsed as 6 hex bytes; any other length, or a failed
			// parse, keeps the raw password bytes as the key.
			if (mCardPassword.length() == 12) {
				try {
					keyA = bytesFromHex(mCardPassword, 6);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			int cardType = mRfcard.getCardType();
			// Reset returns the card serial number that the auth call needs; null means no card
			// answered.
			byte[] cardSn = mRfcard.reset(cardType);
			if (cardSn == null)
				return false;
			int iResult = mRfcard.auth(0, (byte) block, keyA, cardSn);
			if (iResult == 0)
				return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void readBlock(Handler uiHandler, final int sector,
			final int block, final RFCardDelegate delegate) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (mDeviceOpen) {
						// Checks once a second until a card is present or the device is closed.
						do {
							Thread.sleep(1000);
						} while (mDeviceOpen && !isExists());
						if (!mDeviceOpen)
							break;
						if (!auth(sector, block)) {
							// 密码校验失败
							runReadResultOnHandler(uiHandler, delegate, false,
									null, "密码校验失败");
							// After a failed auth the reader is closed and reopened before the
							// next card is awaited.
							close();
							Thread.sleep(1000);
							open();
							continue;
						}
						byte[] bufOut = new byte[2048];
						int rlen = mRfcard.readBlock((byte) block, bufOut);
						if (rlen >= 0) {
							int len = 0;
							// The block text ends at the first zero byte in the 2048-byte buffer.
							for (len = 0; len < bufOut.length; len++) {
								if (bufOut[len] == 0)
									break;
							}
							String strData = new String(bufOut, 0, len);
							runReadResultOnHandler(uiHandler, delegate, true,
									strData, null);
						} else {
							runReadResultOnHandler(uiHandler, delegate, false,
									null, "读取块数据失败");
							if (SystemSettingUtils.getDeviceType() == SystemSettingUtils.DeviceType.LAKALA_V8) {
								close();
								Thread.sleep(1000);
								open();
							}
						}

						// LAKALA_V8 每次读卡后关闭设备
						if (SystemSettingUtils.getDeviceType() == SystemSettingUtils.DeviceType.LAKALA_V8) {
							close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					runReadResultOnHandler(uiHandler, delegate, false, null,
							"程序异常" + ex.toString());
				}
			}
		}).start();
	}

	private boolean isExists() {
		try {
			if (mRfcard == null)
				return false;
			return mRfcard.isExist();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	private AidlDeviceService mServiceManager;

	private AidlRFCard mRfcard = null;

}
