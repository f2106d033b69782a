/*
 * Requests an Alipay refund for a stored payment flow through a pay server, then reports the
 * outcome to an OnAliReturnListener. sendToAliReturn reads the Alipay settings from the local
 * store and builds the refund request from the PayFlow with getAliPayInfo. It then posts that
 * request to the server's refund endpoint. When that post fails, the result is unknown, so
 * checkAliRefundResult sends the same body to the query endpoint every three seconds. It stops
 * once a reply arrives or after the sixth failed attempt, and maps the trade status it gets to
 * success or failure.
 */
package com.taltetro.frags.Payment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AlipayInfoV2;
import com.taltetro.data.AlipayParamV2;
import com.taltetro.data.AlipayTradeQueryResponse;
import com.taltetro.data.PayFlow;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.interfaces.OnAliReturnListener;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.LibUtil;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝退款
 *
 */
public class AliReturnModel {

    /**
     * 获取支付宝参数
     */
    private static AlipayParamV2 getAliPayParam(Context context) {
        // No row under "ZFB2" yields null, which sendToAliReturn reports as a parameter error
        // without any network call.
        RawMobilePaymentParam tRawMobilePaymentParam = DbDao.getMobilePaymentParam(context, "ZFB2");
        if(tRawMobilePaymentParam==null){
            return null;
        }
        // The mapped parameters supply serverip, appid and storeId, which the request builder and
        // the endpoint URLs need.
        return DbDao.getMobilePaymentParam(context,"ZFB2").mapToAlipayParamV2();
    }

    /**
     * 获取支付宝信息
     */
    private static AlipayInfoV2 getAliPayInfo(Context context, AlipayParamV2 alipayParamV2, PayFlow p) {
        //软件狗ID
        String softdogId = "00000000";
        // The soft-dog id and serial each fall back to a fixed default when their row is absent,
        // so the request is still built.
        RawMobilePaymentParam tRawMobilePaymentParam = DbDao.getMobilePaymentParam(context, "SoftDogId");
        if (tRawMobilePaymentParam != null)
            softdogId = tRawMobilePaymentParam.mapToSoftDogId();

        //软件狗序列号
        String serialNo = "";
        tRawMobilePaymentParam = DbDao.getMobilePaymentParam(context, "SoftDogSerial");
        if (tRawMobilePaymentParam != null)
            serialNo = tRawMobilePaymentParam.mapToSoftDogSerial();

        //构造支付宝信息
        AlipayInfoV2 alipayInfo = new AlipayInfoV2();
        // The flow's memo is used as the original order number the refund targets.
        alipayInfo.out_trade_no = p.memo;                   //小票订单号
        alipayInfo.auth_code = "";                          //客户付款授权码，此处为空
        // Every amount field, including refund_amount below, holds the same formatted pay_amount,
        // so the refund is always for the full amount of this flow.
        alipayInfo.total_amount = ExtFunc.formatDoubleValue(p.pay_amount);            //订单总金额，单位：元，精确到小数点后两位
        String shopName = DbDao.getSysParms("BranchName", "");
        if (!TextUtils.isEmpty(shopName))
            alipayInfo.subject = "退款-"+shopName;           //订单标题，不可超过64个字符
        else
            alipayInfo.subject = "退款";
        String storeId = alipayParamV2.storeId;
        alipayInfo.app_id = alipayParamV2.appid;   //支付宝分配给开发者的应用ID
        alipayInfo.store_id = storeId;                       //商户门店编号，商户自行设定
        alipayInfo.seller_id = "";                   //卖家支付宝账号
        alipayInfo.terminal_id = "";                 //商户机具终端编号
        alipayInfo.discountable_amount = ExtFunc.formatDoubleValue(p.pay_amount);       //可打折金额，单位：元，精确到小数点后两位
        alipayInfo.undiscountable_amount = ExtFunc.formatDoubleValue(p.pay_amount);     //不可打折金额，单位：元，精确到小数点后两位

        alipayInfo.privite_key_str = "";        //应用私钥1
        alipayInfo.privite_key_str_p2 = "";     //应用私钥2（如密钥过长，会进行分割，分成两段）
        alipayInfo.alipay_publick_key_str = ""; //支付宝公钥1
        alipayInfo.alipay_publick_key_str_p2 = "";  //支付宝公钥2（如密钥过长，会进行分割，分成两段）
        alipayInfo.sell_way = "A";     //收款方式（固定填写A）

        alipayInfo.server_ip = "";     //服务器ip
        alipayInfo.app_name = "示例收银"; //应用名称
        alipayInfo.softdog_id = softdogId; //软件狗ID
        alipayInfo.lock_serial_no = serialNo;  //加密锁序列号
        alipayInfo.flow_no = "";       //流水号
        alipayInfo.branch_no = storeId;   //商户自行设定，必须填写
        alipayInfo.refund_amount = ExtFunc.formatDoubleValue(p.pay_amount);   //退款金额
        //退款请求号
        String userStoreRefundRequestNo = String.format("%s%s", DateUtil.getTodayTime("000000yyyyMMddHHmmss"), randomStr(8));
        // The request number is the formatted current time followed by randomStr(8), so it varies
        // between calls.
        alipayInfo.out_request_no = userStoreRefundRequestNo;
        alipayInfo.alipay_store_id = "";    //商户下门店编号
        // The operator comes from the OperId system parameter, defaulting to "1001".
        alipayInfo.operator_id = DbDao.getSysParms("OperId","1001");   //员工号

        // The encrypted request_data joins app id, store id, total amount, order number and the
        // two key fields, separated by "[sp]".
        String requestDataStr = alipayInfo.app_id + "[sp]" +
                alipayInfo.store_id + "[sp]" +
                alipayInfo.total_amount + "[sp]" +
                alipayInfo.out_trade_no + "[sp]" +
                alipayInfo.privite_key_str + "[sp]" +
                alipayInfo.alipay_publick_key_str;

        LibUtil tLibUtil = new LibUtil(context);
        alipayInfo.request_data = tLibUtil.RsaAlipayEncrypt(requestDataStr);
        return alipayInfo;
    }

    /**
     * 发送信息到支付宝退款
     */
    public static void sendToAliReturn(Context context, PayFlow p, final OnAliReturnListener onAliReturnListener) {
        //获取支付宝参数
        final AlipayParamV2 alipayParamV2 = getAliPayParam(context);
        // Without parameters the listener gets false with a parameter error and nothing is sent.
        if (alipayParamV2 == null) {
            if (onAliReturnListener != null)
                onAliReturnListener.onAliReturnComplete(false, "支付宝支付参数错误！");
            return;
        }

        //构造支付宝信息
        final AlipayInfoV2 alipayInfo = getAliPayInfo(context, alipayParamV2, p);

        String urlRefund = "https://" + alipayParamV2.serverip + "/PayServer/AlipayV2refund";
        URLSession.shareInstance().startPostTask(urlRefund, alipayInfo.toJson(), new Handler(), (code, resultJSONObject, message) -> {
            // A failed post leaves the refund state unknown, so a query loop starts with its
            // counter at 0. It runs only when a listener exists, because checkAliRefundResult
            // calls the listener without a null check.
            if (code != URLSessionResultCode.SUCCESS) {
                //如果请求失败，也进行一次查询
                if (onAliReturnListener != null)
                    checkAliRefundResult(new int[]{0}, alipayParamV2, alipayInfo.toJson(), new Handler(), onAliReturnListener);
                return;
            }
            try {
                // A missing alipay_trade_refund_response or code field throws JSONException, which
                // ends in the generic failure at the catch. Code "10000" is the only success case.
                JSONObject myResponse = resultJSONObject.getJSONObject("alipay_trade_refund_response");
                if (myResponse.getString("code").equals("10000")) {
                    if (onAliReturnListener != null)
                        onAliReturnListener.onAliReturnComplete(true, "退款成功！");
                } else {
                    //向用户显示，支付宝的错误信息，如果有的话
                    String errorMessage = "退款失败！\n";
                    // msg and sub_msg are appended with no separator between them. For example,
                    // msg "Business Failed" and sub_msg "X" give "退款失败！\nBusiness FailedX".
                    if (myResponse.optString("msg", null) != null) errorMessage = "退款失败！\n" + myResponse.optString("msg", null);
                    if (myResponse.optString("sub_msg", null) != null)
                        errorMessage = errorMessage + myResponse.optString("sub_msg", null);
                    if (onAliReturnListener != null)
                        onAliReturnListener.onAliReturnComplete(false, errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (onAliReturnListener != null)
                    onAliReturnListener.onAliReturnComplete(false, "退款失败！");
            }
        });
    }

    /**
     * 检测退款成功结果
     * @param runCount 已查询次数，超过5次且仍无法连接时放弃
     */
    private static void checkAliRefundResult(final int runCount[], final AlipayParamV2 alipayParamV2, final JSONObject jsonObject, final Handler h, final OnAliReturnListener onAliReturnListener) {
        String urlBarPayQuery = "https://" + alipayParamV2.serverip + "/PayServer/AlipayV2query";
        // Every attempt, including the first, runs three seconds after it is scheduled.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                URLSession.shareInstance().startPostTask(urlBarPayQuery, jsonObject, h, (code, resultJSONObject, message) -> {
                    // The one-element array carries the attempt count through the recursive calls.
                    // Trace: failures raise it to 1 through 5 and reschedule; the sixth failure
                    // makes it 6, which is above 5, so polling stops with the network message.
                    runCount[0]++;

                    if (code != URLSessionResultCode.SUCCESS) {
                        if (runCount[0] > 5) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    onAliReturnListener.onAliReturnComplete(false,
                                            "由于网络原因，无法确认退款结果，请与客户核对后确认");
                                }
                            });
                        } else {
                            // Rescheduling goes back through postDelayed, so each retry waits
                            // another three seconds.
                            checkAliRefundResult(runCount, alipayParamV2, jsonObject, h, onAliReturnListener);
                        }
                        return;
                    }
                    try {
                        JSONObject myResponse = resultJSONObject.getJSONObject("alipay_trade_query_response");

                        // Gson maps the query reply into code, trade_status, sub_code, msg and
                        // sub_msg.
                        AlipayTradeQueryResponse aliResponse = new Gson().fromJson(myResponse.toString(), AlipayTradeQueryResponse.class);

                        if (aliResponse.code.equalsIgnoreCase("10000")) {
                            // TRADE_CLOSED counts as a completed refund. TRADE_SUCCESS means the
                            // trade is still paid, so the refund did not happen. Any other status
                            // is reported as unknown.
                            if (aliResponse.trade_status.equalsIgnoreCase("TRADE_CLOSED")) {
                                onAliReturnListener.onAliReturnComplete(true, "退款成功");
                            } else if (aliResponse.trade_status.equalsIgnoreCase("TRADE_SUCCESS")) {
                                onAliReturnListener.onAliReturnComplete(false, "退款未成功");
                            } else {
                                //无法确定退款是否成功
                                onAliReturnListener.onAliReturnComplete(false, "退款失败，未知错误");
                            }
                        } else {
                            // ACQ.TRADE_NOT_EXIST means no refund order was created. Other codes
                            // are reported as msg with sub_msg in brackets, for example
                            // "退款失败:msg[sub]".
                            if (aliResponse.sub_code.equalsIgnoreCase("ACQ.TRADE_NOT_EXIST")) {
                                onAliReturnListener.onAliReturnComplete(false, "退款失败，创建退款单失败");
                            } else {//确定，退款失败
                                String errorMessage = aliResponse.msg;
                                if (aliResponse.sub_msg != null)
                                    errorMessage = errorMessage + "[" + aliResponse.sub_msg + "]";
                                onAliReturnListener.onAliReturnComplete(false, "退款失败:" + errorMessage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onAliReturnListener.onAliReturnComplete(false, "退款失败:" + e.getLocalizedMessage());
                        return;
                    }
                });
            }
        }, 3 * 1000);
    }

    /**
     * Each of the length iterations appends an integer from 0 to 99, so the result has between
     * length and 2×length digits. For length 8 that is 8 to 16 digits.
     */
    private static String randomStr(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
            sb.append((int) (Math.random() * 100));
        return sb.toString();
    }

}
