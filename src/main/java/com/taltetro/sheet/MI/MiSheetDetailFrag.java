/*
 * Configures the shared IM sheet-detail screen with transaction code "MI" and sheet type 2.
 */
package com.taltetro.sheet.MI;

import com.taltetro.sheet.IM.ImSheetDetailBaseFrag;

public class MiSheetDetailFrag extends ImSheetDetailBaseFrag {

    @Override public void setTransNo() {
        transNo = "MI";
        sheetType = 2;
    }
}
