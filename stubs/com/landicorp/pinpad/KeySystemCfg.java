// Stand-in for the Landi pinpad KeySystemCfg: configuration shared by the key systems (MK/SK, DUKPT, fixed key). The stand-in holds no settings, so
// dump logs none.
package com.landicorp.pinpad;

public class KeySystemCfg {

    public void dump(String tag, int indentationLevel) {
    }
}
