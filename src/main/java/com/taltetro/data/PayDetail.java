package com.taltetro.data;

/**
 * pay_amount is negative on change rows, so a plain sum of rows already nets out the change.
 */
public class PayDetail {
	public String pay_name;	//付款方式
	public double pay_amount;//付款金额前面加负号代表找零的
	public String flow_no;	//单号
	public String oper_date;//时间
	public String sell_way;//零售类型 1.零售单2.批发单
	public String pay_way;//类型
}
