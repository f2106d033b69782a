package com.taltetro.data;

/**
 * No defaults are set. sale_qnty is a double, so fractional quantities pass through.
 */
public class PresellQueryModel {
    public String item_no;//商品编码
    public String item_name;//商品名称
    public double sale_qnty;//销售数量
    public String flow_no;//预售单号
}
