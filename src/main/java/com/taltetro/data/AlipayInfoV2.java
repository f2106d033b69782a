package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoV2 {
    public String out_trade_no = "";//我司的流水号<可以为空>
    public String auth_code = "";//扫码支付的付款码
    public String total_amount = "";//支付金额
    public String subject = "";//标题
    public String app_id = "";//支付宝分配给开发者的应用ID
    public String store_id = "";//门店编号
    public String seller_id = "";//卖家支付宝用户号
    public String terminal_id = "";//商户门店编号
    public String discountable_amount = "";//打折部分金额
    public String undiscountable_amount = "";//不可打折部分金额
    public String trade_no = "";//当面付产生的支付宝交易号,退款时用
    public String privite_key_str = "";//应用私钥key(已换行)
    public String privite_key_str_p2 = "";//应用私钥key(已换行)
    public String alipay_publick_key_str = "";//支付宝公钥key(已换行)
    public String alipay_publick_key_str_p2 = "";//支付宝公钥key(已换行)
    public String version = "20160701";//版本号
    public String request_data="";//对方订单号,退款时会用到此值
    public String server_ip = "";//我们服务器ip
    public String app_name = "";//软件名称
    public String softdog_id = "";//加密锁id,如果没有默认填空字符""
    public String sell_way = "";//售卖模式,直连或者服务商模式
    public String flow_no = "";//我司的流水号
    public String branch_no = "";//分店
    public String refund_amount="";//退款金额
    public String out_request_no="";//支付宝接口支付交易外部码
    public String alipay_store_id="";//支付宝接口下支付交易商户门店号
    public String operator_id="";//操作员id
    public JSONArray goods_detail=null;
    public String lock_serial_no="";//锁序列号

    /**
     * Every String field defaults to "", so all of them are sent. privite_key_str,
     * privite_key_str_p2 and alipay_publick_key_str are overwritten with "" after Gson has
     * serialized them.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        try {
            JSONObject ret = new JSONObject(json);
            ret.put("privite_key_str", "");//私钥不上传
            ret.put("privite_key_str_p2", "");//私钥不上传
            ret.put("alipay_publick_key_str", "");//公钥不上传
            // Gson would write a JSONArray field by reflection over its internal fields, so the
            // array itself is put in. A null goods_detail removes the key.
            ret.put("goods_detail", goods_detail);//以JSONArray放入商品明细
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
