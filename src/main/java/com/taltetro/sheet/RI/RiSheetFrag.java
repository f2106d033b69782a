/*
 * Configures the inherited sheet list screen for RI, type 6.
 */
package com.taltetro.sheet.RI;

import com.taltetro.sheet.WM.WmSheetBaseFrag;

public class RiSheetFrag extends WmSheetBaseFrag {

    @Override
    public void setTransNo() {
        transNo = "RI";
        sheetType= 6;
    }
}
