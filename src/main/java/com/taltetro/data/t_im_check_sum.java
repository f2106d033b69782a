/*
 * Extends a check line with its branch, checked and balance quantities, and a processing status.
 */
package com.taltetro.data;

public class t_im_check_sum extends t_im_check_detail {
    public  String branch_no;
    public  double check_qty;
    public  String process_status;
    public  double balance_qty;
}
