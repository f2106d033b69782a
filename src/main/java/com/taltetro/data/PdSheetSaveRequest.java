/*
 * Request body pairing iPadUid with a master record, converted to an org.json object through Gson.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSheetSaveRequest {
    public String iPadUid;
    public t_im_check_init master;

    /**
     * Null fields are omitted, and a parse failure gives an empty object, never null.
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
