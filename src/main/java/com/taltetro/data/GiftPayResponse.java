/*
 * Holds one gift voucher's ids, type, validity dates, face value and remaining usable balance, and
 * is Serializable.
 */
package com.taltetro.data;

import java.io.Serializable;

public class GiftPayResponse implements Serializable {
    //卡号
    public String gift_id;
    //礼券类型
    public String gift_type;
    //礼券开始日期
    public String begin_date;
    //礼券结束日期
    public String end_date;
    //礼券金额
    public double gift_money;
    //可用余额
    public double usable_money;
    //礼券号码
    public String gift_no;
}
