// Stand-in for the scan/print board library class Open (device SDK, not on any registry), which
// powers the scan head on and off and triggers a scan. startScan() puts the code of system
// property "pos.scan.code" (with a line end) on the scan head's serial port (SerialPortModel);
// with none set nothing arrives.
package com.jalnevel.mylibrary;

import java.nio.charset.StandardCharsets;

import standin.DeviceProps;

public class Open {

    public Open(boolean isNew7s) {
    }

    public void openScan() {
    }

    public void closeScan() {
    }

    public void startScan() {
        String code = DeviceProps.scanCode();
        if (code != null) {
            SerialPortModel.receive((code + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public void stopScan() {
    }
}
