/*
 * Configures the inherited create screen for code SS, sheet type 4.
 */
package com.taltetro.sheet.SS;

import com.taltetro.sheet.WM.WmSheetCreateBaseFrag;

public class SsSheetCreateFrag extends WmSheetCreateBaseFrag {

    @Override
    public void setTransNo() {
        transNo = "SS";
        sheetType =4;
    }
}
