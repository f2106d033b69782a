/*
 * Collects the fields of a payment request, from app and lock identity to amounts and the barcode,
 * and turns them into a JSONObject. Gson builds the base object from the fields, and the goods
 * list is then written back in as a real JSON array. A parse failure yields an empty object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiSSPayRequestParam {
    public String version;           //服务器版本
    public String app_name;            //app的名称
    public String app_ver;            //app版本
    public String payc_ver;            //云支付版本
    public String pay_way;
    public String softdog_id;        //加密锁id
    public String lock_serial_no = ""; //加密锁序列号
    public String branch_no;        //门店编号
    public String branch_name;       //门店名称
    public String siss_posid;        //收银机号
    public String siss_oper_id;      //操作员编号
    public String siss_oper_name;    //操作员名称
    public String auth_code;         //支付条码
    public String siss_pay_id;       //当前的交易流水号
    public String OrgTradeTime;         //原交易时间
    public String out_trade_no;      //订单号
    public String out_request_no;    //交易号
    public String refund_amount;    //退款金额
    public String total_amount;       //总金额，合并不可折扣和可折扣商品金额
    public String order_title;       //订单标题
    public String request_data;
    public String discountable_amount; //可折扣金额
    public String undiscountable_amount;  //不可折扣金额
    public JSONArray goods_detail;    //商品列表
    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(json);
            // Gson would otherwise serialize the JSONArray reflectively as an ordinary object, so
            // the key is overwritten with the array itself. A null goods_detail makes this put
            // remove the key.
            jsonObject.put("goods_detail", this.goods_detail);
        } catch (JSONException e)
        {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }

}
