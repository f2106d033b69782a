/*
 * Reads an M1 card block through the cashbox SDK proxy on a background thread that keeps polling
 * while the flag set by open stays true. open and close only toggle that flag, and auth always
 * returns true because the key travels with each fetch request. Each fetched reply is turned into
 * text, passed through a card-data decoder for some product versions, and delivered to the
 * delegate through runReadResultOnHandler.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.iboxpay.cashbox.minisdk.CashboxProxy;
import com.iboxpay.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.LibUtil;
import com.taltetro.util.Loger;

public class IBoxCardControl extends RFCardControl {

	public IBoxCardControl(Context _mContext) {
		super(_mContext);
	}

	@Override
	public boolean open() {
		mDeviceOpen = true;
		return true;
	}

	@Override
	public boolean close() {
		mDeviceOpen = false;
		return true;
	}

	@Override
	public boolean auth(int sector, int block) {
		return true;
	}

	@Override
	public void readBlock(Handler uiHandler, int sector,
						  int block, RFCardDelegate delegate) {
		Loger.e(getClass().getSimpleName(), "readBlock......");
		new Thread(
				() -> {
					final int authType = 0x60;
					StringBuilder sb = new StringBuilder();
					// A password shorter than 12 characters is hex-encoded byte by byte, so "abc"
					// becomes "616263"; longer ones are passed unchanged.
					if (mCardPassword.length() < 12) {
						byte[] bb = mCardPassword.getBytes();
						for (byte b : bb)
							sb.append(String.format("%02x", b));
					} else {
						sb.append(mCardPassword);
					}
					// A one-element array lets the callbacks clear the in-progress flag; while it
					// is true the loop sends no new fetch, so only one request is outstanding at a
					// time.
					final boolean[] bRuning = {false};
					while (mDeviceOpen) {
						if (!mDeviceOpen)
							break;
						if (bRuning[0])
							continue;
						try {
							Loger.e(getClass().getSimpleName(), "builder.toString() = " + sb.toString());
							bRuning[0] = true;
							CashboxProxy.getInstance(mContext).fetchM1CardInfo(block, null, authType,
									sb.toString(),
									(new IFetchCardInfoCallback() {
										@Override
										public void onFetchCardInfoSuccess(String cardData) {
											Loger.e(getClass().getSimpleName(), "onFetchCardInfoSuccess......");
											byte[] tmp = null;
											try {
												// The hex reply is parsed into 16 bytes; if parsing
												// throws, an empty array yields an empty string.
												tmp = bytesFromHex(cardData, 16);
											} catch (Throwable throwable) {
												throwable.printStackTrace();
												tmp = new byte[0];
											}
											int len = 0;
											// The text ends at the first zero byte, or at the end
											// of the array if there is none.
											for (len = 0; len < tmp.length; len++) {
												if (tmp[len] == 0)
													break;
											}
											String strData = new String(tmp, 0, len);
											// Product versions outside this list have the text
											// passed through LibUtil.DeCardData before delivery.
											if (!ApplicationContext.ProductVersion.equals("5")
													&& !ApplicationContext.ProductVersion.equals("1")
													&& !ApplicationContext.ProductVersion.equalsIgnoreCase("13")
													&& !ApplicationContext.ProductVersion.equals("2")
													&& !ApplicationContext.ProductVersion.equals("9")
													&& !ApplicationContext.ProductVersion.equals("14")
													&& !ApplicationContext.ProductVersion.equals("8")
													&& !ApplicationContext.ProductVersion.equals("6")
													&& !ApplicationContext.ProductVersion.equals("7")
													&& !ApplicationContext.ProductVersion.equalsIgnoreCase("17")
													&& !ApplicationContext.ProductVersion.equals("4")
													&& !ApplicationContext.ProductVersion.equalsIgnoreCase("11")
													&& !ApplicationContext.ProductVersion.equalsIgnoreCase("16")) {
												LibUtil lib = new LibUtil(mContext);
												strData = lib.DeCardData(strData);
											}
											runReadResultOnHandler(uiHandler, delegate, true, strData, null);
											//读卡成功后，需要休眠一点时间
											try {
												// The in-progress flag stays set during this pause,
												// so no new fetch starts for 2 seconds after a
												// successful read.
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											bRuning[0] = false;
										}

										@Override
										public void onFetchCardInfoFail(ErrorMsg errorMsg) {
											Loger.e(getClass().getSimpleName(), "onFetchCardInfoFail......");
											Log.e(getClass().getSimpleName(), errorMsg.getErrorCode() + errorMsg.getErrorMsg());
											// Error code 146 is not reported to the delegate, but
											// the loop still retries after the pause; every other
											// failure is reported.
											if (!errorMsg.getErrorCode().equalsIgnoreCase("146")) {
												runReadResultOnHandler(uiHandler, delegate, false, null, errorMsg.getErrorMsg());
											}
											//读卡失败时，线程稍微休眠一会儿
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											bRuning[0] = false;
										}
									}));
						} catch (RemoteException ex) {
							ex.printStackTrace();
							// A remote call failure is reported and the flag is cleared, so the
							// loop retries at once.
							runReadResultOnHandler(uiHandler, delegate, false, null,
									"[程序异常]" + ex.toString());
							bRuning[0] = false;
						}
					}
				}).start();
	}
}
