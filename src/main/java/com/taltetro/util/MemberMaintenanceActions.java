/*
 * Sends member add and update requests through URLSession's encrypted POST and turns each reply
 * into a success flag and message for a GeneralQueryListener. One shared instance serves all
 * callers, and each shareInstance call overwrites its context and handler, so a request uses
 * whatever was set last. Both actions read the reply the same way: a failed status, a null or
 * missing Data, or a result other than "Y" is reported as failure.
 */
package com.taltetro.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taltetro.data.AddVipInfoNewRequest;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import org.json.JSONObject;

public class MemberMaintenanceActions {
    public interface GeneralQueryListener {
        void onComplete(boolean success, Object message);
    }

    private static String TAG = "MemberMaintenanceActions";
    private Context mContext;
    private Handler mHandler;
    /**
     * Volatile so the double-checked locking in shareInstance lets other threads see a fully
     * constructed instance.
     */
    private volatile static MemberMaintenanceActions sInstance;

    public static MemberMaintenanceActions shareInstance(Context context, Handler handler) {
        if (sInstance == null) {
            synchronized (MemberMaintenanceActions.class) {
                if (sInstance == null) {
                    sInstance = new MemberMaintenanceActions();
                }
            }
        }
        // These setters run on every call, not only at creation, and outside the lock.
        sInstance.setContext(context);
        sInstance.setHandler(handler);
        return sInstance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    //新增会员
    public void addVipInfoAction(AddVipInfoNewRequest data, final GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/VipInfo/AddVipInfoNew");
        // The context and handler are read when the request starts, so a later shareInstance call
        // does not affect a request already sent.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, data.toJson(), this.mContext, this.mHandler, (stateCode, data1, message) -> {
            if (stateCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    // isNull is true both for a missing key and for JSON null; the session's
                    // message is then passed on.
                    if (data1.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject result = data1.getJSONObject("Data");
                        String messageStr = result.optString("message").trim();
                        String resultStr = result.optString("result").trim();
                        // optString gives "" for a missing key, so a reply without result fails
                        // with messageStr, which may also be empty; "y" counts as success.
                        if (!TextUtils.isEmpty(resultStr) && resultStr.equalsIgnoreCase("Y")) {
                            listener.onComplete(true, "新增会员保存成功！");
                        } else {
                            listener.onComplete(false, messageStr);
                        }
                    }
                } catch (Exception e) {
                    // getJSONObject throws if Data is not an object, so that case also ends here
                    // and the listener gets the exception text.
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });

    }

    //调整会员
    public void updateVipInfoAction(AddVipInfoNewRequest req, final GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/VipInfo/UpdateVipInfoNew");
        // Same handling as addVipInfoAction; only the endpoint and the success text differ.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, req.toJson(), this.mContext, this.mHandler, (stateCode, data, message) -> {
            if (stateCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (data.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject result = data.getJSONObject("Data");
                        String messageStr = result.optString("message").trim();
                        String resultStr = result.optString("result").trim();
                        if (!TextUtils.isEmpty(resultStr) && resultStr.equalsIgnoreCase("Y")) {
                            listener.onComplete(true, "修改会员成功！");
                        } else {
                            listener.onComplete(false, messageStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }
}
