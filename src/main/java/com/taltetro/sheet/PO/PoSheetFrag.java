/*
 * Points the inherited sheet fragment at transaction code "PO" and sheet type 7.
 */
package com.taltetro.sheet.PO;

import com.taltetro.sheet.PM.PmSheetBaseFrag;

public class PoSheetFrag extends PmSheetBaseFrag {
    @Override
    public void setTransNo() {
        this.transNo = "PO";
        this.sheetType = 7;
    }
}
