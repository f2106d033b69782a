package com.taltetro.module;

import com.google.gson.Gson;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.SaleFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售单信息模块: the bill being sold in the sale screens (SaleFrag and the screens it opens),
 * passed on to the order detail screen as a whole.
 */
public class SaleModule implements Serializable {
    public String flowNo;                       // 销售单号
    public MemberInfo memberInfo;               // 当前会员，无会员时为 null
    public List<GoodItemInfo> saleFlowDatas;    // 销售流水（sale_flow 中的商品行）
    public double totalAmt;                     // 合计金额
    public double discountAmt;                  // 折扣金额
    public double giveAmt;                      // 赠送金额
    public double needAmt;                      // 应付金额

    /**
     * These screens keep sale lines as GoodItemInfo, as they are read from sale_flow, while the
     * request models and the printer take SaleFlow. Every field the two classes share by name is
     * copied; pr_spec_pref_amt and ot_spec_pref_amt become text.
     */
    public static SaleFlow toSaleFlow(GoodItemInfo goodItemInfo) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(goodItemInfo), SaleFlow.class);
    }

    /**
     * Converts each line with toSaleFlow, in list order. A null list gives an empty one.
     */
    public static ArrayList<SaleFlow> toSaleFlows(List<GoodItemInfo> goodItemInfos) {
        ArrayList<SaleFlow> saleFlows = new ArrayList<>();
        if (goodItemInfos != null) {
            for (GoodItemInfo goodItemInfo : goodItemInfos) {
                saleFlows.add(toSaleFlow(goodItemInfo));
            }
        }
        return saleFlows;
    }
}
