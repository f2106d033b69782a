/*
 * Gathers the fields for adding a member and turns them into an org.json object through Gson, one
 * key per public field.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVipInfoNewRequest {
    public String card_id;//会员卡号
    public String vip_name;//姓名
    public String vip_sex;//性别
    public String vip_tel;//电话
    public String vip_add="";//地址
    public String branch_no;//分店
    public String mobile;//手机号
    public String card_type;//卡种
    public String birthday;//生日
    public String memo;//备注
    public String operId;//操作员Id

    /**
     * Gson drops null fields by default, so unset ones are absent from the result; a parse failure
     * prints the trace and yields an empty object.
     */
    public JSONObject toJson(){
        Gson gson=new Gson();
        String json=gson.toJson(this);
        try {
            JSONObject ret=new JSONObject(json);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
