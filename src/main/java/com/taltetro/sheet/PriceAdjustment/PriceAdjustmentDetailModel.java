/*
 * Holds one line of a price adjustment sheet: the item, its validity window, old and new values
 * for income, sale, member, third and distribution prices, and several quantities. The object
 * moves between screens as a Parcelable, and toJson turns it into an org.json object through
 * Gson's reflection over the public fields. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order and with the same types, because a Parcel is read back by
 * position. A new field has to be added at the same place in both.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceAdjustmentDetailModel implements Parcelable
{
    /**
     * Public fields are read and written directly by the edit screens and by Gson, whose default
     * naming keeps these snake_case names as the JSON keys.
     */
    public int     flow_id;
    public String  sheet_no;
    public String  item_no;
    public String  price_type;
    public String  start_date;
    public String  end_date;
    public String  begin_time;
    public String  end_time;
    public String  week;
    public double  old_income_price;
    public double  new_income_price;
    public double  old_price;
    public double  old_vip_price;
    public double  old_price3;
    public double  old_distribution_price;
    public double  new_price;
    public double  new_vip_price;
    public double  new_price3;
    public double  new_distribution_price;
    public String  discount;
    public double  buy_qty;
    public double  limited_qty;
    public double  stock_qty;
    public double  num1;
    public double  num2;
    public String  other1;
    public String  other2;
    public String  other3;
    public String  discount_flag;
    public String  item_name;

    /**
     * These three fields come last in the parcel order, after item_name, in both writeToParcel and
     * the Parcel constructor.
     */
    public String  unit_no;
    public String  item_size;
    public double  base_price;

    /**
     * Leaves every number at 0 and every string null until the caller sets them.
     */
    public PriceAdjustmentDetailModel()
    {
    }

    // 转换成json对象
    public JSONObject toJson()
    {
        // Gson serializes every non-static, non-transient instance field, so CREATOR is left out;
        // with default settings, null strings are omitted rather than written as JSON null, so
        // those keys are absent from the result.
        Gson   gson = new Gson();
        String temp = gson.toJson(this);

        try
        {
            return new JSONObject(temp);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Reached only if Gson's output cannot be parsed; the error is printed and an empty object
        // is returned, so callers never receive null.
        return new JSONObject();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example when a Bundle that
     * received this model through putParcelable is marshalled and read back.
     */
    public static final Parcelable.Creator<PriceAdjustmentDetailModel> CREATOR = new Parcelable.Creator<PriceAdjustmentDetailModel>()
    {
        @Override
        public PriceAdjustmentDetailModel createFromParcel(Parcel in)
        {
            return new PriceAdjustmentDetailModel(in);
        }

        @Override
        public PriceAdjustmentDetailModel[] newArray(int size)
        {
            return new PriceAdjustmentDetailModel[size];
        }
    };

    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is the wire format: one int, eight strings, ten doubles, one string, five
        // doubles, seven strings and a final double.
        dest.writeInt(this.flow_id);
        dest.writeString(this.sheet_no);
        dest.writeString(this.item_no);
        dest.writeString(this.price_type);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.week);
        dest.writeDouble(this.old_income_price);
        dest.writeDouble(this.new_income_price);
        dest.writeDouble(this.old_price);
        dest.writeDouble(this.old_vip_price);
        dest.writeDouble(this.old_price3);
        dest.writeDouble(this.old_distribution_price);
        dest.writeDouble(this.new_price);
        dest.writeDouble(this.new_vip_price);
        dest.writeDouble(this.new_price3);
        dest.writeDouble(this.new_distribution_price);
        dest.writeString(this.discount);
        dest.writeDouble(this.buy_qty);
        dest.writeDouble(this.limited_qty);
        dest.writeDouble(this.stock_qty);
        dest.writeDouble(this.num1);
        dest.writeDouble(this.num2);
        dest.writeString(this.other1);
        dest.writeString(this.other2);
        dest.writeString(this.other3);
        dest.writeString(this.discount_flag);
        dest.writeString(this.item_name);
        dest.writeString(this.unit_no);
        dest.writeString(this.item_size);
        dest.writeDouble(this.base_price);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value into the wrong field without raising an error.
     */
    protected PriceAdjustmentDetailModel(Parcel in)
    {
        this.flow_id = in.readInt();
        this.sheet_no = in.readString();
        this.item_no = in.readString();
        this.price_type = in.readString();
        this.start_date = in.readString();
        this.end_date = in.readString();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.week = in.readString();
        this.old_income_price = in.readDouble();
        this.new_income_price = in.readDouble();
        this.old_price = in.readDouble();
        this.old_vip_price = in.readDouble();
        this.old_price3 = in.readDouble();
        this.old_distribution_price = in.readDouble();
        this.new_price = in.readDouble();
        this.new_vip_price = in.readDouble();
        this.new_price3 = in.readDouble();
        this.new_distribution_price = in.readDouble();
        this.discount = in.readString();
        this.buy_qty = in.readDouble();
        this.limited_qty = in.readDouble();
        this.stock_qty = in.readDouble();
        this.num1 = in.readDouble();
        this.num2 = in.readDouble();
        this.other1 = in.readString();
        this.other2 = in.readString();
        this.other3 = in.readString();
        this.discount_flag = in.readString();
        this.item_name = in.readString();
        this.unit_no = in.readString();
        this.item_size = in.readString();
        this.base_price = in.readDouble();
    }
}
