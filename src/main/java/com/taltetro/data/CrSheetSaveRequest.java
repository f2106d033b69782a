/*
 * Wraps a sheet number, iPadUid, a t_im_check_master and its t_im_check_detail list for saving.
 * toJson serializes the whole nested tree with Gson into an org.json object, or returns an empty
 * one if parsing fails.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrSheetSaveRequest {
    public String sheet_no;
    public String iPadUid;
    public t_im_check_master master;
    public List<t_im_check_detail> detail;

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
