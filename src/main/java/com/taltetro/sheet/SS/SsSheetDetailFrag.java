/*
 * Configures the inherited detail screen for code SS, sheet type 4.
 */
package com.taltetro.sheet.SS;

import com.taltetro.sheet.WM.WmSheetDetailBaseFrag;

public class SsSheetDetailFrag extends WmSheetDetailBaseFrag {
    @Override
    public void setTransNo() {
        transNo = "SS";
        sheetType =4;
    }
}
