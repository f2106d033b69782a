package com.taltetro.data;

public class PaymentInfo {
	//**** 基本属性 ****
	public String pay_way = "";	//付款方式	-----当值为zfb_face或wx_face则表示本地方式付款
	public String pay_flag = "";//付款方式标志(取零售付款方式的标志,不一定和pos端的标志同)
	public String pay_name = "";//付款方式名称
	/**
	 * Defaults to 1, so multiplying an amount by rate leaves it unchanged when no currency is set.
	 */
	public double rate = 1;     //货币汇率
	public String coin_no;
    public int is_shc;
    public double default_amt;  //默认金额
	public String other_flag;   //单据付款方式标志(取零售或批发,需要转换)
	public String pay_memo;   //零售付款方式的顺次
	public boolean isDiyPayWay;//是否是自定义支付方式，这个是前台使用的属性

	public int iconID = 0;

}
