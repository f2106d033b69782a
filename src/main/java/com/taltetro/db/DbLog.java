/*
 * Keeps an operation log in a separate SQLite file, dbLog.db, through static state shared by the
 * whole process. open must succeed first: it closes any earlier helper, stores the application
 * context, opens a writable database and makes sure table t_syslog exists. After that, writeLog
 * inserts one row per call while logging is enabled, clearLog empties the table, and the three
 * transaction helpers wrap mDb's own transaction calls. close releases the helper.
 */
package com.taltetro.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.ExtFunc;

/**
 * 记操作日志到sqlite中
 */
public class DbLog {
    
    private static DatabaseHelper mDbHelper;
    private static SQLiteDatabase mDb;
    private static ApplicationContext mAppcts;

    public static final String DATABASE_NAME = "dbLog.db";
    
    
    /**
     * Raising this makes onUpgrade drop t_syslog, so every stored log row is lost.
     */
    private static final int DATABASE_VERSION = 4;

    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION); 
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	createTable(db); 
        }

        // 版本更新后调用
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS t_syslog");
            createTable(db);
        }
        
        /**
         * Checks sqlite_master first, so open can call it again after the helper has already run
         * onCreate without failing.
         */
        public void createTable(SQLiteDatabase db)
        {
        	 //create table t_syslog
            if (!tableExists(db, "t_syslog")) 
            {
            	StringBuffer s = new StringBuffer();
            	
            	s.append("create table t_syslog (");
            	s.append("pkid integer primary key autoincrement, ");
            	
            	s.append("opername varchar(256),");
            	s.append("billno   varchar(100),");
            	s.append("operlog  text, ");
            	s.append("opertime varchar(20) ");
            	s.append(")");
            	
            	String temps = s.toString();
                db.execSQL(temps);
            }
        }
        
        @SuppressLint("DefaultLocale")
        private boolean  tableExists(SQLiteDatabase db, String tabname) 
        {         
            boolean result = false;
            // Compares lower-cased names, so the check ignores case; moveToNext is true only when
            // some row matched.
            Cursor cursor = db.rawQuery(
                "select [sql] from sqlite_master where [type] = 'table' and lower(name) = ?",
                new String[] { tabname.toLowerCase()});
            result = cursor.moveToNext();

            cursor.close();
            return result;
        }
      
    }
    
    
    public static boolean open(ApplicationContext cts)
    {
    	
    	try
    	{
        	// Closing first lets open be called repeatedly without leaving the previous helper
        	// open.
        	close();
    		
    		mAppcts = cts;
    		mDbHelper = new DatabaseHelper(mAppcts);
            // getWritableDatabase creates or upgrades dbLog.db on first use and may throw; any
            // exception makes open return false, though mAppcts has already been set by then.
            mDb = mDbHelper.getWritableDatabase();
            
            mDbHelper.createTable(mDb);
    	}
    	catch(Exception ex)
    	{
    		Log.e("LOG", "打开数据库失败:" + ex.getMessage());
    		return false;
    	}
    	
    	return true;
    }
    
    public static void close()
    {
    	// Does nothing before open or after an earlier close. mAppcts is kept, so writeLog still
    	// passes its guard afterwards, and its insert on the null mDb fails inside its catch.
    	if (mDbHelper == null) return;
    	
    	mDbHelper.close();
    	mDbHelper = null;
    	mDb = null;
    }
    
    public static void myBeginTransaction()
    {
    	// Needs a successful open, because mDb is null otherwise; each begin must be followed by
    	// myCommitTransaction or myRollbackTransaction on the same thread.
    	mDb.beginTransaction();
    }
    
    public static void myCommitTransaction()
    {
    	mDb.setTransactionSuccessful();
    	mDb.endTransaction();
    }
    
    public static void myRollbackTransaction()
    {
    	// Ending without setTransactionSuccessful rolls back everything written since
    	// myBeginTransaction.
    	mDb.endTransaction();
    }
    
    
    /**
     * 写数据库日志
     * @param operName 操作业务名称
     * @param billNo 单号
     * @param log 日志内容
     */
    public synchronized static void writeLog(String operName, String billNo, String log)
    {
    	// 开启写日志时才写入数据库
    	if (mAppcts == null || !ApplicationContext.enableWriteLog) return;
    	
    	// Both writeLog and clearLog are synchronized on the DbLog class, so they never run at
    	// once. Values are bound to the ? placeholders, so quotes in the log text need no
    	// escaping.
    	try
    	{
    		String curDateTime = ExtFunc.getSimpleDateTime();
    		mDb.execSQL("insert into t_syslog (opername,billno,operlog,opertime) values(?,?,?,?)", 
    					new Object[] {operName, billNo, log, curDateTime});
    		
    	}
    	catch(Exception ex)
    	{
    		// Failures are only printed, so a failed log write never reaches the caller.
    		ex.printStackTrace();
    	}
    	
    }
    
    
    /**
     * 删除日志数据
     */
    public synchronized static void clearLog()
    {
    	try
    	{
    		// Removes every row; unlike writeLog, it checks neither mAppcts nor the logging flag,
    		// and a null mDb fails inside the catch.
    		mDb.execSQL("delete from t_syslog ", new String[] {});
    		
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    

}
