/*
 * Reads M1 card blocks with the eptapi RF card reader and, alongside it, magnetic stripe tracks
 * with the mag card reader, reporting both to the same delegate. Card detection is asynchronous:
 * searchCard sets mInSearchCardProgress, searchListener picks a driver name from the card type,
 * and activeCard stores the MifareDriver and sets mCardExists. The thread started by readBlock
 * polls these flags while mDeviceOpen is true, authenticates and reads the block once a card is
 * active, then clears mCardExists and pauses before the next search. close halts the driver, stops
 * the mag search and clears mDeviceOpen, which ends that thread.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.eptapi.card.MifareDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;

public class VellerelCardControl extends RFCardControl {

	public VellerelCardControl(Context mContext) {
		super(mContext);
	}

	@Override
	public boolean open() {
		// Starts the first asynchronous card search, whose result arrives through searchListener.
		cardPower();
		mDeviceOpen = true;
		return true;
	}

	@Override
	public boolean close() {
		// Stops the RF search and halts the active driver, which also clears driverName.
		cardHalt();
		try {
			MagCardReader.getInstance().stopSearch();
		} catch (RequestException e) {
			e.printStackTrace();
		}
		mDeviceOpen = false;
		return true;
	}

	@Override
	public boolean auth(int sector, int block) {
		// Exactly 6 characters are used as raw key bytes, and 12 characters are parsed as 6 hex
		// bytes. Any other length, or a failed parse, falls back to six 0xFF bytes.
		byte[] defaultPwd = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
		byte[] mKey = null;
		if (mCardPassword.length() == 6) {
			mKey = mCardPassword.getBytes();
		} else if (mCardPassword.length() == 12) {
			try {
				mKey = bytesFromHex(mCardPassword, 6);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				mKey = defaultPwd;
			}
		} else {
			mKey = defaultPwd;
		}
		// 校验密码,返回0表示成功
		int iAuthResult = auth(block, 1, mKey);
		Log.e("VellerelCardControl", "auth result: " + iAuthResult);
		return iAuthResult == RFCardError.SUCCESS;
	}

	@Override
	public void readBlock(Handler uiHandler, final int sector,
			final int block, final RFCardDelegate delegate) {
        // A mag stripe search runs alongside the RF polling; a swipe reports a track as a
        // successful read, and failures and crashes are ignored.
        MagCardReader reader = MagCardReader.getInstance();
        try {
            reader.searchCard(new MagCardReader.OnSearchListener() {
                @Override
                public void onCardStriped(boolean[] flags, String[] tracks) {
                    String track = "";
                    // When several tracks are non-empty the last one in the array wins, so tracks
                    // at index 1 and 2 both present reports index 2.
                    for(String s : tracks){
                        if (!TextUtils.isEmpty(s)){
                            track = s;
                        }
                    }
                    if (!TextUtils.isEmpty(track)) {
                        runReadResultOnHandler(uiHandler, delegate, true, track, null);
                    }
                }

                @Override
                public void onFail(int i) {

                }

                @Override
                public void onCrash() {

                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
        }
		new Thread(() -> {
			// The loop ends only when mDeviceOpen becomes false, which close sets, including the
			// close after a failed read.
			while (true) {
				if (!mDeviceOpen)
					break;

				if (!mDeviceOpen)
					break;

				// 未寻到卡且不在寻卡中时，重新寻卡
				if (!mCardExists && !mInSearchCardProgress) {
					searchCard();
				}

				// 寻卡成功
				if (mCardExists) {
					Log.e("VellerelCardControl", "寻卡成功");
					try {
						Log.e("VellerelCardControl", "准备校验密码");
						if (!auth(sector,block)) {
							Log.e("VellerelCardControl", "校验密码失败");
							runReadResultOnHandler(uiHandler, delegate, false,
									null, "密码校验失败，寻卡成功后请等待读卡完成再移走卡片");
						} else {
							BytesBuffer buffer = new BytesBuffer();
							int iReadResult = read(block, buffer);
							if (iReadResult != RFCardError.SUCCESS) {
								Log.e("VellerelCardControl", "读数据失败");
								runReadResultOnHandler(uiHandler, delegate, false,
										null, "读取卡数据失败");
								// A failed read closes the device, which clears mDeviceOpen and
								// ends this loop after the 3-second pause.
								close();
							} else {
								byte[] data = buffer.getData();
								int len = 0;
								for (len = 0; len < data.length; len++) {
									if (data[len] == 0)
										break;
								}
								String strData = new String(data, 0, len);
								Log.e("VellerelCardControl", "读取块数据成功：" + strData);
								runReadResultOnHandler(uiHandler, delegate, true,
										strData, null);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						close();
					}

					// Cleared after every attempt, so the next pass starts a fresh search instead
					// of reading the same activation again.
					mCardExists = false;

					// 两次读卡之间，等待3秒
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Waits 200 ms per pass while a search is outstanding or was just started.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * RFID AP 错误响应
	 */
	interface RFCardError {
		/**
		 * 操作成功
		 */
		int SUCCESS = 0x0;

		/**
		 * 操作失败
		 */
		int FAIL = 0xFF;
	}

	/**
	 * RFID 卡片信息定义
	 */
	interface RFCard {
		/// DEVICE ///
		/**
		 * 设备-内部设备
		 */
		String DEVICE_INNER = "inner";
		/**
		 * 设备-外部设备
		 */
		String DEVICE_EXTERNAL = "external";

		/// DRIVER ///
		/**
		 * 设备名称-S50卡
		 */
		String DRIVER_NAME_S50 = "S50";

		/**
		 * 设备名称-S70卡
		 */
		String DRIVER_NAME_S70 = "S70";

		/**
		 * 设备名称-PRO卡
		 */
		String DRIVER_NAME_PRO = "PRO";

		/**
		 * 设备名称-CPU卡
		 */
		String DRIVER_NAME_CPU = "CPU";
	}

    private RFCardReader reader = RFCardReader.getInstance();

    /**
     * Posts to the main looper through runOnUI; readBlock results go through its own uiHandler
     * parameter instead.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by reader callbacks and read by the poll thread, hence volatile; it is set on
     * activation and cleared after each read attempt.
     */
    private volatile boolean mCardExists;
    /**
     * True from a searchCard call until the search or activation ends in success, failure or
     * crash; while it is true the poll thread starts no new search.
     */
    private volatile boolean mInSearchCardProgress;
    private String deviceName = RFCard.DEVICE_INNER;


    /**
     * 搜卡监听器
     */
    private RFCardReader.OnSearchListener searchListener = new RFCardReader.OnSearchListener() {
        @Override
        public void onCrash() {
            mInSearchCardProgress = false;
        }

        @Override
        public void onFail(int errorCode) {
            mInSearchCardProgress = false;
        }

        @Override
        public void onCardPass(int cardType) {
            // A detected card leaves mInSearchCardProgress set until activation reports back.
            setDriverName(cardType);
            activeCard();
        }
    };

    /**
     * Null until a card type is seen and again after halt; activeCard ends the search when it is
     * null.
     */
    private String driverName;

    /**
     * RFID-卡片控制命令
     */
    public void cardPower() {
        searchCard();
    }

    /**
     * RFID-卡片控制命令
     */
    public void cardHalt() {
        stopSearch();
        halt();
    }

    private void searchCard() {
        try {
            // Set before the request so the poll thread cannot start a second search, and cleared
            // again if the request throws.
            mInSearchCardProgress = true;
            reader.searchCard(searchListener);
        } catch (RequestException e) {
            e.printStackTrace();
            mInSearchCardProgress = false;
        }
    }

    private void stopSearch() {
        try {
            reader.stopSearch();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set on the activation callback and used by auth, read and halt on the poll thread.
     */
    private volatile MifareDriver driver;

    private void activeCard() {
        try {
            if (driverName == null) {
                mInSearchCardProgress = false;
                return;
            }
            reader.activate(driverName, new RFCardReader.OnActiveListener() {
                @Override
                public void onCardActivate(RFDriver rfDriver) {
                    // Only a successful activation sets mCardExists, which lets the poll thread
                    // authenticate and read.
                    driver = (MifareDriver) rfDriver;
                    mCardExists = true;
                    mInSearchCardProgress = false;
                }

                @Override
                public void onActivateError(int errorCode) {
                    mInSearchCardProgress = false;
                }

                @Override
                public void onUnsupport(String driverName) {
                    mInSearchCardProgress = false;
                }

                @Override
                public void onCrash() {
                    mInSearchCardProgress = false;
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
            mInSearchCardProgress = false;
        }
    }

    /**
     * Returns the driver's result code, or FAIL when no card is active or the request throws.
     */
    public int auth(int sectorNumber, int block, byte[] key) {
        if (driver == null) {
            return RFCardError.FAIL;
        }
        int result = RFCardError.FAIL;
        try {
            result = driver.authBlock(sectorNumber, block, key);
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the block into buffer only on success; a null buffer turns success into FAIL, and
     * buffer is left unchanged on any failure.
     */
    public int read(int block, BytesBuffer buffer) {
        if (driver == null)
            return RFCardError.FAIL;
        BytesBuffer tmp = new BytesBuffer();
        int result = RFCardError.FAIL;
        try {
            result = driver.readBlock(block, tmp);
            if (result == RFCardError.SUCCESS) {
                if (buffer == null) {
                    result = RFCardError.FAIL;
                } else {
                    buffer.setData(tmp.getData());
                }
            }
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void halt() {
        // With no active driver, halt does nothing and driverName keeps its last value.
        if (driver == null)
            return;
        try {
            driver.halt();
            driverName = null;
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    private void setDriverName(int cardType) {
        // Maps the reader's card type code to a driver name: 0 and 3 give S50, 1 and 4 give S70, 5
        // gives CPU, and 2 or any other code gives PRO.
        switch (cardType) {
            case 0:
            case 3:
                driverName = RFCard.DRIVER_NAME_S50;
                break;
            case 1:
            case 4:
                driverName = RFCard.DRIVER_NAME_S70;
                break;
            case 2:
                driverName = RFCard.DRIVER_NAME_PRO;
                break;
            case 5:
                driverName = RFCard.DRIVER_NAME_CPU;
                break;
            default:
                driverName = RFCard.DRIVER_NAME_PRO;
                break;
        }
    }

	private void runOnUI(Runnable runnable) {
		// Runs the task on the main thread through the main-looper handler.
		uiHandler.post(runnable);
	}
}
