/*
 * Request body carrying a sheet number with its master record and detail list, converted to an
 * org.json object through Gson.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSheetApproveRequest {
    public String sheet_no;
    public t_im_check_init master;
    public List<t_im_check_sum> detail;

    /**
     * Gson expands the nested objects field by field; if parsing fails, an empty object is
     * returned.
     */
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
