/*
 * Adds transfer, shelf, check and department numbers, duplicate handling, an extra number and a
 * message to the check header, and reuses the inherited Gson-based toJson.
 */
package com.taltetro.data;

public class t_im_check_master extends t_im_check_init {
    public  String trans_no;
    public String shelf_no;
    public  String dup_process;
    public  String meno;
    public String check_no;
    public  String dept_id;
    public  double other4;
    public  String message;
}
