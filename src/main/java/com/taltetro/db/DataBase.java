/*
 * Defines the SQLite schema of the point-of-sale store mobile_pos_db. onCreate runs one private
 * builder per table, eleven in all, and each builder issues a single create-if-not-exists
 * statement assembled by string concatenation. onUpgrade drops the same eleven tables and calls
 * onCreate again, so a schema change only reaches an installed database when DATABASE_VERSION is
 * raised, and that wipes its rows. tabbleIsExist probes sqlite_master for a table by exact name,
 * and DataBaseContent builds one instance to route its reads and writes to these tables.
 */
package com.taltetro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.taltetro.util.Loger;

public class DataBase extends SQLiteOpenHelper {
	private String TAG = "DataBase";
	private static String DATABASE_NAME = "mobile_pos_db";
	/**
	 * Version handed to SQLiteOpenHelper; when the stored database has a lower number, onUpgrade
	 * rebuilds every table, so raise it whenever a create statement below changes.
	 */
	private static int DATABASE_VERSION = 43;

	/**
	 * The name, factory and version arguments are ignored: every instance opens DATABASE_NAME at
	 * DATABASE_VERSION with the default cursor factory, so callers may pass null and 0.
	 */
	public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	// 第一次创建时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		Loger.e(TAG, "onCreate()......");
		// No table declares a foreign key, so these calls do not depend on their order; a new
		// table needs a call here and a matching drop in onUpgrade.
		createSysTb(db);
		// One builder produces sale_flow and, with isBak true, sale_flow_bak, so both tables
		// always share the same column list.
		createSaleFlowTb(db, false);
		createSaleFlowTb(db, true);
		createTableMobilePaymentParam(db);
		createTablePaymentInfo(db);
		createCurrentUseMember(db);
		createPmSheetMasterTb(db);
		createPmSheetDetailTb(db);
		createPdSheetGoodsTb(db);
		createPdSheetDetailTb(db);
		createSheetSelectItemTb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Loger.e(TAG, "onUpgrade()......");
		// oldVersion and newVersion are not consulted: any upgrade drops all eleven tables and
		// recreates them empty, discarding stored sales flows, sheets and parameters. Because the
		// builders use create-if-not-exists, a table left out of these drops would keep its old
		// columns.
		db.execSQL("drop table if exists sys_parms");
		db.execSQL("drop table if exists sale_flow"); // 旧的销售流水表
		db.execSQL("drop table if exists sale_flow_bak"); // 旧的销售流水表
		db.execSQL("drop table if exists mobile_payment_param");
		db.execSQL("drop table if exists t_bd_payment_info");
		db.execSQL("drop table if exists current_use_member");
		db.execSQL("drop table if exists pm_sheet_master");
		db.execSQL("drop table if exists pm_sheet_detail");
		db.execSQL("drop table if exists pd_sheet_goods");
		db.execSQL("drop table if exists pd_sheet_detail");
		db.execSQL("drop table if exists t_sheet_select_item");

		// Recreates the dropped tables through the same path as a fresh install.
		onCreate(db);
	}

	private void createSysTb(SQLiteDatabase db) {
		String sql = "";
		sql = "create table if not exists sys_parms (";
		// key is the primary key, so each parameter name holds one value and a second plain insert
		// of the same key fails.
		sql += "[key] varchar(128) primary key,";
		sql += "[value] varchar(512)";
		sql += ")";
		db.execSQL(sql);
	}

	// create sale flow table of data base
	private void createSaleFlowTb(SQLiteDatabase db, boolean isBak) {
		String sql = "";
		sql = "create table if not exists "
				+ (isBak ? "sale_flow_bak" : "sale_flow") + "(";
		// The autoincrement _id is the id that DataBaseContent reads from URIs such as sale_flow/5
		// and matches in its query, update and delete.
		sql += "_id integer primary key autoincrement,";
		sql += "flow_id integer,";
		sql += "flow_no varchar(20),";
		sql += "branch_no varchar(10)," + "item_no varchar(20),"
				+ "source_price double," + "sale_price double,"
				+ "sale_qnty double," + "sale_money double,"
				+ "sell_way varchar(10)," + "oper_id varchar(10),"
				+ "sale_man varchar(10)," + "counter_no varchar(10),"
				+ "oper_date varchar(20), " + "remote_flag varchar(10),"
				+ "shift_no varchar(20)," + "com_flag char(1),"
				+ "spec_flag varchar(10), " + "pref_amt double,"
				+ "in_price double," + "n_stan double," + "chr_stan varchar(20),"
				+ "posid varchar(20)," + "uptime varchar(20),"
				+ "paysum_flag char(1)," + "spec_sheet_no varchar(20),"
				+ "voucher_no varchar(20)," + "pr_spec_sheet_no varchar(20),"
				+ "pr_spec_pref_amt double," + "ot_spec_sheet_no varchar(20),"
				+ "ot_spec_pref_amt double,";
		sql += "item_no_Fresh varchar(20)," + "item_name varchar(60),"
				+ "unit_name varchar(20),";
		sql += "item_pricetype integer," + "sale_min_price double,"
				+ "enable_discount char(1)," + "change_price char(1),"
				+ "DiscountRate double," + "isFreshCodeFrag char(1),"
				+ "isFreshCode integer," + "item_source_no varchar(20),"
				+ "isPreSale integer," + "memo varchar(256), "
				+ "item_stock integer"; // 库存控制字段
		sql += ")";
		db.execSQL(sql);
	}

	private void createPdSheetGoodsTb(SQLiteDatabase db) {
		String sql = "";
		// One column here is literally named rowid; in SQLite that name then refers to this column
		// and not to the internal row number, which stays reachable through _id.
		sql = "create table if not exists " + "pd_sheet_goods" + "(";
		// 自增长主键ID
		sql += "_id integer primary key autoincrement,";
		// 序号
		sql += "rowid integer default(1),";
		// 货号
		sql += "item_no varchar(30),";
		// 名称
		sql += "item_name varchar(80),";
		// 细码
		sql += "item_subno varchar(30),";
		// 规格
		sql += "item_size varchar(30),";
		// 单位
		sql += "unit_no varchar(10),";
		// 类别
		sql += "item_clsno varchar(10),";
		// 类别名称
		sql += "item_clsname varchar(60),";
		// 供应商
		sql += "main_supcust varchar(10),";
		// 采购规格
		sql += "purchase_spec double,";
		// 进价
		sql += "in_price double,";
		// 售价
		sql += "sale_price double,";
		// 会员价
		sql += "vip_price double,";
		// 配送价
		sql += "base_price double,";
		// 调拨价
		sql += "trans_price double,";
		// 库存量
		sql += "stock_qty double,";
		// 库存控制
		sql += "item_stock integer,";
		sql += "item_pricetype integer, ";
		sql += "sale_min_price double,";
		sql += "item_barcode varchar(40), ";
		sql += "color_code varchar(10), ";
		sql += "size_code varchar(10), ";
		sql += "combine_sta varchar(10), ";
		sql += "item_qty double,";
		sql += "item_subamt double,";
		// 备注
		sql += "memo varchar(256)";
		sql += ")";
		db.execSQL(sql);
	}

	private void createPdSheetDetailTb(SQLiteDatabase db) {
		String sql = "";
		sql = "create table if not exists " + "pd_sheet_detail" + "(";
		sql += "_id integer primary key autoincrement,";
		// flow_id and sheet_no are plain columns with no constraint tying them to another table;
		// _id is the only key.
		sql += "flow_id integer," + "sheet_no varchar(20)," + "item_no varchar(20)," + "check_date varchar(30),"
				+ "in_price double," + "sale_price double," + "real_qty double," + "recheck_qty double," + "memo text,"
				+ "other1 varchar(50)," + "other2 varchar(50)," + "other3 double," + "other4 double," + "item_name varchar(60),"
				+ "item_size varchar(60)," + "unit_no varchar(20)," + "purchase_spec double,"
				+ "stock_qty double," + "item_pricetype integer"
				;
		sql += ")";
		db.execSQL(sql);
	}

	// create current use member
	private void createCurrentUseMember(SQLiteDatabase db) {
		// card_id is not unique, so the table can hold several member rows at once, told apart
		// only by _id.
		String sql = "create table if not exists current_use_member(_id integer primary key autoincrement,card_id text,"
				+ "vip_name text,"
				+ "card_type text,"
				+ "birthday text,"
				+ "vip_accnum integer,"
				+ "tot_accnum integer,"
				+ "residual_amt double," + "saving_flag varchar(1), "
				+ "card_status text)";
		db.execSQL(sql);
	}

	private void createTableMobilePaymentParam(SQLiteDatabase db) {
		// Code is the primary key, so each code owns exactly one row of the string parameter
		// columns P1 to P9.
		String sql = "create table if not exists mobile_payment_param(Code varchar(16), P1 varchar(16), P2 "
				+ "text, P3 text, P4 text, P5 text, P6 text, P7 text, P8 text, P9 text, primary key(Code))";
		db.execSQL(sql);
	}

	private void createTablePaymentInfo(SQLiteDatabase db) {
		// Uses bracket quoting for identifiers, which SQLite accepts; pay_way is the primary key,
		// and pay_way, pay_flag and pay_name are NOT NULL, so an insert must supply them.
		String sql = "" + "CREATE TABLE IF NOT EXISTS [t_bd_payment_info](\n"
				+ "\t[pay_way] [varchar](8) NOT NULL,\n"
				+ "\t[pay_flag] [char](1) NOT NULL,\n"
				+ "\t[pay_name] [varchar](20) NOT NULL,\n"
				+ "\t[rate] [numeric](10, 4) NULL,\n"
				+ "\t[default_amt] [numeric](10, 4) NULL,\n"
				+ "\t[pay_memo] [varchar](255) NULL,\n" + "\t[is_shc] [integer],\n"
				+ "\t[other_flag] [varchar](3) NULL, primary key(pay_way))";
		db.execSQL(sql);
	}

	private void createPmSheetMasterTb(SQLiteDatabase db) {
		String sql = "";
		// Its sheet_no column also appears in pm_sheet_detail, but the schema does not enforce any
		// link between the two tables.
		sql = "create table if not exists " + "pm_sheet_master" + "(";
		sql += "_id integer primary key autoincrement,";
		sql += "rowStatus integer,"; // 行的状态
		sql += "iPadUid varchar(50),"; // iPad机器码
		sql += "sheet_no varchar(20)," + "branch_no varchar(10)," + "d_branch_no varchar(10)," + "trans_no varchar(10),"
				+ "db_no varchar(10)," + "sheet_amt double," + "voucher_no varchar(20)," + "coin_no varchar(10),"
				+ "order_status varchar(10)," + "approve_flag char(1)," + "oper_id varchar(10)," + "order_man varchar(10),"
				+ "oper_date varchar(20)," + "confirm_man varchar(10)," + "confirm_date varchar(20)," + "memo varchar(256),"
				+ "branch_name varchar(100)," + "oper_name varchar(100)," + "d_branch_name varchar(100),"
				+ "supcust_no varchar(50)," + "supcust_name varchar(50), "
				+ "supcust_addr varchar(255), supcust_tel varchar(16), "
				+ "other1 varchar(255) "
				;
		sql += ")";
		db.execSQL(sql);
	}

	private void createPmSheetDetailTb(SQLiteDatabase db) {
		String sql = "";
		sql = "create table if not exists " + "pm_sheet_detail" + "(";
		sql += "_id integer primary key autoincrement,";
		sql += "rowStatus integer,"; // 行的状态
		// flow_id is declared long, a type name that SQLite maps to NUMERIC affinity rather than
		// INTEGER; item_stock is char(1) here and so has text affinity, unlike the integer
		// item_stock of pd_sheet_goods and t_sheet_select_item.
		sql += "flow_id long," + "sheet_no varchar(20)," + "item_no varchar(30)," + "large_qty double," + "real_qty double,"
				+ "stock_qty double," + "unit_no varchar(20)," + "valid_price double," + "sub_amt double,"
				+ "produce_date varchar(20)," + "expire_date varchar(20)," + "valid_date varchar(20)," + "memo varchar(256),"
				+ "item_size varchar(60)," + "item_name varchar(60)," + "item_unit varchar(10)," + "purchase_spec double,"
				+ "item_clsno varchar(20)," + "item_clsname varchar(60)," + "item_brandno varchar(20),"
				+ "item_brandname varchar(60)," + "orgi_price double,"
				+ "item_barcode varchar(30), "
				+ "color_code varchar(10), "
				+ "size_code varchar(10), "
				+ "combine_sta varchar(10),  "
				+ "item_stock char(1) "
				;
		sql += ")";
		db.execSQL(sql);

	}

	private void createSheetSelectItemTb(SQLiteDatabase db) {
		// There is no _id column: item_no is the primary key, so each item appears once and
		// inserting the same item_no again fails.
		String sql = "create table if not exists t_sheet_select_item ("
				+ "item_no varchar(30)," + "item_name varchar(80)," + "item_subno varchar(30)," + "item_size varchar(30)," + "unit_no varchar(10),"
				+ "item_clsno varchar(10)," + "item_clsname varchar(60)," + "main_supcust varchar(10)," + "purchase_spec double,"
				+ "in_price double," + "sale_price double," + "vip_price double," + "base_price double,"
				+ "trans_price double," + "stock_qty double," + "valid_price double," + "other_price double,"
				+ "item_stock integer,"
				+ "item_pricetype integer, "
				+ "sale_min_price double,"
				+ "enable_discount char(1)," + "change_price char(1),"
				+ "item_barcode varchar(40), "
				+ "color_code varchar(10), "
				+ "size_code varchar(10), "
				+ "combine_sta varchar(10), "
				+ "memo varchar(256), "
				+ " primary key(item_no))";
		db.execSQL(sql);
	}

	/**
	 * @param tableName 表名
	 * @return boolean  yes or no exist 
	 */
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		// A null or empty name returns false without opening the database.
		if (TextUtils.isEmpty(tableName)) {
			return false;
		}

		Cursor c = null;
		// Any exception while opening or querying is swallowed and leaves result false, so a
		// failed query looks the same as a missing table.
		try {
			String sql = "select count(1) from sqlite_master  where type ='table' and name =? ";
			// getReadableDatabase opens or creates the file and may run onCreate or onUpgrade
			// first. The trimmed name is compared with =, which is case-sensitive, so "SALE_FLOW"
			// does not match sale_flow.
			c = getReadableDatabase().rawQuery(sql, new String[] { tableName.trim() });
			// count(1) always yields one row; a count above zero means the table exists.
			if (c.moveToNext()) {
				int count = c.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Loger.e(TAG, tableName + " isExist:" + result);
		return result;
	}

}
