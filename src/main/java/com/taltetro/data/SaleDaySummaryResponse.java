/*
 * Holds a date range's sales total, the amount collected and a breakdown by payment.
 */
package com.taltetro.data;

import java.util.List;

public class SaleDaySummaryResponse {
    public String start_date;
    public String end_date;
    public double sale_money;//销售金额
    public double pay_amount;//实际收款
    public List<PayDetail> payDetails;//支付明细
}
