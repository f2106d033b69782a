/*
 * Request body for a member recharge, serialized by Gson and reparsed into an org.json object, or
 * an empty object if that fails.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRechargeRequest {
    public String as_vipNo;
    /**
     * Becomes a nested object with paymentCode, voucherNo and localTransNo keys; when null, the
     * key is left out.
     */
    public MemberRechargePaymentFlow paymentFlow;
    public double real_amount;
    public double amount;
    public String flow_no;
    public String oper_id;
    public String branch_no;

    public JSONObject toJson()
    {
        Gson gson = new Gson();
        String body = gson.toJson(this);

        JSONObject jsonObj = null ;
        try {
            jsonObj = new JSONObject(body) ;
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObj = new JSONObject() ;
        }

        return jsonObj;
    }
}
