/*
 * Configures the shared IM sheet screen with transaction code "MO" and sheet type 3.
 */
package com.taltetro.sheet.MO;

import com.taltetro.sheet.IM.ImSheetBaseFrag;

public class MoSheetFrag extends ImSheetBaseFrag {

    @Override public void setTransNo() {
        transNo = "MO";
        sheetType = 3;
    }
}
