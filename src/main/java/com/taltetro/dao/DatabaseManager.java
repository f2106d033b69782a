/*
 * Stores the current bill for a point-of-sale screen in one SQLite file, and every public method
 * is a static call on the shared handle sDb that init sets. It keeps payment rows and sale line
 * rows keyed by a bill number (flow_no) plus a per-bill sequence (flow_id), a one-bill backup copy
 * of the sale lines, the suspended bills, and the home-page function entries. writeModel,
 * updateModel and readModel map object fields to columns of the same name by reflection.
 * Suspending a bill moves its lines through the backup table: backupsSaleFlows, then suspendBill,
 * and later suspendBillGo to bring a bill back. init must run before any other method, because sDb
 * is null until then.
 */
package com.taltetro.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.taltetro.commom.ProductFunction;
import com.taltetro.data.FunctionEditItem;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.PayFlow;
import com.taltetro.data.SaleFlow;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DatabaseManager {

    /**
     * Shared by every method and assigned only in init. Any call made before init throws a
     * NullPointerException.
     */
    private static SQLiteDatabase sDb;
    private static final String sDbName = "mPOS.db";
    /**
     * Opening a file stored with a lower version runs OpenHelper.onUpgrade before
     * getWritableDatabase returns.
     */
    private static final int sVersion = 10;
    // 支付流水表
    private static final String t_rm_payflow = "t_rm_payflow";
    // 销售流水表
    private static final String t_rm_saleflow = "t_rm_saleflow";
    // 备份表
    private static final String t_rm_saleflow_backups = "t_rm_saleflow_backups";
    // 挂牌业务表
    private static final String t_rm_saleflow_suspend = "t_rm_saleflow_suspend";
    // 功能参数表
    private static final String t_sys_function_item = "t_sys_function_item";

    /**
     * 数据库辅助类
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * Names the file and version only and passes no cursor factory. SQLiteOpenHelper opens the
         * database lazily on the first get*Database call.
         */
        OpenHelper(Context context) {
            super(context, sDbName, null, sVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the file is first created. init also runs createTable on every start,
            // so a table dropped elsewhere is recreated.
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The payment table is kept across an upgrade, and only the TradeTime column is added
            // when it is missing. The other four tables are dropped with their rows and not
            // recreated here. They come back empty when init calls createTable after
            // getWritableDatabase returns.
            boolean isExist = checkColumnExists(db, "t_rm_payflow", "TradeTime");
            if(!isExist) {
                db.execSQL("ALTER TABLE t_rm_payflow ADD COLUMN TradeTime varchar(20)");
            }
            // 升级时删除以下旧表，之后由 createTable 重新创建
            db.execSQL("drop table if exists t_rm_saleflow");
            db.execSQL("drop table if exists t_rm_saleflow_backups");
            db.execSQL("drop table if exists t_rm_saleflow_suspend");
            db.execSQL("drop table if exists t_sys_function_item");
        }

        /**
         * 数据表集合
         */
        private void createTable(SQLiteDatabase db) {
            // Every statement uses "if not exists", so running this on each init leaves existing
            // tables and rows as they are.
            createTablePayFlow(db);
            createTableSaleFlow(db);
            createTableFunctionItem(db);
        }

        /**
         * 创建支付流水表
         * @param db db
         */
        private void createTablePayFlow(SQLiteDatabase db) {
            // The composite primary key makes a second insert with the same flow_no and flow_id
            // fail with a constraint error.
            final String sql_create_table = "create table if not exists " + t_rm_payflow +
                    "(flow_no varchar(20), flow_id integer, branch_no varchar(10)," +
                    " sale_amount decimal(12, 4), pay_way varchar(10)," +
                    " sell_way varchar(10), card_no varchar(20)," +
                    " vip_no varchar(20), coin_no varchar(10)," +
                    " coin_rate decimal(12, 4), pay_amount decimal(12, 4)," +	// 汇率、支付金额
                    " oper_date varchar(20), oper_id varchar(20)," +
                    " counter_no varchar(10)," + " sale_man varchar(10)," +
                    " memo varchar(255)," + " voucher_no varchar(60)," +		// 备注、凭证号
                    " remote_flag char(1), exchange_flag char(1), shift_no varchar(20)," +	// 消息刷新标志、商品换货标志、交接班号
                    " com_flag char(1), posid varchar(10), uptime varchar(20)," + 		// 比价标识、设备编号(唯一码)、同步时间
                    " TradeTime varchar(20), " +  // 交易时间
                    "primary key(flow_no, flow_id))";
            db.execSQL(sql_create_table);
        }

        /**
         * 创建销售流水表
         * @param db db
         */
        private void createTableSaleFlow(SQLiteDatabase db) {
            // The %1$s placeholder lets one statement text create three tables with the same
            // columns in the same order. That matching order is what lets the "insert into X
            // select * from Y" copies below move rows between these tables.
            StringBuilder sql = new StringBuilder("create table if not exists ");
            sql.append("%1$s(");
            // The key is assigned by SQLite. flow_id is only a per-bill sequence, so this table
            // does not stop two lines of one bill from sharing a flow_id.
            sql.append("com_no integer primary key autoincrement, "); // 自增主键
            sql.append(" flow_id integer, flow_no varchar(64), branch_no varchar(16), item_no varchar(64), "); // 顺序号 销售流水号 门店编号 商品编号
            sql.append("item_name varchar(64), source_price decimal(12, 4), sale_price decimal(12, 4), sale_qnty decimal(12, 4), "); // 商品名称 原价格 卖价格 数量
            sql.append("re_qty decimal(12, 4), already_re_qty decimal(12, 4), sale_money decimal(12, 4), sell_way varchar(8), "); // 可退数量 已退数量 销售金额 销售方式
            sql.append("oper_id varchar(8), sale_man varchar(16), counter_no varchar(16), oper_date varchar(32), "); // 操作工号 营业员 收银机号 销售日期
            sql.append("posid varchar(8), shift_no varchar(16), spec_flag varchar(8), isFreshCodeFrag varchar(8), is_saleprice varchar(8), "); // 设备id 交接班号 特价标记 是否称重单品小票成分 是否差价
            sql.append("spec_sheet_no varchar(64), pref_amt decimal(12, 4), voucher_no varchar(64), pr_spec_sheet_no varchar(64), "); // 调价单号 优惠金额 凭证号 弃价清单
            sql.append("pr_spec_pref_amt varchar(64), ot_spec_sheet_no varchar(64), ot_spec_pref_amt varchar(64), item_no_Fresh varchar(64), "); // 弃价优惠金额 巡店单号 巡店优惠金额 称重商品编号
            sql.append("memo varchar(255), combine_sta varchar(8), unit_no varchar(8), sale_min_price decimal(12, 4), "); // 备注 促销组合活动编号 商品单位 卖的最低价格
            sql.append("change_price char(1), enable_discount char(1) "); // 是否改过价 是否允许优惠
            sql.append(")");
            db.execSQL(String.format(sql.toString(), t_rm_saleflow));
            // 备份表(结构与销售流水表一致)
            db.execSQL(String.format(sql.toString(), t_rm_saleflow_backups));
            // 挂牌单表(结构与销售流水表一致)
            db.execSQL(String.format(sql.toString(), t_rm_saleflow_suspend));
        }

        /**
         * 创建首页功能表
         * @param db db
         */
        private void createTableFunctionItem(SQLiteDatabase db) {
            // itemName is the primary key, so inserting a name that already exists fails.
            StringBuilder sb = new StringBuilder("create table if not exists ");
            sb.append(t_sys_function_item);
            sb.append("(");
            sb.append("itemName varchar(64), imageId integer, categoryName varchar(64), displayAtHomePage char(1), ");							// 功能名称 图片图标 分类名称 是否为首页功能
            sb.append("orderAtHomePage integer, orderAtCategory integer, enable char(1), primary key(itemName) ");
            sb.append(")");
            String sql = sb.toString();
            db.execSQL(sql);
        }
    }

    /**
     * If opening for writing throws, the handle falls back to a readable database. createTable
     * then runs on whichever handle was obtained.
     */
    public static void init(Context context) {
        OpenHelper openHelper = new OpenHelper(context);
        try {
            sDb = openHelper.getWritableDatabase();
        } catch (Exception e) {
            sDb = openHelper.getReadableDatabase();
        }
        openHelper.createTable(sDb);
    }

    /**
     * Builds one parameterised insert from the object's own declared fields; inherited fields are
     * not included. A field is skipped when it is synthetic, is serialVersionUID, or its name
     * matches an entry in filters ignoring case. It is also skipped when checkColumnExists does
     * not find its name in the table. For example, a model with fields flow_no, pay_amount and
     * tmp, where tmp is not a column, yields "insert into t_rm_payflow(flow_no,pay_amount)
     * values(?,?)".
     */
    private static <T> void writeModel(T t, String tableName, ArrayList<String> filters) {
        Class<?> cls = t.getClass();
        Field[] fields = cls.getDeclaredFields();
        StringBuilder cols = new StringBuilder();
        StringBuilder params = new StringBuilder();
        ArrayList<Object> paramList = new ArrayList<Object>();
        for(Field field : fields) {
            if(field.isSynthetic() || field.getName().equalsIgnoreCase("serialVersionUID")) continue;
            if(filters != null) {
                boolean filted = false;
                for(String filter : filters) {
                    if(filter.equalsIgnoreCase(field.getName())) {
                        filted = true;
                        break;
                    }
                }
                if(filted) {
                    // 在字段过滤数组中的字段被过滤掉
                    continue;
                }
            }

            // This runs one sqlite_master query per field, so the cost grows with the field count
            // on every insert.
            boolean isExist = checkColumnExists(sDb, tableName, field.getName());
            if(isExist) {
                cols.append(field.getName()).append(",");
                params.append("?,");
                if(!field.isAccessible()) {
                    field.setAccessible(true);
                }
                try {
                    paramList.add(field.get(t));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuilder fcols = new StringBuilder(cols.toString());
        StringBuilder fparams = new StringBuilder(params.toString());
        // Drops the trailing comma left by the loop. If no field matched, the column list is empty
        // and SQLite rejects the statement with an exception from execSQL.
        if(fcols.toString().endsWith(",")) {
            int len = fcols.length();
            fcols = new StringBuilder(fcols.substring(0, len - 1));
        }
        if(fparams.toString().endsWith(",")) {
            int len = fparams.length();
            fparams = new StringBuilder(fparams.substring(0, len - 1));
        }
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ").append(tableName).append("(").append(fcols.toString()).append(") values(").append(fparams.toString()).append(")");
        // Values are bound in field order, which is the same order in which the columns were
        // appended.
        sDb.execSQL(sql.toString(), paramList.toArray());
    }

    /**
     * Uses getFields, so it reads public fields, inherited ones included, unlike the writers.
     * Fields typed int receive getInt, double fields getDouble, and String fields getString.
     * Fields of other types keep their current values.
     */
    private static <T> void readModel(T t, Cursor cursor) {
        Class<?> cls = t.getClass();
        Field[] fields = cls.getFields();
        try {
            for(Field field : fields) {
                if(field.isSynthetic() || field.getName().equalsIgnoreCase("serialVersionUID")) continue;
                if(!field.isAccessible()) {
                    field.setAccessible(true);
                }
                String typeStr = field.getType().getSimpleName();
                int checkVerson = 0;
                // getColumnIndex returns -1 for a name the cursor lacks, so fields without a
                // matching column keep their default values.
                if((checkVerson = cursor.getColumnIndex(field.getName())) >= 0) {
                    if(typeStr.equalsIgnoreCase("int")) {
                        field.set(t, cursor.getInt(checkVerson));
                    } else if(typeStr.equalsIgnoreCase("float") || typeStr.equalsIgnoreCase("double")) {
                        field.set(t, cursor.getDouble(checkVerson));
                    } else if(typeStr.equalsIgnoreCase("string")) {
                        field.set(t, cursor.getString(checkVerson));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same field selection as writeModel but builds "col = ?" pairs, then appends
     * whereString. The where arguments are added after the set values, so the placeholders in
     * whereString must come last and be in order. whereArguments must not be null, because the
     * for-each loop over it would throw.
     */
    private static <T> void updateModel(T t, String tableName, ArrayList<String> filters, String whereString, Object[] whereArguments) {
        Class<?> cls = t.getClass();
        Field[] fields = cls.getDeclaredFields();
        StringBuilder sets = new StringBuilder();
        ArrayList<Object> paramList = new ArrayList<Object>();
        for(Field field : fields) {
            if(field.isSynthetic() || field.getName().equalsIgnoreCase("serialVersionUID")) continue;
            if(filters != null) {
                boolean filted = false;
                for(String filter : filters) {
                    if(filter.equalsIgnoreCase(field.getName())) {
                        filted = true;
                        break;
                    }
                }
                if(filted) {
                    // 在字段过滤数组中的字段被过滤掉
                    continue;
                }
            }

            boolean isExist = checkColumnExists(sDb, tableName, field.getName());
            if(isExist) {
                sets.append(field.getName()).append(" = ?,");
                if(!field.isAccessible()) {
                    field.setAccessible(true);
                }
                try {
                    paramList.add(field.get(t));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuilder fsets = new StringBuilder(sets.toString());
        if(fsets.toString().endsWith(",")) {
            int len = fsets.length();
            fsets = new StringBuilder(fsets.substring(0, len - 1));
        }
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(tableName).append(" set ").append(fsets.toString()).append(" where ").append(whereString);
        for(Object obj : whereArguments) {
            paramList.add(obj);
        }
        sDb.execSQL(sql.toString(), paramList.toArray());
    }

    /**
     * 检测某个表中的某一列是否存在
     * @param db 数据库操作对象
     * @param tableName 表名
     * @param columnName 列名
     * @return
     */
    private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName)
    {
        // Checks the stored CREATE text of tableName for columnName with LIKE, which is
        // case-insensitive for ASCII in SQLite. A hit only means the name appears somewhere in
        // that text. Any query error is logged and reported as false.
        boolean result = false ;
        Cursor cursor = null  ;
        try{
            // 在建表语句中查找列名
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?" , new String[]{tableName , "%" + columnName + "%" } );

            if(null != cursor && cursor.moveToFirst() )
            {
                result = true ;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        } finally
        {
            if(null != cursor && !cursor.isClosed())
            {
                cursor.close() ;
            }
        }
        return  result ;
    }

    /**************************** 支付流水表方法 begin **************************/

    /**
     * 写入一个支付对象
     * @param payFlow
     */
    public static int addPayFlow(PayFlow payFlow) {
        // Returns the largest flow_id stored for this bill after the insert. The inserted row
        // keeps the flow_id the caller set on payFlow.
        writeModel(payFlow, t_rm_payflow, null);
        return getMaxFlowIdInPayFlows(payFlow.flow_no);
    }

    /**
     * 获取某张流水单的支付对象列表
     * @param saleFlowNo
     * @return
     */
    public static ArrayList<PayFlow> getPayFlows(String saleFlowNo) {
        ArrayList<PayFlow> payFlows = new ArrayList<PayFlow>();
        // No order by clause, so the rows come back in whatever order SQLite returns them.
        Cursor cursor = sDb.rawQuery("select * from " + t_rm_payflow + " where flow_no = ?", new String[]{saleFlowNo});
        while(cursor.moveToNext()) {
            PayFlow payFlow = new PayFlow();
            readModel(payFlow, cursor);
            payFlows.add(payFlow);
        }
        cursor.close();
        return payFlows;
    }

    /**
     * 获取某张流水单的支付对象列表
     * @param saleFlowNo
     * @param payWay
     * @return
     */
    public static ArrayList<PayFlow> getPayFlows(String saleFlowNo, String payWay) {
        ArrayList<PayFlow> payFlows = new ArrayList<PayFlow>();
        // Leaves out rows whose sell_way is 'D', the same filter that getTotalPayAmount uses.
        Cursor cursor = sDb.rawQuery("select * from " + t_rm_payflow + " where flow_no = ? and pay_way = ? and sell_way != 'D'", new String[]{saleFlowNo, payWay});
        while(cursor.moveToNext()) {
            PayFlow payFlow = new PayFlow();
            readModel(payFlow, cursor);
            payFlows.add(payFlow);
        }
        cursor.close();
        return payFlows;
    }

    /**
     * 删除一笔支付记录
     * @param flowNo 流水单号
     * @param flowId 记录序号
     */
    public static void removePayFlow(String flowNo, int flowId) {
        sDb.execSQL("delete from t_rm_payflow where flow_no = ? and flow_id = ?", new Object[]{flowNo, flowId});
    }

    /**
     * Removes every payment of the bill.
     */
    public static void removePayFlow(String flowNo) {
        sDb.execSQL("delete from t_rm_payflow where flow_no = ?", new Object[]{flowNo});
    }

    /**
     * 删除全部支付记录
     */
    public static void clearPayFlow() {
        sDb.execSQL("delete from t_rm_payflow");
    }

    /**
     * 获取某张流水单的支付记录最大的记录号（flow_id)
     * @param flowNo 流水单号
     * @return maxId
     */
    public static int getMaxFlowIdInPayFlows(String flowNo) {
        // The aggregate always returns one row. With no payments its value is NULL, which getInt
        // reads as 0, so an empty bill gives 0.
        Cursor cursor = sDb.rawQuery("select max(flow_id) from t_rm_payflow where flow_no = ?", new String[]{flowNo});
        int maxId = 0;
        if(cursor.moveToNext()) {
            maxId = cursor.getInt(0);
        }
        cursor.close();
        return maxId;
    }

    /**
     * 统计某支付方式的总金额
     * @param flowNo 流水单号
     * @param payWay 支付方式ID
     */
    public static double getTotalPayAmount(String flowNo, String payWay) {
        // sell_way 'D' rows are excluded. A bill with no matching rows gives NULL, which getDouble
        // reads as 0.
        Cursor cursor = sDb.rawQuery("select sum(pay_amount) from t_rm_payflow where flow_no = ? and pay_way = ? and sell_way != 'D'", new String[]{flowNo, payWay});
        double totalPayAmount = 0;
        if(cursor.moveToNext()) {
            totalPayAmount = cursor.getDouble(0);
        }
        cursor.close();
        return totalPayAmount;
    }
    /**************************** 支付流水表方法 end **************************/

    public static void insertSaleFlow(final SaleFlow saleFlow) {
        Cursor cursor = sDb.rawQuery("select max(flow_id) from " + t_rm_saleflow + " where flow_no = ? ",
                new String[]{saleFlow.flow_no});
        int flow_id;
        if(cursor.moveToNext()) {
            flow_id = cursor.getInt(0) + 1;
            saleFlow.flow_id = flow_id;
        }
        cursor.close();
        writeModel(saleFlow, t_rm_saleflow, null);
    }

    public static void insertSaleFlows(final ArrayList<SaleFlow> saleFlows) {
        sDb.beginTransaction();
        try {
            int i = 1;
            for(SaleFlow saleFlow : saleFlows) {
                saleFlow.flow_id = i;
                writeModel(saleFlow, t_rm_saleflow, null);
                i++;
            }
            sDb.setTransactionSuccessful();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * 更新销售流水表
     * @param saleFlow
     */
    public static void updateSaleFlow(final SaleFlow saleFlow) {
        // Rewrites every matching column from the object's fields, matching the row by flow_no and
        // flow_id. Both values must already be set on saleFlow.
        updateModel(saleFlow, t_rm_saleflow, null, "flow_no = ? and flow_id = ?", new Object[]{saleFlow.flow_no, saleFlow.flow_id});
    }

    /**
     * 销售流水表查询
     * @param saleFlowList saleFlowList
     * @param flowNo flowNo
     */
    public static void querySaleFlows(ArrayList<SaleFlow> saleFlowList, final String flowNo) {
        // Results reach the caller only through a non-null list, which is cleared and then filled
        // in place. A null argument creates a local list that is never returned.
        if(saleFlowList == null) {
            saleFlowList = new ArrayList<SaleFlow>();
        } else {
            saleFlowList.clear();
        }
        Cursor cursor = sDb.rawQuery("select * from " + t_rm_saleflow + " where flow_no = ? order by flow_id ",
                new String[]{flowNo});
        while(cursor.moveToNext()) {
            SaleFlow saleFlow = new SaleFlow();
            readModel(saleFlow, cursor);
            saleFlowList.add(saleFlow);
        }
        cursor.close();
    }

    public static void updateSaleFlowQty(final SaleFlow saleFlow) {
        // A quantity of zero or less deletes the line instead of storing it. Otherwise sale_money
        // is recomputed from sale_price times sale_qnty, for example 2.5 times 4 gives 10.0,
        // passed through ExtFunc.round with 2.
        if(saleFlow.sale_qnty <= 0) {
            // 如果数量全改为0, 则删除记录
            removeSaleFlow(saleFlow);
        } else {
            // 修改数量
            // 更新金额
            saleFlow.sale_money = ExtFunc.round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
            // Only the quantity and amount columns change. saleFlow.sale_money was set above, so
            // the object matches the stored row.
            sDb.execSQL("update " + t_rm_saleflow + " set sale_qnty = ?, sale_money = ? where flow_no = ? and flow_id = ? ",
                    new Object[]{saleFlow.sale_qnty, saleFlow.sale_money, saleFlow.flow_no, saleFlow.flow_id});
        }
    }

    /**
     * Recomputes the amount from the new price and the stored quantity on the object. Unlike
     * updateSaleFlowQty, it does not check the quantity.
     */
    public static void updateSaleFlowPrice(final SaleFlow saleFlow) {
        saleFlow.sale_money = ExtFunc.round(saleFlow.sale_price * saleFlow.sale_qnty, 2);
        sDb.execSQL("update " + t_rm_saleflow + " set sale_price = ?, sale_money = ? where flow_no = ? and flow_id = ? ",
                new Object[]{saleFlow.sale_price, saleFlow.sale_money, saleFlow.flow_no, saleFlow.flow_id});
    }

    /**
     * Changes only sell_way for the line matched by flow_no and flow_id.
     */
    public static void updateSaleFlowSaleWay(final SaleFlow saleFlow) {
        sDb.execSQL("update " + t_rm_saleflow + " set sell_way = ? where flow_no = ? and flow_id = ? ",
                new Object[]{saleFlow.sell_way, saleFlow.flow_no, saleFlow.flow_id});
    }

    /**
     * 更改营业员
     * @param flow_no
     * @param sale_man
     */
    public static void updateSaleFlowSaleMan(final String flow_no, final String sale_man) {
        // Applies to every line of the bill, not to a single line.
        sDb.execSQL("update " + t_rm_saleflow + " set sale_man = ? where flow_no = ? ", new Object[]{sale_man, flow_no});
    }

    /**
     * Deletes the single line matched by flow_no and flow_id.
     */
    public static void removeSaleFlow(final SaleFlow saleFlow) {
        sDb.execSQL("delete from " + t_rm_saleflow + " where flow_no = ? and flow_id = ? ",
                new Object[]{saleFlow.flow_no, saleFlow.flow_id});
    }

    /**
     * Deletes every line of the bill.
     */
    public static void removeSaleFlow(final String flow_no) {
        sDb.execSQL("delete from " + t_rm_saleflow + " where flow_no = ? ", new Object[]{flow_no});
    }

    /**
     * 清空销售流水
     */
    public static void clearSaleFlow() {
        // Removes every line of every bill.
        sDb.execSQL("delete from " + t_rm_saleflow);
    }
    //************************************************************************
    /*********************** 业务相关成员方法 ********************************/
    //************************************************************************
    /**
     * 获取销售流水的总数量 flow_no
     * @param flow_no
     * @return
     */
    public static double queryTotalSaleFlowQty(String flow_no) {
        // Sums every line including sell_way 'C', while the amount total below leaves those lines
        // out.
        Cursor cursor = sDb.rawQuery("select sum(sale_qnty) from " + t_rm_saleflow + " where flow_no = ?", new String[]{flow_no});
        double total_sale_qty = 0;
        if(cursor.moveToNext()) {
            total_sale_qty = cursor.getDouble(0);
        }
        cursor.close();
        return total_sale_qty;
    }

    /**
     * 获取销售流水金额
     * @param flow_no
     * @return
     */
    public static double queryTotalSaleFlowAmount(String flow_no) {
        // Lines with sell_way 'C' are not counted in this amount.
        Cursor cursor = sDb.rawQuery("select sum(sale_money) from " + t_rm_saleflow + " where flow_no = ? and sell_way != 'C' ", new String[]{flow_no});
        double total_sale_amount = 0;
        if(cursor.moveToNext()) {
            total_sale_amount = cursor.getDouble(0);
        }
        cursor.close();
        return total_sale_amount;
    }

    /**
     * 统计并计算原价金额
     * @param flow_no
     * @return
     */
    public static double querySrcSaleFlowAmount(String flow_no) {
        double src_sale_amount = 0;
        // SQLite multiplies source_price by sale_qnty per row before summing, giving the
        // undiscounted total for all lines.
        Cursor cursor = sDb.rawQuery("select sum(source_price * sale_qnty) from " + t_rm_saleflow + " where flow_no = ? ", new String[]{flow_no});
        if(cursor.moveToNext()) {
            src_sale_amount = cursor.getDouble(0);
        }
        cursor.close();
        return src_sale_amount;
    }

    //************************************************************************
    /*********************** 挂牌相关成员方法 ********************************/
    //************************************************************************
    /**
     * 备份当前销售记录
     */
    public static void backupsSaleFlows(String flow_no) {
        // The backup holds one bill at a time. The old backup is cleared, this bill's lines are
        // copied in, and then the whole sale table is emptied, all bills included. The copy must
        // come before the final delete, or nothing would be saved. The three statements are not in
        // a transaction.
        sDb.execSQL("delete from " + t_rm_saleflow_backups);
        sDb.execSQL("insert into " + t_rm_saleflow_backups + " select * from " + t_rm_saleflow + " where flow_no = ? ",
                new Object[]{flow_no});
        sDb.execSQL("delete from " + t_rm_saleflow);
    }

    /**
     * 恢复之前的销售记录
     */
    public static void restoreSaleFlows() {
        // Appends every backup row, whatever its flow_no, back to the sale table. The backup rows
        // are not cleared.
        sDb.execSQL("insert into " + t_rm_saleflow + " select * from " + t_rm_saleflow_backups + " ");
    }

    /**
     * 从备份中获取原价
     * @param item_no
     * @return
     */
    public static double getSrcPriceFromBackups(String item_no) {
        // Takes source_price from the first backup line with this item_no and returns 0 when none
        // exists. With several matches and no order by, which row comes first is not fixed.
        Cursor cursor = sDb.rawQuery("select * from " + t_rm_saleflow_backups + " where item_no = ? ", new String[]{item_no});
        double src_price = 0;
        if(cursor.moveToNext()) {
            src_price = cursor.getDouble(cursor.getColumnIndex("source_price"));
        }
        cursor.close();
        return src_price;
    }

    /**
     * The new suspended bill number is the date prefix followed by a four-digit counter, one
     * higher than the largest stored number that has the same prefix.
     */
    public static String suspendBill(String flow_no) {
        String max_flow_no = "";// 以前的大单号
        String flowNoPrefix = DateUtil.getToday().substring(5).replace("-", "");	// 取月日做流水单号前缀 MMdd
        Cursor cursor = sDb.rawQuery("select max(flow_no) as flow_no from " + t_rm_saleflow_suspend +
                " where flow_no like ?", new String[]{flowNoPrefix + "%"});
        if(cursor.moveToNext()) {
            // With no matching rows, max() yields NULL, so max_flow_no becomes null and the
            // counter starts from 0.
            max_flow_no = cursor.getString(cursor.getColumnIndex("flow_no"));
        }
        cursor.close();

        int new_flow_no = 0;
        // Only the last four characters are parsed. If they are not digits, parseInt throws
        // NumberFormatException.
        if(!TextUtils.isEmpty(max_flow_no)) {
            // 提取单号流水号后4位
            String flow_no_end = max_flow_no.substring(max_flow_no.length() - 4);
            new_flow_no = Integer.parseInt(flow_no_end);
        }
        // Worked cases: no earlier number gives 0001, a last number ending 0007 gives 0008, and
        // one ending 9999 gives 10000, which wraps to 0001.
        new_flow_no++;

        // 不足4位补零，超过9999从1重新开始，单号为 MMdd + 4位序号
        String new_suspend_flow_no = flowNoPrefix + String.format("%04d",
                new_flow_no > 9999 ? 1 : new_flow_no);
        // 挂牌业务 备份当前单据
        sDb.execSQL("insert into " + t_rm_saleflow_suspend + " select * from " + t_rm_saleflow_backups +
                " where flow_no = ? ", new Object[]{flow_no});
        // 修改大单号
        sDb.execSQL("update " + t_rm_saleflow_suspend + " set flow_no = ? where flow_no = ?",
                new Object[]{new_suspend_flow_no, flow_no});
        // The lines above copy from the backup table, not the sale table, so backupsSaleFlows must
        // already have run for this flow_no, or the returned number has no lines. The rename then
        // changes every suspended row still carrying the old flow_no.
        return new_suspend_flow_no;
    }

    public static List<String> suspendList() {
        List<String> flowNoList = new ArrayList<String>();
        // DISTINCT gives one entry per suspended bill. With no order by, the order is not fixed.
        Cursor cursor = sDb.rawQuery("select distinct flow_no from " + t_rm_saleflow_suspend, new String[]{});
        while(cursor.moveToNext()) {
            flowNoList.add(cursor.getString(cursor.getColumnIndex("flow_no")));
        }
        cursor.close();
        return flowNoList;
    }

    public static void suspendDelete(String suspend_flow_no) {
        // Removes every line of that suspended bill.
        sDb.execSQL("delete from " + t_rm_saleflow_suspend + " where flow_no = ?", new String[]{suspend_flow_no});
    }

    public static ArrayList<SaleFlow> suspendSaleFlowList(String suspend_flow_no) {
        ArrayList<SaleFlow> saleFlows = new ArrayList<SaleFlow>();
        // Sorting by flow_id returns the lines in the order they were numbered.
        final String querySql = "select * from " + t_rm_saleflow_suspend + " where flow_no = ? order by flow_id ";
        Cursor cursor = sDb.rawQuery(querySql, new String[]{suspend_flow_no});
        while(cursor.moveToNext()) {
            SaleFlow saleFlow = new SaleFlow();
            readModel(saleFlow, cursor);
            saleFlows.add(saleFlow);
        }
        cursor.close();
        return saleFlows;
    }

    /**
     * 挂牌业务，开单 1、清空销售，支付 、备份表
     * 2、拷贝挂牌单到销售流水表并从挂牌表删除 3、将销售流水表的大单号改为当前流水单号
     * @param flow_no
     * @param suspend_flow_no
     */
    public static void suspendBillGo(String flow_no, String suspend_flow_no) {
        // All six statements share one transaction, so an exception before
        // setTransactionSuccessful leaves every table unchanged. The sale table is emptied first,
        // so the final update without a where clause renames only the resumed lines to flow_no.
        sDb.beginTransaction();
        try {
            // 清空所有销售
            sDb.execSQL("delete from " + t_rm_saleflow);
            // 清空所有支付
            sDb.execSQL("delete from " + t_rm_payflow);
            // 清空备份表
            sDb.execSQL("delete from " + t_rm_saleflow_backups);
            // 拷贝挂牌单到销售流水表
            sDb.execSQL("insert into " + t_rm_saleflow + " select * from " + t_rm_saleflow_suspend + " where flow_no = ? ",
                    new Object[]{suspend_flow_no});
            // 删除挂牌单
            sDb.execSQL("delete from " + t_rm_saleflow_suspend + " where flow_no = ?", new String[]{suspend_flow_no});
            // 修改大单号
            sDb.execSQL("update " + t_rm_saleflow + " set flow_no = ?", new String[]{flow_no});
            sDb.setTransactionSuccessful();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * 将数据插入首页功能表
     */
    public static void insertFunctionItem(FunctionItem item) {
        // Goes through writeModel, so only fields that match t_sys_function_item columns are
        // written. A duplicate itemName fails on the primary key.
        writeModel(item, t_sys_function_item, null);
    }

    public static void insertFunctionItems(ArrayList<FunctionItem> items) {
        // One transaction for the whole list, so one failed insert, for example a duplicate
        // itemName, rolls back the earlier ones too.
        sDb.beginTransaction();
        try {
            for(FunctionItem item : items) {
                writeModel(item, t_sys_function_item, null);
            }
            sDb.setTransactionSuccessful();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * 更新功能模块的首页显示标志及首页排序
     * @param items
     */
    public static void updateFunctionItem(ArrayList<FunctionItem> items) {
        sDb.beginTransaction();
        try {
            for(FunctionItem item : items) {
                // Only the home-page flag and order change. A name with no row updates nothing,
                // and no error is raised.
                final String sql = "update " + t_sys_function_item + " set displayAtHomePage = ?, orderAtHomePage = ? where itemName = ? ";
                sDb.execSQL(sql, new Object[]{item.displayAtHomePage, item.orderAtHomePage, item.itemName});
            }
            sDb.setTransactionSuccessful();
        } finally {
            sDb.endTransaction();
        }
    }

    /**
     * 查询需要显示在首页的功能模块列表
     * @return items
     */
    public static ArrayList<FunctionItem> queryHomePageFunctionItems() {
        ArrayList<FunctionItem> items = new ArrayList<FunctionItem>();
        // Both flags must be 'Y', and the rows are sorted by orderAtHomePage. Each row is then
        // filtered by checkIfFunctionValid, so disabled product functions are left out.
        String sql = "select * from " + t_sys_function_item + " where enable = 'Y' and displayAtHomePage = 'Y' order by orderAtHomePage ";
        Cursor c = sDb.rawQuery(sql, null);
        while(c.moveToNext()) {
            FunctionItem item = new FunctionItem();
            readModel(item, c);
            if(checkIfFunctionValid(item.itemName)) {
                items.add(item);
            }
        }
        c.close();
        return items;
    }

    /**
     * 查询需要显示在菜单中的功能分类名称列表
     */
    public static ArrayList<String> queryValidCategoryNames() {
        ArrayList<String> items = new ArrayList<String>();
        // The CASE expression gives the eight listed category names a fixed rank from 1 to 8. Any
        // other name gets 9, and ties keep no set order.
        String sql = "select distinct categoryName from t_sys_function_item "
                + " where enable = 'Y' and displayAtHomePage = 'N' "
                + " order by "
                + " case categoryName\n"
                + "    when '销售功能' then 1\n"
                + "    when '会员管理功能' then 2\n"
                + "    when '查询功能' then 3\n"
                + "    when '售后功能' then 4\n"
                + "    when '微订单' then 5\n"
                + "    when '管理培训功能' then 6\n"
                + "    when '经营管理功能' then 7\n"
                + "    when '设置功能' then 8\n"
                + "    else 9\n"
                + " end";
        Cursor c = sDb.rawQuery(sql, null);
        while(c.moveToNext()) {
            String categoryName = c.getString(0);
            // A category is kept only if queryValidItems finds at least one valid non-home item,
            // at the cost of one extra query per category.
            ArrayList<FunctionItem> validItems = queryValidItems(categoryName);
            if(validItems.size() > 0) {
                items.add(categoryName);
            }
        }
        c.close();
        return items;
    }

    /**
     * Uses the same ordering as queryValidCategoryNames but filters neither on displayAtHomePage
     * nor on checkIfFunctionValid.
     */
    public static ArrayList<String> queryCategoryNames() {
        ArrayList<String> items = new ArrayList<String>();
        String sql = "select distinct categoryName from t_sys_function_item "
                + " where enable = 'Y' "
                + " order by "
                + " case categoryName\n"
                + "    when '销售功能' then 1\n"
                + "    when '会员管理功能' then 2\n"
                + "    when '查询功能' then 3\n"
                + "    when '售后功能' then 4\n"
                + "    when '微订单' then 5\n"
                + "    when '管理培训功能' then 6\n"
                + "    when '经营管理功能' then 7\n"
                + "    when '设置功能' then 8\n"
                + "    else 9\n"
                + " end";
        Cursor c = sDb.rawQuery(sql, null);
        while(c.moveToNext()) {
            String categoryName = c.getString(0);
            items.add(categoryName);
        }
        c.close();
        return items;
    }

    /**
     * Returns the enabled items of one category that are not on the home page and that pass
     * checkIfFunctionValid.
     */
    public static ArrayList<FunctionItem> queryValidItems(String categoryName) {
        ArrayList<FunctionItem> items = new ArrayList<FunctionItem>();
        String sql = "select * from t_sys_function_item where enable = 'Y' and displayAtHomePage = 'N' and categoryName = ? ";
        Cursor c = sDb.rawQuery(sql, new String[]{categoryName});
        while(c.moveToNext()) {
            FunctionItem item = new FunctionItem();
            readModel(item, c);
            // 检测是否可用
            if(checkIfFunctionValid(item.itemName)) {
                items.add(item);
            }
        }
        c.close();
        return items;
    }

    /**
     * Unlike queryValidItems, home-page items stay in the result, so an item can appear both here
     * and in the home group built by queryEditItems.
     */
    public static ArrayList<FunctionItem> queryCategoryItems(String categoryName) {
        ArrayList<FunctionItem> items = new ArrayList<FunctionItem>();
        String sql = "select * from t_sys_function_item where enable = 'Y' and categoryName = ? ";
        Cursor c = sDb.rawQuery(sql, new String[]{categoryName});
        while(c.moveToNext()) {
            FunctionItem item = new FunctionItem();
            readModel(item, c);
            // 检测是否可用
            if(checkIfFunctionValid(item.itemName)) {
                items.add(item);
            }
        }
        c.close();
        return items;
    }

    /**
     * Builds one group per enabled category, then puts a "首页功能" group first with the items marked
     * 'Y' for the home page, sorted by orderAtHomePage. Those items are the same objects held in
     * their category groups.
     */
    public static ArrayList<FunctionEditItem> queryEditItems() {
        ArrayList<FunctionEditItem> items = new ArrayList<FunctionEditItem>();
        ArrayList<String> categoryNames = queryCategoryNames();
        for(String categoryName : categoryNames) {
            FunctionEditItem item = new FunctionEditItem();
            item.category = categoryName;
            item.items = queryCategoryItems(categoryName);
            items.add(item);
        }

        ArrayList<FunctionItem> itemList = new ArrayList<FunctionItem>();
        FunctionEditItem item = new FunctionEditItem();
        for(FunctionEditItem editItem : items) {
            for(FunctionItem tmpItem : editItem.items) {
                // displayAtHomePage must not be null here, because equalsIgnoreCase is called on
                // it.
                if(tmpItem.displayAtHomePage.equalsIgnoreCase("Y")) {
                    itemList.add(tmpItem);
                }
            }
        }

        // Sorts in ascending orderAtHomePage. For example, orders 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(itemList, (lhs, rhs) -> lhs.orderAtHomePage < rhs.orderAtHomePage ? -1 : 1);

        item.category = "首页功能";
        item.items = itemList;
        // Inserting at index 0 places the home group before every category group.
        items.add(0, item);

        return items;
    }

    /**
     * 检查功能模块是否可用
     * @param itemName 功能名称
     * @return true-可用，false-不可用
     */
    private static boolean checkIfFunctionValid(String itemName) {
        // Names not listed here are always valid, and each listed name depends on its
        // ProductFunction flag. itemName must not be null, because a switch on a null String
        // throws NullPointerException.
        switch (itemName) {
            case "预售":
            case "预售查询":
                if(!ProductFunction.isPreSellEnable()) {
                    return false;
                }
                break;
            case "盘点":
                if(!ProductFunction.isInventoryEnable()) {
                    return false;
                }
                break;
            case "单据":
                if(!ProductFunction.isBillCreateEnable()) {
                    return false;
                }
                break;
            case "外送":
                if(!ProductFunction.isDeliveryEnable()) {
                    return false;
                }
                break;
            case "积分兑换":
                if(!ProductFunction.isPointExchangeGiftEnable()) {
                    return false;
                }
                break;
            case "会员维护":
                if(!ProductFunction.isMemberMaintainEnable()) {
                    return false;
                }
                break;
            case "会员生日":
                if(!ProductFunction.isMemberBirthInfoQueryEnable()) {
                    return false;
                }
                break;
        }
        return true;
    }
}
