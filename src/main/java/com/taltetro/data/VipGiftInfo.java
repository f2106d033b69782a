/*
 * Describes one member gift: its number, type code and name, a validity date range kept as text,
 * and a money value.
 */
package com.taltetro.data;

public class VipGiftInfo {
    public String gift_no;
    public String gift_type;
    public String gift_type_name;
    public String begin_date;
    public String end_date;
    public double gift_money;
}
