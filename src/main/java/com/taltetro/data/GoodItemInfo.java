/*
 * Extends the catalog item record with the fields of one sale line: quantities and amounts,
 * discount and promotion sheet numbers, return counts, and the operator, shift, counter and
 * terminal that recorded it. Every String field here and in its superclasses starts non-null,
 * mostly as an empty string, and numeric fields start at 0.
 */
package com.taltetro.data;

import java.io.Serializable;

public class GoodItemInfo extends ItemInfo implements Serializable {

    public int _id;
    public String item_source_no = "";                    //来源单号
    public double sale_qty = 0;
    public double sale_amt = 0;
    public double DiscountRate;                           //折扣率
    public int isFreshCode;
    public String isFreshCodeFrag = "";
    public int isPreSale;                                 //预售标志
    public int flow_id = 0;
    public String flow_no = "";
    public String branch_no = "";
    public double source_price = 0;                       //前台修改价格的时候，这里就是原价
    public double sale_qnty = 0;
    public double sale_money = 0;
    public String sell_way = "A";//零售t  批发p   会员订货h  预售y  记帐c //会员t_sheet_sale_member_orders
    public String oper_id = "";
    public String sale_man = "9999";
    public String counter_no = "9999";
    public String oper_date = "";
    public String shift_no = "";
	public String spec_flag="";//特别标志 0正常 1限量特价 2赠品 3连锁特价 4多单位特价 5多单位正常
    public double pref_amt=0;//特价
	public double in_price=0;//入仓价  //t_sheet_sale_s
	public double n_stan=0;
	public String chr_stan="";
	public String posid = "";
	public String spec_sheet_no="";
	public String voucher_no = "";
	
	public String pr_spec_sheet_no = "";
	/**
	 * The 0.0f literal widens to exactly 0.0 in this double.
	 */
	public double pr_spec_pref_amt = 0.0f;	//前台假促销（向顾客提供折扣）
	public String ot_spec_sheet_no = "";
    public double ot_spec_pref_amt = 0.0f;   //n_oth_pref_amt (向供应商要钱)
    public String item_no_Fresh = "";
    public String IsAddNew = "";//是否可以新增数据标志 0可以 1不可以
    public double re_qty = 0;//可退数量
    public double already_re_qty = 0;//已退数量
    public boolean canGive = true;//前台是否允许赠送的属性，在验证登录后读取
    public double returnQty = 0;//退货数量（不是已退数量，已退是从后台请求回来的，这个是前台界面订单的退货数量）
    public String is_saleprice = "0";//改价标志 1允许  0不允许
    @Override
    public String toString() {
        // Builds a summary with one label per line from inherited catalog fields only; none of the
        // sale fields declared here are printed.
        StringBuilder sb = new StringBuilder();
        sb.append("编码 :" + item_no + "\n");
        sb.append("名称: " + item_name + "\n");
        sb.append("自编码 :" + item_subno + "\n");
        sb.append("规格 :" + item_size + "\n");
        sb.append("单位: " + unit_no + "\n");
        // Only the category name gets a null guard: item_clsno "01" with item_clsname null prints
        // [01] and nothing after it, whereas any other null string prints as null.
        sb.append("类别 :[" + item_clsno + "]" + (item_clsname == null ? "" : item_clsname) + "\n");
        sb.append("主供应商: " + main_supcust + "\n");
        sb.append("进价: " + price + "\n");
        sb.append("售价: " + sale_price + "\n");
        sb.append("会员价: " + vip_price + "\n");
        sb.append("库存: " + stock_qty + "\n");
        return sb.toString();
    }
}
