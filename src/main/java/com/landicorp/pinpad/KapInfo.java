/*
 * Describes a KAP: its label, mode, key counts, configuration, and info for each key system
 * (MK/SK, DUKPT, fixed key). Each key-system info pairs a KeySystemInfo count with that system's
 * config. Every constructor creates all three info objects; the constructors differ in whether
 * mCfg is a new KapCfg or one passed in. dump logs only the top-level fields, while each nested
 * info class has its own dump that recurses one indent level deeper and prints "null" for a
 * cleared field.
 */
package com.landicorp.pinpad;

import android.util.Log;

public class KapInfo {

    /**
     * mCfg gets a fresh KapCfg; the three key-system info objects start with default contents.
     */
    public KapInfo(String Label, int KapMode, int KeysNum, int SavedSymmetricKeysNum,
                   int SavedAsymmetricKeysNum) {
        mLabel = Label;
        mKapMode = KapMode;
        mKeysNum = KeysNum;
        mSavedSymmetricKeysNum = SavedSymmetricKeysNum;
        mSavedAsymmetricKeysNum = SavedAsymmetricKeysNum;

        mMkSkInfo = new MkSkInfo();
        mDukptInfo = new DukptInfo();
        mFixedKeyInfo = new FixedKeyInfo();
        mCfg = new KapCfg();
    }

    /**
     * cfg is stored as given and may be null; dump prints "null" in that case.
     */
    public KapInfo(String Label, KapCfg cfg, int KapMode, int KeysNum, int SavedSymmetricKeysNum,
                   int SavedAsymmetricKeysNum) {
        mLabel = Label;
        mCfg = cfg;
        mKapMode = KapMode;
        mKeysNum = KeysNum;
        mSavedSymmetricKeysNum = SavedSymmetricKeysNum;
        mSavedAsymmetricKeysNum = SavedAsymmetricKeysNum;

        mMkSkInfo = new MkSkInfo();
        mDukptInfo = new DukptInfo();
        mFixedKeyInfo = new FixedKeyInfo();
    }

    /**
     * Defaults: no label, KAP_MODE_INVALID and all counts zero.
     */
    public KapInfo() {
        mLabel = null;
        mCfg = new KapCfg();
        mKapMode = KAP_MODE_INVALID;
        mKeysNum = 0x00;
        mSavedSymmetricKeysNum = 0x00;
        mSavedAsymmetricKeysNum = 0x00;

        mMkSkInfo = new MkSkInfo();
        mDukptInfo = new DukptInfo();
        mFixedKeyInfo = new FixedKeyInfo();

    }

    /**
     * Mode values translated by convertKapModeToStr for logging.
     */
    public static final int KAP_MODE_LOAD_PLAIN_TEXT_KEY = 0;

    public static final int KAP_MODE_WORK = 1;

    public static final int KAP_MODE_INVALID = -1;

    /** KAP_MODE_xxx */
    public int mKapMode;

    /**
     * Key count shared by the three key-system info classes.
     */
    public static class KeySystemInfo {
        /**
         * 密钥数（即KEY数量，表示有多少组加密key，如：MK{IMK+IAK}+SK{ENC+MAC+DATA}有2组加密key）
         */
        public int mKeysNum;

        public KeySystemInfo(int KeysNum) {
            mKeysNum = KeysNum;
        }

        /**
         * Leaves mKeysNum at 0.
         */
        public KeySystemInfo() {

        }

        public void dump(String tag, int indentationLevel) {
            String prefix = Utils.getIndentStr(indentationLevel);

            // 65535 is printed as "unknown" instead of the number.
            Log.d(tag, prefix + "mKeysNum : " + (65535 == mKeysNum ? "unknown" : mKeysNum));
        }
    }

    /**
     * 保存在KAP中的MK/SK体系密钥数（即KEY数量，表示有多少组加密key，如：MK{IMK+IAK}+SK{ENC+MAC+DATA}有2组加密key）
     */
    public int mKeysNum;

    /**
     * 保存在KAP中的对称密钥数（指：需要保存在KAP中的对称密钥总个数，如：MK{IMK+IAK}+SK{ENC+MAC+DATA}有5个对称加密key）
     */
    public int mSavedSymmetricKeysNum;

    /**
     * 保存在KAP中的非对称密钥数（指：需要保存在KAP中的非对称密钥总个数）
     */
    public int mSavedAsymmetricKeysNum;

    /**
     * MK/SK key-system count together with its MkSkCfg.
     */
    public static class MkSkInfo {
        /**密钥体系信息共通部分**/
        public KeySystemInfo mBase;

        /**MK/SK密钥体系配置信息**/
        public MkSkCfg mCfg;

        public MkSkInfo() {
            mBase = new KeySystemInfo();
            mCfg = new MkSkCfg();
        }

        public void dump(String tag, int indentationLevel) {
            String prefix = Utils.getIndentStr(indentationLevel);

            Log.d(tag, prefix + "mBase : ");
            if (mBase == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mBase.dump(tag, indentationLevel + 1);
            }

            Log.d(tag, prefix + "mCfg : ");
            if (mCfg == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mCfg.dump(tag, indentationLevel + 1);
            }
        }
    }

    public MkSkInfo mMkSkInfo;

    /**
     * DUKPT key-system count together with its DukptCfg.
     */
    public static class DukptInfo {
        /**密钥体系信息共通部分**/
        public KeySystemInfo mBase;

        /**DUKPT密钥体系配置信息**/
        public DukptCfg mCfg;

        public DukptInfo() {
            mBase = new KeySystemInfo();
            mCfg = new DukptCfg();
        }

        public void dump(String tag, int indentationLevel) {
            String prefix = Utils.getIndentStr(indentationLevel);

            Log.d(tag, prefix + "mBase : ");
            if (mBase == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mBase.dump(tag, indentationLevel + 1);
            }

            Log.d(tag, prefix + "mCfg : ");
            if (mCfg == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mCfg.dump(tag, indentationLevel + 1);
            }
        }
    }

    public DukptInfo mDukptInfo;

    /**
     * Fixed-key key-system count together with its FixedKeyCfg.
     */
    public static class FixedKeyInfo {

        /**密钥体系信息共通部分**/
        public KeySystemInfo mBase;
        /**FIXED密钥体系配置信息**/
        public FixedKeyCfg mCfg;

        public FixedKeyInfo() {
            mBase = new KeySystemInfo();
            mCfg = new FixedKeyCfg();
        }

        public void dump(String tag, int indentationLevel) {
            String prefix = Utils.getIndentStr(indentationLevel);

            Log.d(tag, prefix + "mBase : ");
            if (mBase == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mBase.dump(tag, indentationLevel + 1);
            }

            Log.d(tag, prefix + "mCfg : ");
            if (mCfg == null) {
                Log.d(tag, prefix + "\tnull");
            } else {
                mCfg.dump(tag, indentationLevel + 1);
            }
        }
    }

    public FixedKeyInfo mFixedKeyInfo;

    public KapCfg mCfg;
    /**
     * KAP的标签
     **/
    public String mLabel;

    /**
     * Label最大可存储长度
     */
    public static final int KAP_LABEL_MAX_LEN = 15;


    /**
     * Any value other than the three mode constants, for example 2, maps to "unknown";
     * KAP_MODE_INVALID maps to the string "invalie", spelled as shown.
     */
    public static String convertKapModeToStr (int kapMode) {

        switch (kapMode) {
            default:
                return "unknown";

            case KapInfo.KAP_MODE_INVALID:
                return "invalie";

            case KapInfo.KAP_MODE_LOAD_PLAIN_TEXT_KEY:
                return "LPTKM";

            case KapInfo.KAP_MODE_WORK:
                return "Work Mode";

        }
    }

    public void dump(String tag, int indentationLevel) {
        String prefix = Utils.getIndentStr(indentationLevel);

        // A null label is logged as the text "null" through string concatenation.
        Log.d(tag, prefix + "mLabel : " + mLabel);

        Log.d(tag, prefix + "mCfg : ");
        if (mCfg == null) {
            Log.d(tag, prefix + "\tnull");
        } else {
            mCfg.dump(tag, indentationLevel + 1);
        }

        Log.d(tag, prefix + "mKapMode : " + convertKapModeToStr(mKapMode));

        // For this count and the symmetric count, 65535 is logged as "unknown".
        Log.d(tag, prefix + "mKeysNum : " + (65535 == mKeysNum ? "unknown" : mKeysNum));

        Log.d(tag, prefix + "mSavedSymmetricKeysNum : " + (65535 == mSavedSymmetricKeysNum ? "unknown" : mSavedSymmetricKeysNum));

        // The asymmetric count has no 65535 check and is logged as a plain number.
        Log.d(tag, prefix + "mSavedAsymmetricKeysNum : " + mSavedAsymmetricKeysNum);
    }
}
