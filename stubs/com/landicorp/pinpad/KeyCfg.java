// Stand-in for the Landi pinpad KeyCfg: configuration of one key. The stand-in holds no settings, so
// dump logs none.
package com.landicorp.pinpad;

public class KeyCfg {

    public void dump(String tag, int indentationLevel) {
    }
}
