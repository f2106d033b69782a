/*
 * Configures the shared IM sheet-detail screen with transaction code "MO" and sheet type 3.
 */
package com.taltetro.sheet.MO;

import com.taltetro.sheet.IM.ImSheetDetailBaseFrag;

public class MoSheetDetailFrag extends ImSheetDetailBaseFrag {

    @Override public void setTransNo() {
        transNo = "MO";
        sheetType = 3;
    }
}
