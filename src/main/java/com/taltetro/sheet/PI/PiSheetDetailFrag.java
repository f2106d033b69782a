/*
 * Sets the sheet code to "PI" and the sheet type to 8 for the inherited sheet-detail screen.
 */
package com.taltetro.sheet.PI;

import com.taltetro.sheet.PM.PmSheetDetailBaseFrag;

public class PiSheetDetailFrag extends PmSheetDetailBaseFrag {


    @Override
    public void setTransNo() {
        transNo = "PI";
        sheetType = 8;
    }


}
