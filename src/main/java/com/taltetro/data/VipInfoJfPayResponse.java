/*
 * Returns a member card's id, status, expiry, type and holder name, together with payment and
 * point figures and a card flow number. The amounts and counts are doubles, while acc_pay stays a
 * string.
 */
package com.taltetro.data;

public class VipInfoJfPayResponse {
    public String card_id;
    public String card_status;
    public String vip_end_date;
    public String type_name;
    public String vip_name;
    public String acc_pay;
    public double acc_pay_amt;
    public double acc_pay_dec;
    public double acc_num;
    public double dec_num;
    public String card_flowno;
}
