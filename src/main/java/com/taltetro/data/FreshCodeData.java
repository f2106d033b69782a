/*
 * Holds the parsed result of a fresh-goods barcode: item id, source code, amount or weight, and
 * flags for which code form matched.
 */
package com.taltetro.data;

public class FreshCodeData {
    //条码对应的商品id
    public String itemNo;
    //条码原始
    public String itemSourceCode;
    //金额
    public double amt = 0;
    //重量
    public double weight = 0;
    //是否时重量模式
    public boolean isWgtMode = false;
    //是否13位带金额的生鲜码,
    public boolean is13FreshCode = false;

    //是否18位带重量的生鲜码
    public boolean is18FreshCode = false;

    public int freshCodeFrag = 0;
}
