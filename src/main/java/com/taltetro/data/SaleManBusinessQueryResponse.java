package com.taltetro.data;

/**
 * No defaults are set: sale_man and sale_name stay null and both amounts 0 until filled.
 */
public class SaleManBusinessQueryResponse {
    public String sale_man;//销售员编号
    public String sale_name;//销售员姓名
    public double sale_money;//销售总金额
    public double total_money;//总业绩
}
