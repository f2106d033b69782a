// Stand-in for the device service of JIULEI_POS devices (the binder behind service
// com.taltetro.device/.DeviceService, interface com.taltetro.device.AidlDeviceServiceInterface;
// device firmware, not on any registry): printString appends the text to the printer log
// (standin.PrinterLog).
package standin;

import com.taltetro.device.AidlDeviceServiceInterface;

public class JollyDeviceService extends AidlDeviceServiceInterface.Stub {

    @Override
    public void printString(String text) {
        PrinterLog.text(text);
    }
}
