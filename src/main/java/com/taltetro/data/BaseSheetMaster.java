/*
 * Base type for a business sheet header: numbers, branch, amount, status and approval fields.
 * toJson writes every header field except rowStatus, and it includes branch_name and oper_name
 * even though their notes say they need not be uploaded.
 */
package com.taltetro.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSheetMaster implements Serializable {
    public String iPadUid;
    public String sheet_no;//单号
    public String branch_no;//店号
    public String trans_no;//店号2
    /**
     * toJson does not send rowStatus.
     */
    public int rowStatus = 0;//行状态(0：无修改，1：新增，2：修改，3：删除)
    public String db_no = "+";//单据号
    public double sheet_amt = 0;//单据金额
    public String voucher_no;//原单号
    public String coin_no = "RMB";//币种
    public String order_status = "0";//状态(0：未审核，1：审核中，2：已完成)
    public String approve_flag = "0";//审核状态 0：未审核，1：审核流程中，2：审核完成
    public String oper_id = "";//制单记录
    public String order_man;//制单人记录
    public String oper_date;//制单时间
    public String pay_date;//付款日期
    public String confirm_man = "";//审核员记号
    public String confirm_date;//审核日期
    public String memo = "";//备注

    public String branch_name = "";//分店名 --》仅供加载列表时使用，上传服务器时，无需填充
    public String oper_name = "";//制单人员名 --》仅供加载列表时使用，上传服务器时，无需填充

    /**
     * Builds the object key by key. A null value, such as an unset voucher_no or confirm_date,
     * leaves its key out. A JSONException, for instance from a NaN sheet_amt, stops the remaining
     * puts, yet the partial object is still returned rather than null.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("iPadUid",iPadUid);
            json.put("sheet_no",sheet_no);
            json.put("branch_no",branch_no);
            json.put("trans_no",trans_no);
            json.put("db_no",db_no);
            json.put("sheet_amt",sheet_amt);
            json.put("voucher_no",voucher_no);
            json.put("coin_no",coin_no);
            json.put("order_status",order_status);
            json.put("approve_flag",approve_flag);
            json.put("oper_id",oper_id);
            json.put("order_man",order_man);
            json.put("oper_date",oper_date);
            json.put("pay_date",pay_date);
            json.put("confirm_man",confirm_man);
            json.put("confirm_date",confirm_date);
            json.put("memo",memo);
            json.put("branch_name",branch_name);
            json.put("oper_name",oper_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
