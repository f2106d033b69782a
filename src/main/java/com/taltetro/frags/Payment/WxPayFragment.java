/*
 * Collects a WeChat Pay payment in one of two modes: showing a merchant QR code built from a
 * prepay request, or scanning the customer's payment code with the camera and posting a micropay
 * request. Both modes build the same request model in makeModel from stored payment parameters,
 * then call queryTransState, which polls the order-query endpoint on a Timer until the trade
 * succeeds or fails. On success the caller's CompleteBlock receives the amount, transaction id,
 * out_trade_no and scanned code, and the fragment asks its listener to remove it. onResume
 * restarts whichever step is on screen and onPause stops polling and the camera, while the inQuery
 * flag keeps polls from overlapping.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.taltetro.dao.DbDao;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.data.WxPayInfo;
import com.taltetro.data.WxPayParam;
import com.taltetro.data.WxPayReturnInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.LibUtil;
import com.taltetro.util.MatrixToImageWriter;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.util.widget.ProgressWithCancelFragment;
import com.taltetro.view.BaseFragment;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ZXingScannerView.ResultHandler so the scanner hands each decoded code to
 * handleResult.
 */
public class WxPayFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    /**
     * Argument keys written by newInstance and read by setupData; the completeBlock key is a
     * literal in both places and must stay identical.
     */
    private static final String ARG_PARAM_FLOW_NO = "flowNo";
    private static final String ARG_PARAM_PAY_AMOUNT = "payAmount";

    private String mFlowNo;
    /**
     * Amount in major currency units; makeModel turns it into integer cents with Math.round, so
     * 12.34 (1233.9999… after multiplying) still gives 1234.
     */
    private double mPayAmount;
    private CompleteBlock mCompleteBlock;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Rebuilt by every makeModel call; polling posts the latest instance, so the query carries the
     * same out_trade_no as the request it follows.
     */
    private WxPayInfo mPayInfo;
    private String mUrlPay;
    private String mUrlQueryOrder;

    /**
     * Customer payment code from the scanner; requestCreateQRCode clears it so QR-mode requests
     * send an empty auth_code.
     */
    private String mToken;
    private String mUrlPrePayCreate;
    private WxPayParam mWxPayParam;

    /**
     * Non-null while the cancellable wait dialog after a micropay is showing; onResume uses this
     * to decide to resume polling.
     */
    private ProgressWithCancelFragment mProgressWithCancelFragment;
    private SoundPoolPlayer mMusicPlayer; //播放扫描判断音乐
    private ZXingScannerView mScannerView;      //扫码控件

    private ImageButton theBackImageButton;
    private ImageView theQRCodeImageView;
    private FrameLayout theScanFrameLayout;
    private TextView theMessageTextView;
    private Button theScanButton;
    private TextView theTextViewShouldPayAmount;
    private TextView theTitleTextView;

    /**
     * Set to null by stopQueryTransState and on success; queryTransState creates a new Timer when
     * it finds null.
     */
    protected Timer timer = new Timer();
    protected TimerTask queryTask;
    //当前是否处于查询状态
    private boolean inQuery = false;

    /**
     * Both accessors lock the fragment itself, the same monitor the success branch of the poll
     * holds.
     */
    public boolean isInQuery() {
        synchronized (this) {
            return inQuery;
        }
    }

    public void setInQuery(boolean inQuery) {
        synchronized (this) {
            this.inQuery = inQuery;
        }
    }

    /**
     * Parcelable so it can travel in the arguments Bundle and be restored along with the fragment.
     */
    public interface CompleteBlock extends Parcelable {
        void didPayFinish(double payAmount, String payData, String extraData1, String extraData2);
    }

    public WxPayFragment() {
        // Required empty public constructor
    }

    public static final String kSuccess = "SUCCESS";

    /**
     * Only fills the arguments Bundle; setupData reads them back in onCreate.
     */
    public static WxPayFragment newInstance(String flowNo, double payAmount, CompleteBlock completeBlock) {
        WxPayFragment fragment = new WxPayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_FLOW_NO, flowNo);
        args.putDouble(ARG_PARAM_PAY_AMOUNT, payAmount);
        args.putParcelable("completeBlock", completeBlock);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the parameters and URLs are ready by the first onResume.
        setupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alipay, container, false);
        mActivity = getActivity();
        // Passed to every URLSession request in this fragment as the handler for its callback.
        mHandler = new Handler();
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theQRCodeImageView = (ImageView) view.findViewById(R.id.theQRCodeImageView);
        theScanFrameLayout = (FrameLayout) view.findViewById(R.id.theScanFrameLayout);
        theMessageTextView = (TextView) view.findViewById(R.id.theMessageTextView);
        theScanButton = (Button) view.findViewById(R.id.theScanButton);
        theTextViewShouldPayAmount = (TextView) view.findViewById(R.id.theTextViewShouldPayAmount);
        theTitleTextView = (TextView) view.findViewById(R.id.theTitleTextView);

        setupControl();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks run in order: a visible QR code means a new prepay request (with a fresh
        // out_trade_no); otherwise a pending wait dialog means a micropay is outstanding, so
        // polling resumes; otherwise the scanner is restarted if shown.
        if(theQRCodeImageView.getVisibility() == View.VISIBLE) {
            requestCreateQRCode();
        } else if (mProgressWithCancelFragment != null) {
            queryTransState();
        } else if (theScanFrameLayout.getVisibility() == View.VISIBLE) {
            setupScanView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the Timer and releases the camera while the fragment is not in the foreground;
        // onResume restarts whichever applies.
        stopQueryTransState();
        stopScanCamera();
    }

    private void setupData() {
        Bundle bundle = getArguments();
        mFlowNo = bundle.getString(ARG_PARAM_FLOW_NO);
        mPayAmount = bundle.getDouble(ARG_PARAM_PAY_AMOUNT);
        mCompleteBlock = bundle.getParcelable("completeBlock");

        // The soft-dog id from its own record is copied into the parameters alongside the WXZF
        // settings.
        mWxPayParam = DbDao.getMobilePaymentParam(getActivity(), "WXZF").mapToWxPayParam();
        RawMobilePaymentParam rawSoftDog = DbDao.getMobilePaymentParam(getActivity(), "SoftDogId");
        mWxPayParam.softdog_id = rawSoftDog.mapToSoftDogId();

        // All three endpoints share the configured server host: micropay for scanned codes,
        // unifiedorder for the QR code, orderquery for polling.
        mUrlPay = "https://" + mWxPayParam.serverip + "/wxpay/micropay";
        mUrlPrePayCreate = "https://" + mWxPayParam.serverip + "/wxpay/unifiedorder";
        mUrlQueryOrder = "https://" + mWxPayParam.serverip + "/wxpay/orderquery";
    }

    private void setupControl() {
        theBackImageButton.setOnClickListener(v -> {
            mBaseFragmentListener.remove(WxPayFragment.this);
        });

        theTitleTextView.setText("微信支付");
        theTextViewShouldPayAmount.setText("应收金额：" + ExtFunc.formatDoubleValue(mPayAmount));
        theMessageTextView.setText("请使用微信扫码付款");
        // Toggles between QR and scan modes; polling is stopped first so a query for the previous
        // mode's order does not keep running after the switch.
        theScanButton.setOnClickListener(v -> {
            stopQueryTransState();
            if (theQRCodeImageView.getVisibility() == View.VISIBLE) {
                setupScanView();
                theQRCodeImageView.setVisibility(View.GONE);
                theScanFrameLayout.setVisibility(View.VISIBLE);
                theScanButton.setText("我的二维码");
                theMessageTextView.setText("请扫描客户付款码");
            } else {
                requestCreateQRCode();
                theScanFrameLayout.setVisibility(View.GONE);
                theQRCodeImageView.setVisibility(View.VISIBLE);
                theScanButton.setText("扫一扫");
                theMessageTextView.setText("请使用微信扫码付款");
                stopScanCamera();
            }
        });
    }

    /**
     * Creates the scanner view and sound player once; later calls only restart camera and preview.
     * handleResult stops the camera, so this must run again before another scan, which the
     * createTrans failure paths do.
     */
    private void setupScanView() {
        if(mScannerView == null) {
            mScannerView = new ZXingScannerView(getActivity());
            theScanFrameLayout.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mMusicPlayer = new SoundPoolPlayer(getActivity());
        }
        mScannerView.startCamera();
        mScannerView.resumeCameraPreview(this);
    }
    /**
     * Does nothing before the scanner has been created.
     */
    private void stopScanCamera() {
        if(mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    /*
     * 建立输入参数的数据对像信息
     */
    private void makeModel() {
        // Defaults kept when the SoftDogId or SoftDogSerial records are missing.
        String strSoftDogId = "00000000";
        String strSoftDogSerial = "";

        RawMobilePaymentParam rawSoftDogId = DbDao.getMobilePaymentParam(mActivity, "SoftDogId");
        if (rawSoftDogId != null) {
            strSoftDogId = rawSoftDogId.mapToSoftDogId();
        }

        RawMobilePaymentParam rawSoftDogSerial = DbDao.getMobilePaymentParam(mActivity, "SoftDogSerial");
        if (rawSoftDogSerial != null) {
            strSoftDogSerial = rawSoftDogSerial.mapToSoftDogSerial();
        }

        mPayInfo = new WxPayInfo();

        mPayInfo.appid = mWxPayParam.appid;
        mPayInfo.sub_appid = "";
        mPayInfo.mch_id = mWxPayParam.mchId;
        mPayInfo.sub_mch_id = mWxPayParam.mchSubId;

        mPayInfo.device_info = "";
        mPayInfo.sign = "";
        String body = DbDao.getSysParms("BranchName");
        if (!TextUtils.isEmpty(body))
            mPayInfo.body = body;
        else
            mPayInfo.body = "扫码支付";
        mPayInfo.detail = "";
        mPayInfo.attach = "";
        // 交易单号：分店号 + 流水号 + 当前秒数的后5位
        String outTradeNoTime = String.valueOf(System.currentTimeMillis() / 1000);
        // Takes the last five digits of the epoch seconds, so branch 01, flow 0005 and second
        // 1712345678 give 01000545678; the suffix repeats every 100000 seconds.
        String substring = outTradeNoTime.substring(outTradeNoTime.length() - 5);
        mPayInfo.out_trade_no = String.format("%s%s%s",mWxPayParam.branch_no,mFlowNo,substring);
        mPayInfo.nonce_str = randomStr();
        // Cents as an integer; rounding avoids truncating values like 1233.9999 down to 1233.
        mPayInfo.total_fee = (int) Math.round(mPayAmount * 100);
        mPayInfo.fee_type = "";

        mPayInfo.spbill_create_ip = "";
        mPayInfo.time_start = "";
        mPayInfo.time_expire = "";
        mPayInfo.goods_tag = "";
        // Must be set before makeModel runs: handleResult sets it for micropay,
        // requestCreateQRCode clears it for the QR flow.
        mPayInfo.auth_code = mToken;

        mPayInfo.key = mWxPayParam.transKey;
        mPayInfo.out_refund_no = "";
        mPayInfo.refund_fee = 0;

        mPayInfo.app_name = "零售移动POS";
        mPayInfo.softdog_id = strSoftDogId;
        mPayInfo.lock_serial_no = strSoftDogSerial;
        mPayInfo.notify_url = "www.taltetro.com.cn";
        mPayInfo.sell_way = "A";
        mPayInfo.branch_no = mWxPayParam.branch_no;
        mPayInfo.wxpay_serverip = "";
        mPayInfo.cus_name = "";
        mPayInfo.flow_no = "";

        // Six fields joined by newlines, encrypted by LibUtil.RsaAlipayEncrypt into request_data.
        String strEncrypt = mPayInfo.appid + "\n" + mPayInfo.mch_id + "\n" + mPayInfo.sub_mch_id
                + "\n" + mPayInfo.key + "\n" + mPayInfo.out_trade_no
                + "\n" + mPayInfo.total_fee;

        LibUtil lib = new LibUtil(mActivity);
        mPayInfo.request_data = lib.RsaAlipayEncrypt(strEncrypt);
    }

    /**
     * Appends sixteen numbers from 0 to 99 without padding, so the result is 16 to 32 digits long,
     * e.g. 7, 42, 0… gives "7420…".
     */
    private String randomStr() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            str.append((int) (Math.random() * 100));
        }
        return str.toString();
    }

    /**
     * Shows a progress dialog, rebuilds the model with an empty auth_code and posts it to
     * unifiedorder; the callback dismisses the dialog and either draws the QR code and starts
     * polling, or offers a retry.
     */
    private void requestCreateQRCode() {
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        mToken = "";
        makeModel();
        URLSession.shareInstance().startPostTask(mUrlPrePayCreate, mPayInfo.toJson(),
                mHandler, (resultCode, resultObject, message) -> {
                    ProgressFragmentUtils.dismiss();
                    if (resultCode != URLSessionResultCode.SUCCESS) {
                        showMessageAndRetryPreCreate(message);
                    } else {
                        WxPayReturnInfo payReturnInfo = new Gson().fromJson(resultObject.toString(), WxPayReturnInfo.class);
                        // Both return_code and result_code must be SUCCESS; code_url is encoded at
                        // the image view's current size, and an encoding failure is only logged
                        // while polling still starts.
                        if (payReturnInfo.return_code.equalsIgnoreCase("SUCCESS")
                                && payReturnInfo.result_code.equalsIgnoreCase("SUCCESS")) {
                            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
                            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                            try {
                                BitMatrix bit = new MultiFormatWriter().encode(payReturnInfo.code_url,
                                        BarcodeFormat.QR_CODE,
                                        theQRCodeImageView.getWidth(), theQRCodeImageView.getHeight(), hst);
                                theQRCodeImageView.setImageBitmap(MatrixToImageWriter.toBitmap(bit));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            queryTransState();
                        } else {

                            // Error text is err_code_des followed by return_msg in brackets, e.g.
                            // "X[Y]"; a null part is left out.
                            String message1 = payReturnInfo.err_code_des == null ? "" : payReturnInfo.err_code_des;
                            message1 = payReturnInfo.return_msg == null ? message1 : message1 + "[" + payReturnInfo.return_msg + "]";
                            showMessageAndRetryPreCreate(message1);
                        }
                    }
                });
    }

    /**
     * Posts the scanned code to micropay; only return_code is checked here, and the final result
     * is left to polling. Every failure alerts and restarts the scanner.
     */
    private void createTrans() {
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        makeModel();
        URLSession.shareInstance().startPostTask(mUrlPay, mPayInfo.toJson(),
                mHandler, (resultCode, resultObject, message) -> {
                    ProgressFragmentUtils.dismiss();
                    if (resultCode != URLSessionResultCode.SUCCESS) {
                        AlertDialogUtils.show(mActivity, "[创建交易单失败]" + message);
                        setupScanView();
                    } else {
                        WxPayReturnInfo payReturnInfo = new Gson().fromJson(resultObject.toString(), WxPayReturnInfo.class);
                        if (!payReturnInfo.return_code.equalsIgnoreCase("SUCCESS")) {
                            String message1 = payReturnInfo.err_code_des == null ? "" : payReturnInfo.err_code_des;
                            message1 = payReturnInfo.return_msg == null ? message1 : message1 + "[" + payReturnInfo.return_msg + "]";
                            AlertDialogUtils.show(mActivity, "[创建交易单失败]" + message1);
                            setupScanView();
                        } else {
                            mProgressWithCancelFragment = ProgressWithCancelFragment.newInstance("请稍后...");
                            // Cancelling stops polling and clears the field, so onResume will not
                            // resume polling.
                            mProgressWithCancelFragment.setCancelBlock(() -> {
                                stopQueryTransState();
                                mProgressWithCancelFragment = null;
                            });
                            mProgressWithCancelFragment.show(mActivity.getFragmentManager(), null);
                            queryTransState();
                        }
                    }
                });
    }

    /**
     * Replaces any earlier task; the new one first runs after 500 ms and then every 3000 ms on the
     * Timer's thread, posting the current mPayInfo to orderquery.
     */
    private void queryTransState() {
        if (timer == null) {
            timer = new Timer();
        }
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        queryTask = new TimerTask() {
            @Override
            public void run() {
                // Skips this tick while the previous query is still outstanding.
                if (isInQuery() == true) {
                    return;
                }

                setInQuery(true); //正在同步标记
                URLSession.shareInstance().startPostTask(mUrlQueryOrder, mPayInfo.toJson(),
                        mHandler, (resultCode, resultObject, message) -> {
                            if (resultCode != URLSessionResultCode.SUCCESS) {
                                setInQuery(false);
                            } else {
                                WxPayReturnInfo payReturnInfo = new Gson().fromJson(resultObject.toString(), WxPayReturnInfo.class);
                                // Here result_code is matched exactly, while return_code ignores
                                // case.
                                if (payReturnInfo.return_code.equalsIgnoreCase("SUCCESS")
                                        && payReturnInfo.result_code.equals("SUCCESS")) {

                                    // Runs under the fragment's monitor; the null-timer check lets
                                    // only the first SUCCESS reply report, since it clears the
                                    // timer before calling the completion block and removing the
                                    // fragment.
                                    if (payReturnInfo.trade_state.equalsIgnoreCase("SUCCESS")) {
                                        synchronized (WxPayFragment.this) {
                                            if (timer == null) {
                                                setInQuery(false);
                                                return;
                                            }
                                            timer.purge();
                                            timer.cancel();
                                            timer = null;
                                            stopQueryTransState();
                                            closeMessageProgressFragment();
                                            mCompleteBlock.didPayFinish(mPayAmount, payReturnInfo.transaction_id, mPayInfo.out_trade_no, mToken);
                                            mBaseFragmentListener.remove(WxPayFragment.this);
                                        }
                                    } else if (payReturnInfo.trade_state.equals("NOTPAY")
                                            || payReturnInfo.trade_state.equals("USERPAYING")) {
                                    } else {
                                        // Any other trade_state ends polling and is shown to the
                                        // user as the error text.
                                        closeMessageProgressFragment();
                                        stopQueryTransState();
                                        AlertDialogUtils.show(mActivity, "查询交易状态时出现错误", payReturnInfo.trade_state);
                                    }
                                } else {
                                    // The same pending states can arrive as err_code when the
                                    // outer codes are not SUCCESS; they also keep polling.
                                    if ("NOTPAY".equals(payReturnInfo.err_code) || "USERPAYING".equals(payReturnInfo.err_code)) {

                                    } else {
                                        String message1 = payReturnInfo.err_code_des == null ? "" : payReturnInfo.err_code_des;
                                        // A return_msg of "OK" is not appended to the error text.
                                        message1 = payReturnInfo.return_msg == null || payReturnInfo.return_msg.equalsIgnoreCase("OK") ?
                                                message1 : message1 + "[" + payReturnInfo.return_msg + "]";
                                        closeMessageProgressFragment();
                                        stopQueryTransState();
                                        AlertDialogUtils.show(mActivity, "查询交易状态时出现错误", message1);
                                    }
                                }
                                // Releases the flag after any reply so the next tick can query
                                // again.
                                setInQuery(false);
                            }
                        });
            }
        };
        timer.schedule(queryTask, 500, 3 * 1000);
    }

    /**
     * Cancels both task and timer and nulls them, so the next queryTransState builds a fresh
     * Timer; does nothing when both are already null.
     */
    private void stopQueryTransState() {
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void showMessageAndRetryPreCreate(String message) {
        // The retry dialog only appears while resumed; otherwise the failure is silent and
        // onResume's QR branch requests again.
        if (mActivity != null && isResumed()) {
            AlertDialogUtils.show(mActivity, "生成二维码失败", message,
                    "重试", (dialog, which) -> requestCreateQRCode(),
                    "取消", null);
        }
    }

    private void closeMessageProgressFragment() {
        if (mProgressWithCancelFragment != null) {
            // Called from network callbacks that can arrive after state is saved, where
            // dismissAllowingStateLoss does not throw as dismiss would.
            mProgressWithCancelFragment.dismissAllowingStateLoss();
            mProgressWithCancelFragment = null;
        }
    }

    /**
     * Stops the camera and preview so no further codes are decoded while the micropay request
     * runs, plays an alert, stores the code as mToken and starts createTrans.
     */
    @Override
    public void handleResult(Result rawResult) {
        //先停止扫描
        mScannerView.stopCamera();
        mScannerView.stopCameraPreview();
        //播放声音
        mMusicPlayer.playAlert();

        mToken = rawResult.getText();
        createTrans();
    }
}
