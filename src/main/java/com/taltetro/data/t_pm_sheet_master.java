/*
 * Extends BaseSheetMaster with destination branch, supplier, total quantity, spare, rebate and
 * validity fields, and writes them over the JSONObject returned by the base toJson.
 */
package com.taltetro.data;

import org.json.JSONException;
import org.json.JSONObject;

public class t_pm_sheet_master extends BaseSheetMaster {

    public String d_branch_no; //申请单位编号
    public String d_branch_name; //申请单位名称

    public String supcust_no;    //供货单位
    public String supcust_name;  //供货单位名称
    public String supcust_tel;
    public String supcust_addr;

    public double total_qty; //总数量
    public String other1;    //备用字符1(补货模式：0保底订货，1货架56天，2货架28天，3货架14天，4货架7天)
    public String other2;	 //订单模式
    public  String other3;     //备用字符3
    public String rebate_flag; //是否退货 Y,表示已退货

    public String valid_date = ""; //有效日期 yyyyMMdd

    /**
     * Presetting these five strings to empty keeps their keys in the JSON, because org.json drops
     * a key whose value is put as null. d_branch_name, supcust_name, other1 to other3 and
     * rebate_flag get no default and vanish when null.
     */
    public  t_pm_sheet_master()
    {

        this.d_branch_no = "";
        this.valid_date = "";
        this.supcust_no = "";
        this.supcust_tel = "";
        this.supcust_addr = "";

    }

    @Override
    public  JSONObject toJson()
    {
        // The base fields are serialized first, so any key repeated here is overwritten with this
        // class's value.
        JSONObject data=super.toJson();
            // If a put throws, for example on a NaN total_qty, the keys after it are skipped and
            // the object is returned as filled so far.
            try {
                data.put("d_branch_no", d_branch_no);
                data.put("supcust_no", supcust_no);
                data.put("supcust_tel", supcust_tel);
                data.put("supcust_addr", supcust_addr);
                data.put("valid_date", valid_date);
                data.put("total_qty", total_qty);
                data.put("d_branch_name", d_branch_name);
                data.put("supcust_name", supcust_name);

                data.put("other1", other1);
                data.put("other2", other2);
                data.put("other3", other3);
                data.put("rebate_flag", rebate_flag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return  data;
    }
}
