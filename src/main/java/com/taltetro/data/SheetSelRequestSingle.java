/*
 * Identifies one sheet by number, branch and type, with a flag and branch number for the
 * isIntroduce case, and converts itself to a JSONObject via Gson. isIntroduce and sheetType are
 * always emitted because primitives are never null.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetSelRequestSingle {
    public String sheet_no;
    public String branch_no;
    public boolean isIntroduce;
    public String isIntroduce_branchno;
    public int sheetType;

    public JSONObject toJson() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(json);
        } catch (JSONException e)
        {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }
}
