/*
 * Carries sheet query filters (operator, branches, time range, sheet number and type, approval
 * flag, transfer number) plus paging values. It is Serializable and turns itself into a JSONObject
 * through Gson.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetSelRequest implements Serializable {
    public  String oper_id;
    public String branch_no;
    public String begintime;
    public String endtime;
    public String sheet_no;
    public int sheetType;
    public String d_branch_no;
    public String DataGrantBranch;
    public String approveFalg;
    public String TransNo;
    public  int Index;
    public  int Size;

    /**
     * Gson writes each field under its exact name, such as Index and approveFalg. The int fields
     * always appear, as 0 when unset, while null strings are omitted.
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
