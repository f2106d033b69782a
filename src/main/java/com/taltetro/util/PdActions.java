/*
 * Wraps the call/PdSheet endpoints and the call/GeneralQuery/Request endpoint. Each action method
 * builds a URL with ApplicationContext.getLongWebApi, posts a JSON body through the shared
 * URLSession with startPostTaskWithEncrypt, and turns the reply into data objects with Gson.
 * Replies carry a top-level "Message" string and a "Data" value, usually holding "master" and
 * sometimes "detail" or "result". Every outcome goes back through one GeneralQueryListener whose
 * boolean marks success and whose Object is the parsed result or a String message. One
 * process-wide instance holds the Context and Handler that each request forwards, so shareInstance
 * must run before any action.
 */
package com.taltetro.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltetro.data.CrSheetSaveRequest;
import com.taltetro.data.CrSheetSelRequest;
import com.taltetro.data.CrSheetSelResponseSingle;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.ItemInfo;
import com.taltetro.data.PdSheetApproveRequest;
import com.taltetro.data.PdSheetSaveRequest;
import com.taltetro.data.PdSheetSaveRequestSingle;
import com.taltetro.data.PdSheetSelRequest;
import com.taltetro.data.PdSheetSelResponseSingle;
import com.taltetro.data.t_im_check_detail;
import com.taltetro.data.t_im_check_init;
import com.taltetro.data.t_im_check_master;
import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdActions {
    private static String TAG = PdActions.class.getSimpleName();
    /**
     * Holds the single instance; volatile so the double-checked creation in shareInstance
     * publishes a fully built object to other threads.
     */
    private static volatile PdActions sInstance = null;

    /**
     * Callback shared by every action. On failure the object is a String: the URLSession message,
     * the server's Message, a fixed message, or an exception's message, which may be null. On
     * success its type depends on the method: a t_im_check_master, a List, a response holder or a
     * String.
     */
    public interface GeneralQueryListener {
        void onComplete(boolean success, Object object);
    }

    /**
     * Creates the shared instance lazily with double-checked locking, then sets context and
     * handler on every call, outside the lock, so the most recent caller's Context and Handler are
     * the ones all later requests use.
     */
    public static PdActions shareInstance(Context context, Handler handler)
    {
        if (PdActions.sInstance == null)
        {
            synchronized (PdActions.class)
            {
                if (PdActions.sInstance == null)
                {
                    PdActions.sInstance = new PdActions();
                }
            }
        }

        sInstance.setContext(context);
        sInstance.setHandler(handler);
        return sInstance;
    }

    /**
     * Forwarded unchanged to URLSession on every request; null until shareInstance or the setters
     * have run.
     */
    private Context mContext;
    private Handler mHandler;

    public void setContext(Context context) {
        this.mContext = context;
    }
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Posts a PdSheetSaveRequest to SavePdSheet and on success hands back the saved master record
     * parsed into a t_im_check_master.
     */
    public void pdSheetNoApplyAction(PdSheetSaveRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SavePdSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, (code, object, message) -> {
            // A non-success transport code is reported with URLSession's message and the reply
            // body is not read.
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    // getJSONObject throws when "Data" or "master" is missing or not an object, so
                    // such a reply ends in the catch block and is reported with the exception's
                    // message.
                    JSONObject data = object.getJSONObject("Data");
                    JSONObject master = data.getJSONObject("master");
                    if (master != null) {
                        Gson gson = new Gson();
                        t_im_check_master item = gson.fromJson(master.toString(), t_im_check_master.class);
                        listener.onComplete(true, item);
                    }
                    else {
                        listener.onComplete(false, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Queries SelectPdSheet and returns each row of Data.master as a List<t_im_check_master>;
     * unlike selectCrSheetAction, an empty array counts as failure.
     */
    public void pdSheetNoSelAction(PdSheetSelRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SelectPdSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, false, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    JSONArray master = data.getJSONArray("master");
                    List<t_im_check_master> list = new ArrayList<>();
                    // Example: a master array of 3 objects gives a list of 3 in server order; an
                    // empty array falls through to the message handling below.
                    if (master != null && master.length() > 0) {
                        for (int i = 0; i < master.length(); i++) {
                            Gson gson = new Gson();
                            t_im_check_master item = gson.fromJson(master.getJSONObject(i).toString(), t_im_check_master.class);
                            list.add(item);
                        }
                        listener.onComplete(true, list);
                    }
                    else {
                        // Uses the server Message only when it is non-blank and not the text null
                        // in any case, so "", "null" or "NULL" all give the fixed no-data message.
                        if (!TextUtils.isEmpty(msg)) {
                            if (!msg.toLowerCase().equals("null")) {
                                listener.onComplete(false, msg);
                            }
                            else {
                                listener.onComplete(false, "没有查询到数据！");
                            }

                        }
                        else {
                            listener.onComplete(false, "没有查询到数据！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Same reply handling as pdSheetNoApplyAction but posts a CrSheetSaveRequest to SaveCrSheet;
     * the master is still parsed as t_im_check_master.
     */
    public void saveCrSheetAction(CrSheetSaveRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SaveCrSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    JSONObject master = data.getJSONObject("master");
                    if (master != null) {
                        Gson gson = new Gson();
                        t_im_check_master item = gson.fromJson(master.toString(), t_im_check_master.class);
                        listener.onComplete(true, item);
                    }
                    else {
                        listener.onComplete(false, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Takes a ready JSONObject body instead of a request class and posts it to DelCrSheet; success
     * is decided by Data.result, not by the transport code alone.
     */
    public void deleteCrSheetAction(JSONObject request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/DelCrSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request, mContext, mHandler, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    JSONObject data = object.getJSONObject("Data");
                    // Reads lowercase "message" and "result" inside Data, whereas the other
                    // methods read the top-level "Message".
                    String msg = data.optString("message").trim();
                    String result = data.optString("result").trim();
                    // Only a result equal to Y, ignoring case after trimming, counts as success;
                    // missing, blank or any other value reports false with Data.message, which may
                    // be empty.
                    if (TextUtils.isEmpty(result) || !result.equalsIgnoreCase("Y")) {
                        listener.onComplete(false, msg);
                    }
                    else {
                        listener.onComplete(true, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Queries SelectCrSheet and, unlike pdSheetNoSelAction, reports success even when master is
     * empty, so callers must check the list size themselves.
     */
    public void selectCrSheetAction(CrSheetSelRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SelectCrSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, false, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    JSONArray master = data.getJSONArray("master");
                    List<t_im_check_master> list = new ArrayList<>();
                    if (master != null && master.length() > 0) {
                        for (int i = 0; i < master.length(); i++) {
                            Gson gson = new Gson();
                            t_im_check_master item = gson.fromJson(master.getJSONObject(i).toString(), t_im_check_master.class);
                            list.add(item);
                        }
                    }
                    // Example: master as [] gives onComplete(true, empty list); a missing master
                    // key still throws and is reported as failure.
                    listener.onComplete(true, list);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one CrSheet with its lines from SelectCrSheetSingle and returns a
     * CrSheetSelResponseSingle holding the master and a list of t_im_check_detail.
     */
    public void selectCrSheetSingleAction(JSONObject request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SelectCrSheetSingle");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request, mContext, mHandler, false, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    if (object != null) {
                        JSONObject master = data.getJSONObject("master");
                        // Both master and detail must be present in Data, otherwise getJSONObject
                        // or getJSONArray throws and the catch reports failure.
                        JSONArray detail = data.getJSONArray("detail");
                        CrSheetSelResponseSingle response = new CrSheetSelResponseSingle();
                        Gson gson = new Gson();
                        response.master = gson.fromJson(master.toString(), t_im_check_master.class);
                        List<t_im_check_detail> list = new ArrayList<>();
                        // One Gson instance is reused for all rows; each detail element must
                        // itself be a JSON object, or getJSONObject(i) throws and the whole call
                        // fails.
                        if (detail != null) {
                            for (int i = 0; i < detail.length(); i++) {
                                t_im_check_detail item = gson.fromJson(detail.getJSONObject(i).toString(), t_im_check_detail.class);
                                list.add(item);
                            }
                            response.detail = list;
                        }
                        listener.onComplete(true, response);
                    }
                    else {
                        listener.onComplete(false, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs a GeneralQuery request whose Data is itself an array of rows, each parsed into a
     * t_im_check_sum.
     */
    public void pdReportQuery(GeneralQueryRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, false, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    // isNull is true both for a missing key and for an explicit JSON null, and
                    // both give the fixed query-failed message; a Data that is not an array throws
                    // instead.
                    if (!object.isNull("Data")) {
                        JSONArray data = object.getJSONArray("Data");
                        List<t_im_check_sum> list = new ArrayList<>();
                        // An empty array is reported as failure with the no-data message, so a
                        // successful call here always carries at least one row.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                Gson gson = new Gson();
                                t_im_check_sum item = gson.fromJson(data.getJSONObject(i).toString(), t_im_check_sum.class);
                                list.add(item);
                            }
                            listener.onComplete(true, list);
                        }
                        else {
                            listener.onComplete(false, "没有查询到数据！");
                        }
                    }
                    else {
                        listener.onComplete(false, "查询失败！");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one PdSheet from SelectPdSheetSingle; the master is parsed as t_im_check_init rather
     * than t_im_check_master and the detail rows as t_im_check_sum, both wrapped in a
     * PdSheetSelResponseSingle.
     */
    public void selectPdSheetSingleAction(JSONObject request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SelectPdSheetSingle");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request, mContext, mHandler, false, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    if (object != null) {
                        String msg = object.optString("Message").trim();
                        JSONObject data = object.getJSONObject("Data");
                        JSONObject master = data.getJSONObject("master");
                        JSONArray detail = data.getJSONArray("detail");
                        if (master == null) {
                            listener.onComplete(false, msg);
                            return;
                        }
                        if (detail == null) {
                            listener.onComplete(false, msg);
                            return;
                        }
                        Gson gson = new Gson();
                        t_im_check_init item = gson.fromJson(master.toString(), t_im_check_init.class);
                        PdSheetSelResponseSingle response = new PdSheetSelResponseSingle();
                        response.master = item;
                        List<t_im_check_sum> list = new ArrayList<>();
                        // An empty detail array still succeeds, leaving an empty list in
                        // response.detail.
                        for (int i = 0; i < detail.length(); i++) {
                            t_im_check_sum tItem = gson.fromJson(detail.getJSONObject(i).toString(), t_im_check_sum.class);
                            list.add(tItem);
                        }
                        response.detail = list;
                        listener.onComplete(true, response);
                    }
                    else {
                        listener.onComplete(false, "访问服务器失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Saves sheet lines through SavePdSheetDetail; success depends on Data.result being Y ignoring
     * case, and either way the listener receives the top-level Message string.
     */
    public void savePdSheetSingleDetailAction(PdSheetSaveRequestSingle request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/SavePdSheetDetail");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    // Not trimmed, unlike in deleteCrSheetAction, so a result of " Y" with spaces
                    // counts as failure.
                    String result = data.optString("result");
                    if (TextUtils.isEmpty(result) || !result.equalsIgnoreCase("Y")) {
                        listener.onComplete(false, msg);
                    }
                    else {
                        listener.onComplete(true, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts an approval to ApprovePdSheet; success needs both Data.master and Data.result equal to
     * Y ignoring case, and returns the master record.
     */
    public void approvePdSheetSingleDetailAction(PdSheetApproveRequest request, GeneralQueryListener listener) {
        String urlString = ApplicationContext.getLongWebApi("call/PdSheet/ApprovePdSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(urlString, request.toJson(), mContext, mHandler, (code, object, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            }
            else {
                try {
                    String msg = object.optString("Message").trim();
                    JSONObject data = object.getJSONObject("Data");
                    JSONObject master = data.getJSONObject("master");
                    String result = data.optString("result");
                    if (master != null) {
                        Gson gson = new Gson();
                        t_im_check_master item = gson.fromJson(master.toString(), t_im_check_master.class);
                        // Copies the top-level Message into the returned record so the caller
                        // receives it together with the approved sheet.
                        item.message = msg;
                        // A master whose result is not Y yields failure with only the message
                        // string, and the parsed item is dropped.
                        if (TextUtils.isEmpty(result) || !result.equalsIgnoreCase("Y")) {
                            listener.onComplete(false, msg);
                        }
                        else {
                            listener.onComplete(true, item);
                        }
                    }
                    else {
                        listener.onComplete(false, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a new detail line from an ItemInfo without any network call: item number, name, size,
     * unit, spec, price type, prices and stock come from the item, while the sheet fields are
     * empty strings and every quantity and numeric extra starts at 0.
     */
    public t_im_check_detail to_t_im_check_detail(ItemInfo iteminfo) {
        t_im_check_detail detail = new t_im_check_detail();
        detail.flow_id = "";
        detail.sheet_no = "";
        detail.item_no = iteminfo.item_no;
        detail.check_date = "";
        // ItemInfo.price becomes in_price; sale_price is copied under the same name.
        detail.in_price = iteminfo.price;
        detail.sale_price = iteminfo.sale_price;
        detail.real_qty = 0;
        detail.recheck_qty = 0;
        detail.memo = "";
        detail.other1 = "";
        detail.other2 = "";
        detail.other3 = 0;
        detail.other4 = 0;
        detail.item_name = iteminfo.item_name;
        detail.item_size = iteminfo.item_size;
        detail.unit_no = iteminfo.unit_no;
        detail.purchase_spec = iteminfo.purchase_spec;
        detail.stock_qty = iteminfo.stock_qty;
        detail.item_pricetype = iteminfo.item_pricetype;
        return detail;
    }

}
