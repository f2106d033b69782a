/*
 * Holds one price-adjustment bill header as filled from server JSON by Gson, passed between
 * screens as a Parcelable, and turned back into JSON with toJson(). Every field is public and is
 * written to and read from a Parcel in one fixed order, so the parcel constructor and
 * writeToParcel must change together. The fields with initial values keep them when the bill is
 * built with the no-argument constructor.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调价单
 */
public class PriceAdjustmentMasterModel implements Parcelable {
    /**
     * Initial values here apply only to objects built with the no-argument constructor. The parcel
     * constructor overwrites every field.
     */
    public String sheet_no = "";//单号
    public String branch_no;//商店编号
    public String trans_no = "PX";//传输编号
    public String oper_date;//操作日期
    public String oper_id;//制单人ID
    public String confirm_man;//确认人
    public String work_date;//自动出日期
    public String dept_id;//负责人编号
    public String valid_date;//生效日期
    public String valid_flag;//有效标志
    public String approve_flag = "0";//审批标志
    public String supcust_no;//供应商(客户)
    public String sale_way;//供应方式
    public String memo;//备注
    public String other1;//变价配置
    public String other2;
    public String other3;
    public String sheet_amt;//单据金额
    public String end_date;//变价结束
    public String start_date1;//变价周期开始
    public String end_date1;//变价周期结束
    public String branch_flag;//变价指定商店标志
    public String week;//变价周期设置
    public String com_flag;//计算方式标志
    public double num1;//变价基数
    public double num2;//变价比率
    /**
     * The master list fragment also forces this six-character default when a fetched bill has a
     * null or shorter value.
     */
    public String chgtype = "000000";
    public String branchlist;
    /**
     * The existing comment lists the codes 0 to 3; objects start at 0.
     */
    public int rowStatus = 0;//新增0:不变,1:新增,2:更改,3:删除

    public PriceAdjustmentMasterModel() {
    }

    /**
     * Reads 24 strings from sheet_no through com_flag, then the two doubles, then chgtype and
     * branchlist, then the int. A new field has to be added at the same position here and in
     * writeToParcel, or every later value is read into the wrong field.
     */
    protected PriceAdjustmentMasterModel(Parcel in) {
        sheet_no = in.readString();
        branch_no = in.readString();
        trans_no = in.readString();
        oper_date = in.readString();
        oper_id = in.readString();
        confirm_man = in.readString();
        work_date = in.readString();
        dept_id = in.readString();
        valid_date = in.readString();
        valid_flag = in.readString();
        approve_flag = in.readString();
        supcust_no = in.readString();
        sale_way = in.readString();
        memo = in.readString();
        other1 = in.readString();
        other2 = in.readString();
        other3 = in.readString();
        sheet_amt = in.readString();
        end_date = in.readString();
        start_date1 = in.readString();
        end_date1 = in.readString();
        branch_flag = in.readString();
        week = in.readString();
        com_flag = in.readString();
        num1 = in.readDouble();
        num2 = in.readDouble();
        chgtype = in.readString();
        branchlist = in.readString();
        rowStatus = in.readInt();
    }

    /**
     * Serializes the public fields with Gson and re-parses the text into a JSONObject. If parsing
     * fails, it returns an empty object rather than null. Gson leaves null fields out by default,
     * so unset strings are missing from the result.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(this);
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public int describeContents() {
        // Zero, because no field is a file descriptor.
        return 0;
    }

    /**
     * The write order must mirror the parcel constructor exactly, as described there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sheet_no);
        dest.writeString(branch_no);
        dest.writeString(trans_no);
        dest.writeString(oper_date);
        dest.writeString(oper_id);
        dest.writeString(confirm_man);
        dest.writeString(work_date);
        dest.writeString(dept_id);
        dest.writeString(valid_date);
        dest.writeString(valid_flag);
        dest.writeString(approve_flag);
        dest.writeString(supcust_no);
        dest.writeString(sale_way);
        dest.writeString(memo);
        dest.writeString(other1);
        dest.writeString(other2);
        dest.writeString(other3);
        dest.writeString(sheet_amt);
        dest.writeString(end_date);
        dest.writeString(start_date1);
        dest.writeString(end_date1);
        dest.writeString(branch_flag);
        dest.writeString(week);
        dest.writeString(com_flag);
        dest.writeDouble(num1);
        dest.writeDouble(num2);
        dest.writeString(chgtype);
        dest.writeString(branchlist);
        dest.writeInt(rowStatus);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays when they are
     * unparceled.
     */
    public static final Creator<PriceAdjustmentMasterModel> CREATOR = new Creator<PriceAdjustmentMasterModel>() {
        @Override
        public PriceAdjustmentMasterModel createFromParcel(Parcel in) {
            return new PriceAdjustmentMasterModel(in);
        }

        @Override
        public PriceAdjustmentMasterModel[] newArray(int size) {
            return new PriceAdjustmentMasterModel[size];
        }
    };
}
