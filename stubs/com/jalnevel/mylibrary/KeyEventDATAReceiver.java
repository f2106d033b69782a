// Stand-in for the scan/print board library receiver KeyEventDATAReceiver (device SDK, not on any
// registry): the scan key broadcast ("Start.Rfid.BarCode", registered by ScanEvent) starts a scan
// on the open ScanConnect, which reports the code it reads as a "com.android.scancontext" broadcast.
package com.jalnevel.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyEventDATAReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ScanConnect.scanConnect != null) {
            ScanConnect.scanConnect.scan();
        }
    }
}
