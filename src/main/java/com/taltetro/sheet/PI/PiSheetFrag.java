/*
 * Sets the sheet code to "PI" and the sheet type to 8 for the inherited sheet list screen.
 */
package com.taltetro.sheet.PI;

import com.taltetro.sheet.PM.PmSheetBaseFrag;

/**
 * 进货单
 */
public class PiSheetFrag extends PmSheetBaseFrag {

    @Override
    public void setTransNo(){
        transNo = "PI";
        sheetType = 8;
    }




}
