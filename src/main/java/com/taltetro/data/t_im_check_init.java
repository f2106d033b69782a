/*
 * Holds the header of a stock-check sheet: branch, operator, dates, check class, totals, flags,
 * time range and display names. It converts itself to a JSONObject through Gson and returns an
 * empty object if parsing fails. It is the base of t_im_check_master, which inherits this same
 * toJson.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class t_im_check_init implements Serializable {
    public  String sheet_no;		//单号
    public  String branch_no;
    public  String work_date;
    public  String oper_id;
    public  String oper_date;
    public  String check_cls;
    public  double num1;
    public double num2;
    public  double sheet_amt;
    public String com_flag;
    public String confirm_man;
    public String branch_flag;
    public  String memo;
    public  String approve_flag;

    public  String start_time;
    public  String end_time;
    public  String oper_range;
    public  String other1;
    public  String other2;
    public double other3;

//长度大的字段
    public String check_cls_name;
    public String oper_range_name;
    public String branch_name;

    /**
     * Gson serializes the runtime class of this object, so a t_im_check_master instance also
     * outputs its own extra fields. Null strings are omitted, while the doubles always appear.
     */
    public JSONObject toJson()
    {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return  jsonObject;
    }
}
