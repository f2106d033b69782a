/*
 * Base type for one line of a business sheet, with item, quantities, price and amount, plus
 * display fields filled in when loading. Subclasses inherit toJson, which writes the upload fields
 * and orgi_price but none of the other loaded-only fields.
 */
package com.taltetro.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSheetDetail implements Serializable {
    public long flow_id;//流水号
    public String sheet_no;
    public String item_no;
    public String item_subno;
    /**
     * toJson does not send rowStatus.
     */
    public int rowStatus = 0;//行状态(0：无修改，1：新增，2：修改，3：删除)
    public double large_qty = 0;//大包装数量
    public double real_qty = 0;//实际数量
    public double valid_price = 0;//成交价
    public double sub_amt = 0;//成交小计金额
    public String produce_date; //生产日期 (可为空)
    public String expire_date; //过期日期 (可为空)
    public String memo = "";//备注

    //以下事加载信息时填充，上传服务器后台无需填充
    public String item_size;  //商品规格 (可为空)
    public String item_name;//货品名
    public String unit_no; //包装单位
    public double purchase_spec;//大包装量
    public String item_clsno;//类别编码
    public String item_clsname;//类别名称
    public String item_brandno;//品牌编码
    public String item_brandname;//品牌名称
    public double orgi_price = 0; //原价
    public String item_unit;
    public boolean item_stock;
    public double stock_qty;

    /**
     * Keys are written one by one in a fixed order. org.json's put drops a key whose value is
     * null, so a null produce_date or expire_date is simply absent. A JSONException, for example
     * from a NaN or infinite amount, stops the remaining puts, but the partly filled object is
     * still returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("flow_id",flow_id);
            json.put("sheet_no",sheet_no);
            json.put("item_no",item_no);
            json.put("item_subno",item_subno);
            json.put("large_qty",large_qty);
            json.put("real_qty",real_qty);
            json.put("valid_price",valid_price);
            json.put("sub_amt",sub_amt);
            json.put("produce_date",produce_date);
            json.put("expire_date",expire_date);
            json.put("memo",memo);
            json.put("orgi_price",orgi_price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
