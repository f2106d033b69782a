/*
 * Sends named queries to the back-office web API and turns the JSON replies into model objects for
 * the point-of-sale screens. Each public method builds a request, usually a GeneralQueryRequest
 * that carries a query name plus GeneralQueryParam pairs and sometimes a request object built by
 * the caller. It posts that request's JSON through the shared URLSession with
 * startPostTaskWithEncrypt and reads the reply's "Data" member in the completion listener. Every
 * method returns void, so results reach the caller only through a GeneralQueryListener or an
 * AsyncCompleteBlock. The methods share no fields; the outside state they touch is the login
 * operator id from ApplicationContext, the "OperId" system parameter read through DbDao, and the
 * mobile payment parameters that mobilePaymentParamQuery rewrites in DbDao.
 */
package com.taltetro.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.taltetro.commom.AsyncCompleteBlock;
import com.taltetro.dao.DbDao;
import com.taltetro.data.BranchProfitQueryResponse;
import com.taltetro.data.BranchStock;
import com.taltetro.data.CardPayflow;
import com.taltetro.data.DeliveryBill;
import com.taltetro.data.DiscountBillRequest;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GiftPayResponse;
import com.taltetro.data.GoodClsInfo;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.ItemPriceQueryRequest;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.MpSaleFlow;
import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.data.PayDetail;
import com.taltetro.data.PaymentInfo;
import com.taltetro.data.PresellQueryModel;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SaleDaySummaryResponse;
import com.taltetro.data.SaleFlow;
import com.taltetro.data.SaleManBusinessQueryResponse;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.data.SupcustInfo;
import com.taltetro.data.TypeData;
import com.taltetro.data.VipGiftInfo;
import com.taltetro.data.VipGood;
import com.taltetro.data.VipInfoJfPayResponse;
import com.taltetro.data.YhSheetStatus;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteListener;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only, with no fields, so calls are independent of one another and several can be
 * in flight at once. Most methods post to "call/GeneralQuery/Request" and differ only in the query
 * name, the parameters and the model class that Gson maps each "Data" element to. getItemPrice,
 * getItemPriceByDiscount and operPosGrantCheck post to their own endpoints. In every method, a
 * session result other than URLSessionResultCode.SUCCESS is passed straight on as a false result
 * with the session's message, before the reply body is looked at.
 */
public class GeneralQuery {

    /**
     * Untyped callback used by most methods: result is the success flag and message carries either
     * the parsed payload or an error text. The payload type depends on the method and even on the
     * branch taken: a String, a List, a Map, a JSONObject, a single model object or null. Callers
     * must check result first, then test or cast message to what that method sends on the branch
     * that ran. The per-method comments list those cases.
     */
    public interface GeneralQueryListener {
        void onComplete(boolean result, Object message);
    }

    /**
     * Runs "SaleManSaleQuery" for the logged-in operator, filtered by searchText and by start_date
     * and end_date. The dates are sent as the given strings, with no format check here. The reply
     * goes to a three-argument AsyncCompleteBlock: success flag, list and message. A null or
     * missing Data gives success with an empty list. Parsed rows give success with a null message.
     * A JSONException gives false, a null list and the exception text.
     */
    public static void saleManBusinessQuery(Context context, Handler handler, final String beginTime, final String endTime, String searchText, final AsyncCompleteBlock<ArrayList<SaleManBusinessQueryResponse>> complete) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SaleManSaleQuery");
        // operid is taken from the login state held by ApplicationContext, not from an argument,
        // so the value sent is whichever operator is logged in when this request is built.
        GeneralQueryParam param1 = new GeneralQueryParam("operid", ApplicationContext.getApplicationContext(context).getLoginOperId());
        generalQueryRequest.addParam(param1);

        GeneralQueryParam param2 = new GeneralQueryParam("searchtext", searchText);
        generalQueryRequest.addParam(param2);

        GeneralQueryParam param3 = new GeneralQueryParam("start_date", beginTime);
        generalQueryRequest.addParam(param3);

        GeneralQueryParam param4 = new GeneralQueryParam("end_date", endTime);
        generalQueryRequest.addParam(param4);


        // toJson runs here, after every addParam call above, so only parameters added before this
        // line are part of the posted body.
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            complete.onComplete(false, null, message);
                        } else {
                            ArrayList<SaleManBusinessQueryResponse> arrayList = new ArrayList<>();
                            // isNull is true both when the key is absent and when it holds JSON
                            // null; either case is reported as a successful empty result, not as
                            // an error.
                            if (jsonObject.isNull("Data")) {
                                // The session message is forwarded on this branch, while the
                                // filled-list branch below passes null, so a non-null message does
                                // not by itself signal failure.
                                complete.onComplete(true, arrayList, message);
                                return;
                            }
                            // The catch covers JSONException only, for instance when Data is an
                            // object rather than an array. The listener-style methods further down
                            // catch Exception instead.
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Each element is turned back into text with toString and
                                    // mapped by a fresh Gson instance onto
                                    // SaleManBusinessQueryResponse, so field names in the reply
                                    // must match the model's fields for values to be filled.
                                    SaleManBusinessQueryResponse tmp = new Gson().fromJson(object.toString(), SaleManBusinessQueryResponse.class);
                                    arrayList.add(tmp);
                                }
                                complete.onComplete(true, arrayList, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                complete.onComplete(false, null, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one page of "BranchStockQuery" rows, twenty at a time. searchText goes out under the
     * key itemNo and the login operator id under cashierNo. pageIndex is copied into the request
     * unchanged, so its numbering base is whatever the server expects. The reply is handled as in
     * saleManBusinessQuery: an empty list when Data is null, BranchStock rows otherwise, and false
     * with the exception text on a JSONException.
     */
    public static void branchStockQuery(Context context, Handler handler, int pageIndex, String searchText, final AsyncCompleteBlock<ArrayList<BranchStock>> complete) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("BranchStockQuery");
        GeneralQueryParam param1 = new GeneralQueryParam("cashierNo", ApplicationContext.getApplicationContext(context).getLoginOperId());
        generalQueryRequest.addParam(param1);

        GeneralQueryParam param2 = new GeneralQueryParam("itemNo", searchText);
        generalQueryRequest.addParam(param2);
        // PageIndex and PageSize are plain fields on the request, set before toJson below
        // serializes it. Setting them after the post starts would not change what is sent.
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;

        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            complete.onComplete(false, null, message);
                        } else {
                            ArrayList<BranchStock> arrayList = new ArrayList<>();
                            // An empty page comes back as success with an empty list, which is how
                            // a caller paging forward can see that no more rows were returned.
                            if (jsonObject.isNull("Data")) {
                                complete.onComplete(true, arrayList, message);
                                return;
                            }
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    BranchStock tmp = new Gson().fromJson(object.toString(), BranchStock.class);
                                    arrayList.add(tmp);
                                }
                                complete.onComplete(true, arrayList, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                complete.onComplete(false, null, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one twenty-row page of "SaleSendQuery" bills for the logged-in operator and maps
     * each row to DeliveryBill. There is no search text; the only filters sent are operid and the
     * paging fields. The callback contract is the same three-argument AsyncCompleteBlock shape as
     * saleManBusinessQuery, including the null message on a filled list and the session message on
     * a null Data.
     */
    public static void deliveryBillQuery(Context context, Handler handler, int pageIndex, final AsyncCompleteBlock<ArrayList<DeliveryBill>> complete) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SaleSendQuery");
        GeneralQueryParam param1 = new GeneralQueryParam("operid", ApplicationContext.getApplicationContext(context).getLoginOperId());
        generalQueryRequest.addParam(param1);

        // pageIndex is passed through unchanged, and the page size is fixed at 20 here rather than
        // taken from the caller.
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;

        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            complete.onComplete(false, null, message);
                        } else {
                            ArrayList<DeliveryBill> arrayList = new ArrayList<>();
                            if (jsonObject.isNull("Data")) {
                                complete.onComplete(true, arrayList, message);
                                return;
                            }
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    DeliveryBill tmp = new Gson().fromJson(object.toString(), DeliveryBill.class);
                                    arrayList.add(tmp);
                                }
                                complete.onComplete(true, arrayList, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                complete.onComplete(false, null, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the line items recorded under one flow number with "SaleSendDetailQuery" and maps
     * them to GoodItemInfo. Only flow_no is sent: no operator id and no paging fields are set. The
     * request therefore carries whatever PageIndex and PageSize GeneralQueryRequest holds by
     * default. Null Data gives success with an empty list; a JSONException gives false with its
     * message.
     */
    public static void deliveryBillDetailQuery(Context context, Handler handler, final String flowNo, final AsyncCompleteBlock<ArrayList<GoodItemInfo>> complete) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SaleSendDetailQuery");
        GeneralQueryParam param1 = new GeneralQueryParam("flow_no", flowNo);
        generalQueryRequest.addParam(param1);

        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            complete.onComplete(false, null, message);
                        } else {
                            ArrayList<GoodItemInfo> arrayList = new ArrayList<>();
                            // A flow number with no matching rows and a reply that simply omits
                            // Data both land here as an empty success; the two cases cannot be
                            // told apart.
                            if (jsonObject.isNull("Data")) {
                                complete.onComplete(true, arrayList, message);
                                return;
                            }
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    GoodItemInfo tmp = new Gson().fromJson(object.toString(), GoodItemInfo.class);
                                    arrayList.add(tmp);
                                }
                                complete.onComplete(true, arrayList, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                complete.onComplete(false, null, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up a single member by searchText with "MemberQuery". Unlike the list queries, Data is
     * read as one JSON object and mapped to MemberInfo, so success carries a MemberInfo. A null or
     * missing Data is a failure with a fixed Chinese member-not-found text. If Data is an array or
     * a scalar, getJSONObject throws; the Exception catch then reports false with that exception's
     * message.
     */
    public static void memberQuery(Context context, Handler handler, String searchText, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("MemberQuery", param);
        URLSession urlSession = URLSession.shareInstance();
        // The false argument and the handler are passed to URLSession unchanged, as in every other
        // method here; the reply is handled entirely in the listener below.
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data"))
                                    listener.onComplete(false, "会员不存在");
                                else {
                                    // getJSONObject throws JSONException when Data is not an
                                    // object, which the catch below turns into a false result with
                                    // the exception text.
                                    JSONObject object = jsonObject.getJSONObject("Data");
                                    MemberInfo memberInfo = new Gson().fromJson(object.toString(), MemberInfo.class);
                                    listener.onComplete(true, memberInfo);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Lists the gift entries for one member with "GiftInfoQuery", sending vip_no and oper_id. The
     * operator id is the caller's argument here, not the login id used by the AsyncCompleteBlock
     * methods. A null Data is a success with an empty list, not a failure. Otherwise each array
     * element becomes a VipGiftInfo. Any exception, including a Gson mapping error, gives false
     * with its message.
     */
    public static void vipGiftQuery(Context context, Handler handler, String vipNo, String operId, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("vip_no", vipNo);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("GiftInfoQuery", param);
        GeneralQueryParam param1 = new GeneralQueryParam("oper_id", operId);
        generalQueryRequest.addParam(param1);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                // No gifts is treated as a normal, successful answer here, unlike
                                // memberQuery, where a missing Data is an error.
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<VipGiftInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), VipGiftInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Runs "VipInfoJfPayQuery" for one searchText and maps the single Data object to
     * VipInfoJfPayResponse. The shape matches memberQuery. A null Data fails with the same fixed
     * member-not-found text. A present object succeeds with the response model. A non-object Data,
     * or a mapping error, is reported as false with the exception message from the catch.
     */
    public static void vipInfvoJfPayQuery(Context context, Handler handler, String searchText, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("VipInfoJfPayQuery", param);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                // A missing Data is reported as a failure rather than an empty
                                // result, because the caller expects one record.
                                if (jsonObject.isNull("Data"))
                                    listener.onComplete(false, "会员不存在");
                                else {
                                    JSONObject object = jsonObject.getJSONObject("Data");
                                    VipInfoJfPayResponse vipInfoJfPayResponse = new Gson().fromJson(object.toString(), VipInfoJfPayResponse.class);
                                    listener.onComplete(true, vipInfoJfPayResponse);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Looks up one voucher record with "GiftPayQuery", sending searchText and vip_no. Data is read
     * as one object and mapped to GiftPayResponse, which becomes the success payload. A null Data
     * fails with a fixed Chinese not-found text for the voucher. Any exception fails with its
     * message. The two parameters are added in order: searchText through the constructor, then
     * vip_no through addParam.
     */
    public static void giftPayQuery(Context context, Handler handler, String searchText, String vipNo, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param1 = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("GiftPayQuery", param1);
        GeneralQueryParam param2 = new GeneralQueryParam("vip_no", vipNo);
        generalQueryRequest.addParam(param2);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data"))
                                    listener.onComplete(false, "无此券信息！");
                                else {
                                    JSONObject object = jsonObject.getJSONObject("Data");
                                    GiftPayResponse giftPayResponse = new Gson().fromJson(object.toString(), GiftPayResponse.class);
                                    listener.onComplete(true, giftPayResponse);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Runs "VIPGoodQuery" with the memberPoints number sent as the value of the searchText
     * parameter, and maps each Data element to VipGood. A null Data gives success with an empty
     * list. The double goes through the GeneralQueryParam overload that accepts it; its text form
     * on the wire is decided by that class and by toJson.
     */
    public static void memberGoodQuery(Context context, Handler handler, double memberPoints, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", memberPoints);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("VIPGoodQuery", param);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    // The empty list here is a fresh ArrayList with no VipGood
                                    // elements. Callers can treat it the same as a reply with an
                                    // empty array.
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<VipGood> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), VipGood.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Searches goods by searchText with "GoodItemQuery" and maps each Data element to
     * GoodItemInfo. No operator id or paging is sent, so all rows the server returns for the text
     * arrive in one list. A null Data gives success with an empty list. Any exception, from JSON
     * access or from Gson, gives false with its message.
     */
    public static void goodItemQuery(Context context, Handler handler, String searchText, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("GoodItemQuery", param);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same as goodItemQuery but runs "GoodFreshItemQuery" and also sends cardNo. searchText goes
     * in through the constructor and cardNo through addParam, so both are in the request before
     * toJson. Results are GoodItemInfo rows. A null Data gives an empty successful list.
     */
    public static void goodFreshItemQuery(Context context, Handler handler, String searchText, String cardNo, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param1 = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("GoodFreshItemQuery", param1);
        GeneralQueryParam param2 = new GeneralQueryParam("cardNo", cardNo);
        generalQueryRequest.addParam(param2);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one twenty-row page of "SingleItemInfo" for searchText and maps rows to
     * GoodItemInfo. The operator id comes from the "OperId" system parameter read through DbDao
     * when this method is called. That can differ from the login id that other methods take from
     * ApplicationContext. A null Data gives success with an empty list.
     */
    public static void singleItemQuery(Context context, Handler handler, String searchText, final int pageIndex, final GeneralQueryListener listener) {

        // The DbDao read happens synchronously on the calling thread, before the network request
        // is started.
        String operId = DbDao.getSysParms("OperId");
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SingleItemInfo", param);
        // PageIndex is copied from the argument as given; the page size is fixed at 20.
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Lists goods for a time range and one page of twenty. isGoodSale only picks the query name:
     * true sends "GoodSaleItemQuery" and false sends "BadSaleItemQuery". The same operId,
     * beginTime, endTime and paging are sent either way. The operator id is the "OperId" system
     * parameter from DbDao. Rows map to GoodItemInfo. A null Data gives success with an empty
     * list.
     */
    public static void goodSaleItemQuery(Context context, Handler handler, final String beginTime, final String endTime, final int pageIndex, final boolean isGoodSale, final GeneralQueryListener listener) {

        String operId = DbDao.getSysParms("OperId");
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        // For example, goodSaleItemQuery(..., "A", "B", 1, false, l) posts "BadSaleItemQuery" with
        // beginTime "A", endTime "B" and PageIndex 1.
        String queryName = isGoodSale ? "GoodSaleItemQuery" : "BadSaleItemQuery";
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest(queryName);
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        GeneralQueryParam param2 = new GeneralQueryParam("beginTime", beginTime);
        generalQueryRequest.addParam(param2);
        GeneralQueryParam param3 = new GeneralQueryParam("endTime", endTime);
        generalQueryRequest.addParam(param3);
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one twenty-row page of "YhSheetTraceQuery" results for the "OperId" system parameter
     * and the given beginTime and endTime strings, and maps each row to YhSheetStatus. The method
     * name says Track while the query name says Trace; both are used exactly as written. A null
     * Data gives success with an empty list.
     */
    public static void yhSheetTrackQuery(Context context, Handler handler, final String beginTime, final String endTime, final int pageIndex, final GeneralQueryListener listener) {

        String operId = DbDao.getSysParms("OperId");
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("YhSheetTraceQuery");
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        GeneralQueryParam param2 = new GeneralQueryParam("beginTime", beginTime);
        generalQueryRequest.addParam(param2);
        GeneralQueryParam param3 = new GeneralQueryParam("endTime", endTime);
        generalQueryRequest.addParam(param3);
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<YhSheetStatus> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), YhSheetStatus.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a GeneralQueryRequest built entirely by the caller, so the query name, parameters and
     * paging are the caller's choice, and maps each Data element to GoodClsInfo. Nothing is added
     * to the request here. The caller must have set every field before calling, since toJson runs
     * straight away. A null Data gives success with an empty list.
     */
    public static void goodClsQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodClsInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodClsInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built GeneralQueryRequest and maps each Data element to GoodItemInfo. Apart
     * from the model class, the handling matches goodClsQuery: a null Data gives an empty
     * successful list, and any exception gives false with its message.
     */
    public static void goodItemQueryWithCls(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built GeneralQueryRequest and maps each Data element to SheetGoodItemInfo.
     * After Gson has filled the object, item_stock is set a second time from the raw row, because
     * it can arrive as text. A null Data gives success with an empty list.
     */
    public static void sheetItemQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<SheetGoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        SheetGoodItemInfo info = new Gson().fromJson(object.toString(), SheetGoodItemInfo.class);
                                        // item_stock is read as text and becomes true only when it
                                        // equals "true" ignoring case. "TRUE" gives true, while
                                        // "false", "1" or "yes" give false. A missing or JSON null
                                        // item_stock leaves whatever Gson produced.
                                        if (!object.isNull("item_stock"))
                                            info.item_stock = object.getString("item_stock").equalsIgnoreCase("true") ? true : false;
                                        list.add(info);
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the list of payment methods with "PaymentQuery". No parameters or paging are sent.
     * Each Data element is mapped to PaymentInfo. A null Data gives success with an empty list,
     * and any exception gives false with its message.
     */
    public static void paymentQuery(Context context, Handler handler, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("PaymentQuery");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<PaymentInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), PaymentInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same as paymentQuery but runs "MemberPaymentQuery". The rows also map to PaymentInfo, so
     * callers get the same element type from either method and tell the two apart only by which
     * method they called.
     */
    public static void memberPaymentQuery(Context context, Handler handler, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("MemberPaymentQuery");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<PaymentInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), PaymentInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Refreshes the locally stored mobile payment parameters from "MobilePaymentParamQuery". Rows
     * are written through DbDao instead of being handed to the caller. A filled reply therefore
     * succeeds with a null payload, while a null Data succeeds with an empty list.
     */
    public static void mobilePaymentParamQuery(Context context, Handler handler, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("MobilePaymentParamQuery");
        // The stored mobile payment parameters are cleared when a successful reply arrives, before
        // its rows are written. A failed request keeps them. A null Data leaves nothing stored. An
        // exception partway through the array leaves only the rows written before it.
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                DbDao.clearMobilePaymentParam();
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // context is the method's own parameter, captured by the
                                        // anonymous listener. Each row is mapped to
                                        // RawMobilePaymentParam and added through DbDao one at a
                                        // time, in array order.
                                        DbDao.addMobilePaymentParam(context, new Gson().fromJson(object.toString(), RawMobilePaymentParam.class));
                                    }
                                    // The stored rows are not passed back here; the payload is
                                    // null, so a caller that needs them must read them from DbDao
                                    // storage.
                                    listener.onComplete(true, null);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one twenty-row page of "SupcustInfoQuery" rows for searchText and the given operId,
     * and maps them to SupcustInfo. Unlike the goods queries, both a null Data and an empty array
     * are reported as failure with the same fixed Chinese no-supplier text. A caller therefore
     * sees paging past the last row as false rather than as an empty list.
     */
    public static void supcustInfoQuery(Context context, Handler handler, String searchText, String operId, int pageIndex, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SupcustInfoQuery", new GeneralQueryParam("searchText", searchText));
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "未查询到供应商数据！");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    // getJSONArray throws instead of returning null, so in
                                    // practice only an empty array reaches the failure call
                                    // through this condition.
                                    if (jsonArray == null || jsonArray.length() <= 0) {
                                        listener.onComplete(false, "未查询到供应商数据！");
                                    } else {
                                        List<SupcustInfo> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // get(i) returns the element as any JSON value, and
                                            // its toString text is given to Gson; a non-object
                                            // element is reported through the catch when Gson
                                            // cannot map it.
                                            list.add(new Gson().fromJson(jsonArray.get(i).toString(), SupcustInfo.class));
                                        }
                                        listener.onComplete(true, list);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    //客户信息查询，bianZhiDan 为 true 时查询单据客户
    public static void supcustClientInfoQuery(Context context, Handler handler, boolean bianZhiDan, String searchText, String operId, int pageIndex, final GeneralQueryListener listener) {

        // Customer lookup, paged twenty at a time, with the operator id from the caller.
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest;
        // bianZhiDan only changes the query name: true sends "ClientInfoSheetQuery" and false
        // sends "SupcustClientInfoQuery". searchText, operId and paging are the same in both
        // cases.
        if (bianZhiDan)
            generalQueryRequest = new GeneralQueryRequest("ClientInfoSheetQuery", new GeneralQueryParam("searchText", searchText));
        else
            generalQueryRequest = new GeneralQueryRequest("SupcustClientInfoQuery", new GeneralQueryParam("searchText", searchText));
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                // As in supcustInfoQuery, a null Data and an empty array both
                                // fail, here with a fixed Chinese no-customer text. A successful
                                // result always holds at least one SupcustInfo.
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "未查询到客户数据！");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    if (jsonArray == null || jsonArray.length() <= 0) {
                                        listener.onComplete(false, "未查询到客户数据！");
                                    } else {
                                        List<SupcustInfo> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(new Gson().fromJson(jsonArray.get(i).toString(), SupcustInfo.class));
                                        }
                                        listener.onComplete(true, list);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Asks the item price endpoint to price the goods in a caller-built ItemPriceQueryRequest.
     * This is the only method that posts to "call/ItemPrice/QueryRequest". The reply's Data must
     * be an object whose "Items" member is an array. Each item maps to GoodItemInfo, and the list
     * is the success payload. A null Data fails with a fixed Chinese price-failure text.
     */
    public static void getItemPrice(Context context, Handler handler, ItemPriceQueryRequest request, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/ItemPrice/QueryRequest");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, request.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "获取价格失败！");
                                } else {
                                    // Data missing "Items", or Items not an array, makes one of
                                    // these calls throw; the catch reports false with that
                                    // exception's message, not the fixed price text.
                                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("Items");
                                    // An empty Items array is logged through Loger.e and fails
                                    // with the same fixed message.
                                    if (jsonArray.length() > 0) {
                                        List<GoodItemInfo> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                        }
                                        listener.onComplete(true, list);
                                    } else {
                                        Loger.e("getItemPrice", "jsonArray.length() == 0");
                                        listener.onComplete(false, "获取价格失败！");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built DiscountBillRequest to the discount endpoint and reads priced goods
     * from Data.Items, as getItemPrice does. The whole callback body is inside the try, and there
     * is no isNull check. A null or missing Data therefore throws in getJSONObject and is reported
     * through the catch. The catch passes ex.toString(), which includes the exception class name,
     * not ex.getMessage() as the other methods do.
     */
    public static void getItemPriceByDiscount(Context context, Handler handler, DiscountBillRequest request, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/Discount/BillRequest/DiscountBillRequest");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, request.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        try {
                            if (result != URLSessionResultCode.SUCCESS) {
                                listener.onComplete(false, message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("Items");
                                // Zero items is a failure with the fixed price text, logged
                                // through Loger.e, so a successful result always holds at least
                                // one GoodItemInfo.
                                if (jsonArray.length() > 0) {
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                } else {
                                    Loger.e("getItemPriceByDiscount", "jsonArray.length() == 0");
                                    listener.onComplete(false, "获取价格失败！");
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            listener.onComplete(false, ex.toString());
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built GeneralQueryRequest and maps each Data element to GoodItemInfo. The
     * shape is the same as goodItemQueryWithCls: a null Data gives an empty successful list, and
     * any exception gives false with its message. The query name and filters come entirely from
     * the caller.
     */
    public static void stockQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<GoodItemInfo> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), GoodItemInfo.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Loads the server's system parameters for one PosId with "SystemParamQuery" and returns them
     * as a Map from id to setValue. Both strings are trimmed. Keys are put in array order, so a
     * repeated id keeps the last value.
     */
    public static void sysParmsQuery(Context context, Handler handler, final String posId, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SystemParamQuery", new GeneralQueryParam("PosId", posId));
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    // On this branch the payload is an empty ArrayList, while the
                                    // filled branch below sends a HashMap, so a caller must handle
                                    // both types before casting.
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    Map<String, String> sysParms = new HashMap<String, String>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // optString returns "" for a missing member, so a row
                                        // without id is stored under the key "". For example,
                                        // {"id":" A1 ","setValue":" 5 "} becomes the entry "A1" to
                                        // "5".
                                        sysParms.put(object.optString("id").trim(), object.optString("setValue").trim());
                                    }
                                    listener.onComplete(true, sysParms);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Runs the "comanyName" query, name spelled as written, with an empty GeneralQueryParam. The
     * Data object is passed back unparsed as a JSONObject. A null Data instead gives an empty
     * ArrayList, so the success payload has one of two types. The caller extracts whatever fields
     * it needs from the JSONObject.
     */
    public static void comanyNameQuery(Context context, Handler handler, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        // The no-argument GeneralQueryParam is passed because this query takes no search value;
        // the request still carries one parameter entry built by that constructor.
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("comanyName", new GeneralQueryParam());
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, new ArrayList<>());
                                } else {
                                    listener.onComplete(true, jsonObject.getJSONObject("Data"));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds a SaleDaySummaryResponse by hand from a caller-built request. Data must be an object
     * holding a "pay" array and a "summary" object; a missing "pay" or "summary" throws
     * JSONException and is reported as false. A null Data succeeds with a null payload, not an
     * empty summary.
     */
    public static void saleDaySummaryQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, null);
                                } else {
                                    SaleDaySummaryResponse saleDaySummaryResponse = new SaleDaySummaryResponse();
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    JSONArray jsonArray = data.getJSONArray("pay");
                                    // payDetails is assigned only when the array has rows. With an
                                    // empty "pay" it keeps whatever the new SaleDaySummaryResponse
                                    // holds.
                                    if (jsonArray.length() > 0) {
                                        List<PayDetail> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            PayDetail payDetail = new PayDetail();
                                            // Fields are copied one by one instead of through
                                            // Gson. optDouble gives NaN for a missing pay_amount,
                                            // and the strings are trimmed. For example,
                                            // {"pay_amount":12.5,"pay_name":" X ","pay_way":"A"}
                                            // becomes a PayDetail of 12.5, "X" and "A".
                                            payDetail.pay_amount = object.optDouble("pay_amount");
                                            payDetail.pay_name = object.optString("pay_name").trim();
                                            payDetail.pay_way = object.optString("pay_way").trim();
                                            list.add(payDetail);
                                        }
                                        saleDaySummaryResponse.payDetails = list;
                                    }
                                    JSONObject summary = data.getJSONObject("summary");
                                    saleDaySummaryResponse.start_date = summary.optString("start_date").trim();
                                    saleDaySummaryResponse.end_date = summary.optString("end_date").trim();
                                    // The summary amounts also use optDouble, so a summary missing
                                    // pay_amount or sale_money leaves NaN in that field rather
                                    // than failing.
                                    saleDaySummaryResponse.pay_amount = summary.optDouble("pay_amount");
                                    saleDaySummaryResponse.sale_money = summary.optDouble("sale_money");
                                    listener.onComplete(true, saleDaySummaryResponse);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built request and maps each Data element to SaleFlow. A null Data succeeds
     * with a null payload rather than an empty list, so a caller must null-check message even when
     * result is true. Any exception gives false with its message.
     */
    public static void saleItemDayDetailQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, null);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<SaleFlow> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), SaleFlow.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built request and maps each Data element to CardPayflow. As in
     * saleItemDayDetailQuery, a null Data is a success with a null payload. A present but empty
     * array gives an empty list, so those two cases can be told apart.
     */
    public static void vipSaleQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, null);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<CardPayflow> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), CardPayflow.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built request and maps each Data element to PayDetail through Gson. This
     * relies on the reply's field names matching PayDetail, unlike saleDaySummaryQuery, which
     * fills PayDetail by hand and trims its strings. A null Data succeeds with a null payload.
     */
    public static void salePayDayDetailQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, null);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<PayDetail> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), PayDetail.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built OperPosGrantRequest to the grant-check endpoint. A present Data object
     * is mapped to OperPosGrantResponse. A null Data is still a success, but the payload is then
     * the session message String. A true result therefore does not guarantee a response object;
     * callers should check the payload's type.
     */
    public static void operPosGrantCheck(Context context, Handler handler, OperPosGrantRequest operPosGrantRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/OperPosGrant/Check/OperPosGrantCheck");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, operPosGrantRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, message);
                                } else {
                                    JSONObject object = jsonObject.getJSONObject("Data");
                                    OperPosGrantResponse operPosGrantResponse = new Gson().fromJson(object.toString(), OperPosGrantResponse.class);
                                    listener.onComplete(true, operPosGrantResponse);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * The parameter is a GeneralQueryRequest, and it is posted to the
     * GeneralQuery endpoint.
     */
    public static void wOrderListQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        // Maps each Data element to OrderBillWeiXin when the array is present.
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                // A null Data is a success carrying the session message String,
                                // not a list. A present Data always yields a
                                // List<OrderBillWeiXin>, empty when the array is empty, because
                                // both branches below pass the same list.
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, message);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<OrderBillWeiXin> list = new ArrayList<>();
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            list.add(new Gson().fromJson(object.toString(), OrderBillWeiXin.class));
                                        }
                                        listener.onComplete(true, list);
                                    } else {
                                        listener.onComplete(true, list);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built request and maps each Data element to MpSaleFlow, with the same
     * branches as wOrderListQuery. A null Data is a success carrying the session message String. A
     * present Data gives a list, possibly empty, and any exception gives false with its message.
     */
    public static void wOrderDetailQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, message);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<MpSaleFlow> list = new ArrayList<>();
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            list.add(new Gson().fromJson(object.toString(), MpSaleFlow.class));
                                        }
                                        listener.onComplete(true, list);
                                    } else {
                                        listener.onComplete(true, list);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same as supcustInfoQuery except that the query name is "SupcustInfoSheetQuery". searchText,
     * operId and a twenty-row page are sent. A null Data or an empty array fails with the fixed
     * no-supplier text, and otherwise the rows map to SupcustInfo.
     */
    public static void supcustInfoSheetQuery(Context context, Handler handler, String searchText, String operId, int pageIndex, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SupcustInfoSheetQuery", new GeneralQueryParam("searchText", searchText));
        GeneralQueryParam param1 = new GeneralQueryParam("operId", operId);
        generalQueryRequest.addParam(param1);
        generalQueryRequest.PageIndex = pageIndex;
        generalQueryRequest.PageSize = 20;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "未查询到供应商数据！");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    if (jsonArray == null || jsonArray.length() <= 0) {
                                        listener.onComplete(false, "未查询到供应商数据！");
                                    } else {
                                        List<SupcustInfo> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(new Gson().fromJson(jsonArray.get(i).toString(), SupcustInfo.class));
                                        }
                                        listener.onComplete(true, list);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Runs the query named by searchType and maps each Data element to TypeData. searchType must
     * be non-null, since equals is called on it before the request is built. A null Data or an
     * empty array fails with a fixed Chinese no-member-type-data text.
     */
    public static void typeQuery(Context context, Handler handler, final String searchType, String searchText, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest;
        // Only "CheckRangeclsorbrQuery" uses searchText, sent as type_id. Every other searchType
        // sends an empty GeneralQueryParam and ignores searchText.
        if (searchType.equals("CheckRangeclsorbrQuery")) {
            generalQueryRequest = new GeneralQueryRequest(searchType, new GeneralQueryParam("type_id", searchText));
        } else {
            generalQueryRequest = new GeneralQueryRequest(searchType, new GeneralQueryParam());
        }
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "未查询到会员类型数据！");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<TypeData> list = new ArrayList<>();
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), TypeData.class));
                                        }
                                        listener.onComplete(true, list);
                                    } else {
                                        listener.onComplete(false, "未查询到会员类型数据！");
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Checks a salesperson with "SaleManQuery" and returns a String operator id on success. A null
     * Data fails with a fixed Chinese not-found text. Otherwise Data is read as an object, and a
     * Data that is not an object throws into the catch.
     */
    public static void saleManQuery(Context context, Handler handler, String searchText, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryParam param = new GeneralQueryParam("searchText", searchText);
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("SaleManQuery", param);
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "营业员不存在");
                                } else {
                                    JSONObject jsonData = jsonObject.getJSONObject("Data");
                                    String operId = "";
                                    // isNull covers both a missing and a JSON null "message". For
                                    // example, searchText "1001" with Data {"message":"0012"}
                                    // returns "0012", while Data {} returns "1001".
                                    if(!jsonData.isNull("message")) {
                                        operId = jsonData.getString("message");
                                    } else {
                                        operId = searchText;
                                    }
                                    listener.onComplete(true, operId);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts a caller-built request and maps each Data element to BranchProfitQueryResponse. A null
     * Data is a success with a null payload, not an empty list. Any exception, including a Gson
     * mapping error, gives false with its message.
     */
    public static void grossProfiQuery(Context context, Handler handler, GeneralQueryRequest generalQueryRequest, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(true, null);
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<BranchProfitQueryResponse> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), BranchProfitQueryResponse.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the rows for one flow number with "YsdDetailQuery", sending flowno and the login
     * operator id, and maps them to PresellQueryModel. A null Data fails with a fixed Chinese
     * no-data text. An empty array succeeds with an empty list.
     */
    public static void presellQuery(Context context, Handler handler, String flowNo, final GeneralQueryListener listener) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("YsdDetailQuery", new GeneralQueryParam("flowno", flowNo));
        generalQueryRequest.addParam(new GeneralQueryParam("operid", ApplicationContext.getApplicationContext(context).getLoginOperId()));
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            listener.onComplete(false, message);
                        } else {
                            try {
                                if (jsonObject.isNull("Data")) {
                                    listener.onComplete(false, "查询无数据");
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                    List<PresellQueryModel> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        list.add(new Gson().fromJson(object.toString(), PresellQueryModel.class));
                                    }
                                    listener.onComplete(true, list);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onComplete(false, ex.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches one page of members for a month with "VipBirthdayQuery" and maps them to MemberInfo.
     * It uses the three-argument AsyncCompleteBlock: a null Data gives success with an empty list
     * and the session message, and a JSONException gives false.
     */
    public static void queryMemberBirthDate(Context context, Handler handler, final int month, final int PageIndex, final AsyncCompleteBlock<ArrayList<MemberInfo>> complete) {

        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        // The month int is sent as its decimal string, so 3 goes out as "3", with no range check
        // on the value.
        GeneralQueryParam param = new GeneralQueryParam("month", String.valueOf(month));
        GeneralQueryRequest generalQueryRequest = new GeneralQueryRequest("VipBirthdayQuery", param);
        generalQueryRequest.PageIndex = PageIndex;
        // The page size here is 5, not the 20 used by the other paged queries. A caller stepping
        // PageIndex should expect at most five members per reply.
        generalQueryRequest.PageSize = 5;
        URLSession urlSession = URLSession.shareInstance();
        urlSession.startPostTaskWithEncrypt(url, generalQueryRequest.toJson(), context, handler, false,
                new URLSessionCompleteListener() {
                    @Override
                    public void onURLSessionComplete(URLSessionResultCode result, JSONObject jsonObject, String message) {
                        if (result != URLSessionResultCode.SUCCESS) {
                            complete.onComplete(false, null, message);
                        } else {
                            ArrayList<MemberInfo> arrayList = new ArrayList<>();
                            if (jsonObject.isNull("Data")) {
                                complete.onComplete(true, arrayList, message);
                                return;
                            }
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MemberInfo tmp = new Gson().fromJson(object.toString(), MemberInfo.class);
                                    arrayList.add(tmp);
                                }
                                complete.onComplete(true, arrayList, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                complete.onComplete(false, null, e.getMessage());
                            }
                        }
                    }
                }
        );
    }

}
