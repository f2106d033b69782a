/*
 * Request body with a sheet number, master record and detail list, shaped the same as
 * PdSheetApproveRequest and converted through Gson to an org.json object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSheetSaveRequestSingle {
    public String sheet_no;
    public t_im_check_init master;
    public List<t_im_check_sum> detail;

    /**
     * Falls back to an empty object if parsing fails.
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
