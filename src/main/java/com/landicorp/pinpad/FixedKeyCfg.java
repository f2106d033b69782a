/*
 * Wraps the shared KeySystemCfg for fixed keys; dump logs it one indent level deeper, or "null" if
 * mBase has been cleared.
 */
package com.landicorp.pinpad;

import android.util.Log;

public class FixedKeyCfg {

    /**
     * 密钥体系配置共通部分
     */
    public KeySystemCfg mBase;

    public FixedKeyCfg() {
        mBase = new KeySystemCfg();
    }

    public void dump(String tag, int indentationLevel) {
        String prefix = Utils.getIndentStr(indentationLevel);

        Log.d(tag, prefix + "mBase : ");
        if (mBase == null) {
            Log.d(tag, prefix + "\tnull");
        } else {
            mBase.dump(tag, indentationLevel + 1);
        }
    }
}
