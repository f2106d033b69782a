/*
 * Holds the stock quantity of one item at one branch.
 */
package com.taltetro.data;

public class BranchStock {
    public String branch_no;
    public String item_no;
    public String item_name;
    public String item_size;
    public String unit_no;
    public double stock_qty;//库存数量
}
