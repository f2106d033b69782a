// Stand-in for the tormerix SDK AIDLPrintTaskManager (device SDK, not on any registry): the print
// models of the job being put together, in order.
package com.tormerix.models;

import java.util.ArrayList;
import java.util.List;

public class AIDLPrintTaskManager {
    private static final List<AIDLPrintModel> tasks = new ArrayList<AIDLPrintModel>();

    public static synchronized void addTask(AIDLPrintModel model) {
        tasks.add(model);
    }

    public static synchronized AIDLPrintModel getTask(int index) {
        return tasks.get(index);
    }

    public static synchronized int getTaskSize() {
        return tasks.size();
    }

    public static synchronized void clearTask() {
        tasks.clear();
    }
}
