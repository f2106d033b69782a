/*
 * Configures the shared IM sheet-creation screen with transaction code "MO" and sheet type 3.
 */
package com.taltetro.sheet.MO;

import com.taltetro.sheet.IM.ImSheetCreateBaseFrag;

public class MoSheetCreateFrag extends ImSheetCreateBaseFrag {

    @Override public void setTransNo() {
        transNo = "MO";
        sheetType = 3;
    }
}
