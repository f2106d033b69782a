/*
 * Reads cards on a Sunmi pay-service terminal by polling. readBlock starts a thread that asks the
 * hardware to search for a card, and the ReadCardCallback records the detected card in shared
 * volatile fields. The thread then reports either track data or a Mifare block read with the
 * stored key. open and close only toggle mDeviceOpen, which together with mPollThread decides how
 * long the thread keeps running. Results reach the caller through runReadResultOnHandler.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

public class SunmiCardControl extends RFCardControl {

    private HardwareOpt mHardwareOpt;
    /**
     * Last card reported by the hardware callback; read by the poll thread.
     */
    private volatile PayCardInfo mPayCardInfo;
    private volatile boolean mCardExists;
    /**
     * True while a search request is pending, so the poll loop does not restart the search on each
     * pass. The callback or a failed request clears it.
     */
    private volatile boolean mInSearchCardProgress;
    private volatile Thread mPollThread;
    /**
     * Counts consecutive key failures; only a successful auth resets it.
     */
    private int checkPwCount = 0;

    public SunmiCardControl(Context context, HardwareOpt hardwareOpt) {
        super(context);
        mHardwareOpt = hardwareOpt;
    }

    @Override
    public boolean open() {
        // Opening needs no hardware call; the search starts in readBlock.
        mDeviceOpen = true;
        return true;
    }

    @Override
    public boolean close() {
        try {
            // Cancelling the pending search and clearing mDeviceOpen stops the poll thread at its
            // next loop check.
            mHardwareOpt.cancelCheckCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mDeviceOpen = false;
        return true;
    }

    @Override
    public boolean auth(int sector, int block) {
        return false;
    }

    @Override
    public void readBlock(final Handler handler, final int sector, final int block, final RFCardDelegate delegate) {
        // The loop ends when close() clears mDeviceOpen, including on the read and remote
        // failure paths below, or when a later readBlock call replaces this thread.
        Thread pollThread = new Thread(() -> {
            while (mDeviceOpen && mPollThread == Thread.currentThread()) {
                if (mDeviceOpen) {
                    if (!mCardExists && !mInSearchCardProgress) {
                        searchCard();
                    }
                    if (mCardExists) {
                        Log.e("SunmiCardControl", "寻卡成功");
                        // When cardType is 1, track data is reported instead of a block read.
                        // Later tracks overwrite earlier ones, so track3 is preferred, then
                        // track2, then track1, and if all tracks are empty nothing is reported.
                        if (mPayCardInfo != null && mPayCardInfo.cardType == 1) {
                            String value = "";
                            if (!TextUtils.isEmpty(mPayCardInfo.track1)) {
                                value = mPayCardInfo.track1;
                            }
                            if (!TextUtils.isEmpty(mPayCardInfo.track2)) {
                                value = mPayCardInfo.track2;
                            }
                            if (!TextUtils.isEmpty(mPayCardInfo.track3)) {
                                value = mPayCardInfo.track3;
                            }
                            if (!TextUtils.isEmpty(value)) {
                                runReadResultOnHandler(handler, delegate, true, value, null);
                            }
                        } else {
                            // The default key is six 0xFF bytes. A six-character password
                            // replaces it using its character bytes; a twelve-character password
                            // is parsed as hex. The twelve-character default gives the 0xFF key.
                            byte[] password = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                            if (mCardPassword.length() == 6) {
                                // getBytes uses the platform default charset, so each ASCII
                                // character becomes one key byte.
                                byte[] password2Bytes = mCardPassword.getBytes();
                                password = password2Bytes;
                            } else if (mCardPassword.length() == 12) {
                                password = hexToKey(mCardPassword, password);
                            }
                            try {
                                Log.e("SunmiCardControl", "准备校验密码");
                                int result = mHardwareOpt.mifareAuth(0, block, password);
                                // Failures count across detections. Starting from 0, the first and
                                // second failures stay silent, and the third and each later one
                                // report an error until a successful auth resets the counter.
                                if (result != 0) {
                                    checkPwCount++;
                                    //失败三次提示密码校验失败
                                    if (checkPwCount > 2) {
                                        Log.e("SunmiCardControl", "校验密码失败");
                                        runReadResultOnHandler(handler, delegate, false, null, "密码校验失败，寻卡成功后请等待读卡完成再移走卡片");
                                    }
                                } else {
                                    checkPwCount = 0;
                                    Log.e("SunmiCardControl", "校验密码成功，准备读取数据");
                                    // mifareReadBlock fills this buffer; the scan below stops at
                                    // its end if no zero byte appears.
                                    byte[] read = new byte[512];
                                    int result1 = mHardwareOpt.mifareReadBlock(block, read);
                                    if (result1 != 0) {
                                        Log.e("SunmiCardControl", "读数据失败");
                                        runReadResultOnHandler(handler, delegate, false, null, "读取卡数据失败");
                                        close();
                                    } else {
                                        int index = 0;
                                        // A leading 0 byte and a 16 in the second byte are
                                        // skipped, then the text runs to the first zero byte. For
                                        // example, {0, 16, 'A', 'B', 0} gives index 2, temp 4 and
                                        // "AB".
                                        if (read[0] == 0) {
                                            index++;
                                        }
                                        if (read[1] == 16) {
                                            index++;
                                        }
                                        int temp = index;
                                        while (temp < read.length) {
                                            if (read[temp] == 0) {
                                                break;
                                            }
                                            temp++;
                                        }
                                        // Decodes with the platform default charset.
                                        String newText = new String(read, index, temp - index);
                                        Log.e("SunmiCardControl", "读取块数据成功：" + newText);
                                        runReadResultOnHandler(handler, delegate, true, newText, null);
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                close();
                            }
                        }
                        // Clearing the flag lets the next pass search again after a three-second
                        // pause. With no card present, the loop rechecks every 200 ms.
                        mCardExists = false;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mPollThread = pollThread;
        pollThread.start();
    }

    private void searchCard() {
        if (mCardExists) {
            return;
        }
        mInSearchCardProgress = true;
        Log.e("SunmiCardControl", "寻卡中...");
        // Any pending search is cancelled before a new one starts. If either call throws, both
        // flags are cleared so the next loop pass retries.
        try {
            mHardwareOpt.cancelCheckCard();
            mHardwareOpt.checkCard(9, mReadCardCallback, 30);
        } catch (Exception e) {
            e.printStackTrace();
            mCardExists = false;
            mInSearchCardProgress = false;
        }
    }

    /**
     * Turns each pair of hex digits into one byte, so a twelve-character string gives six bytes.
     * Any non-hex character returns fallback unchanged.
     */
    private static byte[] hexToKey(String hex, byte[] fallback) {
        byte[] key = new byte[hex.length() / 2];
        for (int i = 0; i < key.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return fallback;
            }
            key[i] = (byte) ((hi << 4) | lo);
        }
        return key;
    }

    private ReadCardCallback mReadCardCallback = new ReadCardCallback.Stub() {
        @Override
        public void onCardDetected(PayCardInfo payCardInfo) throws RemoteException {
            Log.e("SunmiCardControl", payCardInfo.toString());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // mPayCardInfo is stored before mCardExists is set, so the poll thread never sees the
            // flag without the card it belongs to.
            mPayCardInfo = payCardInfo;
            mCardExists = true;
            mInSearchCardProgress = false;
            Log.e("SunmiCardControl", "寻卡成功");
        }

        @Override
        public void onStartCheckCard() throws RemoteException {

        }

        @Override
        public void onError(int i, String s) throws RemoteException {
            // Clearing both flags makes the poll thread start a new search on its next pass.
            mCardExists = false;
            mInSearchCardProgress = false;
            Log.e("SunmiCardControl", "寻卡失败");
        }
    };
}
