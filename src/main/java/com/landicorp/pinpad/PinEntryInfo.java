package com.landicorp.pinpad;

import android.util.Log;

public class PinEntryInfo {
    public  static final int PIN_BLOCK_MAX_LEN = 32;

    /**
     * Values of mState; only PES_WAIT_FOR_CONTINUING means the entry session is still running.
     */
    public static final int PES_WAIT_FOR_CONTINUING = 0; ///< wait for continuing
    public static final int PES_END_SUCCESS = 1; ///< success
    public static final int PES_FAIL = 0x02;      ///< fail
    public static final int PES_TIMEOUT = 0x03;       ///< wait for input sleep timeout
    public static final int PES_ABOLISH = 0x04;            ///< abolish
    public static final int PES_NOPIN = 0x05;              ///< no PIN entry
    public static final int PES_COMM_FAIL =        0x07;   ///< communication failure

    public static final int PES_CANCELLED_BY_APP = 0x08; ///< cancelled by the APP during PIN entry session

    public static final int PES_INVALID_STATUS = -1; ///< invalid status

    public byte mWorkMode;
    public  int mState;           ///< PIN Entry status code, PES_xxx
    public byte mPinNumInputed;   ///< Effective when mState != PES_WAIT_FOR_CONTINUING, count of PIN number that has been inputed
    public int mKeyCode;          ///< Effective when mState == PES_WAIT_FOR_CONTINUING, pay attention when it's KEYCODE_CONFIRM or KEYCODE_CANCEL
    public byte[] mPinBlock; ///< Effective when mState == PES_END_SUCCESS, PIN block which is encrypted

    /**
     * Arrays are kept by reference, not copied.
     */
    public PinEntryInfo(byte workMode, int state, byte pinNumInputed, int keyCode, byte[] pinBlock) {
        mWorkMode = workMode;
        mState = state;
        mPinNumInputed = pinNumInputed;
        mKeyCode = keyCode;
        mPinBlock = pinBlock;
    }

    public PinEntryInfo(){
        mWorkMode = 0;
        // Starts invalid so an entry never filled in reads as neither waiting nor finished.
        mState = PinEntryInfo.PES_INVALID_STATUS;
        mPinNumInputed = 0;
        mKeyCode = 0xFFFF;
        // Preallocated at the 32-byte maximum so a result can be written in place; the loop leaves
        // every byte zero.
        mPinBlock = new byte[PIN_BLOCK_MAX_LEN];

        for (int i = 0; i < PIN_BLOCK_MAX_LEN; i++)
            mPinBlock[i] = 0;
    }

    /**
     * Logs work mode, state and key code as names through the converter helpers rather than raw
     * numbers.
     */
    public void dump(String tag, int nIndentLevel) {
        String sIndentStr = Utils.getIndentStr(nIndentLevel);

        Log.d(tag, sIndentStr + "mWorkMode : " + PinEntryCfg.convertWorkModeToStr(mWorkMode));
        Log.d(tag, sIndentStr + "mState : " + PinEntryEvent.convertStateToStr(mState));
        Log.d(tag, sIndentStr + "mPinNumInputed : " + mPinNumInputed);
        Log.d(tag, sIndentStr + "mKeyCode : " + PinpadDevice.convertKeyCodeToStr(mKeyCode));
        Log.d(tag, sIndentStr + "mPinBlock : ");
        if (null == mPinBlock)
            Log.d(tag, sIndentStr + "\tnull");
        else
            Utils.dumpByteArray(tag, mPinBlock, nIndentLevel + 1);
    }
}
