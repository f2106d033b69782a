/*
 * Carries one sale line between Android components as a Parcelable and also allows Java
 * serialization. writeToParcel and CREATOR handle the same six fields in the same order, with
 * strings and doubles interleaved, because a Parcel is read back purely by position; a field added
 * or moved on one side must change on the other.
 */
package com.taltetro.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MpSaleFlow implements Serializable, Parcelable{
    public String flow_no;//零售单号a
    public String item_no;//t_db_goodsinfo商品编号a
    public double price;//零售价格a
    public double real_qty;//零售数量 a
    public double source_price;//批发价 a
    public String item_name;//商品名称a
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(flow_no);
		dest.writeString(item_no);
		dest.writeDouble(price);
		dest.writeDouble(real_qty);
		dest.writeDouble(source_price);
		dest.writeString(item_name);		
	}	
	public static final Creator CREATOR =new Creator() {
        @Override
        public MpSaleFlow createFromParcel(Parcel source) {

        	// Built through the implicit no-argument constructor, then filled in the exact order
        	// the fields were written.
        	MpSaleFlow info = new MpSaleFlow() ;
        	info.flow_no = source.readString();
        	info.item_no = source.readString();
        	info.price = source.readDouble();
        	info.real_qty = source.readDouble();
        	info.source_price = source.readDouble();
        	info.item_name = source.readString();

            return info;
        }

        @Override
        public MpSaleFlow[] newArray(int size) {
            return new MpSaleFlow[size];
        }
    };
}
