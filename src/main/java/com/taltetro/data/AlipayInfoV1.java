/*
 * Holds the parameters for one payment or query request and turns them into an org.json object
 * with Gson, blanking md5key before the object is returned.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

//v1支付宝支付接口信息
//支付操作，查询操作可共用改信息
public class AlipayInfoV1 {
    public String softdog_id = "";//加密锁id,如果没有默认填空字符""
    public String partner = "";//签约支付宝账户对应的支付宝唯一用户号。以2088开头的16位纯数字组成
    public String md5key = "";//密钥
    public String flow_no = "";//我司的流水号,Sheet_No<可以为空>
    public double pay_amt = 0;//支付金额
    public String order_title = "";//标题,Subject<必填>
    public String bar_code = "";//条码
    public String order_memo = "";//备注<可以为空>
    public String app_name = "";//软件名称
    public String out_request_no = "";//退款时用，原单流水号
    public String version = "20160701";//版本号，普通上填写此值
    public String request_data="";//对方订单号,退款时会用到此值

    /**
     * String fields start as "" and so are sent unless set to null; md5key is overwritten after
     * serialization, so its key stays with an empty value, and a JSONException yields an empty
     * object.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        try {
            JSONObject ret = new JSONObject(json);
            ret.put("md5key", "");//密钥不上传
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
