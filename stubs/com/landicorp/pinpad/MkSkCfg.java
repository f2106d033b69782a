// Stand-in for the Landi pinpad MkSkCfg: configuration of the MK/SK key system. The stand-in holds no settings, so
// dump logs none.
package com.landicorp.pinpad;

public class MkSkCfg {

    public void dump(String tag, int indentationLevel) {
    }
}
