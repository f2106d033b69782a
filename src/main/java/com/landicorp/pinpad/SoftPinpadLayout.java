/*
 * Describes a touch-screen PIN keyboard as its rectangle plus up to 16 button rectangles, each
 * with a key code. Buttons are placed with addPinBtnLayout. When mBtnsNum is 16 or less, getBytes
 * flattens the layout into the rectangle, the button count and 16 button entries, padding unused
 * slots with zeroed buttons. dump logs the same tree.
 */
package com.landicorp.pinpad;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SoftPinpadLayout {
    public static final int SOFT_PINPAD_MAX_BTNS_NUM = 16;

    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    /**
     * Count of slots in use; addPinBtnLayout needs it to equal the array length, and getBytes
     * serialises that many entries from the array.
     */
    public int mBtnsNum;
    public PinButtonLayout[] mPinButtonLayoutList;

    private static final String TAG = "SoftPinpadLayout";

    private static void logError(String sErrMsg) {
        Log.e(TAG, sErrMsg);
    }

    public static class PinButtonLayout {
        public int mX;
        public int mY;
        public int mWidth;
        public int mHeight;
        public int mKeyCode;

        public PinButtonLayout() { }

        public PinButtonLayout(int x, int y, int width, int height, int keyCode) {
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
            mKeyCode = keyCode;
        }

        public void dump(String tag, int nIndentLevel) {
            String sIndentStr = Utils.getIndentStr(nIndentLevel);

            Log.d(tag, sIndentStr + "mX : " + mX);
            Log.d(tag, sIndentStr + "mY : " + mY);
            Log.d(tag, sIndentStr + "mWidth : " + mWidth);
            Log.d(tag, sIndentStr + "mHeight : " + mHeight);
            Log.d(tag, sIndentStr + "mKeyCode : " + PinpadDevice.convertKeyCodeToStr(mKeyCode));
        }

        /**
         * Coordinates and sizes are narrowed to short, so values outside -32768..32767 wrap, e.g.
         * 40000 becomes -25536; mKeyCode stays a full int.
         */
        public byte[] getBytes() {
            List<byte[]> list = new ArrayList<byte[]>();

            list.add(Utils.getBytes((short)mX));
            list.add(Utils.getBytes((short)mY));
            list.add(Utils.getBytes((short)mWidth));
            list.add(Utils.getBytes((short)mHeight));
            list.add(Utils.getBytes(mKeyCode));

            return Utils.sysCopy(list);
        }
    } ///< PIN pad button layout

    public SoftPinpadLayout(int x, int y, int width, int height, int btnsNum, PinButtonLayout[] pinButtonsList) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mBtnsNum = btnsNum;
        mPinButtonLayoutList = pinButtonsList;
    }

    /**
     * Allocates btnsNum slots that stay null until addPinBtnLayout fills them; getBytes reads
     * every one of them.
     */
    public SoftPinpadLayout(int x, int y, int width, int height, int btnsNum) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mBtnsNum = btnsNum;
        mPinButtonLayoutList = new PinButtonLayout[btnsNum];
    }

    /**
     * Fills all 16 slots with zeroed buttons but leaves mBtnsNum at 0, so addPinBtnLayout rejects
     * this object until mBtnsNum is set to 16.
     */
    public SoftPinpadLayout() {
        mPinButtonLayoutList = new PinButtonLayout[SOFT_PINPAD_MAX_BTNS_NUM];
        for (int i = 0; i < SOFT_PINPAD_MAX_BTNS_NUM; i++)
            mPinButtonLayoutList[i] = new PinButtonLayout();
    }

    public void dump(String tag, int nIndentLevel) {
        String sIndentStr = Utils.getIndentStr(nIndentLevel);

        Log.d(tag, sIndentStr + "mX : " + mX);
        Log.d(tag, sIndentStr + "mY : " + mY);
        Log.d(tag, sIndentStr + "mWidth : " + mWidth);
        Log.d(tag, sIndentStr + "mHeight : " + mHeight);
        Log.d(tag, sIndentStr + "mBtnsNum : " + mBtnsNum);
        Log.d(tag, sIndentStr + "mPinButtonLayoutList : ");

        if (null == mPinButtonLayoutList)
            Log.d(tag, sIndentStr + "\tnull");
        else {
            Log.d(tag, sIndentStr + "\tlength : " + mPinButtonLayoutList.length);
            for (int i = 0; i < mPinButtonLayoutList.length; i++) {
                Log.d(tag, sIndentStr + "\t[" + i + "] : ");
                if (null == mPinButtonLayoutList[i])
                    Log.d(tag, sIndentStr + "\t\tnull");
                else
                    mPinButtonLayoutList[i].dump(tag, nIndentLevel + 2);
            }
        }
    }

    /**
     * Returns 0 on success, 46 when the slot array is missing or its length differs from mBtnsNum,
     * and 33 when index is mBtnsNum or more, e.g. with 10 buttons index 10 gets 33. Storing into a
     * filled slot replaces it.
     */
    public int addPinBtnLayout(int index, PinButtonLayout pinBtnLayout) {
        if (null == mPinButtonLayoutList || mBtnsNum != mPinButtonLayoutList.length) {
            logError("'this' is INVALID.");
            return 46;
        }
        if (mBtnsNum <= index) {
            logError("'index' to large : 'index' = " + index);
            return 33;
        }
        mPinButtonLayoutList[index] = pinBtnLayout;
        return 0;
    }

    /**
     * Emits the rectangle as shorts and mBtnsNum as an int, then mBtnsNum button records from the
     * array, then default records up to 16, e.g. 10 buttons gives 10 real and 6 zeroed entries.
     * With more than 16 buttons no padding is added.
     */
    public byte[] getBytes() {
        List<byte[]> list = new ArrayList<byte[]>();

        list.add(Utils.getBytes((short) mX));
        list.add(Utils.getBytes((short) mY));
        list.add(Utils.getBytes((short) mWidth));
        list.add(Utils.getBytes((short) mHeight));
        list.add(Utils.getBytes(mBtnsNum));

        for (int i = 0; i < mBtnsNum; i++)
            list.add(mPinButtonLayoutList[i].getBytes());

        // Pad the remaining slots with empty button layouts
        for (int i = mBtnsNum; i < SOFT_PINPAD_MAX_BTNS_NUM; i++) {
            PinButtonLayout defaultBtnLayout = new PinButtonLayout();
            list.add(defaultBtnLayout.getBytes());
        }

        return Utils.sysCopy(list);
    }
}
