/*
 * Points the inherited sheet-detail fragment at transaction code "PO" and sheet type 7.
 */
package com.taltetro.sheet.PO;

import com.taltetro.sheet.PM.PmSheetDetailBaseFrag;

public class PoSheetDetailFrag extends PmSheetDetailBaseFrag {
    @Override
    public void setTransNo() {
        this.transNo = "PO";
        this.sheetType = 7;
    }
}
