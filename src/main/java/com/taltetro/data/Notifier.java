/*
 * Holds one notification message: sender, recipient, subject, body, type and flags shared by every
 * message, plus branch fields for the list of receiving branches and their read and cleared marks.
 * It has no methods, and its fields start null or 0.
 */
package com.taltetro.data;

public class Notifier {
	/*
	 * ===============================公共通知字段说明
	 */
    	public String oper_id;
    	public String msg_oper;//指定收件人
        public String msg_from;//发件人    	
    	public String msg_flag;
    	public String msg_detail;
    	public String msg_type;//消息类型 
    	public String msg_subject;//主题
    	public int flow_id;//每条消息的唯一ID
		/**
		 * note:主体信息内容
		 */
    	public String oper_date;	//消息生成时间	
    	public String com_flag;
    	
	/*
	 * ===============================分支机构消息专用字段说明
	 */

    	public String branch_name_list;
		/*
		 * @Msg_Branch:为接收通知的分支机构逗号分隔序列，@Readflag_branch:已接收标志，@Delflag_branch:已经从收件箱清除
		 */
   		public String 	msg_branch;
   		public String	delflag_branch;
   		public String readflag_branch;
   		
}
