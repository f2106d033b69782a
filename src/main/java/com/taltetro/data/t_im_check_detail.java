/*
 * Extends ItemBase with the fields of one Serializable stock-check line: row id, flow and sheet
 * numbers, counted and recheck quantities, price, check date, memo and spare fields.
 */
package com.taltetro.data;

import java.io.Serializable;

public class t_im_check_detail extends ItemBase implements Serializable {
    public  int _id;
    public  String flow_id;
    public  String sheet_no;

    public  double real_qty;
    public  double in_price;

    public  String check_date;
    public  String other1;
    public  String other2;
    public double other3;
    public  double other4;
    public  String memo;
    public  double recheck_qty;
}
