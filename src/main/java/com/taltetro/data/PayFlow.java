package com.taltetro.data;

/**
 * One payment row of a sale. No defaults are set, so strings start null and amounts and ids start
 * 0.
 */
public class PayFlow {
   public String flow_no;
   public String branch_no;//机构编码
   public String oper_date;//计算机系统日期 客户端
   public String voucher_no;//人工流水号
   public String coin_no;//货币编号
   public double coin_rate;//货币汇率 根据coin_no去查找
   public double pay_amount;//pos参考号,原备注字段t_sheet_sale_b.memo存储 付款金额 
   public String pay_way;//付款方式 t_cm_payway 0现金
   public String pay_name;//t_cm_payway 付款方式名称
   public String vip_no;//会员卡号
   public String shift_no;//班次
   public String counter_no;//计算机编号 
   /**
    * Example: qty 2, price 10, rebate 5 gives 2*10*(1-5/100) = 19.
    */
   public double sale_amount;//(si.n_norm_qty*si.n_price*(1-si.n_rebate/100)) 总金额
   public String sell_way;//零售类型 1.零售单2.批发单
   public String posid;
   public int flow_id; //自增标识
   public String oper_id;
   public String TradeTime;    //交易时间
   public String sale_man;
   public String card_no;
   public String memo;
   public int com_no;
   public boolean isDiyPayWay;//是否是自定义支付方式，这个是前台使用的属性
}
