/*
 * Describes one supplier record with its number, name, sale way, contact, address, check-out day
 * and flag, and settlement branch. check_out_day is its only numeric field.
 */
package com.taltetro.data;

public class SupcustInfo{
    public String supcust_no;
    public String sup_name;
    public  String sale_way;
    public String sup_man;
    public  String sup_tel;
    public String sup_addr;
    public  double check_out_day;
    public  String check_out_flag;
    public String settle_branch;
}
