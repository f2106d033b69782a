/*
 * Configures the shared IM sheet-creation screen with transaction code "MI" and sheet type 2.
 */
package com.taltetro.sheet.MI;

import com.taltetro.sheet.IM.ImSheetCreateBaseFrag;

public class MiSheetCreateFrag extends ImSheetCreateBaseFrag {

    @Override public void setTransNo() {
        transNo = "MI";
        sheetType = 2;
    }
}
