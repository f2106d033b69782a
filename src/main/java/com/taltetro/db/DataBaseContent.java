/*
 * Exposes the POS tables through a ContentProvider under the authority
 * content.mobilepos.mycontent. A static UriMatcher turns each path into a code, odd for a bare
 * table path and even for that path followed by a numeric id, with t_sheet_select_item/# as the
 * one odd id code. getTableName maps both codes of a pair to a single table name. query narrows to
 * the id when one is present, insert targets the whole table, and update and delete act only on
 * the row whose _id is the second path segment, all through the DataBase helper built in onCreate.
 */
package com.taltetro.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class DataBaseContent extends ContentProvider {

	private String TAG = "DataBaseContent";
	/**
	 * Helper created in onCreate; query, insert, update and delete each open their database
	 * through it.
	 */
	DataBase db;
	private static final int TB_SYS_PARMS = 1;
	private static final int TB_SYS_PARMS_ID = 2;
	private static final int TB_SALE_FLOW = 3;
	private static final int TB_SALE_FLOW_ID = 4;
	private static final int TB_PAY_FLOW = 5;
	private static final int TB_PAY_FLOW_ID = 6;
	private static final int CURRENT_USE_MEMBER = 7;
	private static final int CURRENT_USE_MEMBER_ID = 8;
	private static final int TB_SALE_FLOW_BAK = 9;
	private static final int TB_SALE_FLOW_BAK_ID = 10;
	private static final int TB_PM_SHEET_MASTER = 11;
	private static final int TB_PM_SHEET_MASTER_ID = 12;
	private static final int TB_PM_SHEET_DETAIL = 13;
	private static final int TB_PM_SHEET_DETAIL_ID = 14;

	private static final int TB_PD_SHEET_GOODS = 15;
	private static final int TB_PD_SHEET_GOODS_ID = 16;
	private static final int TB_PD_SHEET_DETAIL = 17;
	private static final int TB_PD_SHEET_DETAIL_ID = 18;
	/**
	 * Odd even though it is an id path, so query's even-code test never adds an _id filter for
	 * t_sheet_select_item/#; no bare t_sheet_select_item path is registered.
	 */
	private static final int TB_T_SHEET_SELECT_ITEM_ID = 19;

	/**
	 * Unregistered URIs match as NO_MATCH, which is -1.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// The # wildcard matches only a run of digits, so an id taken from these paths is numeric.
		sURIMatcher.addURI("content.mobilepos.mycontent", "sys_parms",
				TB_SYS_PARMS);
		sURIMatcher.addURI("content.mobilepos.mycontent", "sys_parms/#",
				TB_SYS_PARMS_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "sale_flow",
				TB_SALE_FLOW);
		sURIMatcher.addURI("content.mobilepos.mycontent", "sale_flow/#",
				TB_SALE_FLOW_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pay_flow",
				TB_PAY_FLOW);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pay_flow/#",
				TB_PAY_FLOW_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "current_use_member",
				CURRENT_USE_MEMBER);
		sURIMatcher.addURI("content.mobilepos.mycontent",
				"current_use_member/#", CURRENT_USE_MEMBER_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "sale_flow_bak",
				TB_SALE_FLOW_BAK);
		sURIMatcher.addURI("content.mobilepos.mycontent", "sale_flow_bak/#",
				TB_SALE_FLOW_BAK_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pm_sheet_master",
				TB_PM_SHEET_MASTER);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pm_sheet_master/#",
				TB_PM_SHEET_MASTER_ID);

		sURIMatcher.addURI("content.mobilepos.mycontent", "pm_sheet_detail",
				TB_PM_SHEET_DETAIL);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pm_sheet_detail/#",
				TB_PM_SHEET_DETAIL_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pd_sheet_goods",
				TB_PD_SHEET_GOODS);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pd_sheet_goods/#",
				TB_PD_SHEET_GOODS_ID);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pd_sheet_detail",
				TB_PD_SHEET_DETAIL);
		sURIMatcher.addURI("content.mobilepos.mycontent", "pd_sheet_detail/#",
				TB_PD_SHEET_DETAIL_ID);
		// 选取待添加商品
		sURIMatcher.addURI("content.mobilepos.mycontent",
				"t_sheet_select_item/#", TB_T_SHEET_SELECT_ITEM_ID);
	}

	@Override
	public boolean onCreate() {
		// DataBase ignores these three arguments, so null and 0 are enough here.
		db = new DataBase(getContext(), null, null, 0);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int type = sURIMatcher.match(uri);
		Log.d(TAG, "query-type = " + type);

		// 偶数匹配码对应带 _id 的 URI
		String _id = "";
		// Example: sale_flow/5 matches code 4, which is even, with segments [sale_flow, 5], so _id
		// is "5", and a selection "flow_no=?" becomes "flow_no=? and _id=5". An unmatched URI
		// gives -1, and -1 % 2 is -1 in Java, so no id is added.
		if (type % 2 == 0 && uri.getPathSegments().size() > 1)
			_id = uri.getPathSegments().get(1);
		if (_id != null && !_id.equals("")) {
			if (selection == null) {
				selection = "_id=" + _id;
				System.out.println("selection:" + selection);
			} else {
				selection = selection + " and _id=" + _id;
			}
		}
		SQLiteDatabase rdb = db.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// An unmatched URI gets an empty table name from getTableName.
		qb.setTables(getTableName(uri));
		Cursor cur = qb.query(rdb, projection, selection, selectionArgs, null,
				null, sortOrder);

		return cur;
	}

	@Override
	public String getType(Uri uri) {
		// Reports no MIME type for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase wdb = db.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row is not written, and in that case the
		// returned URI ends in /-1.
		long nr = wdb.insert(getTableName(uri), null, values);
		uri = ContentUris.withAppendedId(uri, nr);
		// Observers of the new row's URI are notified.
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase wdb = db.getWritableDatabase();
		// selection and selectionArgs are ignored, and the row is chosen only by the second path
		// segment, which is bound as an argument. A bare table URI has one segment, so get(1)
		// throws IndexOutOfBoundsException. The call returns the number of rows removed, or 0 when
		// no _id matches.
		String userId = uri.getPathSegments().get(1);
		int rs = wdb.delete(getTableName(uri), "_id=?", new String[] { userId });
		return rs;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int c;
		SQLiteDatabase wdb = db.getWritableDatabase();
		// Follows the same rule as delete: only the id segment selects the row, and the caller's
		// selection is not used.
		String userId = uri.getPathSegments().get(1);
		c = wdb.update(getTableName(uri), values, "_id = ?", new String[] { userId });
		return c;
	}

	private String getTableName(Uri uri) {
		// Both codes of a pair resolve to the same table, so the id form differs only through
		// query's extra filter; unknown codes fall to default and return "".
		int type = sURIMatcher.match(uri);
		String tableName = "";
		switch (type) {
		case TB_SYS_PARMS:
			tableName = "sys_parms";
			break;
		case TB_SYS_PARMS_ID:
			tableName = "sys_parms";
			break;
		case TB_SALE_FLOW:
			tableName = "sale_flow";
			break;
		case TB_SALE_FLOW_ID:
			tableName = "sale_flow";
			break;
		case TB_PAY_FLOW:
			tableName = "pay_flow";
			break;
		case TB_PAY_FLOW_ID:
			tableName = "pay_flow";
			break;
		case CURRENT_USE_MEMBER:
			tableName = "current_use_member";
			break;
		case CURRENT_USE_MEMBER_ID:
			tableName = "current_use_member";
			break;
		case TB_SALE_FLOW_BAK:
			tableName = "sale_flow_bak";
			break;
		case TB_SALE_FLOW_BAK_ID:
			tableName = "sale_flow_bak";
			break;
		case TB_PM_SHEET_MASTER:
			tableName = "pm_sheet_master";
			break;
		case TB_PM_SHEET_MASTER_ID:
			tableName = "pm_sheet_master";
			break;
		case TB_PM_SHEET_DETAIL:
			tableName = "pm_sheet_detail";
			break;
		case TB_PM_SHEET_DETAIL_ID:
			tableName = "pm_sheet_detail";
			break;
		case TB_PD_SHEET_GOODS:
			tableName = "pd_sheet_goods";
			break;
		case TB_PD_SHEET_GOODS_ID:
			tableName = "pd_sheet_goods";
			break;
		case TB_PD_SHEET_DETAIL:
			tableName = "pd_sheet_detail";
			break;
		case TB_PD_SHEET_DETAIL_ID:
			tableName = "pd_sheet_detail";
			break;
		case TB_T_SHEET_SELECT_ITEM_ID:
			tableName = "t_sheet_select_item";
			break;
		default:
			break;
		}
		return tableName;
	}

}
