/*
 * Holds one member goods entry with its number, branch, begin and end dates and two counts, plus
 * an item name and an isChecked flag that defaults to false.
 */
package com.taltetro.data;

public class VipGood {
    public  String vg_no;
    public  String vg_branch_no;
    public String vg_bdate;
    public String vg_edate;
    public double vg_vip_num;
    public int vg_num;

    public String item_name;

    public boolean isChecked;

}
