/*
 * Sends a WeChat Pay refund for one recorded payment and reports the outcome once to an
 * OnWxReturnListener. sendToWxReturn loads the WXZF payment parameters from the local database and
 * has getWxPayInfo build the refund body from them and the PayFlow. It then posts that body to the
 * refund endpoint on the configured server. If the post itself fails, checkWxRefundResult takes
 * over and polls the order-query endpoint on a three-second delay. Its recursive calls share a
 * one-element counter, and polling stops when an answer arrives or the counter passes five.
 */
package com.taltetro.frags.Payment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PayFlow;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.WxPayInfo;
import com.taltetro.data.WxPayParam;
import com.taltetro.data.WxPayReturnInfo;
import com.taltetro.interfaces.OnWxReturnListener;
import com.taltetro.util.DateUtil;
import com.taltetro.util.LibUtil;
import com.taltetro.util.Loger;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import org.json.JSONObject;

public class WxReturnModel {
    private static String TAG = "WxReturnModel";
    private Context mContext;

    /**
     * Returns null when no WXZF row is stored; sendToWxReturn reports that case as a parameter
     * error and sends nothing.
     */
    public static WxPayParam getWxPayParam(Context cxt){
        RawMobilePaymentParam rawParam = DbDao.getMobilePaymentParam(cxt,"WXZF");
        return rawParam == null ? null : rawParam.mapToWxPayParam();
    }

    /**
     * Reads fields of wxPayParam and payFlow directly, so both must be non-null. The soft-dog id
     * and serial keep their defaults when their database rows are absent.
     */
    public static WxPayInfo getWxPayInfo(Context cxt, WxPayParam wxPayParam, PayFlow payFlow) {
        RawMobilePaymentParam rawParam;
        String softDogId = "00000000";
        rawParam = DbDao.getMobilePaymentParam(cxt, "SoftDogId");
        if (rawParam != null) softDogId = rawParam.mapToSoftDogId();


        String lock_serial_no = "";
        rawParam = DbDao.getMobilePaymentParam(cxt, "SoftDogSerial");
        if (rawParam != null) lock_serial_no = rawParam.mapToSoftDogSerial();

        WxPayInfo aliPayInfo = new WxPayInfo();
        aliPayInfo.appid = wxPayParam.appid;
        aliPayInfo.sub_appid = "";
        aliPayInfo.mch_id = wxPayParam.mchId;
        aliPayInfo.sub_mch_id = wxPayParam.mchSubId;
        aliPayInfo.device_info = "";
        aliPayInfo.sign = "";
        // The refund description carries the branch name only when the BranchName system parameter
        // is non-empty.
        String branchName = DbDao.getSysParms("BranchName","");
        if (!TextUtils.isEmpty(branchName)){
            aliPayInfo.body = "退款-"+branchName;
        }else
            aliPayInfo.body = "退款";

        aliPayInfo.detail = "";
        aliPayInfo.attach = "";
        aliPayInfo.transaction_id = "";
        aliPayInfo.out_trade_no = payFlow.memo;
        aliPayInfo.nonce_str = randomStr(16);
        // The amount is scaled by 100 and rounded rather than cast, so floating error cannot lose
        // a unit. For example, 0.29 * 100 evaluates to 28.999999999999996, which rounds to 29.
        // refund_fee below uses the same value, so the whole payment is refunded.
        aliPayInfo.total_fee = (int)Math.round(payFlow.pay_amount*100);
        aliPayInfo.fee_type = "";
        aliPayInfo.spbill_create_ip = "";
        aliPayInfo.time_start = "";
        aliPayInfo.time_expire = "";
        aliPayInfo.goods_tag = "";
        aliPayInfo.auth_code = "";
        aliPayInfo.key = wxPayParam.transKey;
        // A DateUtil timestamp string followed by randomStr(8), so every call produces a fresh
        // refund number.
        aliPayInfo.out_refund_no = String.format("%s%s",DateUtil.getTodayTime("000000yyyyMMddHHmmss"),randomStr(8));
        aliPayInfo.refund_fee = (int)Math.round(payFlow.pay_amount*100);
        aliPayInfo.app_name = "示例微POS";
        aliPayInfo.softdog_id = softDogId;
        aliPayInfo.lock_serial_no = lock_serial_no;
        aliPayInfo.notify_url = "www.pos-vendor.example";
        aliPayInfo.sell_way = "A";

        aliPayInfo.branch_no = "";
        aliPayInfo.wxpay_serverip = "";
        aliPayInfo.cus_name = "";
        aliPayInfo.flow_no = "";

        //request加密字串：appid + '\n' + mchid + '\n' + sub_mchid + '\n' + transKey + '\n' + outTradeNo + '\n' + totalFee
        String requestData = aliPayInfo.appid + "\n" + aliPayInfo.mch_id + "\n" + aliPayInfo.sub_mch_id + "\n" + aliPayInfo.key + "\n" +
                payFlow.memo
                +  '\n' + String.valueOf(aliPayInfo.total_fee);
        Loger.e(TAG,"payFlow.memo = " + payFlow.memo);

        aliPayInfo.request_data = new LibUtil(cxt).RsaAlipayEncrypt(requestData);


        return aliPayInfo;
    }


    public static void sendToWxReturn(Context cxs, PayFlow payFlow, OnWxReturnListener listener){
        final WxPayParam wxParam = getWxPayParam(cxs);

        if (wxParam == null) {
            if (listener != null) listener.onReturnComplete(false, "微信支付参数错误！");
            return;
        }

        final WxPayInfo wxPayInfo = getWxPayInfo(cxs, wxParam, payFlow);
        String url = "https://" + wxParam.serverip + "/wxpay/refund";

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one.
        URLSession.shareInstance().startPostTask(url, wxPayInfo.toJson(), new Handler(), (i, o, s) -> {
            if (i != URLSessionResultCode.SUCCESS) {
                //退款请求失败后，再查询退款信息，超过5次查询失败时才提示失败
                if (listener != null){
                    // Polling starts only when a listener exists, with the counter at zero. It
                    // reuses the same refund JSON as the query body and creates a new Handler in
                    // this callback.
                    checkWxRefundResult(new int[]{0}, wxParam, wxPayInfo.toJson(), new Handler(), listener);
                }
            } else {
                Gson gson = new Gson();
                final WxPayReturnInfo ret = gson.fromJson(o.toString(), WxPayReturnInfo.class);
                // return_code is checked before result_code. A transport-level failure shows
                // return_msg, and a business failure shows err_code_des, or nothing when that
                // field is null.
                if (!ret.return_code.equalsIgnoreCase("SUCCESS")) {
                    if (listener != null) {
                        listener.onReturnComplete(false, "退款失败\n" + ret.return_msg);
                    }
                } else if (!ret.result_code.equalsIgnoreCase("SUCCESS")) {
                    String err_msg = ret.err_code_des==null?"":ret.err_code_des;
                    if (listener != null) {
                        listener.onReturnComplete(false, "退款失败！\n" + err_msg);
                    }
                } else if (listener != null) listener.onReturnComplete(true, "退款成功");

            }
        });
    }

    /**
     * errCount is a one-element array so that every recursive call increments the same counter.
     * Each call schedules its query 3000 ms later on mHandler.
     */
    private static void checkWxRefundResult(int[] errCount, WxPayParam wxParam, JSONObject jo, Handler mHandler, OnWxReturnListener listener){
        String url = "https://" + wxParam.serverip + "/wxpay/orderquery";
        mHandler.postDelayed(() -> {
            URLSession.shareInstance().startPostTask(url, jo, mHandler, (resultCode, resultObject, msg) -> {
                // The counter rises on every response, but only failed queries go on to retry.
                // Failures 1 to 5 schedule another query; the sixth failure, about 18 seconds in,
                // reports that the result is unknown.
                errCount[0]++;//每次查询返回时加1
                if (resultCode != URLSessionResultCode.SUCCESS) {
                    if (errCount[0]>5){
                        mHandler.post(() -> listener.onReturnComplete(false, "由于网络原因，无法确认退款结果，请与客户核对后确认"));
                    }else{
                        checkWxRefundResult(errCount, wxParam, jo, mHandler, listener);
                    }
                } else {

                    Gson gson = new Gson();

                    WxPayReturnInfo ret = gson.fromJson(resultObject.toString(), WxPayReturnInfo.class);

                    // return_code is compared case-insensitively and result_code case-sensitively.
                    // When either is not SUCCESS, the message is err_code_des plus return_msg in
                    // brackets, unless return_msg is null or OK.
                    if (!ret.return_code.equalsIgnoreCase("SUCCESS") || !ret.result_code.equals("SUCCESS")){
                        String extraMsg = ret.err_code_des==null?"":ret.err_code_des;
                        if (ret.return_msg!=null && !ret.return_msg.equalsIgnoreCase("OK"))
                            extraMsg += "[" + ret.return_msg + "]";
                        listener.onReturnComplete(false, "退款失败\n" + extraMsg);
                    }else{
                        // When both codes succeed, the outcome depends on trade_state. SUCCESS
                        // reports the refund as not done, REFUND reports success, and any other
                        // state is shown as the failure text.
                        if (ret.trade_state.equalsIgnoreCase("SUCCESS"))
                            listener.onReturnComplete(false, "退款未成功");
                        else if (ret.trade_state.equals("REFUND"))
                            listener.onReturnComplete(true, "退款成功");
                        else{
                            listener.onReturnComplete(false, "退款失败\n" + ret.trade_state);
                        }
                    }


                }
            });
        }, 3000);
    }


    /**
     * Each iteration appends a number from 0 to 99 without padding, so the result has between len
     * and 2*len digits. For example, randomStr(16) gives 16 to 32 characters.
     */
    private static String randomStr(int len){
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0;i< len;i++){
            stringBuffer.append((int)(Math.random() * 100));
        }
        return stringBuffer.toString();
    }

}
