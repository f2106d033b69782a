package com.taltetro.data;

public class DeliveryBill {
    public String flow_no;//流水号
    /**
     * pay_flag is a String status; sale_amt and take_change are doubles starting at 0.
     */
    public String pay_flag; //付款状态
    public String send_oper; //配送人员
    public double sale_amt; //销售金额
    public double take_change; //找零
    public String cust_name;//客户姓名
    public String cust_man;//联系人
    public String cust_tel;//联系电话
    public String cust_addr;//客户地址
    public String cust_other1;//其它1
    public String cust_other2;//其它2
    public String cust_other3;//其它3
    public String branch_no;//分店号
    public String oper_date;//操作时间
    public String oper_id;//操作人员工号
}
