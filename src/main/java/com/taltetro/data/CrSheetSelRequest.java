/*
 * Holds the values for a sheet lookup, Index and Size beside oper_id, trans_no and branch_no.
 * toJson converts them through Gson to an org.json object, or an empty one on failure.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CrSheetSelRequest {
    public String oper_id;
    public int Index;
    public int Size;
    public String trans_no;
    public String branch_no;

    public JSONObject toJson(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
