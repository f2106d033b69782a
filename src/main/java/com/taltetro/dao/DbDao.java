package com.taltetro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.t_im_check_detail;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.db.DataBase;
import com.taltetro.mobilepos.R;
import com.taltetro.util.LibUtil;
import com.taltetro.util.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: the helper in db and the log tag are static, so every caller in the app
 * shares one database helper and no object of this class is ever needed.
 */
public class DbDao {
    /**
     * Null until init runs. A method that calls db inside its try block then only prints the
     * NullPointerException and returns its default. A method that calls db before its try lets the
     * exception reach the caller.
     */
    private static DataBase db;
    /**
     * Tag passed to Loger; only setSysParms, getSysParms and queryPmSheetDetail(Context) use it,
     * the rest print stack traces instead.
     */
    static private String TAG = "DbDao";

    public static void init(Context context) {
        // Each call replaces the shared helper for all later calls. Connections already handed out
        // are not touched. The null, null and 0 arguments are passed straight to DataBase, whose
        // constructor decides what they mean.
        db = new DataBase(context, null, null, 0);
    }

    /**
     * Empties one whole table in a transaction. tableName is pasted into the SQL unquoted, so it
     * must be a plain table name such as the ones this class passes in. Errors are printed and
     * swallowed, so a caller cannot tell whether the rows were removed.
     */
    public static void delete(String tableName) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();
            String sql = "delete from " + tableName;
            mydb.execSQL(sql);
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                // endTransaction commits only when setTransactionSuccessful was reached; after an
                // exception it rolls the delete back before the connection is closed.
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Upserts every map entry into sys_parms inside one transaction, so one failing entry rolls
     * back all of them. A null or empty map returns before any connection is opened.
     */
    public static void setSysParms(Context context, HashMap<String, String> mapValue) {
        System.currentTimeMillis();

        if (mapValue == null || mapValue.size() <= 0)
            return;

        // Opened and put into a transaction before the try, so a failure to open reaches the
        // caller instead of being printed.
        SQLiteDatabase mydb = db.getWritableDatabase();
        mydb.beginTransaction();

        try {
            Iterator iter = mapValue.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val;
                // The match ignores case, so "IC_M1_PASSWORD" is encrypted too, while the row
                // keeps the key exactly as the caller spelled it. Every other value is stored as
                // given, null included.
                if (key.equalsIgnoreCase("ic_m1_password")) {
                    val = new LibUtil(context).NewEncrypt((String) entry.getValue());
                } else {
                    val = (String) entry.getValue();
                }
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", val);
                // The brackets quote the column name as an identifier. The count decides insert or
                // update. For example, a key with no row gives cnt 0 and an insert; an existing
                // key gives cnt 1 and an update that rewrites both key and value.
                Cursor cursor = mydb.rawQuery("select count(1) as cnt from sys_parms where [key] = ?", new String[]{key});
                int cnt = 0;
                if (cursor.moveToNext())
                    cnt = cursor.getInt(0);
                // Closed before the next entry so that a large map does not leave one open cursor
                // per key.
                cursor.close();
                if (cnt == 0)
                    mydb.insert("sys_parms", null, cv);
                else
                    mydb.update("sys_parms", cv, "key = ?", new String[]{key});
            }
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Does the same count-then-insert-or-update for one pair, but without a transaction and
     * without encrypting any key. A password written through this overload is therefore stored
     * exactly as passed.
     */
    public static void setSysParms(String key, String value) {
        SQLiteDatabase mydb = db.getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = mydb.rawQuery("select count(1) as cnt from sys_parms where [key] = ?", new String[]{key});
            int cnt = 0;
            if (cursor.moveToNext())
                cnt = cursor.getInt(0);
            cursor.close();
            if (cnt == 0) {
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                mydb.insert("sys_parms", null, cv);
            } else {
                // Only the value column is rewritten here, unlike the map overload, which also
                // writes the key back.
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                mydb.update("sys_parms", cv, "key = ?", new String[]{key});
            }
        } catch (Exception e) {
            // Failures are logged through Loger rather than printed, and the pair is simply not
            // stored.
            Loger.e(TAG, "setSysParms error=" + e);
        } finally {
            if (cursor != null)
                cursor.close();
            // With no transaction, the single insert or update commits by itself before the
            // connection closes.
            if (mydb != null)
                mydb.close();
        }
    }

    public static String getSysParms(String key) {
        // Uses an empty string as the fallback, so a missing key and a stored empty value both
        // come back as "".
        return getSysParms(key, "");
    }

    /**
     * Returns the value of the first row with this key. If there is no row or the query fails, it
     * returns defaultVal. A row whose value column is NULL returns null, not defaultVal, because
     * the default is overwritten by getString.
     */
    public static String getSysParms(String key, String defaultVal) {
        String value = defaultVal;
        Uri.parse("content://content.mobilepos.mycontent/sys_parms");

        Cursor cursor = null;
        try {
            // Reads through the helper directly, not through the ContentResolver URI parsed above.
            SQLiteDatabase mydb = db.getReadableDatabase();
            String sql = "select * from sys_parms where [key] = ?";
            cursor = mydb.rawQuery(sql, new String[]{key});
            if (cursor.moveToNext()) {
                // No decryption is done here, so the ic_m1_password value written by the map
                // setSysParms comes back exactly as NewEncrypt produced it.
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            Loger.e(TAG, "getSysParms error=" + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return value;
    }


    /**
     * Shared writer for sale_flow and sale_flow_bak. It builds one row from a GoodItemInfo and
     * leaves _id to the database. remote_flag, com_flag, uptime, paysum_flag and DiscountRate are
     * never set, so they get whatever the table gives by default. Only copySaleFlow carries those
     * columns across.
     */
    private static void insertSaleFlow(SQLiteDatabase mydb, String tableName, GoodItemInfo goods) {
        ContentValues cv = new ContentValues();
        cv.put("flow_id", goods.flow_id);      //序列号
        cv.put("flow_no", goods.flow_no);            //销售单号
        cv.put("branch_no", goods.branch_no);           //门店代码或分店别
        cv.put("item_no", goods.item_no);             // 商品代码
        cv.put("source_price", goods.source_price);       //源价格
        cv.put("sale_price", goods.sale_price);        // 销售单价
        cv.put("sale_qnty", goods.sale_qnty);         // 销售数量或金额
        cv.put("sale_money", goods.sale_money);         // 销售金额
        cv.put("sell_way", goods.sell_way);           // 销售方式
        cv.put("oper_id", goods.oper_id);         //  营业员
        cv.put("sale_man", goods.sale_man);         //  营业员
        cv.put("counter_no", goods.counter_no);        // 收银机号
        cv.put("oper_date", goods.oper_date);         //  发生日期
        cv.put("shift_no", goods.shift_no);          // 班次
        cv.put("spec_flag", goods.spec_flag);           //特价标识
        cv.put("pref_amt", goods.pref_amt);          //优惠金额
        cv.put("in_price", goods.in_price);          //进货成本
        cv.put("n_stan", goods.n_stan);             //规格1
        cv.put("chr_stan", goods.chr_stan);          //规格2
        cv.put("posid", goods.posid);             //小票流水
        cv.put("spec_sheet_no", goods.spec_sheet_no);       //普通特价单号
        cv.put("voucher_no", goods.voucher_no);         //整单流水
        cv.put("pr_spec_sheet_no", goods.pr_spec_sheet_no);    //会员特价单号
        cv.put("pr_spec_pref_amt", goods.pr_spec_pref_amt);   //余会员特价剩余优惠金额
        cv.put("ot_spec_sheet_no", goods.ot_spec_sheet_no);    //其它特价单号
        cv.put("ot_spec_pref_amt", goods.ot_spec_pref_amt);   //其它特价剩余优惠金额
        cv.put("item_no_Fresh", goods.item_no_Fresh);        //原始商品代码，只在生鲜条码中使用
        cv.put("item_name", goods.item_name);           //商品名称
        // The field unit_no is stored in the column unit_name; every querySaleFlow maps it back
        // the same way, so both sides must change together.
        cv.put("unit_name", goods.unit_no);             //商品单位
        cv.put("item_pricetype", goods.item_pricetype);
        cv.put("sale_min_price", goods.sale_min_price);       //销售最小价格
        cv.put("enable_discount", goods.enable_discount);
        cv.put("change_price", goods.change_price);

        cv.put("isFreshCodeFrag", goods.isFreshCodeFrag);
        cv.put("isFreshCode", goods.isFreshCode);
        cv.put("item_source_no", goods.item_source_no);
        cv.put("isPreSale", goods.isPreSale);  //是否是预销售商品
        // A Java boolean is bound as 1 or 0, which the readers turn back into true only when the
        // stored value is 1.
        cv.put("item_stock", goods.item_stock);
        cv.put("memo", goods.memo);
        // insert returns -1 instead of throwing when SQLite rejects the row, and the result is not
        // checked, so one rejected line does not abort the list below.
        mydb.insert(tableName, null, cv);
    }

    /**
     * Replaces the whole of sale_flow with the given lines, both pre-sale and normal ones. A null
     * or empty list returns at once and leaves the existing lines in place rather than clearing
     * them.
     */
    public static void insertSaleFlow(List<GoodItemInfo> lstSaleFlow) {
        if (lstSaleFlow == null || lstSaleFlow.size() <= 0)
            return;

        String tableName = "sale_flow";
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();

            // The delete shares the transaction with the inserts, so if any insert throws, the old
            // lines come back on rollback.
            String sql = "delete from " + tableName;
            mydb.execSQL(sql);
            for (GoodItemInfo goods : lstSaleFlow) {
                insertSaleFlow(mydb, tableName, goods);
            }
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Adds one sale line. isBak picks the table: sale_flow_bak when true, otherwise sale_flow. The
     * row gets a new _id; the other columns are written as insertSaleFlow(List) writes them.
     */
    public static void insertSaleFlow(Context context, GoodItemInfo goods, boolean isBak) {
        // No transaction is used: the single insert commits at once. Any failure, including a
        // failed open, is printed and the line is not added.
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            insertSaleFlow(mydb, isBak ? "sale_flow_bak" : "sale_flow", goods);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * The columns that sale_flow and sale_flow_bak share: all of them except the _id key.
     */
    private static final String SALE_FLOW_COLUMNS = "flow_id, flow_no, branch_no, item_no, source_price, "
            + "sale_price, sale_qnty, sale_money, sell_way, oper_id, sale_man, counter_no, oper_date, "
            + "remote_flag, shift_no, com_flag, spec_flag, pref_amt, in_price, n_stan, chr_stan, posid, "
            + "uptime, paysum_flag, spec_sheet_no, voucher_no, pr_spec_sheet_no, pr_spec_pref_amt, "
            + "ot_spec_sheet_no, ot_spec_pref_amt, item_no_Fresh, item_name, unit_name, item_pricetype, "
            + "sale_min_price, enable_discount, change_price, DiscountRate, isFreshCodeFrag, isFreshCode, "
            + "item_source_no, isPreSale, memo, item_stock";

    /**
     * Saves the current lines before they are repriced: the sale_flow lines with the given
     * pre-sale flag replace the sale_flow_bak lines of that flag. Lines of the other flag are not
     * touched in either table.
     */
    public static void bakSaleFlow(Context context, boolean isPreSale) {
        // The direction matters: sale_flow is the source and sale_flow_bak the target. Swapping
        // the arguments would turn a backup into a restore.
        copySaleFlow("sale_flow", "sale_flow_bak", isPreSale);
    }

    /**
     * Puts back what bakSaleFlow saved: the sale_flow_bak lines with the given pre-sale flag
     * replace the sale_flow lines of that flag, so lines added or repriced since then are gone.
     * The backup itself is kept.
     */
    public static void restoreSaleFlow(Context context, boolean isPreSale) {
        // Example: the backup holds lines A and B with flag 0, while sale_flow holds A', B and C
        // with flag 0 and D with flag 1. Restoring with false leaves A, B and D in sale_flow.
        copySaleFlow("sale_flow_bak", "sale_flow", isPreSale);
    }

    /**
     * Replaces the rows of toTable that have the pre-sale flag with copies of those of fromTable,
     * in one transaction, so a failure leaves toTable as it was. Copies get new _id values.
     */
    private static void copySaleFlow(String fromTable, String toTable, boolean isPreSale) {
        // The flag is bound as the text "1" or "0". Rows whose isPreSale holds any other value are
        // neither deleted nor copied.
        String preSale = isPreSale ? "1" : "0";
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();
            // The target rows are deleted before the copy, in the same transaction. An insert
            // failure therefore rolls back the delete, and the target keeps its old lines.
            mydb.delete(toTable, "isPreSale = ?", new String[]{preSale});
            // The same column list is used on both sides, so every column except _id is copied,
            // including the ones insertSaleFlow never writes. Table names come only from
            // bakSaleFlow and restoreSaleFlow, because they are concatenated into the SQL.
            mydb.execSQL("insert into " + toTable + " (" + SALE_FLOW_COLUMNS + ") select " + SALE_FLOW_COLUMNS
                    + " from " + fromTable + " where isPreSale = ?", new Object[]{preSale});
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Deletes every sale_flow line of the item, whatever its pre-sale or fresh-code flag.
     */
    public static void removeSaleFlow(String itemNo) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            // Deleting no rows is not an error, and nothing tells the caller how many lines went.
            mydb.delete("sale_flow", "item_no = ?", new String[]{itemNo});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Deletes the one sale_flow line with this _id, provided it is a line of the item.
     */
    public static void deleteSaleFlow(String itemNo, int _id) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            // _id is bound as a string. When the pair matches no row, nothing is deleted and
            // nothing is reported.
            mydb.delete("sale_flow", "item_no = ? and _id = ?", new String[]{itemNo, String.valueOf(_id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Removes only the pre-sale lines from sale_flow. Normal lines and everything in sale_flow_bak
     * stay.
     */
    public static void deletePreSaleFlow() {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.delete("sale_flow", "isPreSale = ?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Rewrites most columns of one sale_flow row from goods. item_source_no, isPreSale and
     * item_stock are not written, so the stored values stay. Both branches update sale_flow; the
     * flag only chooses how the row is matched.
     */
    public static void updateSaleFlow(GoodItemInfo goods, boolean isSaleFlowBak) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("flow_id", goods.flow_id);      //序列号
            cv.put("flow_no", goods.flow_no);            //销售单号
            cv.put("branch_no", goods.branch_no);           //门店代码或分店别
            cv.put("item_no", goods.item_no);             // 商品代码
            cv.put("source_price", goods.source_price);       //源价格
            cv.put("sale_price", goods.sale_price);        // 销售单价
            cv.put("sale_qnty", goods.sale_qnty);         // 销售数量或金额
            cv.put("sale_money", goods.sale_money);         // 销售金额
            cv.put("sell_way", goods.sell_way);           // 销售方式
            cv.put("oper_id", goods.oper_id);         //  营业员
            cv.put("sale_man", goods.sale_man);         //  营业员
            cv.put("counter_no", goods.counter_no);        // 收银机号
            cv.put("oper_date", goods.oper_date);         //  发生日期
            cv.put("shift_no", goods.shift_no);          // 班次
            cv.put("spec_flag", goods.spec_flag);           //特价标识
            cv.put("pref_amt", goods.pref_amt);          //优惠金额
            cv.put("in_price", goods.in_price);          //进货成本
            cv.put("n_stan", goods.n_stan);             //规格1
            cv.put("chr_stan", goods.chr_stan);          //规格2
            cv.put("posid", goods.posid);             //小票流水
            cv.put("spec_sheet_no", goods.spec_sheet_no);       //普通特价单号
            cv.put("voucher_no", goods.voucher_no);         //整单流水
            cv.put("pr_spec_sheet_no", goods.pr_spec_sheet_no);    //会员特价单号
            cv.put("pr_spec_pref_amt", goods.pr_spec_pref_amt);   //余会员特价剩余优惠金额
            cv.put("ot_spec_sheet_no", goods.ot_spec_sheet_no);    //其它特价单号
            cv.put("ot_spec_pref_amt", goods.ot_spec_pref_amt);   //其它特价剩余优惠金额
            cv.put("item_no_Fresh", goods.item_no_Fresh);        //原始商品代码，只在生鲜条码中使用
            cv.put("item_name", goods.item_name);           //商品名称
            cv.put("unit_name", goods.unit_no);             //商品单位
            cv.put("item_pricetype", goods.item_pricetype);
            cv.put("sale_min_price", goods.sale_min_price);       //销售最小价格
            cv.put("enable_discount", goods.enable_discount);
            cv.put("change_price", goods.change_price);

            cv.put("isFreshCodeFrag", goods.isFreshCodeFrag);
            cv.put("isFreshCode", goods.isFreshCode);
            cv.put("memo", goods.memo);

            // True matches on item_no and flow_id, so every row that shares both values gets the
            // same new contents.
            if (isSaleFlowBak) {
                mydb.update("sale_flow", cv, "item_no = ? and flow_id = ?", new String[]{String.valueOf(goods.item_no), String.valueOf(goods.flow_id)});
            } else {
                // False matches on item_no, _id and isFreshCode. If goods.isFreshCode differs from
                // the stored value, no row matches and nothing changes, even when _id is right.
                mydb.update("sale_flow", cv, "item_no = ? and _id = ? and isFreshCode = ?", new String[]{String.valueOf(goods.item_no), String.valueOf(goods._id), String.valueOf(goods.isFreshCode)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Sets this flow_no on every sale_flow row, whatever its item or pre-sale flag. sale_flow_bak
     * is left as it was.
     */
    public static void updateSaleFlow(String flow_no) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("flow_no", flow_no);
            mydb.update("sale_flow", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Sets the same sale_man on every row of the chosen table. Lines added afterwards do not get
     * it unless the caller sets it on them.
     */
    public static void updateSaleFlowSaleMan(String sale_man, boolean isSaleFlowBak) {
        String tableName = "sale_flow";
        if (isSaleFlowBak) {
            tableName = "sale_flow_bak";
        }
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("sale_man", sale_man);
            mydb.update(tableName, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Looks up one sale line through the ContentResolver. strKey names the column to match, and a
     * null or empty key falls back to item_no. The line must also have the given pre-sale flag.
     * The result is null when nothing matches, the cursor is null, or the query fails.
     */
    public static GoodItemInfo querySaleFlow(Context context, String strValue, String strKey, boolean isSaleFlowBak, boolean isPreSale) {
        GoodItemInfo goods = null;
        Uri uri;
        if (isSaleFlowBak) {
            uri = Uri.parse("content://content.mobilepos.mycontent/" + "sale_flow_bak");
        } else {
            uri = Uri.parse("content://content.mobilepos.mycontent/" + "sale_flow");
        }
        int nIntPreSale = 0;
        if (isPreSale) {
            nIntPreSale = 1;
        }
        Cursor cursor = null;
        try {
            if (!TextUtils.isEmpty(strKey)) {
                // strKey is pasted into the selection, so it must be an actual column name of the
                // table; only the value is bound.
                cursor = context.getContentResolver().query(uri, null, strKey + " = ? and isPreSale = ?", new String[]{strValue, String.valueOf(nIntPreSale)}, null);
            } else {
                cursor = context.getContentResolver().query(uri, null, "item_no = ? and isPreSale = ?", new String[]{strValue, String.valueOf(nIntPreSale)}, null);
            }
            int nCount = 0;
            if (cursor != null) {
                nCount = cursor.getCount();
            }
            if (nCount > 0) {
                // Each pass overwrites goods, so when several rows match, the one the cursor lists
                // last is returned. For example, lines with _id 5 and then 9 yield the line with
                // _id 9.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    goods = new GoodItemInfo();
                    goods._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    goods.flow_id = cursor.getInt(cursor.getColumnIndex("flow_id"));
                    goods.flow_no = cursor.getString(cursor.getColumnIndex("flow_no"));
                    goods.branch_no = cursor.getString(cursor.getColumnIndex("branch_no"));
                    goods.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                    goods.source_price = cursor.getDouble(cursor.getColumnIndex("source_price"));
                    goods.sale_price = cursor.getDouble(cursor.getColumnIndex("sale_price"));
                    goods.sale_qnty = cursor.getDouble(cursor.getColumnIndex("sale_qnty"));
                    goods.sale_money = cursor.getDouble(cursor.getColumnIndex("sale_money"));
                    goods.sell_way = cursor.getString(cursor.getColumnIndex("sell_way"));
                    goods.oper_id = cursor.getString(cursor.getColumnIndex("oper_id"));
                    goods.sale_man = cursor.getString(cursor.getColumnIndex("sale_man"));
                    goods.counter_no = cursor.getString(cursor.getColumnIndex("counter_no"));
                    goods.oper_date = cursor.getString(cursor.getColumnIndex("oper_date"));
                    goods.shift_no = cursor.getString(cursor.getColumnIndex("shift_no"));
                    goods.spec_flag = cursor.getString(cursor.getColumnIndex("spec_flag"));
                    goods.pref_amt = cursor.getDouble(cursor.getColumnIndex("pref_amt"));
                    goods.in_price = cursor.getDouble(cursor.getColumnIndex("in_price"));
                    goods.n_stan = cursor.getDouble(cursor.getColumnIndex("n_stan"));
                    goods.chr_stan = cursor.getString(cursor.getColumnIndex("chr_stan"));
                    goods.posid = cursor.getString(cursor.getColumnIndex("posid"));
                    goods.spec_sheet_no = cursor.getString(cursor.getColumnIndex("spec_sheet_no"));
                    goods.voucher_no = cursor.getString(cursor.getColumnIndex("voucher_no"));
                    goods.pr_spec_sheet_no = cursor.getString(cursor.getColumnIndex("pr_spec_sheet_no"));
                    goods.pr_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("pr_spec_pref_amt"));
                    goods.ot_spec_sheet_no = cursor.getString(cursor.getColumnIndex("ot_spec_sheet_no"));
                    goods.ot_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("ot_spec_pref_amt"));
                    goods.item_no_Fresh = cursor.getString(cursor.getColumnIndex("item_no_Fresh"));
                    goods.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                    goods.unit_no = cursor.getString(cursor.getColumnIndex("unit_name"));
                    goods.item_pricetype = cursor.getInt(cursor.getColumnIndex("item_pricetype"));
                    goods.sale_min_price = cursor.getDouble(cursor.getColumnIndex("sale_min_price"));
                    goods.enable_discount = cursor.getString(cursor.getColumnIndex("enable_discount"));
                    goods.change_price = cursor.getString(cursor.getColumnIndex("change_price"));
                    goods.isFreshCodeFrag = cursor.getString(cursor.getColumnIndex("isFreshCodeFrag"));
                    goods.isFreshCode = cursor.getInt(cursor.getColumnIndex("isFreshCode"));
                    goods.item_source_no = cursor.getString(cursor.getColumnIndex("item_source_no"));
                    goods.isPreSale = cursor.getInt(cursor.getColumnIndex("isPreSale"));
                    // Only a stored 1 means in stock; 0, any other number or NULL gives false.
                    if (cursor.getInt(cursor.getColumnIndex("item_stock")) == 1) {
                        goods.item_stock = true;
                    } else {
                        goods.item_stock = false;
                    }
                    goods.memo = cursor.getString(cursor.getColumnIndex("memo"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return goods;
    }

    /**
     * One past the largest flow_id among the current sale rows, or 1 when there are none.
     */
    public static int nextSaleFlowId(Context context, boolean isPreSale) {
        int next = 1;
        // Looks only at sale_flow lines with the given flag, never at the backup. For example,
        // flow_id values 2, 7 and 3 give 8, and an empty table gives 1.
        for (GoodItemInfo row : querySaleFlow(context, false, isPreSale)) {
            next = Math.max(next, row.flow_id + 1);
        }
        return next;
    }

    /**
     * Returns every line of the chosen table with the given pre-sale flag, in the order the cursor
     * lists them. The list is empty when there are none or on error.
     */
    public static List<GoodItemInfo> querySaleFlow(Context context, boolean isSaleFlowBak, boolean isPreSale) {
        List<GoodItemInfo> arrayList = new ArrayList<GoodItemInfo>();
        Uri uri;
        if (isSaleFlowBak) {
            uri = Uri.parse("content://content.mobilepos.mycontent/" + "sale_flow_bak");
        } else {
            uri = Uri.parse("content://content.mobilepos.mycontent/" + "sale_flow");
        }
        int nIntPreSale = 0;
        if (isPreSale) {
            nIntPreSale = 1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "isPreSale = ?", new String[]{String.valueOf(nIntPreSale)}, null);
            // A null cursor throws here inside the try, so the caller gets an empty list instead
            // of an exception.
            while (cursor.moveToNext()) {
                GoodItemInfo goods = new GoodItemInfo();
                goods._id = cursor.getInt(cursor.getColumnIndex("_id"));
                goods.flow_id = cursor.getInt(cursor.getColumnIndex("flow_id"));
                goods.flow_no = cursor.getString(cursor.getColumnIndex("flow_no"));
                goods.branch_no = cursor.getString(cursor.getColumnIndex("branch_no"));
                goods.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                goods.source_price = cursor.getDouble(cursor.getColumnIndex("source_price"));
                goods.sale_price = cursor.getDouble(cursor.getColumnIndex("sale_price"));
                goods.sale_qnty = cursor.getDouble(cursor.getColumnIndex("sale_qnty"));
                goods.sale_money = cursor.getDouble(cursor.getColumnIndex("sale_money"));
                goods.sell_way = cursor.getString(cursor.getColumnIndex("sell_way"));
                goods.oper_id = cursor.getString(cursor.getColumnIndex("oper_id"));
                goods.sale_man = cursor.getString(cursor.getColumnIndex("sale_man"));
                goods.counter_no = cursor.getString(cursor.getColumnIndex("counter_no"));
                goods.oper_date = cursor.getString(cursor.getColumnIndex("oper_date"));
                goods.shift_no = cursor.getString(cursor.getColumnIndex("shift_no"));
                goods.spec_flag = cursor.getString(cursor.getColumnIndex("spec_flag"));
                goods.pref_amt = cursor.getDouble(cursor.getColumnIndex("pref_amt"));
                goods.in_price = cursor.getDouble(cursor.getColumnIndex("in_price"));
                goods.n_stan = cursor.getDouble(cursor.getColumnIndex("n_stan"));
                goods.chr_stan = cursor.getString(cursor.getColumnIndex("chr_stan"));
                goods.posid = cursor.getString(cursor.getColumnIndex("posid"));
                goods.spec_sheet_no = cursor.getString(cursor.getColumnIndex("spec_sheet_no"));
                goods.voucher_no = cursor.getString(cursor.getColumnIndex("voucher_no"));
                goods.pr_spec_sheet_no = cursor.getString(cursor.getColumnIndex("pr_spec_sheet_no"));
                goods.pr_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("pr_spec_pref_amt"));
                goods.ot_spec_sheet_no = cursor.getString(cursor.getColumnIndex("ot_spec_sheet_no"));
                goods.ot_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("ot_spec_pref_amt"));
                goods.item_no_Fresh = cursor.getString(cursor.getColumnIndex("item_no_Fresh"));
                goods.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                goods.unit_no = cursor.getString(cursor.getColumnIndex("unit_name"));
                goods.item_pricetype = cursor.getInt(cursor.getColumnIndex("item_pricetype"));
                goods.sale_min_price = cursor.getDouble(cursor.getColumnIndex("sale_min_price"));
                goods.enable_discount = cursor.getString(cursor.getColumnIndex("enable_discount"));
                goods.change_price = cursor.getString(cursor.getColumnIndex("change_price"));
                goods.isFreshCodeFrag = cursor.getString(cursor.getColumnIndex("isFreshCodeFrag"));
                goods.isFreshCode = cursor.getInt(cursor.getColumnIndex("isFreshCode"));
                goods.item_source_no = cursor.getString(cursor.getColumnIndex("item_source_no"));
                goods.isPreSale = cursor.getInt(cursor.getColumnIndex("isPreSale"));
                if (cursor.getInt(cursor.getColumnIndex("item_stock")) == 1) {
                    goods.item_stock = true;
                } else {
                    goods.item_stock = false;
                }
                goods.memo = cursor.getString(cursor.getColumnIndex("memo"));
                arrayList.add(goods);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns the sale_flow lines of one item that match both flags. This lets a fresh-code line
     * and a normal line of the same item be told apart. The backup table is never searched.
     */
    public static List<GoodItemInfo> querySaleFlow(Context context, String strItemNo, boolean isFreshCode, boolean isPreSale) {
        List<GoodItemInfo> arrayList = new ArrayList<GoodItemInfo>();
        Uri uri = Uri.parse("content://content.mobilepos.mycontent/" + "sale_flow");
        int nIntFresh = 0;
        if (isFreshCode) {
            nIntFresh = 1;
        }
        int nIntPreSale = 0;
        if (isPreSale) {
            nIntPreSale = 1;
        }
        // The query runs before the try, so an exception from the provider reaches the caller. A
        // null cursor fails on getCount inside the try and yields an empty list.
        Cursor cursor = context.getContentResolver().query(uri, null, "item_no = ? and isFreshCode = ? and isPreSale = ?", new String[]{strItemNo, String.valueOf(nIntFresh), String.valueOf(nIntPreSale)}, null);
        try {
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    GoodItemInfo goods = new GoodItemInfo();
                    goods._id = cursor.getInt(cursor.getColumnIndex("_id"));
                    goods.flow_id = cursor.getInt(cursor.getColumnIndex("flow_id"));
                    goods.flow_no = cursor.getString(cursor.getColumnIndex("flow_no"));
                    goods.branch_no = cursor.getString(cursor.getColumnIndex("branch_no"));
                    goods.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                    goods.source_price = cursor.getDouble(cursor.getColumnIndex("source_price"));
                    goods.sale_price = cursor.getDouble(cursor.getColumnIndex("sale_price"));
                    goods.sale_qnty = cursor.getDouble(cursor.getColumnIndex("sale_qnty"));
                    goods.sale_money = cursor.getDouble(cursor.getColumnIndex("sale_money"));
                    goods.sell_way = cursor.getString(cursor.getColumnIndex("sell_way"));
                    goods.oper_id = cursor.getString(cursor.getColumnIndex("oper_id"));
                    goods.sale_man = cursor.getString(cursor.getColumnIndex("sale_man"));
                    goods.counter_no = cursor.getString(cursor.getColumnIndex("counter_no"));
                    goods.oper_date = cursor.getString(cursor.getColumnIndex("oper_date"));
                    goods.shift_no = cursor.getString(cursor.getColumnIndex("shift_no"));
                    goods.spec_flag = cursor.getString(cursor.getColumnIndex("spec_flag"));
                    goods.pref_amt = cursor.getDouble(cursor.getColumnIndex("pref_amt"));
                    goods.in_price = cursor.getDouble(cursor.getColumnIndex("in_price"));
                    goods.n_stan = cursor.getDouble(cursor.getColumnIndex("n_stan"));
                    goods.chr_stan = cursor.getString(cursor.getColumnIndex("chr_stan"));
                    goods.posid = cursor.getString(cursor.getColumnIndex("posid"));
                    goods.spec_sheet_no = cursor.getString(cursor.getColumnIndex("spec_sheet_no"));
                    goods.voucher_no = cursor.getString(cursor.getColumnIndex("voucher_no"));
                    goods.pr_spec_sheet_no = cursor.getString(cursor.getColumnIndex("pr_spec_sheet_no"));
                    goods.pr_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("pr_spec_pref_amt"));
                    goods.ot_spec_sheet_no = cursor.getString(cursor.getColumnIndex("ot_spec_sheet_no"));
                    goods.ot_spec_pref_amt = cursor.getDouble(cursor.getColumnIndex("ot_spec_pref_amt"));
                    goods.item_no_Fresh = cursor.getString(cursor.getColumnIndex("item_no_Fresh"));
                    goods.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                    goods.unit_no = cursor.getString(cursor.getColumnIndex("unit_name"));
                    goods.item_pricetype = cursor.getInt(cursor.getColumnIndex("item_pricetype"));
                    goods.sale_min_price = cursor.getDouble(cursor.getColumnIndex("sale_min_price"));
                    goods.enable_discount = cursor.getString(cursor.getColumnIndex("enable_discount"));
                    goods.change_price = cursor.getString(cursor.getColumnIndex("change_price"));
                    goods.isFreshCodeFrag = cursor.getString(cursor.getColumnIndex("isFreshCodeFrag"));
                    goods.isFreshCode = cursor.getInt(cursor.getColumnIndex("isFreshCode"));
                    goods.item_source_no = cursor.getString(cursor.getColumnIndex("item_source_no"));

                    goods.isPreSale = cursor.getInt(cursor.getColumnIndex("isPreSale"));
                    if (cursor.getInt(cursor.getColumnIndex("item_stock")) == 1) {
                        goods.item_stock = true;
                    } else {
                        goods.item_stock = false;
                    }
                    goods.memo = cursor.getString(cursor.getColumnIndex("memo"));
                    arrayList.add(goods);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Adds count lines to pd_sheet_detail in one transaction and writes each row's _id back into
     * the caller's objects. An item already in the table is not inserted again; the object instead
     * takes the existing row's _id.
     */
    public static void insertPdDetail(List<t_im_check_detail> checkDetailList, boolean isChange){
        if(isChange){
            // The clear runs in its own transaction through delete and is committed before the
            // batch starts. If the batch then fails, the table stays empty rather than returning
            // to its old contents.
            delete("pd_sheet_detail");
        }
        // A null or empty list inserts nothing, but the clear above has already happened when
        // isChange is true.
        if (checkDetailList != null && checkDetailList.size() > 0) {
            SQLiteDatabase mydb = null;
            try {
                mydb = db.getWritableDatabase();
                mydb.beginTransaction();
                for(t_im_check_detail checkDetail : checkDetailList) {

                    int _tmpid = 0;
                    // The alias says cnt, but the column holds the _id of the first row found for
                    // this item_no.
                    Cursor cursor = mydb.rawQuery("select _id as cnt from pd_sheet_detail where item_no = ?", new String[]{checkDetail.item_no});
                    if (cursor.moveToNext()) {
                        _tmpid = cursor.getInt(0);
                    }
                    cursor.close();
                    // Only a positive _id counts as found, so a stored _id of 0 would be treated
                    // as absent and the item inserted again.
                    if (_tmpid > 0) {
                        checkDetail._id = _tmpid;
                        // The existing row keeps its old values; the new detail's counts are not
                        // merged into it.
                        continue;
                    }

                    // The 19 columns and 19 placeholders must stay in the same order as the obj
                    // array below. The spacing between the groups of ? is cosmetic only.
                    String sql = "insert into pd_sheet_detail (flow_id,sheet_no,item_no,check_date,in_price,sale_price,real_qty," +
                            "recheck_qty,memo,other1,other2,other3,other4," +
                            "item_name,item_size,unit_no,purchase_spec,stock_qty,item_pricetype) " +
                            "values (?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,  ?,?,?,?,?,?)";
                    Object[] obj = new Object[]{checkDetail.flow_id, checkDetail.sheet_no, checkDetail.item_no, checkDetail.check_date,
                            checkDetail.in_price, checkDetail.sale_price, checkDetail.real_qty,
                            checkDetail.recheck_qty, checkDetail.memo, checkDetail.other1, checkDetail.other2,
                            checkDetail.other3, checkDetail.other4,
                            checkDetail.item_name, checkDetail.item_size, checkDetail.unit_no, checkDetail.purchase_spec, checkDetail.stock_qty, checkDetail.item_pricetype};
                    mydb.execSQL(sql, obj);

                    // The new row's _id is taken as the largest _id after the insert. It is read
                    // in the same transaction and on the same connection, so it sees the row just
                    // added.
                    cursor = mydb.rawQuery("select max(_id) as id from pd_sheet_detail", new String[]{});
                    if(cursor.moveToNext()){
                        checkDetail._id = cursor.getInt(0);
                    }
                    cursor.close();
                }
                mydb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mydb != null) {
                    mydb.endTransaction();
                    mydb.close();
                }
            }
        }
    }

    /**
     * Deletes the single row whose _id equals the argument, despite the parameter's name. A value
     * that matches no row changes nothing.
     */
    public static void deletePdDetail(int flow_Id) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.execSQL("delete from pd_sheet_detail where _id = ?", new String[]{String.valueOf(flow_Id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    public static void deletePdDetail() {
        // Same as delete with this table: all count lines go in one transaction.
        delete("pd_sheet_detail");
    }

    /**
     * Rewrites the count line whose _id matches. item_pricetype is not written, so its stored
     * value stays. If _id matches no row, no row changes and nothing is reported.
     */
    public static void updatePdDetail(t_im_check_detail checkDetail) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("flow_id", checkDetail.flow_id);
            cv.put("sheet_no", checkDetail.sheet_no);
            cv.put("item_no", checkDetail.item_no);
            cv.put("check_date", checkDetail.check_date);
            cv.put("in_price", checkDetail.in_price);
            cv.put("sale_price", checkDetail.sale_price);
            cv.put("real_qty", checkDetail.real_qty);
            cv.put("recheck_qty", checkDetail.recheck_qty);
            cv.put("memo", checkDetail.memo);
            cv.put("other1", checkDetail.other1);
            cv.put("other2", checkDetail.other2);
            cv.put("other3", checkDetail.other3);
            cv.put("other4", checkDetail.other4);
            cv.put("item_name", checkDetail.item_name);
            cv.put("item_size", checkDetail.item_size);
            cv.put("unit_no", checkDetail.unit_no);
            cv.put("purchase_spec", checkDetail.purchase_spec);
            cv.put("stock_qty", checkDetail.stock_qty);

            mydb.update("pd_sheet_detail", cv, "_id = ?", new String[]{String.valueOf(checkDetail._id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Returns every count line read directly through the helper, in the order SQLite returns them.
     * The list is empty when the table is empty or a read fails.
     */
    public static ArrayList<t_im_check_detail> queryPdDetail() {
        ArrayList<t_im_check_detail> checkDetailList = new ArrayList<t_im_check_detail>();
        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getReadableDatabase();
            cursor = mydb.rawQuery("select * from pd_sheet_detail", new String[0]);
            while (cursor.moveToNext()) {
                t_im_check_detail checkDetail = new t_im_check_detail();
                checkDetail._id = cursor.getInt(cursor.getColumnIndex("_id"));
                // flow_id is read back as a string whatever type it was written with; the column's
                // stored value decides what text comes out.
                checkDetail.flow_id = cursor.getString(cursor.getColumnIndex("flow_id"));
                checkDetail.sheet_no = cursor.getString(cursor.getColumnIndex("sheet_no"));
                checkDetail.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                checkDetail.check_date = cursor.getString(cursor.getColumnIndex("check_date"));
                checkDetail.in_price = cursor.getDouble(cursor.getColumnIndex("in_price"));
                checkDetail.sale_price = cursor.getDouble(cursor.getColumnIndex("sale_price"));
                checkDetail.real_qty = cursor.getDouble(cursor.getColumnIndex("real_qty"));
                checkDetail.recheck_qty = cursor.getDouble(cursor.getColumnIndex("recheck_qty"));
                checkDetail.memo = cursor.getString(cursor.getColumnIndex("memo"));
                checkDetail.other1 = cursor.getString(cursor.getColumnIndex("other1"));
                checkDetail.other2 = cursor.getString(cursor.getColumnIndex("other2"));
                checkDetail.other3 = cursor.getDouble(cursor.getColumnIndex("other3"));
                checkDetail.other4 = cursor.getDouble(cursor.getColumnIndex("other4"));
                checkDetail.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                checkDetail.item_size = cursor.getString(cursor.getColumnIndex("item_size"));
                checkDetail.unit_no = cursor.getString(cursor.getColumnIndex("unit_no"));
                checkDetail.purchase_spec = cursor.getDouble(cursor.getColumnIndex("purchase_spec"));
                checkDetail.stock_qty = cursor.getDouble(cursor.getColumnIndex("stock_qty"));
                checkDetail.item_pricetype = cursor.getInt(cursor.getColumnIndex("item_pricetype"));

                checkDetailList.add(checkDetail);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            if(mydb != null)
                mydb.close();
        }
        return  checkDetailList;
    }

    /**
     * Renames flow_no only on the lines that carry oriflowNo. For example, lines with "A1" become
     * "B2" while lines with other numbers stay. updateSaleFlow(String), by contrast, sets every
     * line.
     */
    public static void updateFlowNoInSaleFlow(String oriflowNo, String flowNo) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            String sql = "update sale_flow set flow_no = ? where flow_no = ?";
            mydb.execSQL(sql, new Object[]{flowNo, oriflowNo});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Keeps at most one member: the table is emptied in its own committed step and then one row is
     * inserted. If the insert fails, or member is null, the table is left empty.
     */
    public static void setCurrentUseMember(MemberInfo member) {
        DbDao.delete("current_use_member");
        // Opened outside the try, so a failure to open reaches the caller after the table has
        // already been cleared.
        SQLiteDatabase mydb = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("card_id", member.card_id);
            cv.put("vip_name", member.vip_name);
            cv.put("card_type", member.card_type);
            cv.put("birthday", member.birthday);
            cv.put("vip_accnum", member.vip_accnum);
            cv.put("tot_accnum", member.tot_accnum);
            cv.put("residual_amt", member.residual_amt);
            cv.put("card_status", member.card_status);
            cv.put("saving_flag", member.saving_flag);

            mydb.insert("current_use_member", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Reads the first row through the ContentResolver, or returns null when the table is empty. A
     * null cursor fails on getCount inside the try and also yields null. A provider exception
     * during the query reaches the caller.
     */
    public static MemberInfo getCurrentUseMember(Context context) {
        MemberInfo member = null;
        Uri uri = Uri.parse("content://content.mobilepos.mycontent/current_use_member");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    member = new MemberInfo();
                    member.card_id = cursor.getString(cursor.getColumnIndex("card_id"));
                    member.vip_name = cursor.getString(cursor.getColumnIndex("vip_name"));
                    member.card_type = cursor.getString(cursor.getColumnIndex("card_type"));
                    member.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    member.vip_accnum = cursor.getInt(cursor.getColumnIndex("vip_accnum"));
                    member.tot_accnum = cursor.getInt(cursor.getColumnIndex("tot_accnum"));
                    member.residual_amt = cursor.getDouble(cursor.getColumnIndex("residual_amt"));
                    member.card_status = cursor.getString(cursor.getColumnIndex("card_status"));
                    member.saving_flag = cursor.getString(cursor.getColumnIndex("saving_flag"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return member;
    }

    /**
     * Makes this sheet master the only row: the table is emptied in its own committed step and
     * then one row is inserted. The pm_sheet_detail lines are not touched.
     */
    public static void inertPmSheetMaster(t_pm_sheet_master pmSheetMaster) {
        DbDao.delete("pm_sheet_master");
        SQLiteDatabase mydb = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put("rowStatus", pmSheetMaster.rowStatus);
            cv.put("iPadUid", pmSheetMaster.iPadUid);
            cv.put("sheet_no", pmSheetMaster.sheet_no);
            cv.put("branch_no", pmSheetMaster.branch_no);
            cv.put("d_branch_no", pmSheetMaster.d_branch_no);
            cv.put("trans_no", pmSheetMaster.trans_no);
            cv.put("db_no", pmSheetMaster.db_no);
            cv.put("sheet_amt", pmSheetMaster.sheet_amt);
            cv.put("voucher_no", pmSheetMaster.voucher_no);
            cv.put("coin_no", pmSheetMaster.coin_no);
            cv.put("order_status", pmSheetMaster.order_status);
            cv.put("approve_flag", pmSheetMaster.approve_flag);
            cv.put("oper_id", pmSheetMaster.oper_id);
            cv.put("order_man", pmSheetMaster.order_man);
            cv.put("oper_date", pmSheetMaster.oper_date);
            cv.put("confirm_man", pmSheetMaster.confirm_man);
            cv.put("confirm_date", pmSheetMaster.confirm_date);
            cv.put("memo", pmSheetMaster.memo);
            cv.put("branch_name", pmSheetMaster.branch_name);
            cv.put("oper_name", pmSheetMaster.oper_name);
            cv.put("d_branch_name", pmSheetMaster.d_branch_name);
            cv.put("supcust_no", pmSheetMaster.supcust_no);
            cv.put("supcust_name", pmSheetMaster.supcust_name);
            cv.put("supcust_addr", pmSheetMaster.supcust_addr);
            cv.put("supcust_tel", pmSheetMaster.supcust_tel);
            cv.put("other1", pmSheetMaster.other1);

            mydb.insert("pm_sheet_master", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * The update has no WHERE clause, so every row is rewritten. With inertPmSheetMaster keeping a
     * single row, that means the current sheet. On an empty table nothing is written, because
     * update never inserts.
     */
    public static void updatePmSheetMaster(t_pm_sheet_master pmSheetMaster) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("rowStatus", pmSheetMaster.rowStatus);
            cv.put("iPadUid", pmSheetMaster.iPadUid);
            cv.put("sheet_no", pmSheetMaster.sheet_no);
            cv.put("branch_no", pmSheetMaster.branch_no);
            cv.put("d_branch_no", pmSheetMaster.d_branch_no);
            cv.put("trans_no", pmSheetMaster.trans_no);
            cv.put("db_no", pmSheetMaster.db_no);
            cv.put("sheet_amt", pmSheetMaster.sheet_amt);
            cv.put("voucher_no", pmSheetMaster.voucher_no);
            cv.put("coin_no", pmSheetMaster.coin_no);
            cv.put("order_status", pmSheetMaster.order_status);
            cv.put("approve_flag", pmSheetMaster.approve_flag);
            cv.put("oper_id", pmSheetMaster.oper_id);
            cv.put("order_man", pmSheetMaster.order_man);
            cv.put("oper_date", pmSheetMaster.oper_date);
            cv.put("confirm_man", pmSheetMaster.confirm_man);
            cv.put("confirm_date", pmSheetMaster.confirm_date);
            cv.put("memo", pmSheetMaster.memo);
            cv.put("branch_name", pmSheetMaster.branch_name);
            cv.put("oper_name", pmSheetMaster.oper_name);
            cv.put("d_branch_name", pmSheetMaster.d_branch_name);
            cv.put("supcust_no", pmSheetMaster.supcust_no);
            cv.put("supcust_name", pmSheetMaster.supcust_name);
            cv.put("supcust_addr", pmSheetMaster.supcust_addr);
            cv.put("supcust_tel", pmSheetMaster.supcust_tel);
            cv.put("other1", pmSheetMaster.other1);

            mydb.update("pm_sheet_master", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Two separate transactions, master first. If the second fails, the detail lines remain while
     * the master is already gone.
     */
    public static void deletePmSheet() {
        delete("pm_sheet_master");
        delete("pm_sheet_detail");
    }

    /**
     * Returns the first sheet master row through the ContentResolver, or null when there is none,
     * the cursor is null, or the read fails.
     */
    public static t_pm_sheet_master queryPmSheetMaster(Context context) {
        t_pm_sheet_master pmSheetMaster = null;
        Uri uri = Uri.parse("content://content.mobilepos.mycontent/pm_sheet_master");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            int nCount = 0;
            if (cursor != null) {
                nCount = cursor.getCount();
            }
            if (nCount > 0) {
                if (cursor.moveToNext()) {
                    pmSheetMaster = new t_pm_sheet_master();
                    pmSheetMaster.rowStatus = cursor.getInt(cursor.getColumnIndex("rowStatus"));
                    pmSheetMaster.iPadUid = cursor.getString(cursor.getColumnIndex("iPadUid"));
                    pmSheetMaster.sheet_no = cursor.getString(cursor.getColumnIndex("sheet_no"));
                    pmSheetMaster.branch_no = cursor.getString(cursor.getColumnIndex("branch_no"));
                    pmSheetMaster.d_branch_no = cursor.getString(cursor.getColumnIndex("d_branch_no"));
                    pmSheetMaster.trans_no = cursor.getString(cursor.getColumnIndex("trans_no"));
                    pmSheetMaster.db_no = cursor.getString(cursor.getColumnIndex("db_no"));
                    pmSheetMaster.sheet_amt = cursor.getDouble(cursor.getColumnIndex("sheet_amt"));
                    pmSheetMaster.voucher_no = cursor.getString(cursor.getColumnIndex("voucher_no"));
                    pmSheetMaster.coin_no = cursor.getString(cursor.getColumnIndex("coin_no"));
                    pmSheetMaster.order_status = cursor.getString(cursor.getColumnIndex("order_status"));
                    pmSheetMaster.approve_flag = cursor.getString(cursor.getColumnIndex("approve_flag"));
                    pmSheetMaster.oper_id = cursor.getString(cursor.getColumnIndex("oper_id"));
                    pmSheetMaster.order_man = cursor.getString(cursor.getColumnIndex("order_man"));
                    pmSheetMaster.oper_date = cursor.getString(cursor.getColumnIndex("oper_date"));
                    pmSheetMaster.confirm_man = cursor.getString(cursor.getColumnIndex("confirm_man"));
                    pmSheetMaster.confirm_date = cursor.getString(cursor.getColumnIndex("confirm_date"));
                    pmSheetMaster.memo = cursor.getString(cursor.getColumnIndex("memo"));
                    pmSheetMaster.branch_name = cursor.getString(cursor.getColumnIndex("branch_name"));
                    pmSheetMaster.oper_name = cursor.getString(cursor.getColumnIndex("oper_name"));
                    pmSheetMaster.d_branch_name = cursor.getString(cursor.getColumnIndex("d_branch_name"));
                    pmSheetMaster.supcust_no = cursor.getString(cursor.getColumnIndex("supcust_no"));
                    pmSheetMaster.supcust_name = cursor.getString(cursor.getColumnIndex("supcust_name"));
                    pmSheetMaster.supcust_addr = cursor.getString(cursor.getColumnIndex("supcust_addr"));
                    pmSheetMaster.supcust_tel = cursor.getString(cursor.getColumnIndex("supcust_tel"));
                    pmSheetMaster.other1 = cursor.getString(cursor.getColumnIndex("other1"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pmSheetMaster;
    }

    /**
     * Appends one detail line without clearing the table or checking for the same item_no, so
     * calling it twice for one item leaves two rows.
     */
    public static void insertPmSheetDetail(t_pm_sheet_detail pmSheetDetail) {
        SQLiteDatabase mydb = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("rowStatus", pmSheetDetail.rowStatus);
            cv.put("flow_id", pmSheetDetail.flow_id);
            cv.put("sheet_no", pmSheetDetail.sheet_no);
            cv.put("item_no", pmSheetDetail.item_no);
            cv.put("large_qty", pmSheetDetail.large_qty);
            cv.put("real_qty", pmSheetDetail.real_qty);
            cv.put("stock_qty", pmSheetDetail.stock_qty);
            cv.put("unit_no", pmSheetDetail.unit_no);
            cv.put("valid_price", pmSheetDetail.valid_price);
            cv.put("sub_amt", pmSheetDetail.sub_amt);
            cv.put("produce_date", pmSheetDetail.produce_date);
            cv.put("expire_date", pmSheetDetail.expire_date);
            cv.put("valid_date", pmSheetDetail.valid_date);
            cv.put("memo", pmSheetDetail.memo);
            cv.put("item_size", pmSheetDetail.item_size);
            cv.put("item_name", pmSheetDetail.item_name);
            cv.put("item_unit", pmSheetDetail.item_unit);
            cv.put("purchase_spec", pmSheetDetail.purchase_spec);
            cv.put("item_clsno", pmSheetDetail.item_clsno);
            cv.put("item_clsname", pmSheetDetail.item_clsname);
            cv.put("item_brandno", pmSheetDetail.item_brandno);
            cv.put("item_brandname", pmSheetDetail.item_brandname);
            cv.put("orgi_price", pmSheetDetail.orgi_price);
            // item_stock is stored inverted: true becomes "0" and false becomes "1". Both
            // queryPmSheetDetail methods read "0" as true, so writers and readers must change
            // together. This is the opposite of sale_flow and t_sheet_select_item, where 1 means
            // true.
            cv.put("item_stock", pmSheetDetail.item_stock ? "0" : "1");
            mydb.insert("pm_sheet_detail", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Replaces all detail lines. The delete runs unconditionally in its own committed step, so a
     * null or empty list leaves the table empty, and a failed batch also leaves it empty instead
     * of restoring the old lines.
     */
    public static void insertPmSheetDetail(List<t_pm_sheet_detail> pmSheetDetailList) {
        delete("pm_sheet_detail");
        if (pmSheetDetailList == null || pmSheetDetailList.size() <= 0)
            return;
        SQLiteDatabase mydb = db.getWritableDatabase();
        // Opened and put into a transaction before the try, so a failure to open reaches the
        // caller.
        mydb.beginTransaction();
        try {
            for (t_pm_sheet_detail pmSheetDetail : pmSheetDetailList) {
                ContentValues cv = new ContentValues();
                cv.put("rowStatus", pmSheetDetail.rowStatus);
                cv.put("flow_id", pmSheetDetail.flow_id);
                cv.put("sheet_no", pmSheetDetail.sheet_no);
                cv.put("item_no", pmSheetDetail.item_no);
                cv.put("large_qty", pmSheetDetail.large_qty);
                cv.put("real_qty", pmSheetDetail.real_qty);
                cv.put("stock_qty", pmSheetDetail.stock_qty);
                cv.put("unit_no", pmSheetDetail.unit_no);
                cv.put("valid_price", pmSheetDetail.valid_price);
                cv.put("sub_amt", pmSheetDetail.sub_amt);
                cv.put("produce_date", pmSheetDetail.produce_date);
                cv.put("expire_date", pmSheetDetail.expire_date);
                cv.put("valid_date", pmSheetDetail.valid_date);
                cv.put("memo", pmSheetDetail.memo);
                cv.put("item_size", pmSheetDetail.item_size);
                cv.put("item_name", pmSheetDetail.item_name);
                cv.put("item_unit", pmSheetDetail.item_unit);
                cv.put("purchase_spec", pmSheetDetail.purchase_spec);
                cv.put("item_clsno", pmSheetDetail.item_clsno);
                cv.put("item_clsname", pmSheetDetail.item_clsname);
                cv.put("item_brandno", pmSheetDetail.item_brandno);
                cv.put("item_brandname", pmSheetDetail.item_brandname);
                cv.put("orgi_price", pmSheetDetail.orgi_price);
                cv.put("item_stock", pmSheetDetail.item_stock ? "0" : "1");
                mydb.insert("pm_sheet_detail", null, cv);
            }
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Returns the first detail line of the item, or null when there is none.
     */
    public static t_pm_sheet_detail queryPmSheetDetail(String itemNo) {
        t_pm_sheet_detail pmSheetDetail = null;
        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getReadableDatabase();
            cursor = mydb.rawQuery("select * from pm_sheet_detail where item_no = ?", new String[]{itemNo});
            if (cursor.moveToNext()) {
                pmSheetDetail = new t_pm_sheet_detail();
                pmSheetDetail.rowStatus = cursor.getInt(cursor.getColumnIndex("rowStatus"));
                pmSheetDetail.flow_id = cursor.getLong(cursor.getColumnIndex("flow_id"));
                pmSheetDetail.sheet_no = cursor.getString(cursor.getColumnIndex("sheet_no"));
                pmSheetDetail.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                pmSheetDetail.large_qty = cursor.getDouble(cursor.getColumnIndex("large_qty"));
                pmSheetDetail.real_qty = cursor.getDouble(cursor.getColumnIndex("real_qty"));
                pmSheetDetail.stock_qty = cursor.getDouble(cursor.getColumnIndex("stock_qty"));
                pmSheetDetail.unit_no = cursor.getString(cursor.getColumnIndex("unit_no"));
                pmSheetDetail.valid_price = cursor.getDouble(cursor.getColumnIndex("valid_price"));
                pmSheetDetail.sub_amt = cursor.getDouble(cursor.getColumnIndex("sub_amt"));
                pmSheetDetail.produce_date = cursor.getString(cursor.getColumnIndex("produce_date"));
                pmSheetDetail.expire_date = cursor.getString(cursor.getColumnIndex("expire_date"));
                pmSheetDetail.valid_date = cursor.getString(cursor.getColumnIndex("valid_date"));
                pmSheetDetail.memo = cursor.getString(cursor.getColumnIndex("memo"));
                pmSheetDetail.item_size = cursor.getString(cursor.getColumnIndex("item_size"));
                pmSheetDetail.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                pmSheetDetail.item_unit = cursor.getString(cursor.getColumnIndex("item_unit"));
                pmSheetDetail.purchase_spec = cursor.getDouble(cursor.getColumnIndex("purchase_spec"));
                pmSheetDetail.item_clsno = cursor.getString(cursor.getColumnIndex("item_clsno"));
                pmSheetDetail.item_clsname = cursor.getString(cursor.getColumnIndex("item_clsname"));
                pmSheetDetail.item_brandno = cursor.getString(cursor.getColumnIndex("item_brandno"));
                pmSheetDetail.item_brandname = cursor.getString(cursor.getColumnIndex("item_brandname"));
                pmSheetDetail.orgi_price = cursor.getDouble(cursor.getColumnIndex("orgi_price"));
                // A NULL item_stock makes equalsIgnoreCase throw. The exception is caught, and the
                // object already filled is still returned, with item_stock left at its default.
                pmSheetDetail.item_stock = cursor.getString(cursor.getColumnIndex("item_stock")).equalsIgnoreCase("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return pmSheetDetail;
    }

    /**
     * The match is on item_no alone, so every line of that item gets the same new values, flow_id
     * and sheet_no included.
     */
    public static void updatePmSheetDetail(t_pm_sheet_detail pmSheetDetail) {
        SQLiteDatabase mydb = db.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("rowStatus", pmSheetDetail.rowStatus);
            cv.put("flow_id", pmSheetDetail.flow_id);
            cv.put("sheet_no", pmSheetDetail.sheet_no);
            cv.put("item_no", pmSheetDetail.item_no);
            cv.put("large_qty", pmSheetDetail.large_qty);
            cv.put("real_qty", pmSheetDetail.real_qty);
            cv.put("stock_qty", pmSheetDetail.stock_qty);
            cv.put("unit_no", pmSheetDetail.unit_no);
            cv.put("valid_price", pmSheetDetail.valid_price);
            cv.put("sub_amt", pmSheetDetail.sub_amt);
            cv.put("produce_date", pmSheetDetail.produce_date);
            cv.put("expire_date", pmSheetDetail.expire_date);
            cv.put("valid_date", pmSheetDetail.valid_date);
            cv.put("memo", pmSheetDetail.memo);
            cv.put("item_size", pmSheetDetail.item_size);
            cv.put("item_name", pmSheetDetail.item_name);
            cv.put("item_unit", pmSheetDetail.item_unit);
            cv.put("purchase_spec", pmSheetDetail.purchase_spec);
            cv.put("item_clsno", pmSheetDetail.item_clsno);
            cv.put("item_clsname", pmSheetDetail.item_clsname);
            cv.put("item_brandno", pmSheetDetail.item_brandno);
            cv.put("item_brandname", pmSheetDetail.item_brandname);
            cv.put("orgi_price", pmSheetDetail.orgi_price);
            cv.put("item_stock", pmSheetDetail.item_stock ? "0" : "1");
            mydb.update("pm_sheet_detail", cv, "item_no = ?", new String[]{pmSheetDetail.item_no});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    public static void deletePmSheetDetail(String itemNo) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            // Removes every detail line of the item; no match is not reported.
            mydb.delete("pm_sheet_detail", "item_no = ?", new String[]{itemNo});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Returns every detail line through the ContentResolver and logs the row count. A NULL
     * item_stock stops the loop at that row; rows already added are still returned. A provider
     * exception during the query reaches the caller.
     */
    public static List<t_pm_sheet_detail> queryPmSheetDetail(Context context) {
        List<t_pm_sheet_detail> pmSheetDetailList = new ArrayList<t_pm_sheet_detail>();
        Uri uri = Uri.parse("content://content.mobilepos.mycontent/pm_sheet_detail");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            int nCount = cursor.getCount();
            if (nCount > 0) {
                Loger.e(TAG, "row = " + nCount);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    t_pm_sheet_detail pmSheetDetail = new t_pm_sheet_detail();
                    pmSheetDetail.rowStatus = cursor.getInt(cursor.getColumnIndex("rowStatus"));
                    pmSheetDetail.flow_id = cursor.getLong(cursor.getColumnIndex("flow_id"));
                    pmSheetDetail.sheet_no = cursor.getString(cursor.getColumnIndex("sheet_no"));
                    pmSheetDetail.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                    pmSheetDetail.large_qty = cursor.getDouble(cursor.getColumnIndex("large_qty"));
                    pmSheetDetail.real_qty = cursor.getDouble(cursor.getColumnIndex("real_qty"));
                    pmSheetDetail.stock_qty = cursor.getDouble(cursor.getColumnIndex("stock_qty"));
                    pmSheetDetail.unit_no = cursor.getString(cursor.getColumnIndex("unit_no"));
                    pmSheetDetail.valid_price = cursor.getDouble(cursor.getColumnIndex("valid_price"));
                    pmSheetDetail.sub_amt = cursor.getDouble(cursor.getColumnIndex("sub_amt"));
                    pmSheetDetail.produce_date = cursor.getString(cursor.getColumnIndex("produce_date"));
                    pmSheetDetail.expire_date = cursor.getString(cursor.getColumnIndex("expire_date"));
                    pmSheetDetail.valid_date = cursor.getString(cursor.getColumnIndex("valid_date"));
                    pmSheetDetail.memo = cursor.getString(cursor.getColumnIndex("memo"));
                    pmSheetDetail.item_size = cursor.getString(cursor.getColumnIndex("item_size"));
                    pmSheetDetail.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                    pmSheetDetail.item_unit = cursor.getString(cursor.getColumnIndex("item_unit"));
                    pmSheetDetail.purchase_spec = cursor.getDouble(cursor.getColumnIndex("purchase_spec"));
                    pmSheetDetail.item_clsno = cursor.getString(cursor.getColumnIndex("item_clsno"));
                    pmSheetDetail.item_clsname = cursor.getString(cursor.getColumnIndex("item_clsname"));
                    pmSheetDetail.item_brandno = cursor.getString(cursor.getColumnIndex("item_brandno"));
                    pmSheetDetail.item_brandname = cursor.getString(cursor.getColumnIndex("item_brandname"));
                    pmSheetDetail.orgi_price = cursor.getDouble(cursor.getColumnIndex("orgi_price"));
                    pmSheetDetail.item_stock = cursor.getString(cursor.getColumnIndex("item_stock")).equalsIgnoreCase("0");
                    pmSheetDetailList.add(pmSheetDetail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pmSheetDetailList;
    }

    public static void clearMobilePaymentParam() {
        // Removes all stored mobile payment parameters in one transaction.
        DbDao.delete("mobile_payment_param");
    }

    /**
     * Adds one parameter row. P2 to P6 are encrypted with NewEncrypt after a null is turned into
     * "". P7 to P9 are stored plain, with null turned into "". Code and P1 are stored as given.
     * Nothing checks for an existing row with the same Code, so a second add leaves two rows.
     */
    public static void addMobilePaymentParam(Context context, RawMobilePaymentParam param) {
        SQLiteDatabase mydb = null;
        try {
            LibUtil u = new LibUtil(context);
            mydb = db.getWritableDatabase();
            String sql = "insert into mobile_payment_param(Code, P1, P2, P3, P4, P5, P6, P7, P8, P9) values(?,?,?,?,?,?,?,?,?,?)";
            mydb.execSQL(sql, new Object[]{param.Code, param.P1, u.NewEncrypt(param.P2 == null ? "" : param.P2),
                    u.NewEncrypt(param.P3 == null ? "" : param.P3),
                    u.NewEncrypt(param.P4 == null ? "" : param.P4),
                    u.NewEncrypt(param.P5 == null ? "" : param.P5),
                    u.NewEncrypt(param.P6 == null ? "" : param.P6),
                    param.P7 == null ? "" : param.P7,
                    param.P8 == null ? "" : param.P8,
                    param.P9 == null ? "" : param.P9});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Reads the first row with this Code and decrypts P2 to P6 with NewDecrypt, mirroring
     * addMobilePaymentParam. The other fields come back as stored. The result is null when no row
     * has this Code or the read fails.
     */
    public static RawMobilePaymentParam getMobilePaymentParam(Context context, String code) {
        RawMobilePaymentParam param = null;
        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getWritableDatabase();
            cursor = mydb.rawQuery("select * from mobile_payment_param where Code = ?", new String[]{code});
            if (cursor.moveToNext()) {
                param = new RawMobilePaymentParam();
                LibUtil u = new LibUtil(context);
                param.Code = cursor.getString(cursor.getColumnIndex("Code"));
                param.P1 = cursor.getString(cursor.getColumnIndex("P1"));
                param.P2 = u.NewDecrypt(cursor.getString(cursor.getColumnIndex("P2")));
                param.P3 = u.NewDecrypt(cursor.getString(cursor.getColumnIndex("P3")));
                param.P4 = u.NewDecrypt(cursor.getString(cursor.getColumnIndex("P4")));
                param.P5 = u.NewDecrypt(cursor.getString(cursor.getColumnIndex("P5")));
                param.P6 = u.NewDecrypt(cursor.getString(cursor.getColumnIndex("P6")));
                param.P7 = cursor.getString(cursor.getColumnIndex("P7"));
                param.P8 = cursor.getString(cursor.getColumnIndex("P8"));
                param.P9 = cursor.getString(cursor.getColumnIndex("P9"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return param;
    }

    public static void clearPaymentInfos() {
        DbDao.delete("t_bd_payment_info");
    }

    private static void addPaymentInfo(SQLiteDatabase mydb, PaymentInfo paymentInfo) {
        // A null pay_flag becomes "0" on the caller's own object before the insert, so the object
        // keeps that value afterwards.
        if (paymentInfo.pay_flag == null)
            paymentInfo.pay_flag = "0";
        String sql = "insert into t_bd_payment_info(pay_way, pay_flag, pay_name, rate, default_amt, pay_memo, other_flag,is_shc) " +
                "values(?, ?, ?, ?, ?, ?, ?, ?)";
        mydb.execSQL(sql, new Object[]{paymentInfo.pay_way, paymentInfo.pay_flag, paymentInfo.pay_name,
                paymentInfo.rate, paymentInfo.default_amt, paymentInfo.pay_memo, paymentInfo.other_flag, paymentInfo.is_shc});
    }

    /**
     * Appends each payment way without clearing the table and without a transaction. Each insert
     * commits on its own, so a failure partway keeps the earlier rows. A null list throws inside
     * the try and adds nothing.
     */
    public static void addPaymentInfos(List<PaymentInfo> paymentInfos) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            for (PaymentInfo paymentInfo : paymentInfos) {
                addPaymentInfo(mydb, paymentInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.close();
            }
        }
    }

    /**
     * Returns every payment way except those whose pay_way is GIF, SZF or SWX, each with an icon
     * picked from its pay_way. The list is empty on error.
     */
    public static ArrayList<PaymentInfo> queryPaymentInfos() {
        ArrayList<PaymentInfo> lstPayment = new ArrayList<PaymentInfo>();
        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getWritableDatabase();
            cursor = mydb.rawQuery("select * from t_bd_payment_info where pay_way != 'GIF' and pay_way != 'SZF' and pay_way != 'SWX'", null);
            while (cursor.moveToNext()) {
                PaymentInfo paymentInfo = new PaymentInfo();
                paymentInfo.pay_way = cursor.getString(cursor.getColumnIndex("pay_way"));
                paymentInfo.pay_flag = cursor.getString(cursor.getColumnIndex("pay_flag"));
                paymentInfo.pay_name = cursor.getString(cursor.getColumnIndex("pay_name"));
                paymentInfo.rate = cursor.getDouble(cursor.getColumnIndex("rate"));
                paymentInfo.default_amt = cursor.getDouble(cursor.getColumnIndex("default_amt"));
                paymentInfo.pay_memo = cursor.getString(cursor.getColumnIndex("pay_memo"));
                paymentInfo.other_flag = cursor.getString(cursor.getColumnIndex("other_flag"));
                paymentInfo.is_shc = cursor.getInt(cursor.getColumnIndex("is_shc"));

                // The comparisons ignore case and any unlisted pay_way falls back to the cash
                // icon. A NULL pay_way throws here, which ends the loop and returns only the rows
                // read so far.
                if (paymentInfo.pay_way.equalsIgnoreCase("RMB")) {
                    paymentInfo.iconID = R.mipmap.ic_cash;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("CRD")) {
                    paymentInfo.iconID = R.mipmap.ic_upcash;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("SAV")) {
                    paymentInfo.iconID = R.mipmap.ic_card;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("ZFB")) {
                    paymentInfo.iconID = R.mipmap.ic_alipay;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("WXZ")) {
                    paymentInfo.iconID = R.mipmap.ic_wx;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("JFP")) {
                    paymentInfo.iconID = R.mipmap.ic_jfp;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("SHP")) {
                    paymentInfo.iconID = R.mipmap.ic_gift_pay;
                } else {
                    paymentInfo.iconID = R.mipmap.ic_cash;
                }
                lstPayment.add(paymentInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return lstPayment;
    }

    /**
     * Returns the first payment way with this exact pay_way, or null. Unlike the list version, it
     * excludes no codes. Only RMB, CRD, SAV, ZFB and WXZ get an icon here, so JFP, SHP and any
     * other code keep iconID at the PaymentInfo default.
     */
    public static PaymentInfo queryPaymentInfos(String pay_way) {
        PaymentInfo paymentInfo = null;
        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getWritableDatabase();
            cursor = mydb.rawQuery("select * from t_bd_payment_info where pay_way = ?", new String[]{pay_way});
            if (cursor.moveToNext()) {
                paymentInfo = new PaymentInfo();
                paymentInfo.pay_way = cursor.getString(cursor.getColumnIndex("pay_way"));
                paymentInfo.pay_flag = cursor.getString(cursor.getColumnIndex("pay_flag"));
                paymentInfo.pay_name = cursor.getString(cursor.getColumnIndex("pay_name"));
                paymentInfo.rate = cursor.getDouble(cursor.getColumnIndex("rate"));
                paymentInfo.default_amt = cursor.getDouble(cursor.getColumnIndex("default_amt"));
                paymentInfo.pay_memo = cursor.getString(cursor.getColumnIndex("pay_memo"));
                paymentInfo.other_flag = cursor.getString(cursor.getColumnIndex("other_flag"));
                paymentInfo.is_shc = cursor.getInt(cursor.getColumnIndex("is_shc"));

                if (paymentInfo.pay_way.equalsIgnoreCase("RMB")) {
                    paymentInfo.iconID = R.mipmap.ic_cash;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("CRD")) {
                    paymentInfo.iconID = R.mipmap.ic_upcash;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("SAV")) {
                    paymentInfo.iconID = R.mipmap.ic_card;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("ZFB")) {
                    paymentInfo.iconID = R.mipmap.ic_alipay;
                } else if (paymentInfo.pay_way.equalsIgnoreCase("WXZ")) {
                    paymentInfo.iconID = R.mipmap.ic_wx;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return paymentInfo;
    }

    /**
     * Returns every selected sheet item read directly through the helper, in the order SQLite
     * returns them. The list is empty on error.
     */
    public static List<SheetGoodItemInfo> querySheetSelectedItemList() {
        List<SheetGoodItemInfo> sheetSelectedItemList = new ArrayList<SheetGoodItemInfo>();

        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getReadableDatabase();
            String sql = "select * from t_sheet_select_item";
            cursor = mydb.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                SheetGoodItemInfo goodItem = new SheetGoodItemInfo();
                goodItem.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
                goodItem.item_name = cursor.getString(cursor.getColumnIndex("item_name"));
                goodItem.item_subno = cursor.getString(cursor.getColumnIndex("item_subno"));
                goodItem.item_size = cursor.getString(cursor.getColumnIndex("item_size"));
                goodItem.unit_no = cursor.getString(cursor.getColumnIndex("unit_no"));

                goodItem.item_clsno = cursor.getString(cursor.getColumnIndex("item_clsno"));
                goodItem.item_clsname = cursor.getString(cursor.getColumnIndex("item_clsname"));
                goodItem.main_supcust = cursor.getString(cursor.getColumnIndex("main_supcust"));

                goodItem.purchase_spec = cursor.getDouble(cursor.getColumnIndex("purchase_spec"));
                // The column in_price fills the field price, the reverse of the mapping in
                // insertSheetSelectedItem.
                goodItem.price = cursor.getDouble(cursor.getColumnIndex("in_price"));
                goodItem.sale_price = cursor.getDouble(cursor.getColumnIndex("sale_price"));
                goodItem.vip_price = cursor.getDouble(cursor.getColumnIndex("vip_price"));
                goodItem.base_price = cursor.getDouble(cursor.getColumnIndex("base_price"));
                goodItem.trans_price = cursor.getDouble(cursor.getColumnIndex("trans_price"));
                goodItem.sale_min_price = cursor.getDouble(cursor.getColumnIndex("sale_min_price"));
                goodItem.item_pricetype = cursor.getInt(cursor.getColumnIndex("item_pricetype"));

                // Only a stored 1 means in stock; anything else gives false, matching the 1 or 0
                // written by insertSheetSelectedItem.
                if (cursor.getInt(cursor.getColumnIndex("item_stock")) == 1) {
                    goodItem.item_stock = true;
                } else {
                    goodItem.item_stock = false;
                }

                goodItem.stock_qty = cursor.getDouble(cursor.getColumnIndex("stock_qty"));
                goodItem.valid_price = cursor.getDouble(cursor.getColumnIndex("valid_price"));
                goodItem.other_price = cursor.getDouble(cursor.getColumnIndex("other_price"));
                goodItem.enable_discount = cursor.getString(cursor.getColumnIndex("enable_discount"));
                goodItem.change_price = cursor.getString(cursor.getColumnIndex("change_price"));
                goodItem.item_barcode = cursor.getString(cursor.getColumnIndex("item_barcode"));
                goodItem.color_code = cursor.getString(cursor.getColumnIndex("color_code"));
                goodItem.size_code = cursor.getString(cursor.getColumnIndex("size_code"));
                goodItem.combine_sta = cursor.getString(cursor.getColumnIndex("combine_sta"));
                goodItem.memo = cursor.getString(cursor.getColumnIndex("memo"));
                sheetSelectedItemList.add(goodItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return sheetSelectedItemList;
    }

    /**
     * Returns true when at least one row has this item_no. It returns false when there is none,
     * and also when the query fails, so an error looks the same as absence.
     */
    public static boolean ExistsSheetSelectedItem(String item_no) {

        SQLiteDatabase mydb = null;
        Cursor cursor = null;
        try {
            mydb = db.getReadableDatabase();
            String sql = "select count(1) as cnt from t_sheet_select_item where item_no = ?";
            cursor = mydb.rawQuery(sql, new String[]{item_no});
            if (cursor.moveToNext()) {
                int cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
                // Returning from inside the try still runs the finally block, so the cursor and
                // connection are closed on this path too.
                if (cnt > 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (mydb != null)
                mydb.close();
        }
        return false;
    }

    /**
     * Inserts one selected item in its own transaction with no duplicate check, so a caller that
     * wants one row per item asks ExistsSheetSelectedItem first. A null or empty barcode, color
     * code or size code is set to "" on the caller's object before binding.
     */
    public static void insertSheetSelectedItem(SheetGoodItemInfo goodItem) {
        SQLiteDatabase mydb = null;
        try {

            int item_stock = goodItem.item_stock ? 1 : 0;
            if (TextUtils.isEmpty(goodItem.item_barcode)) {
                goodItem.item_barcode = "";
            }
            if (TextUtils.isEmpty(goodItem.color_code)) {
                goodItem.color_code = "";
            }
            if (TextUtils.isEmpty(goodItem.size_code)) {
                goodItem.size_code = "";
            }
            // The array must list its 27 values in the same order as the 27 columns below. For
            // example, goodItem.price sits in the tenth slot because in_price is the tenth column.
            Object[] sqlObject = new Object[]{goodItem.item_no, goodItem.item_name, goodItem.item_subno, goodItem.item_size, goodItem.unit_no,
                    goodItem.item_clsno, goodItem.item_clsname, goodItem.main_supcust, goodItem.purchase_spec,
                    goodItem.price, goodItem.sale_price, goodItem.vip_price, goodItem.base_price, goodItem.trans_price,
                    goodItem.sale_min_price, goodItem.item_pricetype, item_stock, goodItem.stock_qty,
                    goodItem.valid_price, goodItem.other_price, goodItem.enable_discount, goodItem.change_price, goodItem.combine_sta,
                    goodItem.item_barcode, goodItem.color_code, goodItem.size_code,
                    goodItem.memo};


            String sql = "insert into t_sheet_select_item (item_no,item_name,item_subno,item_size,unit_no,item_clsno,item_clsname,main_supcust,purchase_spec,in_price,sale_price,vip_price,base_price,trans_price,sale_min_price,item_pricetype,item_stock,stock_qty,valid_price,other_price,enable_discount,change_price,combine_sta,item_barcode,color_code,size_code,memo) " +
                    "values (?,?,?,?,?,?,?,?,  ?,?,?,?,?,?, ?,?,  ?,?,?,?,   ?,?,?,?,?,?,? ) ";
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();
            mydb.execSQL(sql, sqlObject);
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Removes every row with this item_no in one transaction; a missing item changes nothing.
     */
    public static void deleteSheetSelectedItem(String item_no) {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();

            String sql = "delete from t_sheet_select_item where item_no = ?";
            mydb.execSQL(sql, new String[]{item_no});
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }

    /**
     * Empties t_sheet_select_item in one transaction, with the same effect as delete on this
     * table.
     */
    public static void clearSheetSelectedItem() {
        SQLiteDatabase mydb = null;
        try {
            mydb = db.getWritableDatabase();
            mydb.beginTransaction();

            String sql = "delete from t_sheet_select_item";
            mydb.execSQL(sql);
            mydb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mydb != null) {
                mydb.endTransaction();
                mydb.close();
            }
        }
    }
}
