/*
 * Configures the inherited sheet list screen with transaction code "YH" and sheet type 1.
 */
package com.taltetro.sheet.YH;

import com.taltetro.sheet.PM.PmSheetBaseFrag;

public class YhSheetFrag extends PmSheetBaseFrag {

    @Override
    public void setTransNo(){
        transNo = "YH";
        sheetType = 1;
    }
}
