package com.taltetro.data;

import java.util.ArrayList;

/**
 * 会员每天累计统计及消费记录
 */
public class AccountQueryResponse {
    public boolean isRepeatPrint;//是否重复打印
    public String mPayNo;//支付流水
    public double mPayAmt;//支付金额
    public double mCostAmt;//消费总额
    public double mDiscountAmt;//折扣金额
    public String mSaleMan;//营业员

    public CardPaylist mPoint;//积分
    /**
     * The three lists start empty, so they can be iterated before anything is added; mPoint starts
     * null.
     */
    public ArrayList<SaleFlow> mSaleFlows=new ArrayList<>();//消费流水
    public ArrayList<PayFlow> mPayFlows=new ArrayList<>();//充值流水
    public ArrayList<CardPaylist> mSavs=new ArrayList<>();//储值记录
}
