package com.taltetro.data;

import java.io.Serializable;

/**
 * No defaults are set: strings start null and the numeric fields 0. Callers must null-check any
 * field the data source left out.
 */
public class MemberInfo implements Serializable  {

	public String vip_name;// 姓名",
	public String vip_add;// 地址",
	public String vip_sex;// 性別",
	public String birthday;// 生日",
	public String card_id;// 卡號",
	public String card_status;// "A:正常 B:掛失 C:維護",
	public String card_type;// 卡類型",
	public String vip_tel;// 電話",
	public String password;// 密碼",
	public String datenow_formserver;// 会员卡的启用日期",
	public String sav_end_date;// 储值卡的截至日期",
	public String vip_end_date;// 会员卡的截至日期",
	public String type_id;// 会员类型编号",
	public double vip_accnum;// 积分",
	public String acc_flag;// 积分标志：是否积分",
	public String saving_flag;// 是否储值卡（不用）",
	public String mobile;// 手机号码",
	public String memo;// 备注",
	public double residual_amt;// 储值卡余额",
	public double tot_accnum;// 总积分",
}
