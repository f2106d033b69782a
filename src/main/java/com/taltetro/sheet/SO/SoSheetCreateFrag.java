/*
 * Configures the inherited create screen with transaction code SO and sheet type 5.
 */
package com.taltetro.sheet.SO;

import com.taltetro.sheet.WM.WmSheetCreateBaseFrag;

public class SoSheetCreateFrag extends WmSheetCreateBaseFrag {

    /**
     * 设置单据类型
     */
    @Override
    public void setTransNo() {
        transNo = "SO";
        sheetType =5;
    }
}
