/*
 * Reads an M1 card block through the card service from ServiceManager on a worker thread held in
 * mThdWork. open fetches that service and sets mDeviceOpen, and close clears the flag, which ends
 * the worker loop. Each pass starts a detect request whose success callback looks up the card
 * serial number, authenticates the block with a key built from the password, reads it and reports
 * the text or an error to the delegate. The loop then waits before detecting again. auth here
 * always returns false, because authentication happens only inside the detect callback.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;

import com.tormerix.interfaces.OnDetectListener;
import com.tormerix.services.CardBinder;
import com.tormerix.services.ServiceManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.utils.PosByteArray;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.Loger;

public class TormeRixCardControl extends RFCardControl {

	protected CardBinder cardService;

	protected SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.DeviceType.LAKALA_V8;

	public TormeRixCardControl(Context _mContext) {
		super(_mContext);
	}

	@Override
	public boolean open() {
		try {
			// State is reset before the service is fetched again; if getCard throws, cardService
			// stays null and open returns false.
			mThdWork = null;
			mDeviceOpen = false;
			cardService = null;
			cardService = ServiceManager.getInstence().getCard();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (cardService == null)
			return false;
		mDeviceOpen = true;
		return true;
	}

	@Override
	public boolean close() {
		mDeviceOpen = false;
		Loger.e("TormeRixPosCardControl", "close");
		return true;
	}

	private Thread mThdWork = null;

	@Override
	public boolean auth(int sector, int block) {
		return false;
	}

	/**
	 * Set by the detect callbacks and read by the worker loop to choose the length of each wait
	 * step.
	 */
	private boolean bFound = false;

	@Override
	public void readBlock(Handler uiHandler, final int sector,
			final int block, final RFCardDelegate delegate) {
		mThdWork = new Thread(new Runnable() {
			@Override
			public void run() {
				Loger.e("TormeRixPosCardControl", "readBlock...sector="
						+ sector + "-block=" + block);
				try {
					while (mDeviceOpen) {
						bFound = false;

						Loger.e("TormeRixPosCardControl", "openM1AndDetect");
						int tmp;
						cardService.openM1AndDetect(5, new OnDetectListener() {
							@Override
							public void onSuccess(int cardType) {
								Loger.e("TormeRixPosCardControl",
										"openM1AndDetect Success"); // 寻卡成功
								// If the card info lookup throws, serialNum stays null and is
								// still passed to the auth call.
								byte serialNum[] = null;
								try {
									PosCardInfo info = new PosCardInfo();
									ServiceManager.getInstence().getCard()
											.getCardInfo(cardType, info);
									serialNum = info.mSerialNum;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								bFound = true;
								byte[] keyA = mCardPassword.getBytes();
								// A 12-character password is parsed as 6 hex bytes; any other
								// length, or a failed parse, uses the raw password bytes.
								if (mCardPassword.length() == 12) {
									try {
										keyA = RFCardControl.bytesFromHex(mCardPassword, 6);
									} catch (Throwable throwable) {
										throwable.printStackTrace();
									}
								}
								// 65 = key A
								int ret = cardService.M1CardKeyAuth(
										65, block, keyA,
										serialNum);
								if (ret == 0) {
									Loger.e("TormeRixPosCardControl",
											"verify success,read data");
									// 密码校验成功,读取数据
									PosByteArray data = new PosByteArray();
									ret = cardService.M1CardReadBlock(block,
											data);
									Loger.e("TormeRixPosCardControl",
											"read data ret = " + ret);
									try {
										if (ret == 0 && data.len > 0) {
											int len = 0;
											// The text ends at the first zero byte within the
											// first data.len bytes.
											for (len = 0; len < data.len; len++) {
												if (data.buffer[len] == 0)
													break;
											}
											String strReadData = new String(
													data.buffer, 0, len);
											Loger.e("TormeRixPosCardControl",
													"读取块数据成功"
															+ strReadData);
											runReadResultOnHandler(uiHandler,
													delegate, true,
													strReadData, null);
										} else {
											runReadResultOnHandler(uiHandler,
													delegate, false, null,
													"读取块数据失败");
										}
									} catch (Exception exx) {
										exx.printStackTrace();
									}
								} else {
									// 密码校验失败
									runReadResultOnHandler(uiHandler, delegate,
											false, null, "密码校验失败");
								}
							}

							@Override
							public void onError(int errcode, String errmsg) {
								bFound = false;
								Loger.e("TormeRixPosCardControl", "onError:"
										+ errmsg);
							}
						});
						Loger.e("TormeRixPosCardControl", "mDeviceOpen: " + mDeviceOpen);
						// Waits up to 100 steps between detect requests, 35 ms per step while a
						// card is found (about 3.5 s) and 2 ms otherwise (about 0.2 s), and stops
						// early once the device closes.
						for (tmp = 0; tmp < 100 && mDeviceOpen; tmp++) {
							try {
								if (bFound)
									Thread.sleep(35);
								else
									Thread.sleep(2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception that escapes the loop is reported once and ends the worker
					// thread.
					runReadResultOnHandler(uiHandler, delegate, false, null,
							"程序异常" + ex.toString());
				}
			}
		});
		mThdWork.start();
	}
}
