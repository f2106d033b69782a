package com.taltetro.interfaces;

import com.taltetro.data.SheetGoodItemInfo;

/**
 * 单据新增商品监听
 *
 */
public interface OnSheetAddGoodsListener {
    /**
     * @param goodItem 新增的商品
     */
    void onAddGoods(SheetGoodItemInfo goodItem);
}
