/*
 * Records one item on a sheet with its ordered, received and real quantities as doubles, keyed by
 * sheet and item number.
 */
package com.taltetro.data;

public class YhSheetStatus {
    public String sheet_no;
    public String item_no;
    //商品名称
    public String item_name;

    public double order_qty;
    public double in_qty;
    public double real_qty;

}
