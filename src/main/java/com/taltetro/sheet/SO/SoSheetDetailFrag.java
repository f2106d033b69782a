/*
 * Configures the inherited detail screen for code SO, sheet type 5.
 */
package com.taltetro.sheet.SO;

import com.taltetro.sheet.WM.WmSheetDetailBaseFrag;

public class SoSheetDetailFrag extends WmSheetDetailBaseFrag {
    @Override
    public void setTransNo() {
        transNo = "SO";
        sheetType =5;
    }
}
