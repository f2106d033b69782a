/*
 * Configures the inherited sheet-creation screen with transaction code "YH" and sheet type 1.
 */
package com.taltetro.sheet.YH;

import com.taltetro.sheet.PM.PmSheetCreateBaseFrag;

public class YhSheetCreateFrag extends PmSheetCreateBaseFrag {

    @Override
    public void setTransNo(){
        transNo = "YH";
        sheetType = 1;
    }

}
