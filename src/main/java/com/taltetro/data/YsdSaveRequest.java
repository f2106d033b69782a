/*
 * Wraps a list of SaleFlow lines and a device id and converts them to a JSONObject via Gson. A
 * null detail list is simply left out, and a parse failure yields an empty object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdSaveRequest {
    public List<SaleFlow> detail;
    public String iPadUid;

    public YsdSaveRequest() {

    }

    public JSONObject toJson() {

        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }
}
