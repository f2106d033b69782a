// Stand-in for the iBoxPay print service client PrintManager (device SDK, not on any registry;
// the device hands it out as system service "iboxpay_print"). A job's text is appended to the
// printer log (standin.PrinterLog), then the callback hears STATUS_FINISHED.
package com.iboxpay.print;

import android.os.RemoteException;

import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

import standin.PrinterLog;

public class PrintManager {

    public static final int STATUS_FINISHED = 0;

    public void printLocaleJob(PrintJobInfo job, IPrintJobStatusCallback callback) {
        StringBuilder text = new StringBuilder();
        for (PrintItemJobInfo item : job.getPrintItemJobTasks()) {
            text.append(item.getText());
        }
        PrinterLog.text(text.toString());
        if (callback != null) {
            try {
                callback.onPrintJobStatusChange(STATUS_FINISHED, "finished");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
