/*
 * Holds a pinpad's description: hardware kind, PIN entry way, name, description, serial numbers,
 * and four nested records for versions, supported key systems, configuration and key storage
 * capacity. The three nested static classes here are plain value holders, each with its own dump.
 * PinpadInfo.dump walks all of them and passes a deeper indent to each child, so the log reads as
 * a tree. The no-argument constructor gives fixed-size zeroed serial buffers and fresh children,
 * while the other two constructors keep whatever references they receive.
 */
package com.landicorp.pinpad;

import android.util.Log;

public class PinpadInfo {
    /**
     * HW_xxx values for mHwType; dump prints mHwType as its raw number, not as one of these names.
     */
    public static final byte HW_BUILTIN = 0x00; ///< Embedded PIN pad
    public static final byte HW_EXT_COM = 0x01; ///< External PIN -pad of RS232 interface
    public static final byte HW_EXT_USB = 0x02; ///< External PIN pad of USB interface

    /**
     * Of these limits, only LEN_OF_PINPAD_SERIAL_NUM is used in this class, to size mSerialNum in
     * the no-argument constructor.
     */
    public static final int DEV_NAME_MAX_LEN = 15;
    public static final int DEV_DESC_MAX_LEN = 31;
    public static final int LEN_OF_PINPAD_SERIAL_NUM = 32;

    public byte mHwType;
    public byte mPinEntryWay;    ///< PEW_xxxx
    public String mDevName;
    public String mDevDesc;
    public byte[] mSerialNum;
    /**
     * Size of mVendorSn in the no-argument constructor.
     */
    public static final int LEN_OF_VENDOR_SN = 32;
    public byte[] mVendorSn;
    public PinpadVer mPinpadVer;
    public PinpadFeatures mPinpadFeatures;
    public PinpadCfg mPinpadCfg;
    public PinpadCapacityInfo mPinpadCapacityInfo;

    /**
     * PEW_xxx values for mPinEntryWay; the no-argument constructor picks PEW_PHY_KB.
     */
    public static final byte PEW_PHY_KB = 0x01; ///< Physical keyboard PIN entry
    public static final byte PEW_TOUCH_SCREEN = 0x02; ///< Touch screen PIN entry (soft keyboard)

    /**
     * The serial arrays are kept by reference. The three local nested records start empty, with
     * null version strings, false features and zero capacity counts, ready to be filled field by
     * field.
     */
    public PinpadInfo(byte hwType, byte pinEntryWay, String devName, String devDesc, byte[] serialNum, byte[] vendorSn) {
        mHwType = hwType;
        mPinEntryWay = pinEntryWay;
        mDevName = devName;
        mDevDesc = devDesc;
        mSerialNum = serialNum;
        mVendorSn = vendorSn;
        mPinpadVer = new PinpadVer();
        mPinpadFeatures = new PinpadFeatures();
        mPinpadCfg = new PinpadCfg();
        mPinpadCapacityInfo = new PinpadCapacityInfo();
    }

    /**
     * Version strings reported for the device; none are checked against MAX_PINPAD_VER_INFO_LEN in
     * this class.
     */
    public static class PinpadVer {
        public static final int MAX_PINPAD_VER_INFO_LEN = 32;

        public String mHwVer; ///< Hardware version
        public String mBootVer; ///< Bootloader version
        public String mCtrlVer; ///< Control logic version
        public String mUserVer; ///< Version of the application running on the PIN pad
        public String mPreInstalledSwVer;

        public PinpadVer(String hwVer, String bootVer, String ctrlVer, String userVer, String preInstalledSwVer) {
            mHwVer = hwVer;
            mBootVer = bootVer;
            mCtrlVer = ctrlVer;
            mUserVer = userVer;
            mPreInstalledSwVer = preInstalledSwVer;
        }

        /**
         * Leaves every version string null; dump then logs the text null for each one.
         */
        public PinpadVer() {
        }

        public void dump(String tag, int nIndentLevel) {
            String sIndentStr = Utils.getIndentStr(nIndentLevel);

            Log.d(tag, sIndentStr + "mHwVer : " + mHwVer);
            Log.d(tag, sIndentStr + "mBootVer : " + mBootVer);
            Log.d(tag, sIndentStr + "mCtrlVer : " + mCtrlVer);
            Log.d(tag, sIndentStr + "mUserVer : " + mUserVer);
            Log.d(tag, sIndentStr + "mPreInstalledSwVer : " + mPreInstalledSwVer);
        }
    }

    public static class PinpadFeatures {
        public boolean mCanSupportMkSkKeySys; ///< If Pinpad can support MK/SK key management system
        public boolean mCanSupportDukptKeySys; ///< If Pinpad can support DUKPT key management system
        public boolean mCanSupportFixedKeyKeySys; ///< If Pinpad can support fixed key key management system

        public PinpadFeatures(boolean canSupportMkSkKeySys, boolean canSupportDukptKeySys, boolean canSupportFixedKeyKeySys) {
            mCanSupportMkSkKeySys = canSupportMkSkKeySys;
            mCanSupportDukptKeySys = canSupportDukptKeySys;
            mCanSupportFixedKeyKeySys = canSupportFixedKeyKeySys;
        }

        public PinpadFeatures() {
            mCanSupportMkSkKeySys = false;
            mCanSupportDukptKeySys = false;
            mCanSupportFixedKeyKeySys = false;
        }

        public void dump(String tag, int nIndentLevel) {
            String sIndentStr = Utils.getIndentStr(nIndentLevel);

            Log.d(tag, sIndentStr + "mCanSupportMkSkKeySys : " + mCanSupportMkSkKeySys);
            Log.d(tag, sIndentStr + "mCanSupportDukptKeySys: " + mCanSupportDukptKeySys);
            Log.d(tag, sIndentStr + "mCanSupportFixedKeyKeySys : " + mCanSupportFixedKeyKeySys);
        }
    }

    /**
     * Key APP and key storage counts; the no-argument constructor leaves all six at zero.
     */
    public static class PinpadCapacityInfo {
        public int mMaxKapsNum; ///< Maximum number of Key APP
        public int mExistentKapsNum; ///< Currently existing number of Key APP
        public int mMaxSymmetricKeysNum; ///< Maximum number of symmetric key
        public int mStoredSymmetricKeysNum; ///< Currently stored number of symmetric keys (value 0xFFFF means unknown)
        public int mMaxAsymmetricKeysNum; ///< Maximum number of asymmetric keys
        public int mStoredAsymmetricKeysNum; ///< Currently stored number of asymmetric keys

        public PinpadCapacityInfo(int maxKapsNum, int existentKapsNum, int maxSymmetricKeysNum, int storedSymmetricKeysNum, int maxAsymmetricKeysNum, int storedAsymmetricKeysNum) {
            mMaxKapsNum = maxKapsNum;
            mExistentKapsNum = existentKapsNum;
            mMaxSymmetricKeysNum = maxSymmetricKeysNum;
            mStoredSymmetricKeysNum = storedSymmetricKeysNum;
            mMaxAsymmetricKeysNum = maxAsymmetricKeysNum;
            mStoredAsymmetricKeysNum = storedAsymmetricKeysNum;
        }

        public PinpadCapacityInfo() {
        }

        public void dump(String tag, int nIndentLevel) {
            String sIndentStr = Utils.getIndentStr(nIndentLevel);

            Log.d(tag, sIndentStr + "mMaxKapsNum : " + mMaxKapsNum);
            Log.d(tag, sIndentStr + "mExistentKapsNum : " + mExistentKapsNum);
            Log.d(tag, sIndentStr + "mMaxSymmetricKeysNum : " + mMaxSymmetricKeysNum);
            // 0xFFFF marks an unknown stored symmetric key count, e.g. 65535 logs as unknown while
            // 12 logs as 12.
            Log.d(tag, sIndentStr + "mStoredSymmetricKeysNum : " + (0xFFFF == mStoredSymmetricKeysNum? "unknown" : mStoredSymmetricKeysNum));
            Log.d(tag, sIndentStr + "mMaxAsymmetricKeysNum : " + mMaxAsymmetricKeysNum);
            Log.d(tag, sIndentStr + "mStoredAsymmetricKeysNum : " + mStoredAsymmetricKeysNum);
        }
    }

    /**
     * Takes every field, the children included, as given, so any of the four nested records may be
     * null; dump logs null for those instead of failing.
     */
    public PinpadInfo(byte hwType, String devName, String devDesc, byte[] serialNum, byte[] vendorSn, PinpadVer pinpadVer, PinpadFeatures pinpadFeatures, byte pinEntryWay, PinpadCfg pinpadCfg, PinpadCapacityInfo pinpadCapacityInfo) {
        mHwType = hwType;
        mDevName = devName;
        mDevDesc = devDesc;
        mSerialNum = serialNum;
        mVendorSn = vendorSn;
        mPinpadVer = pinpadVer;
        mPinpadFeatures = pinpadFeatures;
        mPinEntryWay = pinEntryWay;
        mPinpadCfg = pinpadCfg;
        mPinpadCapacityInfo = pinpadCapacityInfo;
    }

    /**
     * mDevName and mDevDesc stay null, which dump prints as the text null; the serial buffers are
     * zero-filled by Java array allocation.
     */
    public PinpadInfo() {
        mHwType = HW_BUILTIN;
        mPinEntryWay = PEW_PHY_KB;
        mDevName = null;
        mDevDesc = null;
        mSerialNum = new byte[LEN_OF_PINPAD_SERIAL_NUM];
        mVendorSn = new byte[LEN_OF_VENDOR_SN];
        mPinpadVer = new PinpadVer();
        mPinpadFeatures = new PinpadFeatures();
        mPinpadCfg = new PinpadCfg();
        mPinpadCapacityInfo = new PinpadCapacityInfo();
    }

    /**
     * Logs each field at the given indent and each nested record one level deeper, e.g. level 1
     * puts one tab before field names and two before child fields.
     */
    public void dump(String sTag, int nIndentLevel) {
        // Builds the tab prefix inline, one tab per level, where the nested dumps use
        // Utils.getIndentStr.
        String sIndentStr = "";

        for (int i = 0; i < nIndentLevel; i++)
            sIndentStr += "\t";

        Log.d(sTag, sIndentStr + "mHwType : " + mHwType);
        Log.d(sTag, sIndentStr + "mDevName : " + mDevName);
        Log.d(sTag, sIndentStr + "mDevDesc : " + mDevDesc);
        Log.d(sTag, sIndentStr + "mSerialNum : ");
        Utils.dumpByteArray(sTag, mSerialNum, nIndentLevel + 1);
        Log.d(sTag, sIndentStr + "mVendorSn : ");
        Utils.dumpByteArray(sTag, mVendorSn, nIndentLevel + 1);
        Log.d(sTag, sIndentStr + "mPinpadVer : ");
        if (null == mPinpadVer)
            Log.d(sTag, sIndentStr + "\tnull");
        else
            mPinpadVer.dump(sTag, nIndentLevel + 1);

        Log.d(sTag, sIndentStr + "mPinpadFeatures : ");
        if (null == mPinpadFeatures)
            Log.d(sTag, sIndentStr + "\tnull");
        else
            mPinpadFeatures.dump(sTag, nIndentLevel + 1);

        // mPinEntryWay is logged here, after the features rather than next to mHwType, and prints
        // as the raw PEW_xxx number.
        Log.d(sTag, sIndentStr + "mPinEntryWay : " + mPinEntryWay);

        Log.d(sTag, sIndentStr + "mPinpadCfg : ");
        if (null == mPinpadCfg)
            Log.d(sTag, sIndentStr + "\tnull");
        else
            mPinpadCfg.dump(sTag, nIndentLevel + 1);

        Log.d(sTag, sIndentStr + "mPinpadCapacityInfo : ");
        if (null == mPinpadCapacityInfo)
            Log.d(sTag, sIndentStr + "\tnull");
        else
            mPinpadCapacityInfo.dump(sTag, nIndentLevel + 1);
    }
}
