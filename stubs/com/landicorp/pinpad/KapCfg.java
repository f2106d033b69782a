// Stand-in for the Landi pinpad KapCfg: configuration of a KAP (key application partition). The stand-in holds no settings, so
// dump logs none.
package com.landicorp.pinpad;

public class KapCfg {

    public void dump(String tag, int indentationLevel) {
    }
}
