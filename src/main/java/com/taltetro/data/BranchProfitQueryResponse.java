/*
 * Holds one row of a branch profit report for a date: income, net sales, costs, rates and profit
 * amounts, split into so_, pos_ and avg_ groups.
 */
package com.taltetro.data;

public class BranchProfitQueryResponse {
    public String oper_date;//日期
    public String branch_no;//分店编码
    public String branch_name;//分店名称
    public double so_amt;//毛收入
    public double pos_amt;
    public double sale_amt;//净销售
    public double so_cost;//毛利
    public double pos_cost;
    public double pos_rate;
    public double pos_profitamt;
    public double kb_amt2;//费用
    public double avg_costamt;
    public double avg_rate;
    public double avg_profitamt;//平均利润额
    public double so_rate;//毛利率
    public double so_profitamt;//利润额
}
