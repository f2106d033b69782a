/*
 * Configures the inherited detail screen for code RI, sheet type 6.
 */
package com.taltetro.sheet.RI;

import com.taltetro.sheet.WM.WmSheetDetailBaseFrag;

public class RiSheetDetailFrag extends WmSheetDetailBaseFrag {
    @Override
    public void setTransNo() {
        transNo = "RI";
        sheetType = 6;
    }
}
