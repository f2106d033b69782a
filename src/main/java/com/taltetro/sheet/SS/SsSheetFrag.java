/*
 * Configures the inherited sheet list screen for SS, type 4.
 */
package com.taltetro.sheet.SS;

import com.taltetro.sheet.WM.WmSheetBaseFrag;

public class SsSheetFrag extends WmSheetBaseFrag {

    @Override
    public void setTransNo() {
        transNo = "SS";
        sheetType =4;
    }
}
