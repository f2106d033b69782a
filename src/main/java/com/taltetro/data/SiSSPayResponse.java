/*
 * Receives a payment result as text fields: trade numbers, pay way, status, amount, time, code,
 * message and an optional QR code string.
 */
package com.taltetro.data;

public class SiSSPayResponse {
    public String out_trade_no;
    public String trade_no;
    public String pay_way;
    public String trade_status;
    public String total_amount;
    public String trade_time;
    public String code;
    public String msg;
    public String qr_code;
}
