/*
 * Configures the inherited sheet list screen for SO, type 5.
 */
package com.taltetro.sheet.SO;

import com.taltetro.sheet.WM.WmSheetBaseFrag;

public class SoSheetFrag extends WmSheetBaseFrag {

    @Override
    public void setTransNo() {
        transNo = "SO";
        sheetType =5;
    }
}
