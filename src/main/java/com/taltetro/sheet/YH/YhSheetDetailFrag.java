/*
 * Configures the inherited sheet-detail screen with transaction code "YH" and sheet type 1.
 */
package com.taltetro.sheet.YH;

import com.taltetro.sheet.PM.PmSheetDetailBaseFrag;

public class YhSheetDetailFrag extends PmSheetDetailBaseFrag {
    @Override
    public void setTransNo(){
        transNo = "YH";
        sheetType = 1;
    }
}
