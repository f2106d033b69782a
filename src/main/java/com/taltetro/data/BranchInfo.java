/*
 * Holds one branch record with its number, name, price ratio and scheme, class, trade and member
 * types and flags, and is Serializable.
 */
package com.taltetro.data;

import java.io.Serializable;

public class BranchInfo implements Serializable {
    public String branch_no;
    public String branch_name;
    public String acc_flag;//0代表可建账，其余不行
    public double price_ratio;//调价比例
    public String price_option;//价格方案
    public String operator_flag;//员工号
    public String branch_clsno;//分类编号
    public String trade_type; //交易类型
    public String vip_type;  //会员类型
    public String zbtg_flag;
    public String property;//属性
    public String version_flag; //版本号
}
