/*
 * Extends BaseSheetDetail with branch, spare text and number fields, a stop flag and quantity
 * fields, and writes them onto the JSONObject produced by the base toJson.
 */
package com.taltetro.data;

import org.json.JSONException;
import org.json.JSONObject;

public class  t_pm_sheet_detail extends BaseSheetDetail {

    public String d_branch_no; //申请单位编号
    public String other1; //省
    public String other2;	 //市
    public  String other3;     //备用字符3
    public  double num1;
    public  double num2;
    public  double num3;
    public String stop_flag;
    public double yh_qty;
    public double route_qty;
    public double order_qty;

    public String valid_date = ""; //有效日期 yyyyMMdd

    @Override
    public  JSONObject toJson()
    {
        // The base object is built first, so these puts add to it, and any key the base already
        // wrote is replaced by the value here.
        JSONObject data=super.toJson();

        // org.json rejects NaN and infinite doubles, so a bad num or qty value throws here and
        // skips the remaining keys, while the partly filled object is still returned. A null
        // string removes its key.
        try {
            data.put("d_branch_no", d_branch_no);

            data.put("other1", other1);
            data.put("other2", other2);
            data.put("other3", other3);

            data.put("num1", num1);
            data.put("num2", num2);
            data.put("num3", num3);

            data.put("route_qty", route_qty);
            data.put("yh_qty", yh_qty);

            data.put("order_qty", order_qty);
            data.put("stop_flag", stop_flag);
            data.put("valid_date", valid_date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  data;
    }
}
