/*
 * Configures the shared IM sheet screen with transaction code "MI" and sheet type 2.
 */
package com.taltetro.sheet.MI;

import com.taltetro.sheet.IM.ImSheetBaseFrag;

public class MiSheetFrag extends ImSheetBaseFrag {

    @Override public void setTransNo() {
        transNo = "MI";
        sheetType = 2;
    }
}
