package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSheetSaveRequest {
    public String iPadUid;
    public t_im_check_init master;

    /**
     * Sends only iPadUid and master, with no sheet_no or detail list. A parse failure returns an
     * empty object.
     */
    public JSONObject toJson() {
        Gson gsonBuilder = new Gson();
        String body = gsonBuilder.toJson(this);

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
