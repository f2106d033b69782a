package com.taltetro.data;

public class CardPayflow {
    public String id;//id
    public String flow_no;//流水号
    /**
     * amount is a double; pay_time is kept as an unparsed String.
     */
    public double amount;//金额
    public String pay_time;//付款时间
    public String branch_no;//分店
    public String cashier_id;//收银员
    public String memo;//备注
}
