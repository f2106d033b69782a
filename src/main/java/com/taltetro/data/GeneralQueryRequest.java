/*
 * Builds a named report query with paging and a list of GeneralQueryParam entries that can grow,
 * then serializes the whole request with Gson into an org.json object.
 */
package com.taltetro.data;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralQueryRequest {
    public String ReportName="";
    public int PageSize=100;
    public int PageIndex=0;
    public ArrayList<GeneralQueryParam> QueryParams=new ArrayList<>();

    public GeneralQueryRequest(){}

    public GeneralQueryRequest(String reportName) {
        ReportName = reportName;
    }

    public GeneralQueryRequest(String reportName, GeneralQueryParam parm) {
        ReportName = reportName;
        QueryParams.add(parm);
    }

    public void addParam(GeneralQueryParam param){
        QueryParams.add(param);
    }

    /**
     * Each param is written with DataType and all three value slots, because Gson includes the
     * unused default "" and 0 slots. An empty QueryParams list becomes [], and a parse failure
     * returns an empty object.
     */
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
