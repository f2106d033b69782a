/*
 * Points the inherited sheet-creation fragment at transaction code "PO" and sheet type 7.
 */
package com.taltetro.sheet.PO;

import com.taltetro.sheet.PM.PmSheetCreateBaseFrag;

public class PoSheetCreateFrag extends PmSheetCreateBaseFrag {
    @Override
    public void setTransNo() {
        this.transNo = "PO";
        this.sheetType = 7;
    }
}
