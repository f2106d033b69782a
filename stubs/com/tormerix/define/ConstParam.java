// Stand-in for the tormerix SDK constants ConstParam (device SDK, not on any registry): the
// folders PrinterBinder saves bills and fonts in, on external storage.
package com.tormerix.define;

import android.os.Environment;

public class ConstParam {
    public static final String SD_Path = Environment.getExternalStorageDirectory().getPath() + "/pos/";
    public static final String BILL_Path = SD_Path + "bill/";
    public static final String ASSERT_FONTS_Path = SD_Path + "fonts/";
}
