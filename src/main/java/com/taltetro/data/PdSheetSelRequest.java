/*
 * Request body with text filter fields and two int settings, converted to an org.json object
 * through Gson text.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSheetSelRequest {

    public String type_id;
    public String branch_no;
    public String oper_id;
    public String trans_no;
    /**
     * The keys keep the capitalized names Index and Size; as ints they are always sent, as 0 when
     * unset, while null strings are dropped.
     */
    public int Index;
    public int Size;
    public String approveflag;

    public JSONObject toJson() {
        Gson gson = new Gson();
        String body = gson.toJson(this);

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObj = new JSONObject();
        }

        return jsonObj;
    }
}
