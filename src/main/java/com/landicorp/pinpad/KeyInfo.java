/*
 * Pairs a KeyCfg with a flag saying whether the pinpad created the key, and logs both at a given
 * indent depth. Both shorter constructors start from a fresh KeyCfg.
 */
package com.landicorp.pinpad;

import android.util.Log;

public class KeyInfo {
    public KeyCfg mCfg;
    public boolean mCreatedByPinpad;

    public KeyInfo(KeyCfg cfg, boolean createdByPinpad) {
        mCfg = cfg;
        mCreatedByPinpad = createdByPinpad;
    }

    public KeyInfo(boolean createdByPinpad) {
        mCfg = new KeyCfg();
        mCreatedByPinpad = createdByPinpad;
    }

    public KeyInfo() {
        mCfg = new KeyCfg();
        mCreatedByPinpad = false;
    }

    public void dump(String tag, int nIndentLevel) {
        String sIndentStr = Utils.getIndentStr(nIndentLevel);

        Log.d(tag, sIndentStr + "mCfg : ");
        // A null mCfg is logged as one line instead of being dumped, so dump never dereferences
        // it.
        if (null == mCfg)
            Log.d(tag, sIndentStr + "\tnull");
        else
            mCfg.dump(tag, nIndentLevel + 1);

        Log.d(tag, sIndentStr + "mCreatedByPinpad : " + mCreatedByPinpad);
    }
}
