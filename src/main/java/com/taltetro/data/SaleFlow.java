/*
 * Holds one sale, return or gift line and carries it between Android components as a Parcelable;
 * ItemPriceQueryRequest also sends a list of them through Gson. writeToParcel and the Parcel
 * constructor handle all 36 instance fields in one order, placing posid and shift_no right after
 * oper_date. Values are read back purely by position, so the two must change together.
 */
package com.taltetro.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class SaleFlow implements Parcelable {
    public int flow_id;
	public String flow_no ;	//单号
	public String branch_no ;//机构号
	public String item_no ;//货号
	public String item_name ;	//商品名称
    public double source_price;//进价（修改价格的时候，源进价）
    public double sale_price;//售价
	public double sale_qnty ;    //数量 a
	public double re_qty;//可退数量 a
	public double already_re_qty;//已退数量 a
	public double sale_money;     //发生金额 a
    public String sell_way;//零售类型 1.零售单2.批发单  A销售 M退货 C赠送
	public String oper_id;    //操作人
	public String sale_man; //销售员
	public String counter_no;    //计数器流水a
	public String oper_date; //时间
	public String  spec_flag;
	public String isFreshCodeFrag;
	public String is_saleprice;   //是否修改价格
	public String spec_sheet_no;
	public double pref_amt;
	public String voucher_no;//人工流水号 -- spec
	public String pr_spec_sheet_no;//假促销单号---spec
	public String pr_spec_pref_amt;//假促销金额---不传给
	
	public String ot_spec_sheet_no;//假促销单号(向供应商要钱)---spec
	public String ot_spec_pref_amt;
	
	public String item_no_Fresh;
	
	public String memo;//备注
	public String posid;
	public String shift_no;	//班次号
	public String combine_sta;//>联营联销标志
	public double return_qty = 0;//实际退货数量（不传给后台）
	public String unit_no = "";
	public double sale_min_price = 0;	//最低售价
	public String change_price = "";//是否改价 允许或不允许 0允许 1不允许
	public String enable_discount = "";//是否打折 允许或不允许 0允许 1不允许
	/**
	 * Needed because declaring the Parcel constructor removes the implicit no-argument one;
	 * without it, new SaleFlow() would not compile.
	 */
	public SaleFlow() {
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		// Returns only this class's own fields, static ones included, in no guaranteed order.
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.isSynthetic()) {
				continue;
			}
			// The test ignores case; CREATOR is not skipped, so it gets a line too.
			if (field.getName().equalsIgnoreCase("serialVersionUID")) {
				continue;
			}
			sBuffer.append(field.getName() + "：");
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			try {
				// Appends through String.valueOf with a full-width colon as separator: item_no
				// "1001" and sale_qnty 2 give item_no：1001 and sale_qnty：2.0 on separate lines,
				// and null prints as null.
				sBuffer.append(field.get(this));
				sBuffer.append("\n");

			} catch (IllegalAccessException e) {
				// The field name is already appended, so a field that fails runs into the next one
				// on the same line.
				e.printStackTrace();
			}
		}
		return sBuffer.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(flow_id);
		dest.writeString(flow_no);
		dest.writeString(branch_no);
		dest.writeString(item_no);
		dest.writeString(item_name);
		dest.writeDouble(source_price);
		dest.writeDouble(sale_price);
		dest.writeDouble(sale_qnty);
		dest.writeDouble(re_qty);
		dest.writeDouble(already_re_qty);
		dest.writeDouble(sale_money);
		dest.writeString(sell_way);
		dest.writeString(oper_id);
		dest.writeString(sale_man);
		dest.writeString(counter_no);
		dest.writeString(oper_date);
		dest.writeString(posid);
		dest.writeString(shift_no);
		dest.writeString(spec_flag);
		dest.writeString(isFreshCodeFrag);
		dest.writeString(is_saleprice);
		dest.writeString(spec_sheet_no);
		dest.writeDouble(pref_amt);
        dest.writeString(voucher_no);
		dest.writeString(pr_spec_sheet_no);
		// Both promotion amounts are strings here, so they use writeString even though
		// GoodItemInfo keeps the same names as doubles.
		dest.writeString(pr_spec_pref_amt);
		dest.writeString(ot_spec_sheet_no);
		dest.writeString(ot_spec_pref_amt);
		dest.writeString(item_no_Fresh);
		dest.writeString(memo);
		dest.writeString(combine_sta);
		dest.writeDouble(return_qty);
		dest.writeString(unit_no);
		dest.writeDouble(sale_min_price);
		dest.writeString(change_price);
		dest.writeString(enable_discount);
	}

	/**
	 * newArray only allocates the array, leaving every slot null.
	 */
	public static final Creator<SaleFlow> CREATOR = new Creator<SaleFlow>() {
		@Override
		public SaleFlow createFromParcel(Parcel in) {
			return new SaleFlow(in);
		}

		@Override
		public SaleFlow[] newArray(int size) {
			return new SaleFlow[size];
		}
	};

	/**
	 * Reads must mirror writeToParcel one for one; reading posid before oper_date, for example,
	 * would put the date into posid.
	 */
	protected SaleFlow(Parcel in) {
		flow_id = in.readInt();
		flow_no = in.readString();
		branch_no = in.readString();
		item_no = in.readString();
		item_name = in.readString();
		source_price = in.readDouble();
		sale_price = in.readDouble();
		sale_qnty = in.readDouble();
		re_qty = in.readDouble();
		already_re_qty = in.readDouble();
		sale_money = in.readDouble();
		sell_way = in.readString();
		oper_id = in.readString();
		sale_man = in.readString();
		counter_no = in.readString();
		oper_date = in.readString();
		posid = in.readString();
		shift_no = in.readString();
		spec_flag = in.readString();
		isFreshCodeFrag = in.readString();
		is_saleprice = in.readString();
		spec_sheet_no = in.readString();
		pref_amt = in.readDouble();
        voucher_no = in.readString();
		pr_spec_sheet_no = in.readString();
		pr_spec_pref_amt = in.readString();
		ot_spec_sheet_no = in.readString();
		ot_spec_pref_amt = in.readString();
		item_no_Fresh = in.readString();
		memo = in.readString();
		combine_sta = in.readString();
		return_qty = in.readDouble();
		unit_no = in.readString();
		sale_min_price = in.readDouble();
		change_price = in.readString();
		enable_discount = in.readString();
	}
}
