/*
 * A plain holder of six string parameters: branch, supplier, destination branch, operator, search
 * text and transfer number.
 */
package com.taltetro.data;

public class SheetGoodsInfoRequest {
    public  String branch_no;
    public  String supcust_no;
    public  String d_branchno;
    public  String operId;
    public  String searchText;
    public  String trans_no;
}
