// Stand-in for the POS SDK printer state PosPrintStateInfo (device SDK, not on any registry):
// mState 0 idle, 1 finished.
package com.pos.sdk.printer;

public class PosPrintStateInfo {
    public int mState;
}
