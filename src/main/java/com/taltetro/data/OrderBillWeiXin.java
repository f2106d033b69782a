/*
 * Holds one online order bill, with orderer, contact, address, payment type and status, times and
 * card number, and moves it between Android components as a Parcelable. All fourteen fields are
 * strings, written and read in one shared order that differs from the declaration order. The sole
 * constructor takes a Parcel, so there is no no-argument constructor.
 */
package com.taltetro.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBillWeiXin implements Parcelable {

	public String sheet_no;//单号
	public String orderman;//订购人
	public String ordertel;//联系电话
	public String address;//地址
	public String memo;//备注
	public String card_id; //卡号
    public String pay_type;//交款方式
	public String pay_typeName;//交款方式名称
    public String paystatus;//付款状态 Paystatus： N-未付款 Y-已付款 其他值均不成功
	public String paystatusName;//付款状态名称
    public String dealtime;//交易时间 DealTime: YYmmddhhMMss 年月日时分秒
    public String oper_date;//操作时间 20190102
	//下面两个，接收不需要
	public String openid;
	public String shopid;

    /**
     * Reads in the same order writeToParcel writes, so oper_date and dealtime come right after
     * ordertel, not near the end.
     */
    protected OrderBillWeiXin(Parcel in) {
        sheet_no = in.readString();
		orderman = in.readString();
		ordertel = in.readString();
		oper_date = in.readString();
		dealtime = in.readString();
        address = in.readString();
		openid = in.readString();
		shopid = in.readString();
        card_id = in.readString();
		pay_type = in.readString();
		pay_typeName = in.readString();
		paystatus = in.readString();
		paystatusName = in.readString();
		memo = in.readString();
    }

    /**
     * Because every value is a string, a misordered pair would swap values silently instead of
     * failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sheet_no);
		dest.writeString(orderman);
		dest.writeString(ordertel);
		dest.writeString(oper_date);
		dest.writeString(dealtime);
		dest.writeString(address);
		dest.writeString(openid);
		dest.writeString(shopid);
		dest.writeString(card_id);
		dest.writeString(pay_type);
		dest.writeString(pay_typeName);
		dest.writeString(paystatus);
		dest.writeString(paystatusName);
		dest.writeString(memo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderBillWeiXin> CREATOR = new Creator<OrderBillWeiXin>() {
        @Override
        public OrderBillWeiXin createFromParcel(Parcel in) {
            return new OrderBillWeiXin(in);
        }

        @Override
        public OrderBillWeiXin[] newArray(int size) {
            return new OrderBillWeiXin[size];
        }
    };
}
