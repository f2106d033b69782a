/*
 * Sets the sheet code to "PI" and the sheet type to 8 for the inherited sheet-creation screen.
 */
package com.taltetro.sheet.PI;

import com.taltetro.sheet.PM.PmSheetCreateBaseFrag;

public class PiSheetCreateFrag extends PmSheetCreateBaseFrag {
    @Override
    public void setTransNo() {
        transNo = "PI";
        sheetType = 8;
    }
}
