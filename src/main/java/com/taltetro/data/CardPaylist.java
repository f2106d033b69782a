package com.taltetro.data;

public class CardPaylist {
    public double vip_point;//积分
    /**
     * The four numbers start at 0; flow_no and card_id start null.
     */
    public double vip_acc;//折扣
    public double amount_remain;//余额
    public double amount_pay; //充值/已支付金额
    public String flow_no;//流水号
    public String card_id;//卡号
}
