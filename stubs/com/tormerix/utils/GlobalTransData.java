// Stand-in for the tormerix SDK GlobalTransData (device SDK, not on any registry): shared data of
// the current job, here the text being printed.
package com.tormerix.utils;

import android.content.Context;

public class GlobalTransData {
    private static GlobalTransData instance;

    public VData vData = new VData();

    private Context context;

    public static synchronized GlobalTransData getInstance() {
        if (instance == null) {
            instance = new GlobalTransData();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public static class VData {
        public String printStr = "";

        /** The print text. */
        public String toPString() {
            return printStr;
        }
    }
}
