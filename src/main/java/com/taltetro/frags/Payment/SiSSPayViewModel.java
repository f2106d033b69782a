/*
 * Builds signed request objects for barcode payments and refunds and posts them as JSON to the
 * service's pay, query, precreate and refund endpoints. Each reply becomes a ResultCode that is
 * passed to a CompleteBlock. The builders read the soft-dog id and serial, the shop number, and
 * the branch, POS and operator values from local storage. They then pad the caller's order number
 * with random digits to 30 characters. Every outcome reaches the block through the handler, and a
 * refund whose post fails at the transport level is confirmed by polling the query endpoint.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltetro.dao.DbDao;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.SiSSPayParam;
import com.taltetro.data.SiSSPayRequestParam;
import com.taltetro.data.SiSSPayResponse;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.LibUtil;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class SiSSPayViewModel {
    //交易状态
    public class TradeStatus {
        public static final String TRADE_SUCCESS = "TRADE_SUCCESS"; //交易成功
        public static final String TRADE_FAIL = "TRADE_FAIL";
        public static final String TRADE_CLOSED = "TRADE_CLOSED";   //交易关闭
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY"; //交易中
        public static final String NOTPAY = "NOTPAY";               //未支付
        /**
         * queryTransState maps this status to SUCCESS, which is how a finished refund is
         * recognised.
         */
        public static final String REFUND = "REFUND";               //已退款
    }

    //交易响应码
    public class ResponseCode {
        /**
         * Never compared directly on the pay path; any code other than FAIL or WAIT_BUYER_PAY is
         * decided by trade_status instead.
         */
        public static final String SUCCESS = "SUCCESS"; //交易中、交易成功(查看返回值内的 trade_status)
        public static final String FAIL = "FAIL";       //交易失败
        public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY"; //交易中
    }

    /**
     * PROGRESS means the trade is still pending and should be queried again. EXCEPTION covers
     * transport errors and replies that could not be parsed or read.
     */
    public enum ResultCode {
        SUCCESS,
        PROGRESS,
        FAILED,
        EXCEPTION
    }

    /**
     * response is null for EXCEPTION. message is null for PROGRESS and for SUCCESS from the pay
     * and query paths.
     */
    public interface CompleteBlock {
        void onComplete(ResultCode code, SiSSPayResponse response, String message);
    }

    /**
     * Payment request: total and discountable amount both take the given amount, and refund_amount
     * is "0". queryTransState later uses that "0" to tell a payment query from a refund query. An
     * invalid goodsDetail does not stop the request from being returned.
     */
    public static SiSSPayRequestParam makePayRequestParam(Activity activity, String outTradeNo, double discountableAmount, String payWay, String goodsDetail, String authCode) {
        String softDogId = "00000000";
        String softDogSerial = "";
        RawMobilePaymentParam softdog = DbDao.getMobilePaymentParam(activity, "SoftDogId");
        if (softdog != null) {
            softDogId = softdog.mapToSoftDogId();
        }
        softdog = DbDao.getMobilePaymentParam(activity, "SoftDogSerial");
        if (softdog != null) {
            softDogSerial = softdog.mapToSoftDogSerial();
        }
        String versionName;
        // The version name is sent as both app_ver and payc_ver; a package that cannot be resolved
        // falls back to "unknown".
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        // With no stored SXPF entry, an empty SiSSPayParam is used, so siss_pay_id gets whatever
        // default sisspay_shopno has.
        RawMobilePaymentParam paymentParam = DbDao.getMobilePaymentParam(activity, "SXPF");
        SiSSPayParam stPayParam;
        if (paymentParam != null) {
            stPayParam = paymentParam.mapToSissPayParam();
        } else  {
            stPayParam = new SiSSPayParam();
        }
        //SiSSPay订单号为30位
        int randomLen = 30 - outTradeNo.length();
        // Pads to 30 characters with random decimal digits: an 18-character number gets 12 digits
        // appended. At 30 or more characters randomLen is zero or negative, no digits are added,
        // and the number is sent unchanged.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < randomLen; i++) {
            Random random = new Random();
            builder.append(String.valueOf(random.nextInt(10)));
        }
        outTradeNo = outTradeNo + builder.toString();

        SiSSPayRequestParam requestParam = new SiSSPayRequestParam();
        requestParam.version = "20160701";
        requestParam.auth_code = authCode;
        requestParam.softdog_id = softDogId;
        requestParam.lock_serial_no = softDogSerial;
        requestParam.branch_no = DbDao.getSysParms("BranchNo", "");
        requestParam.app_name = "零售移动POS";
        requestParam.app_ver = versionName;
        requestParam.payc_ver = versionName;
        requestParam.siss_pay_id = stPayParam.sisspay_shopno;  //sisspay商戶号
        requestParam.order_title = "条码支付" + "-" + DbDao.getSysParms("BranchName", "");
        requestParam.total_amount = ExtFunc.formatDoubleValueEx(discountableAmount); //订单总金额
        requestParam.discountable_amount = ExtFunc.formatDoubleValueEx(discountableAmount); //总折扣金额
        requestParam.undiscountable_amount = "0"; //总不折扣金额
        requestParam.refund_amount = "0";  //退款总金额
        requestParam.OrgTradeTime = ExtFunc.getFormatDateString("yyyy-MM-dd HH:mm:ss");
        requestParam.out_trade_no = outTradeNo;
        requestParam.pay_way = payWay;
        requestParam.branch_name = DbDao.getSysParms("BranchName", "");
        requestParam.siss_posid = DbDao.getSysParms("PosId", "");
        requestParam.siss_oper_id = ApplicationContext.getApplicationContext(activity).getLoginOperId(); //操作员id
        requestParam.siss_oper_name = requestParam.siss_oper_id;
        // The signature source joins shop number, auth code, order number, total and refund amount
        // with [sp]. The doubled separator leaves an empty field, giving
        // S[sp]A[sp]N[sp][sp]T[sp]R. Changing any of these fields after this point makes
        // request_data disagree with the body.
        String sign_source = requestParam.siss_pay_id + "[sp]" + requestParam.auth_code + "[sp]" + requestParam.out_trade_no + "[sp]" +
            "[sp]" + requestParam.total_amount + "[sp]" + requestParam.refund_amount;
        requestParam.request_data = new LibUtil(activity).RsaAlipayEncrypt(sign_source); //签名
        if (!TextUtils.isEmpty(goodsDetail)) {
            try {
                // Invalid JSON is only logged, and goods_detail stays unset.
                requestParam.goods_detail = new JSONArray(goodsDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return requestParam;
    }

    /**
     * Refund request for an earlier order: out_trade_no is the original order number and
     * orgTradeTime its trade time. outTradeNo only seeds the new out_request_no. refund_amount is
     * the full totalAmount.
     */
    public static SiSSPayRequestParam makeRefundRequestParam(Activity activity, String outTradeNo, double totalAmount, double discountableAmount, String payWay, String out_trade_no, String orgTradeTime) {
        String softDogId = "00000000";
        String softDogSerial = "";
        String appName = "零售移动POS";
        RawMobilePaymentParam softdog = DbDao.getMobilePaymentParam(activity, "SoftDogId");
        if (softdog != null) {
            softDogId = softdog.mapToSoftDogId();
        }
        softdog = DbDao.getMobilePaymentParam(activity, "SoftDogSerial");
        if (softdog != null) {
            softDogSerial = softdog.mapToSoftDogSerial();
        }
        String versionName;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "unknown";
        }
        RawMobilePaymentParam paymentParam = DbDao.getMobilePaymentParam(activity, "SXPF");
        SiSSPayParam stPayParam;
        if (paymentParam != null) {
            stPayParam = paymentParam.mapToSissPayParam();
        } else  {
            stPayParam = new SiSSPayParam();
        }
        //SiSSPay订单号为30位
        int randomLen = 30 - outTradeNo.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < randomLen; i++) {
            Random random = new Random();
            builder.append(String.valueOf(random.nextInt(10)));
        }
        // Padded to 30 characters the same way as the payment order number; it identifies this
        // refund attempt.
        String out_request_no = outTradeNo + builder.toString();
        SiSSPayRequestParam requestParam = new SiSSPayRequestParam();
        requestParam.version = "20160701";
        // An empty auth_code makes queryTransState read this as a refund, so unknown statuses stay
        // PROGRESS. It still enters the signature as an empty field.
        requestParam.auth_code = "";
        requestParam.softdog_id = softDogId;
        requestParam.lock_serial_no = softDogSerial;
        requestParam.branch_no = DbDao.getSysParms("BranchNo", "");
        requestParam.app_name = appName;
        requestParam.app_ver = versionName;
        requestParam.siss_pay_id = stPayParam.sisspay_shopno;  //sisspay商戶号
        requestParam.order_title = "条码支付" + "-" + DbDao.getSysParms("BranchName", "");
        requestParam.total_amount = ExtFunc.formatDoubleValueEx(totalAmount); //订单总金额
        requestParam.discountable_amount = ExtFunc.formatDoubleValueEx(discountableAmount); //总折扣金额
        requestParam.undiscountable_amount = "0"; //总不折扣金额
        requestParam.refund_amount = ExtFunc.formatDoubleValueEx(totalAmount);  //退款总金额
        requestParam.OrgTradeTime = orgTradeTime; //原平台订单时间
        requestParam.out_trade_no = out_trade_no;     //原机构订单号
        requestParam.pay_way = payWay;
        requestParam.branch_name = DbDao.getSysParms("BranchName", "");
        requestParam.siss_posid = DbDao.getSysParms("PosId", "");
        requestParam.siss_oper_id = ApplicationContext.getApplicationContext(activity).getLoginOperId(); //操作员id
        requestParam.siss_oper_name = requestParam.siss_oper_id;
        requestParam.out_request_no = out_request_no; //退款请求号
        // Same layout as the payment signature, but over the original order number and the refund
        // amount.
        String sign_source = requestParam.siss_pay_id + "[sp]" + requestParam.auth_code + "[sp]" + requestParam.out_trade_no + "[sp]" +
            "[sp]" + requestParam.total_amount + "[sp]" + requestParam.refund_amount;
        requestParam.request_data = new LibUtil(activity).RsaAlipayEncrypt(sign_source); //签名
        return requestParam;
    }

    /**
     * Posts a payment. A transport failure reports EXCEPTION, and a FAIL code reports FAILED with
     * the server msg. WAIT_BUYER_PAY or an unrecognised trade_status reports PROGRESS, leaving the
     * caller to query. The constant is the receiver in the trade_status checks, so a missing
     * trade_status counts as pending instead of throwing.
     */
    public static void createTrans(Handler handler, SiSSPayRequestParam requestParam, final CompleteBlock block) {
        URLSession.shareInstance().startPostTask("https://pay-api.example:18111/pay/tradepay", requestParam.toJson(), handler, (code, response, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, message));
            } else {
                try {
                    Gson gson = new Gson();
                    // A reply without code makes the next line throw, and the catch reports
                    // EXCEPTION.
                    SiSSPayResponse payResponse = gson.fromJson(response.toString(), SiSSPayResponse.class);
                    if (payResponse.code.equalsIgnoreCase(ResponseCode.FAIL)) {
                        handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                    } else {
                        if (payResponse.code.equalsIgnoreCase(ResponseCode.WAIT_BUYER_PAY)) {
                            handler.post(() -> block.onComplete(ResultCode.PROGRESS, payResponse, null));
                        } else if (TradeStatus.TRADE_SUCCESS.equalsIgnoreCase(payResponse.trade_status)) {
                            handler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, null));
                        } else if (TradeStatus.TRADE_FAIL.equalsIgnoreCase(payResponse.trade_status) || TradeStatus.TRADE_CLOSED.equalsIgnoreCase(payResponse.trade_status)) {
                            handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                        } else {
                            handler.post(() -> block.onComplete(ResultCode.PROGRESS, payResponse, null));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Posts a status query, and requestParam decides how the reply is read. TRADE_SUCCESS counts
     * as success only when refund_amount is "0", meaning a payment. For a refund it means the
     * money has not gone back, so it reports FAILED. REFUND always counts as success.
     */
    public static void queryTransState(Handler handler, SiSSPayRequestParam requestParam, CompleteBlock block) {
            URLSession.shareInstance().startPostTask("https://pay-api.example:18111/pay/tradequery", requestParam.toJson(), handler, (code, response, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, message));
            } else {
                try {
                    Gson gson = new Gson();
                    SiSSPayResponse payResponse = gson.fromJson(response.toString(), SiSSPayResponse.class);
                    if (payResponse.code.equalsIgnoreCase(ResponseCode.FAIL)) {
                        handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                    } else {
                        if (payResponse.code.equalsIgnoreCase(ResponseCode.WAIT_BUYER_PAY)) {
                            handler.post(() -> block.onComplete(ResultCode.PROGRESS, payResponse, null));
                        } else if (payResponse.trade_status.equalsIgnoreCase(TradeStatus.TRADE_SUCCESS)) {
                            if (requestParam.refund_amount.equalsIgnoreCase("0")) {
                                handler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, null));
                            }  else {
                                handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, "退款未成功"));
                            }
                        } else if (payResponse.trade_status.equalsIgnoreCase(TradeStatus.REFUND)) {
                            handler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, null));
                        } else {
                            // With an auth code (a payment), WAIT_BUYER_PAY stays PROGRESS and any
                            // other status, such as TRADE_CLOSED, fails. Without one (a refund),
                            // every other status stays PROGRESS.
                            if (!TextUtils.isEmpty(requestParam.auth_code)) {
                                if (payResponse.trade_status.equalsIgnoreCase(TradeStatus.WAIT_BUYER_PAY)) {
                                    handler.post(() -> block.onComplete(ResultCode.PROGRESS, payResponse, null));
                                } else {
                                    handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                                }
                            } else {
                                handler.post(() -> block.onComplete(ResultCode.PROGRESS, payResponse, null));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Posts a precreate request. A transport failure here reports FAILED rather than EXCEPTION.
     * Success depends only on code being SUCCESS, and the server msg is passed in both outcomes.
     */
    public static void createQrCode(Handler handler, SiSSPayRequestParam requestParam, CompleteBlock block) {
        URLSession.shareInstance().startPostTask("https://pay-api.example:18111/pay/tradeprecreate", requestParam.toJson(), handler, (code, response, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                handler.post(() -> block.onComplete(ResultCode.FAILED, null, message));
            } else {
                try {
                    Gson gson = new Gson();
                    SiSSPayResponse payResponse = gson.fromJson(response.toString(), SiSSPayResponse.class);
                    if (payResponse.code.equalsIgnoreCase("SUCCESS")) {
                        handler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, payResponse.msg));
                    } else {
                        handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Posts a refund: a SUCCESS code reports SUCCESS, and any other code reports FAILED. When the
     * post itself fails the outcome is unknown, so the code polls the query endpoint instead of
     * reporting an error.
     */
    public static void refund(Handler handler, SiSSPayRequestParam requestParam, CompleteBlock block) {
        URLSession.shareInstance().startPostTask("https://pay-api.example:18111/pay/traderefund", requestParam.toJson(), handler, (code, response, message) -> {
            if (code != URLSessionResultCode.SUCCESS) {
                //退款请求失败，需要调用查询接口确认退款结果
                int[] retryCount = {0};
                checkRefundResult(retryCount, handler, requestParam, block);
            } else {
                try {
                    Gson gson = new Gson();
                    SiSSPayResponse payResponse = gson.fromJson(response.toString(), SiSSPayResponse.class);
                    if (payResponse.code.equalsIgnoreCase("SUCCESS")) {
                        handler.post(() -> block.onComplete(ResultCode.SUCCESS, payResponse, payResponse.msg));
                    } else {
                        handler.post(() -> block.onComplete(ResultCode.FAILED, payResponse, payResponse.msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Waits 3000 ms, then queries the refund, and only EXCEPTION results are retried. Each query
     * adds one, so the sixth failure (count 6 > 5) gives up: at most six queries, about three
     * seconds apart.
     */
    private static void checkRefundResult(int[] retryCount, Handler handler, SiSSPayRequestParam requestParam, CompleteBlock block) {
        handler.postDelayed(() ->  {
            queryTransState(handler, requestParam, (resultCode, response, message) -> {
                retryCount[0]++;
                if (resultCode == ResultCode.EXCEPTION) {
                    if (retryCount[0] > 5) {
                        // Final report once retries run out; the message asks the operator to
                        // confirm the refund with the customer.
                        handler.post(() -> block.onComplete(ResultCode.EXCEPTION, null, "由于网络原因，无法确认退款结果，请与客户核对后确认"));
                    } else {
                        checkRefundResult(retryCount, handler, requestParam, block);
                    }
                } else {
                    // Called directly, not posted, because queryTransState already delivers this
                    // callback through handler.post.
                    block.onComplete(resultCode, response, message);
                }
            });
        }, 3000);
    }
}
