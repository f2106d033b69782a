// Stand-in for the Landi pinpad PinpadCfg: configuration of a PIN pad. The stand-in holds no settings, so
// dump logs none.
package com.landicorp.pinpad;

public class PinpadCfg {

    public void dump(String tag, int indentationLevel) {
    }
}
