/*
 * Application subclass that opens the local log database on creation and initialises DbDao and
 * DatabaseManager. It then builds the server base address from the stored ip and port system
 * parameters. Static getters compose request URLs from that address, so onCreate or resetConfig
 * must run before getServerURL returns a usable host; until then sServer is empty. It also keeps
 * the logged-in operator id, cached in memory and persisted as a system parameter, and holds the
 * password in a static field only.
 */
package com.taltetro.mobilepos;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.db.DbLog;
import com.taltetro.util.ExtFunc;

public class ApplicationContext extends ApplicationWithErrorLog {

    public static boolean enableWriteLog = true;

    /**
     * 产品版本
     */
    public static String ProductVersion = "5";
    /**
     * 服务器url
     */
    private static String sServer = "";
    /**
     * Default port, overwritten from the stored port parameter in onCreate and resetConfig.
     */
    private static int sPort = 16965;

    private String mLoginOperId;
    // The logged-in operator's password, kept in memory only: grant and discount checks send it again.
    private static String sLoginPassword = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // 本地日志数据库
        DbLog.open(this);
        DbDao.init(this);
        //检查服务器定义
        String url = DbDao.getSysParms("ip", "mobile.pos.example");
        sPort = ExtFunc.parseInt(DbDao.getSysParms("port", "16965"));
        sServer = "http://" + url;
        // DatabaseManager is initialised only after DbDao has been set up and the server address
        // built.
        DatabaseManager.init(this);
        if (isUxbI9100()) {

            SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.UXB_I9100);
        }
    }

    public static boolean isUxbI9100() {
        return Build.BRAND.equalsIgnoreCase("qcom")
                && Build.MODEL.equalsIgnoreCase("i9100");
    }

    /**
     * Rereads ip and port so a changed connection setting takes effect without restarting the
     * application.
     */
    public void resetConfig() {
        String url = DbDao.getSysParms("ip", "mobile.pos.example");
        sPort = ExtFunc.parseInt(DbDao.getSysParms("port", "16965"));
        sServer = "http://" + url;
    }

    public static String getServerURL() {
        return sServer + ":" + sPort + "/pos/";
    }

    public static String getLongWebApi(String method) {
        // The method name is appended directly, so "login" gives .../pos/login.
        return getServerURL() + method;
    }

    /**
     * 获取上下文
     *
     */
    public static ApplicationContext getApplicationContext(Context context) {
        // Throws ClassCastException if the process's application object is not this class.
        return (ApplicationContext) context.getApplicationContext();
    }

    public String getLoginOperId() {
        // Lazily loads the persisted id when the cache is null or empty; an empty stored value
        // causes a lookup on every call.
        if (TextUtils.isEmpty(mLoginOperId)) {
            mLoginOperId = DbDao.getSysParms("loginOperId", "");
        }
        return mLoginOperId;
    }

    public void setLoginOperId(String loginOperId) {
        this.mLoginOperId = loginOperId;
        // Persisted as well, so getLoginOperId can restore it after the in-memory field is lost.
        DbDao.setSysParms("loginOperId", loginOperId);
    }

    public static String getLoginPassword() {
        return sLoginPassword;
    }

    public static void setLoginPassword(String password) {
        sLoginPassword = password;
    }
}
