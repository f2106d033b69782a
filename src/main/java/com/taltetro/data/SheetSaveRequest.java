/*
 * Builds a sheet save payload by hand as a JSONObject holding the sheet number, device id, master
 * object and detail array. Unlike the Gson-based requests here, sheetType and TAG are never
 * written.
 */
package com.taltetro.data;

import com.taltetro.util.Loger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetSaveRequest {

    public JSONArray detail;
    public String sheet_no;
    public String iPadUid;
    public JSONObject master;
    public int sheetType;

    private String TAG="SheetSaveRequest";
    public SheetSaveRequest()
    {

    }
    public JSONObject toJson() {
        JSONObject data=new JSONObject();
        try {
            data.put("sheet_no",sheet_no);
            data.put("iPadUid",iPadUid);
            data.put("master",master);

            // A missing or empty detail array is left out of the payload and only logged, so the
            // caller still gets the master-only object.
            if(detail!=null && detail.length()>0)
            {
                data.put("detail",detail);
            }else
            {
                Loger.e(TAG,"detail is null or detail.size() == 0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  data;
    }
}
