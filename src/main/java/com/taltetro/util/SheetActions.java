/*
 * Sends sheet requests to the server and reports the outcome through GeneralQueryListener. Each
 * public method builds a JSON body and posts it through the shared URLSession, passing the stored
 * Context and Handler. It then reads the reply's Data object and calls onComplete with a success
 * flag and a payload. A failed transport, a null Data, an empty master array or any exception
 * caught while parsing ends in onComplete(false, ...). Save, approve and the single-sheet lookups
 * also write the parsed master and detail rows into the local database through DbDao. Callers get
 * the shared object from shareInstance, which overwrites its Context and Handler on every call, so
 * new requests use the pair passed last.
 */
package com.taltetro.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchInfo;
import com.taltetro.data.SelectMiSheetSingleResponse;
import com.taltetro.data.SelectWmSheetSingleResponse;
import com.taltetro.data.SelectYhSheetSingleResponse;
import com.taltetro.data.SheetSaveRequest;
import com.taltetro.data.SheetSelRequest;
import com.taltetro.data.SheetSelRequestSingle;
import com.taltetro.data.YsdSaveRequest;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetActions {

    private static String TAG = "SheetActions";

    /**
     * Held volatile so the double-checked locking in shareInstance publishes a fully built object
     * to other threads.
     */
    private static volatile SheetActions sInstance = null;

    /**
     * Passed to URLSession by every request method at the moment the method is called.
     */
    private Context mContext;
    private Handler mHandler;

    /**
     * Public, so code can bypass shareInstance; an instance built this way has a null Context and
     * Handler until setContext and setHandler are called.
     */
    public SheetActions() {
    }

    /**
     * Creates the single instance lazily under a class lock, then always overwrites its Context
     * and Handler with the arguments. Each request method reads those fields when it is invoked,
     * so the pair from the most recent shareInstance call is the one sent.
     */
    public static SheetActions shareInstance(Context context, Handler handler) {
        if (sInstance == null) {
            synchronized (SheetActions.class) {
                if (sInstance == null) {
                    sInstance = new SheetActions();
                }
            }
        }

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

    /**
     * Posts the request JSON to the save endpoint. On success it expects Data.master to be a
     * single JSON object, stores it locally with rowStatus 1 and passes the trimmed Data.message
     * to the listener as the payload.
     */
    public void saveSheet(SheetSaveRequest request, GeneralQueryListener listener) {
        String url = getRequestUrl(Constant.Action.SAVE_SHEET);
        // The callback receives the transport result code, the parsed reply and a message. Any
        // result other than SUCCESS reports that message as the failure payload without reading
        // Data.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    // isNull is true both when Data is absent and when it is JSON null; either
                    // case reports failure with the transport message.
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                        // optString does not throw when message is absent, so a reply without a
                        // message can still succeed.
                        String result = dataJsonObject.optString("message").trim();

                        // Here master must be a JSON object; approveSheet reads the same key as an
                        // array. A missing or wrongly shaped master makes getJSONObject throw, and
                        // the catch below turns that into a failure.
                        JSONObject masterJsonObject = dataJsonObject.getJSONObject("master");
                        if (null != masterJsonObject) {
                            // All three groups of sheet types do the same parse and insert. A
                            // sheetType outside 1 to 8, for example 9, stores nothing yet still
                            // reaches onComplete(true, result) below.
                            switch (request.sheetType) {
                                case 1:
                                case 7:
                                case 8:
                                    t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonObject.toString(), t_pm_sheet_master.class);
                                    // rowStatus 1 is written after a save; approveSheet writes 2,
                                    // and the single-sheet lookups write 0 in most branches.
                                    sheetMaster.rowStatus = 1;

                                    // 存储主表
                                    DbDao.inertPmSheetMaster(sheetMaster);

                                    break;

                                case 2:
                                case 3:
                                    t_pm_sheet_master transSheetMaster = new Gson().fromJson(masterJsonObject.toString(), t_pm_sheet_master.class);
                                    transSheetMaster.rowStatus = 1;
                                    DbDao.inertPmSheetMaster(transSheetMaster);

                                    break;

                                case 4:
                                case 5:
                                case 6:
                                    t_pm_sheet_master sheetYSDMaster = new Gson().fromJson(masterJsonObject.toString(), t_pm_sheet_master.class);
                                    sheetYSDMaster.rowStatus = 1;

                                    // 存储主表
                                    DbDao.inertPmSheetMaster(sheetYSDMaster);

                                    break;
                            }

                            listener.onComplete(true, result);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getMessage() can be null, so the failure payload may be null too.
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same flow as saveSheet against the approve endpoint, but Data.master must be a
     * JSON array. Only its first element is parsed, given rowStatus 2 and passed to
     * updatePmSheetMaster instead of an insert. As with save, an unlisted sheetType skips the
     * database step but still reports success.
     */
    public void approveSheet(SheetSaveRequest request, GeneralQueryListener listener) {
        String url = getRequestUrl(Constant.Action.APPROVE_SHEET);
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                        String result = dataJsonObject.optString("message").trim();

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");
                        // An empty master array reports the fixed failure text and updates nothing
                        // locally.
                        if (masterJsonArray.length() > 0) {
                            switch (request.sheetType) {
                                case 1:
                                case 7:
                                case 8:
                                    // Elements after index 0 are ignored, so a two-element master
                                    // array updates only the first row.
                                    t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                    sheetMaster.rowStatus = 2;

                                    // 更新主表
                                    DbDao.updatePmSheetMaster(sheetMaster);

                                    break;

                                case 2:
                                case 3:
                                    t_pm_sheet_master transSheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                    transSheetMaster.rowStatus = 2;
                                    DbDao.updatePmSheetMaster(transSheetMaster);

                                    break;

                                case 4:
                                case 5:
                                case 6:
                                    t_pm_sheet_master sheetYSDMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                    sheetYSDMaster.rowStatus = 2;

                                    // 更新主表
                                    DbDao.updatePmSheetMaster(sheetYSDMaster);

                                    break;
                            }

                            listener.onComplete(true, result);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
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
     * Sends only sheet_no to the delete endpoint, which getRequestUrl resolves. The local database
     * is not touched, and on success the payload is the trimmed Data.message.
     */
    public void delSheet(String sheetNo, int sheetType, GeneralQueryListener listener) {
        String url = getRequestUrl(Constant.Action.DELETE_SHEET);

        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, so the request is still sent with whatever
            // fields were added.
            jsonObject.put("sheet_no", sheetNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        URLSession.shareInstance().startPostTaskWithEncrypt(url, jsonObject, mContext, mHandler, (resultCode, jsonObject1, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject1.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject1.getJSONObject("Data");
                        String result = dataJsonObject.optString("message").trim();

                        listener.onComplete(true, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the operator id from the local system parameters under the key OperId and posts it
     * with sheet_no to the stop endpoint. Like delSheet, it returns the trimmed Data.message and
     * changes nothing locally.
     */
    public void terminationPmSheet(String sheetNo, GeneralQueryListener listener) {
        String operId = DbDao.getSysParms("OperId");
        String url = getRequestUrl(Constant.Action.STOP_PM_SHEET);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sheet_no", sheetNo);
            jsonObject.put("oper_id", operId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        URLSession.shareInstance().startPostTaskWithEncrypt(url, jsonObject, mContext, mHandler, (resultCode, jsonObject1, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject1.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject1.getJSONObject("Data");
                        String result = dataJsonObject.optString("message").trim();

                        listener.onComplete(true, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts tran_no and branch_type to a fixed branch-info path rather than one from
     * getRequestUrl. On success it hands the listener a List of BranchInfo built from every
     * element of Data.master, in server order, and stores nothing.
     */
    public void queryBranchInfo(String tranNo, String branchType, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/PmBranchInfoQuery");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tran_no", tranNo);
            jsonObject.put("branch_type", branchType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This method and each one after it pass an extra false argument that saveSheet,
        // approveSheet, delSheet and terminationPmSheet leave out.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, jsonObject, mContext, mHandler, false, (resultCode, jsonObject1, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject1.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject1.getJSONObject("Data");

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");
                        if (masterJsonArray.length() > 0) {
                            List<BranchInfo> list = new ArrayList<>();
                            for (int i = 0; i < masterJsonArray.length(); i++) {
                                BranchInfo branchInfo = new Gson().fromJson(masterJsonArray.get(i).toString(), BranchInfo.class);
                                list.add(branchInfo);
                            }
                            listener.onComplete(true, list);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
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
     * Lists sheets matching the request: every element of Data.master becomes a t_pm_sheet_master,
     * and the whole list is the success payload. Nothing is written to the database.
     */
    public void selectSheet(SheetSelRequest request, GeneralQueryListener listener) {
        String url = getRequestUrl(Constant.Action.SELECT_SHEET);
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");
                        if (masterJsonArray.length() > 0) {
                            // The three cases build identical lists. For a sheetType outside 1 to
                            // 8 no case runs, and the listener receives no call at all.
                            switch (request.sheetType) {
                                case 1:
                                case 7:
                                case 8:
                                    List<t_pm_sheet_master> list = new ArrayList<>();
                                    // Each element is turned back into JSON text with toString and
                                    // parsed by Gson. A malformed element throws, and the catch
                                    // reports failure, discarding the rows already parsed.
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        list.add(sheetMaster);
                                    }

                                    listener.onComplete(true, list);
                                    break;

                                case 2:
                                case 3:
                                    List<t_pm_sheet_master> listChangeYh = new ArrayList<>();
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        listChangeYh.add(sheetMaster);
                                    }

                                    listener.onComplete(true, listChangeYh);
                                    break;

                                case 4:
                                case 5:
                                case 6:
                                    List<t_pm_sheet_master> listYSD = new ArrayList<>();
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        listYSD.add(sheetMaster);
                                    }

                                    listener.onComplete(true, listYSD);
                                    break;
                            }

                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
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
     * Posts the request to the ImportSheet endpoint and, on success, returns Data.master as a list
     * of t_pm_sheet_master without storing it.
     */
    public void importSheet(SheetSelRequest request, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/ImportSheet");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");
                        if (masterJsonArray.length() > 0) {
                            // Only sheet types 2, 3, 5, 6 and 8 are handled. For 1, 4, 7 or any
                            // other value no case runs, and the listener receives no call.
                            switch (request.sheetType) {
                                case 2:
                                case 3:
                                    List<t_pm_sheet_master> listChangeYh = new ArrayList<>();
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        listChangeYh.add(sheetMaster);
                                    }

                                    listener.onComplete(true, listChangeYh);
                                    break;

                                case 5:
                                case 6:
                                    List<t_pm_sheet_master> listBorrow = new ArrayList<>();
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        listBorrow.add(sheetMaster);
                                    }

                                    listener.onComplete(true, listBorrow);
                                    break;

                                case 8:
                                    List<t_pm_sheet_master> listDispatch = new ArrayList<>();
                                    for (int i = 0; i < masterJsonArray.length(); i++) {
                                        t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(i).toString(), t_pm_sheet_master.class);
                                        listDispatch.add(sheetMaster);
                                    }

                                    listener.onComplete(true, listDispatch);
                                    break;
                            }
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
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
     * Loads one sheet with its lines from the SelectPmSheetSingle endpoint. The first Data.master
     * element and every Data.detail element are parsed and inserted locally. Depending on
     * isIntroduce and sheetType, they are also copied into a SelectYhSheetSingleResponse that
     * becomes the payload.
     */
    public void selectPmSheetSingle(SheetSelRequestSingle request, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/SelectPmSheetSingle");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                        // Both arrays are read before either is checked, so a missing or non-array
                        // detail key fails the whole call through the catch, even when master has
                        // rows, and nothing is stored.
                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");

                        JSONArray detailJsonArray = dataJsonObject.getJSONArray("detail");

                        SelectYhSheetSingleResponse response = new SelectYhSheetSingleResponse();

                        if (masterJsonArray.length() > 0) {

                            // With isIntroduce set, only sheetType 8 fills the response. Other
                            // types still insert the master with rowStatus 0 but leave
                            // response.master unset.
                            if (request.isIntroduce) {
                                if (request.sheetType == 8) {
                                    t_pm_sheet_master gpMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                    gpMaster.rowStatus = 0;

                                    response.master = gpMaster;

                                    DbDao.inertPmSheetMaster(gpMaster);
                                } else {
                                    t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                    sheetMaster.rowStatus = 0;
                                    DbDao.inertPmSheetMaster(sheetMaster);
                                }
                            } else {
                                t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                                // Without isIntroduce, the parsed rowStatus is kept unless
                                // approve_flag equals 1 ignoring case, in which case it becomes 2,
                                // the same value approveSheet writes.
                                if (sheetMaster.approve_flag.equalsIgnoreCase("1")) {
                                    sheetMaster.rowStatus = 2;
                                }

                                response.master = sheetMaster;
                                DbDao.inertPmSheetMaster(sheetMaster);
                            }

                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        // The master row is already inserted at this point, so an empty detail
                        // array reports failure while that master stays stored.
                        if (detailJsonArray.length() > 0) {
                            if (request.isIntroduce) {
                                if (request.sheetType == 8) {
                                    List<t_pm_sheet_detail> listGpDetail = new ArrayList<>();
                                    for (int i = 0; i < detailJsonArray.length(); i++) {
                                        t_pm_sheet_detail sheetDetail = new Gson().fromJson(detailJsonArray.get(i).toString(), t_pm_sheet_detail.class);

                                        if(request.isIntroduce) {
                                            // Reduces real_qty by order_qty; for example, real_qty
                                            // 10 and order_qty 4 give 6.
                                            sheetDetail.real_qty = sheetDetail.real_qty - sheetDetail.order_qty;
                                        }

                                        listGpDetail.add(sheetDetail);
                                    }

                                    response.detailList = listGpDetail;
                                    DbDao.insertPmSheetDetail(listGpDetail);
                                } else {
                                    // For introduced sheets of a type other than 8, details are
                                    // stored unchanged, without the subtraction, and
                                    // response.detailList stays unset.
                                    List<t_pm_sheet_detail> list = new ArrayList<>();
                                    for (int i = 0; i < detailJsonArray.length(); i++) {
                                        t_pm_sheet_detail sheetDetail = new Gson().fromJson(detailJsonArray.get(i).toString(), t_pm_sheet_detail.class);
                                        list.add(sheetDetail);
                                    }

                                    DbDao.insertPmSheetDetail(list);
                                }
                            } else {
                                List<t_pm_sheet_detail> list = new ArrayList<>();
                                for (int i = 0; i < detailJsonArray.length(); i++) {
                                    t_pm_sheet_detail sheetDetail = new Gson().fromJson(detailJsonArray.get(i).toString(), t_pm_sheet_detail.class);
                                    list.add(sheetDetail);
                                }

                                response.detailList = list;

                                DbDao.insertPmSheetDetail(list);
                            }
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        // Reached only when both master and detail had rows. The payload is the
                        // response object, whose fields stay unset for introduced sheets other
                        // than type 8.
                        listener.onComplete(true, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same SelectPmSheetSingle endpoint but always fills a SelectWmSheetSingleResponse.
     * The first master row is stored with rowStatus 0, and every detail is adjusted, given its
     * item_stock flag, stored and returned.
     */
    public void selectWmSheetSingle(SheetSelRequestSingle request, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/SelectPmSheetSingle");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");

                        JSONArray detailJsonArray = dataJsonObject.getJSONArray("detail");

                        SelectWmSheetSingleResponse response = new SelectWmSheetSingleResponse();

                        if (masterJsonArray.length() > 0) {
                            t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                            sheetMaster.rowStatus = 0;
                            response.master = sheetMaster;

                            DbDao.inertPmSheetMaster(sheetMaster);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        if (detailJsonArray.length() > 0) {
                            List<t_pm_sheet_detail> list = new ArrayList<>();
                            for (int i = 0; i < detailJsonArray.length(); i++) {
                                t_pm_sheet_detail sheetDetail = new Gson().fromJson(detailJsonArray.get(i).toString(), t_pm_sheet_detail.class);

                                if (request.isIntroduce) {
                                    // When isIntroduce is set, real_qty becomes real_qty minus
                                    // order_qty; for example, 12 and 5 give 7.
                                    sheetDetail.real_qty = sheetDetail.real_qty - sheetDetail.order_qty;
                                }

                                // item_stock is read again from the raw JSON after Gson. It
                                // becomes true only when its text equals true ignoring case, so
                                // TRUE gives true and 1 gives false. A missing or null item_stock
                                // keeps whatever Gson produced.
                                JSONObject jsonStock = detailJsonArray.getJSONObject(i);
                                if (!jsonStock.isNull("item_stock")) {
                                    sheetDetail.item_stock = jsonStock.getString("item_stock").equalsIgnoreCase("true");
                                }

                                list.add(sheetDetail);
                            }

                            response.detailList = list;

                            // Details are inserted as one list after the loop, so a parse error on
                            // any element stops the call before any detail is stored, although the
                            // master is already saved.
                            DbDao.insertPmSheetDetail(list);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        listener.onComplete(true, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same steps as selectWmSheetSingle, including the quantity subtraction and the
     * item_stock handling, but the payload is a SelectMiSheetSingleResponse.
     */
    public void selectImSheetSingle(SheetSelRequestSingle request, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/SelectPmSheetSingle");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                        JSONArray masterJsonArray = dataJsonObject.getJSONArray("master");

                        JSONArray detailJsonArray = dataJsonObject.getJSONArray("detail");

                        SelectMiSheetSingleResponse response = new SelectMiSheetSingleResponse();

                        if (masterJsonArray.length() > 0) {
                            t_pm_sheet_master sheetMaster = new Gson().fromJson(masterJsonArray.get(0).toString(), t_pm_sheet_master.class);
                            sheetMaster.rowStatus = 0;
                            response.master = sheetMaster;

                            DbDao.inertPmSheetMaster(sheetMaster);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        // As in the other single lookups, the master is already stored when an
                        // empty detail array reports failure.
                        if (detailJsonArray.length() > 0) {
                            List<t_pm_sheet_detail> list = new ArrayList<>();
                            for (int i = 0; i < detailJsonArray.length(); i++) {
                                t_pm_sheet_detail sheetDetail = new Gson().fromJson(detailJsonArray.get(i).toString(), t_pm_sheet_detail.class);

                                if (request.isIntroduce) {
                                    sheetDetail.real_qty = sheetDetail.real_qty - sheetDetail.order_qty;
                                }

                                JSONObject jsonStock = detailJsonArray.getJSONObject(i);
                                if (!jsonStock.isNull("item_stock")) {
                                    sheetDetail.item_stock = jsonStock.getString("item_stock").equalsIgnoreCase("true");
                                }

                                list.add(sheetDetail);
                            }

                            response.detailList = list;

                            DbDao.insertPmSheetDetail(list);
                        } else {
                            listener.onComplete(false, "当前条件没有查询到数据！");
                            return;
                        }

                        listener.onComplete(true, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the request to SaveYsdDetail and returns Data.sheet_no as the success payload, storing
     * nothing locally.
     */
    public void saveYsdDetail(YsdSaveRequest request, GeneralQueryListener listener) {
        String url = ApplicationContext.getLongWebApi("call/PmSheet/SaveYsdDetail");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), mContext, mHandler, false, (resultCode, jsonObject, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                listener.onComplete(false, message);
            } else {
                try {
                    if (jsonObject.isNull("Data")) {
                        listener.onComplete(false, message);
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                        // getString throws when sheet_no is absent or null, and the catch turns
                        // that into a failure carrying the exception message.
                        String sheetNo = dataJsonObject.getString("sheet_no");

                        listener.onComplete(true, sheetNo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false, e.getMessage());
                }
            }
        });
    }

    /**
     * 获取请求接口地址
     *
     * @param type
     * @return
     */
    public static String getRequestUrl(int type) {
        // Maps an action constant to a full URL through ApplicationContext.getLongWebApi. Any type
        // not listed leaves url at this initial value, which callers pass straight to URLSession.
        String url = "";

        switch (type) {
            case Constant.Action.SAVE_SHEET:
                // String.format fills both placeholders with Pm, so SAVE_SHEET yields
                // call/PmSheet/SavePmSheet before getLongWebApi adds its prefix.
                url = ApplicationContext.getLongWebApi(String.format("call/%sSheet/Save%sSheet", "Pm", "Pm"));
                break;

            case Constant.Action.APPROVE_SHEET:
                url = ApplicationContext.getLongWebApi(String.format("call/%sSheet/Approve%sSheet", "Pm", "Pm"));
                break;

            case Constant.Action.DELETE_SHEET:
                url = ApplicationContext.getLongWebApi(String.format("call/%sSheet/Del%sSheet", "Pm", "Pm"));
                break;

            case Constant.Action.SELECT_SHEET:
                url = ApplicationContext.getLongWebApi(String.format("call/%sSheet/Select%sSheet", "Pm", "Pm"));
                break;

            case Constant.Action.STOP_PM_SHEET:
                // STOP_PM_SHEET uses a fixed path instead of the format pattern.
                url = ApplicationContext.getLongWebApi("call/PmSheet/StopPmSheet");
                break;

            default:
                break;
        }

        return url;
    }

    /**
     * The single callback for every request method. On failure, object is a message: the transport
     * message, an exception message or the fixed failure text. On success, object is a String, a
     * List or a response object depending on the method, so callers must cast it to what that
     * method sends.
     */
    public interface GeneralQueryListener {
        void onComplete(boolean success, Object object);
    }
}
