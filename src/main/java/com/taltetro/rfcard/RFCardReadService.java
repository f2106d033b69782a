/*
 * Process-wide entry point for reading a card. The first activity passed in is kept, and
 * startReadCard builds the reader control that matches the device type and model on first use,
 * opens it and reads sector 0 block 8. Every result is preceded by an alert sound. stopReadCard
 * closes the reader and drops the shared instance, so the next shareInstance call builds a fresh
 * one.
 */
package com.taltetro.rfcard;

import android.os.Build;
import android.os.Handler;

import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.mobilepos.SystemSettingUtils.DeviceType;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.view.BaseActivity;
import com.sunmi.payservice.hardware.aidl.HardwareOpt;

public class RFCardReadService {

    public static RFCardReadService shareInstance(BaseActivity baseActivity) {
        if (sInstance == null) {
            synchronized (RFCardReadService.class) {
                if (sInstance == null) {
                    sInstance = new RFCardReadService(baseActivity);
                }
            }
        }
        return sInstance;
    }

    private static RFCardReadService sInstance;

    private RFCardControl mRfCardControl;
    private SoundPoolPlayer mMusicPlayer;
    private BaseActivity mBaseActivity;

    private RFCardReadService(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
        mMusicPlayer = new SoundPoolPlayer(baseActivity);
    }

    /**
     * The control is created once per instance. Device types with no matching control leave it
     * null, as does a WOBOX that is not model P1N or whose pay service access throws, and in that
     * case the delegate is not called.
     */
    public synchronized void startReadCard(final RFCardControl.RFCardDelegate delegate) {
        if (mRfCardControl == null) {
            DeviceType deviceType = SystemSettingUtils.getDeviceType();
            if (deviceType == DeviceType.LAKALA || deviceType == DeviceType.LAKALA_V8) {
                mRfCardControl = new LKLCardControl(mBaseActivity, mBaseActivity.getLaKaLaAidlDeviceService());
            } else if (deviceType == DeviceType.HUIPOS_S300) {
                mRfCardControl = new IBoxCardControl(mBaseActivity);
            } else if (deviceType == DeviceType.BASEWINP200L) {
                mRfCardControl = new TormeRixCardControl(mBaseActivity);
            } else if (deviceType == DeviceType.WOBOX) {
                if (Build.MODEL.equalsIgnoreCase("P1N")) {
                    try {
                        HardwareOpt mHardwareOpt = mBaseActivity.sunmiPayService.mHardwareOpt;
                        mRfCardControl = new SunmiCardControl(mBaseActivity, mHardwareOpt);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if (deviceType == DeviceType.LANDIAPOSA8){
                mRfCardControl = new VellerelCardControl(mBaseActivity);
            }
        }
        if (mRfCardControl != null) {
            if (mRfCardControl.isDeviceOpen() || mRfCardControl.open()) {
                // A Handler made here binds to the calling thread's Looper, so the delegate runs
                // on the thread that called startReadCard, which must have a Looper.
                Handler handler = new Handler();
                mRfCardControl.readBlock(handler, 0, 8, (isSuccess, value, message) -> {
                    if (mMusicPlayer != null) {
                        mMusicPlayer.playAlert();
                    }
                    delegate.didReadComplete(isSuccess, value, message);
                });
            } else {
                if (mMusicPlayer != null) {
                    mMusicPlayer.playAlert();
                }
                delegate.didReadComplete(false, null, "打开读卡设备失败");
            }
        }
    }

    /**
     * Clearing mMusicPlayer makes late read callbacks skip the sound. Resetting sInstance lets the
     * next shareInstance start over with a new activity and reader.
     */
    public synchronized void stopReadCard() {
        if (mRfCardControl != null) {
            mRfCardControl.close();
            mRfCardControl = null;
        }
        if (sInstance == this) {
            sInstance = null;
        }
        mMusicPlayer = null;
    }

    @Override
    protected void finalize() throws Throwable {
        stopReadCard();
        super.finalize();
    }
}
