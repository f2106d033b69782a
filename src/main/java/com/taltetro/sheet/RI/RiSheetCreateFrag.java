/*
 * Configures the inherited create screen for code RI, sheet type 6.
 */
package com.taltetro.sheet.RI;

import com.taltetro.sheet.WM.WmSheetCreateBaseFrag;

public class RiSheetCreateFrag extends WmSheetCreateBaseFrag {
    @Override
    public void setTransNo() {
        transNo = "RI";
        sheetType = 6;
    }
}
