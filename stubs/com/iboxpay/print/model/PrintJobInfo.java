// Stand-in for the iBoxPay print model PrintJobInfo, the items of one print job in order (device
// SDK, not on any registry).
package com.iboxpay.print.model;

import java.util.ArrayList;
import java.util.List;

public class PrintJobInfo {
    private final List<PrintItemJobInfo> items = new ArrayList<PrintItemJobInfo>();

    public void addPrintItemJobTask(PrintItemJobInfo item) {
        items.add(item);
    }

    public List<PrintItemJobInfo> getPrintItemJobTasks() {
        return items;
    }
}
