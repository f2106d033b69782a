/*
 * Collects an Alipay payment in one of two modes: the camera scans the customer's payment code, or
 * a QR code is shown for the customer to scan. newInstance passes the amount, flow number and
 * CompleteBlock through arguments, and setupData derives the pay, precreate and query URLs from
 * the stored "ZFB" parameters. Both modes build the request with makeModel. Scanning posts to the
 * pay URL and the QR mode posts to the precreate URL, and either may start a Timer that polls the
 * query URL until it sees TRADE_SUCCESS. On success the CompleteBlock receives the trade number
 * and the fragment removes itself. onPause stops polling and the camera, and onResume restarts
 * whichever mode is showing.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.taltetro.data.AlipayInfoV1;
import com.taltetro.data.AlipayParamV1;
import com.taltetro.data.AllipayV1ReturnPayInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link AlipayFragmentV1#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlipayFragmentV1 extends BaseFragment implements ZXingScannerView.ResultHandler {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String ARG_PARAM_PAY_AMOUNT = "payAmount";
    /**
     * Argument keys shared by newInstance and setupData; the callback uses the literal key
     * "completeBlock".
     */
    private static final String ARG_PARAM_FLOW_NO = "flowNo";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param flowNo      流水号
     * @param payAmount   支付的金额
     * @param completeBlock 支付完成回调函数
     * @return A new instance of this fragment.
     */
    public static AlipayFragmentV1 newInstance(String flowNo, double payAmount, CompleteBlock completeBlock) {
        // The callback is stored as a Parcelable in the arguments, so it is read back in onCreate
        // along with the amount and flow number.
        AlipayFragmentV1 f = new AlipayFragmentV1();
        Bundle args = new Bundle();

        args.putString(ARG_PARAM_FLOW_NO, flowNo);
        args.putDouble(ARG_PARAM_PAY_AMOUNT, payAmount);
        args.putParcelable("completeBlock", completeBlock);
        f.setArguments(args);
        return f;
    }

    /**
     * 支付回调
     */
    public interface CompleteBlock extends Parcelable {
        /**
         * 完成支付
         * @param p 支付金额
         * @param returnCode 平台交易号
         * @param flowNo 流水号
         * @param authCode 客户付款授权码
         */
        void didPayFinish(double p, String returnCode, String flowNo, String authCode);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private ZXingScannerView mScannerView;
    private SoundPoolPlayer mMusicPlayer;

    /**
     * Polling state: queryTransState creates the timer when it is null and replaces queryTask;
     * stopQueryTransState cancels both and sets them to null.
     */
    protected Timer timer = new Timer();
    protected TimerTask queryTask;

    //界面控件
    private ImageButton theBackImageButton;
    private ImageView theQRCodeImageView;
    private FrameLayout theScanFrameLayout;
    private TextView theMessageTextView;
    private Button theScanButton;
    private TextView theTextViewShouldPayAmount;

    /**
     * Non-null only while an in-process payment is being polled; onResume uses it to choose
     * resuming the poll over restarting the camera.
     */
    private ProgressWithCancelFragment mProgressWithCancelFragment;
    private Handler mHandler;
    private String mUrlPay;
    private String mUrlPrePayCreate;
    private String mUrlQueryOrder;
    private AlipayParamV1 mAlipayParam;
    private AlipayInfoV1 mPayInfo;
    private CompleteBlock mCompleteBlock;
    private Activity mActivity;
    /**
     * Customer auth code from the scanner, or empty in QR mode; makeModel copies it into bar_code
     * and the finish callback reports it.
     */
    private String mToken;

    /**
     * Base flow number; makeModel appends a time suffix to it for each request.
     */
    private String mFlowNo;
    private double mPayAmount;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alipay, container, false);

        mActivity = getActivity();
        mHandler = new Handler();
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theQRCodeImageView = (ImageView) view.findViewById(R.id.theQRCodeImageView);
        theScanFrameLayout = (FrameLayout) view.findViewById(R.id.theScanFrameLayout);
        theMessageTextView = (TextView) view.findViewById(R.id.theMessageTextView);
        theScanButton = (Button) view.findViewById(R.id.theScanButton);
        theTextViewShouldPayAmount = (TextView) view.findViewById(R.id.theTextViewShouldPayAmount);

        setupControl();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A visible QR view requests a fresh QR code with a new suffixed flow number. A pending
        // progress dialog resumes polling the existing order. Otherwise the camera restarts.
        if(theQRCodeImageView.getVisibility() == View.VISIBLE)
            this.requestCreateQRCode();
        else if (mProgressWithCancelFragment != null)
            queryTransState();
        else
            setupScanView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling and the camera are both stopped so no network ticks or camera use continue while
        // paused.
        stopQueryTransState();
        stopScanCamera();
    }

    /**
     * 设置数据
     */
    private void setupData() {
        Bundle bundle = getArguments();
        // Arguments come from newInstance, so the bundle is expected to be present.
        mFlowNo = bundle.getString(ARG_PARAM_FLOW_NO);
        mPayAmount = bundle.getDouble(ARG_PARAM_PAY_AMOUNT);
        mCompleteBlock = bundle.getParcelable("completeBlock");

        mAlipayParam = DbDao.getMobilePaymentParam(getActivity(),"ZFB").mapToAlipayParamV1();
        // All three endpoints share the configured serverip over https.
        mUrlPay = "https://" + mAlipayParam.serverip + "/PayServer/CreatAndPay1";
        mUrlPrePayCreate = "https://" + mAlipayParam.serverip + "/PayServer/precreate1";
        mUrlQueryOrder = "https://" + mAlipayParam.serverip + "/PayServer/PayQuery1";
    }

    /**
     * 设置控件
     */
    private void setupControl() {
        this.theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button removes this fragment through the base listener.
                mBaseFragmentListener.remove(AlipayFragmentV1.this);
            }
        });

        this.theTextViewShouldPayAmount.setText("应收金额：" + ExtFunc.formatDoubleValue(mPayAmount));
        this.theScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止查询支付宝交易状态
                stopQueryTransState();
                //显示/隐藏相应控件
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
                    theMessageTextView.setText("请使用支付宝扫码付款");
                    stopScanCamera();
                }
            }
        });
    }

    /**
     * 设置ZXing扫描控件
     */
    private void setupScanView() {
        // The scanner view and sound player are created once and added to the frame; later calls
        // only restart the camera.
        if(mScannerView == null) {
            mScannerView = new ZXingScannerView(getActivity());
            this.theScanFrameLayout.addView(mScannerView);
            mScannerView.setResultHandler(this);
            mMusicPlayer = new SoundPoolPlayer(getActivity());
        }
        mScannerView.startCamera();
        // Re-registering the handler lets the next scan reach handleResult.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * 停止扫描相机
     */
    private void stopScanCamera() {
        if(mScannerView != null)
            mScannerView.stopCamera();
    }

    /**
     * 构造 info
     */
    private void makeModel() {
            /*
        流水号后五位：为了保证生成不重复的支付平台流水号
             */
        String timeStr = String.valueOf(System.currentTimeMillis() / 1000);
        // Keeps the last five digits of the epoch seconds. For example, 1700000123 gives "00123",
        // and flow "F001" becomes "F00100123". The suffix repeats only after 100000 seconds.
        timeStr = timeStr.substring(timeStr.length() - 5);
        String alFlowNo = String.format("%s%s", mFlowNo, timeStr);
        // Partner, md5key, the suffixed flow number and the formatted amount are joined with
        // newlines and then encrypted into request_data.
        String requestDataStr = mAlipayParam.partner + "\n" +
                mAlipayParam.md5key + "\n" +
                alFlowNo + "\n" +
                ExtFunc.formatDoubleValue(mPayAmount); //支付金额
        LibUtil tLibUtil = new LibUtil(this.mActivity);
        String sMD5Str = tLibUtil.RsaAlipayEncrypt(requestDataStr);

        mPayInfo = new AlipayInfoV1();
        mPayInfo.request_data = sMD5Str;
        mPayInfo.softdog_id = DbDao.getMobilePaymentParam(getActivity(),"SoftDogId").mapToSoftDogId(); //软件狗ID

        String shopName = DbDao.getSysParms("BranchName");
        if (! TextUtils.isEmpty(shopName))
            mPayInfo.order_title = shopName;        //购买商品或支付单简要描述
        else
            mPayInfo.order_title = "扫码支付";        //购买商品或支付单简要描述
        mPayInfo.app_name = "零售移动POS";      //应用名称
        mPayInfo.partner = mAlipayParam.partner;          //合作者身份id
        mPayInfo.flow_no = alFlowNo;              //小票订单号
        mPayInfo.pay_amt = mPayAmount;            //金额
        // bar_code takes mToken as it is now, so callers must set the token before makeModel:
        // cleared for a QR code, the scanned text for a scan.
        mPayInfo.bar_code = mToken;            //客户付款授权码
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //创建预生成二维码( 并循环查询支付结果 )
    private void requestCreateQRCode() {
        //显示进度对话框
        ProgressFragmentUtils.show(mActivity, "请稍后...");

        // With the token cleared, the precreate request carries no auth code and a later finish
        // reports an empty authCode.
        mToken = "";

        makeModel();

        // Every branch of the reply dismisses the progress dialog first. Only is_success "T" with
        // result_code "SUCCESS" yields a QR code; other replies show error[detail_error_code] with
        // a retry option.
        URLSession.shareInstance().startPostTask(mUrlPrePayCreate, mPayInfo.toJson(), mHandler, (code, object, message) -> {
            //关闭进度对话框
            ProgressFragmentUtils.dismiss();

            if (code != URLSessionResultCode.SUCCESS) {
                showMessageAndRetryPreCreate(message);
                return;
            }
            try {
                String is_success = object.getString("is_success");
                if (is_success.equalsIgnoreCase("T")) {
                    String result_code = object.getString("result_code");
                    if (result_code.equalsIgnoreCase("SUCCESS")) {

                        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        BitMatrix bitMatrix = null;
                        try {
                            // The QR image is encoded at the ImageView's current width and height.
                            // A WriterException is only logged, and polling still starts.
                            bitMatrix = new MultiFormatWriter().encode(object.getString("qr_code"),
                                    BarcodeFormat.QR_CODE,
                                    theQRCodeImageView.getWidth(), theQRCodeImageView.getHeight(),
                                    hints);
                            theQRCodeImageView.setImageBitmap(MatrixToImageWriter.toBitmap(bitMatrix));
                        } catch (WriterException e1) {
                            e1.printStackTrace();
                        }

                        //启动生成订单状态循环器
                        queryTransState();
                    } else {
                        String error = object.getString("error") + "[" + object.getString("detail_error_code") + "]";
                        showMessageAndRetryPreCreate(error);
                        return;
                    }
                } else {
                    String error = object.getString("error") + "[" + object.getString("detail_error_code") + "]";
                    showMessageAndRetryPreCreate(error);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showMessageAndRetryPreCreate(e.getMessage());
            }
        });
    }

    /**
     * 创建交易单
     */
    private void createTrans() {
        //显示进度条
        ProgressFragmentUtils.show(mActivity, "请稍后...");

        makeModel();
        // Posts the request with the scanned auth code to the pay URL, which both creates and pays
        // the trade.
        URLSession.shareInstance().startPostTask(this.mUrlPay, mPayInfo.toJson(), mHandler, (code, object, message) -> {
            //关闭进度对话框
            ProgressFragmentUtils.dismiss();

            if (code != URLSessionResultCode.SUCCESS) {
                setupScanView();
                AlertDialogUtils.show(mActivity, "[创建交易单失败]" + message);
                return;
            }
            // Gson maps the reply into is_success, result_code, trade_no, error and
            // detail_error_des.
            AllipayV1ReturnPayInfo returnInfo = new Gson().fromJson(object.toString(), AllipayV1ReturnPayInfo.class);
            if (returnInfo.is_success.equalsIgnoreCase("T")) {
                // Immediate success finishes at once. An in-process result shows a cancelable
                // progress dialog and polls. Any other result restarts the camera and shows
                // detail_error_des.
                if (returnInfo.result_code.equalsIgnoreCase("ORDER_SUCCESS_PAY_SUCCESS")) {
                    mCompleteBlock.didPayFinish(mPayAmount, returnInfo.trade_no, mPayInfo.flow_no, mToken);
                    mBaseFragmentListener.remove(AlipayFragmentV1.this);
                } else if (returnInfo.result_code.equalsIgnoreCase("ORDER_SUCCESS_PAY_INPROCESS")) {
                    mProgressWithCancelFragment = ProgressWithCancelFragment.newInstance("请稍后...");
                    // Cancel stops polling and clears the field, so a later onResume returns to
                    // the camera instead of polling.
                    mProgressWithCancelFragment.setCancelBlock(() -> {
                        stopQueryTransState();
                        mProgressWithCancelFragment = null;
                    });
                    //显示进度对话框
                    mProgressWithCancelFragment.show(mActivity.getFragmentManager(), null);

                    //启动生成订单状态循环器
                    queryTransState();
                } else {
                    setupScanView();
                    String errorMessage = returnInfo.detail_error_des;
                    AlertDialogUtils.show(mActivity, "[创建交易单失败]", errorMessage);
                    return;
                }
            } else {
                // is_success other than "T" shows the error field and reopens the camera for
                // another scan.
                setupScanView();
                String errorMessage = returnInfo.error;
                AlertDialogUtils.show(mActivity, "[创建交易单失败]", errorMessage);
                return;
            }
        });
    }

    /**
     * 查询交易状态
     * 只要是支付完成的就回调
     */
    private void queryTransState() {
        // A cancelled java.util.Timer cannot schedule again, so a new one replaces a timer that
        // stopQueryTransState set to null.
        if (timer == null) {
            timer = new Timer();
        }

        // Any previous task is cancelled, so only one poll loop runs per fragment.
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        queryTask = new TimerTask() {
            @Override
            public void run() {
                // Failed requests are ignored; the next tick retries. Success requires is_success
                // "T", result_code "SUCCESS" and trade_status "TRADE_SUCCESS".
                URLSession.shareInstance().startPostTask(mUrlQueryOrder, mPayInfo.toJson(), mHandler, (code, object, message) -> {
                    if (code != URLSessionResultCode.SUCCESS)
                        return;

                    try {
                        if (object.getString("is_success").equalsIgnoreCase("T") &&
                                object.getString("result_code").equalsIgnoreCase("SUCCESS") &&
                                object.getString("trade_status").equalsIgnoreCase("TRADE_SUCCESS")) {
                            // Locking and checking for a null timer make only the first successful
                            // reply finish the payment. Later replies find timer null and return,
                            // so didPayFinish and remove run once.
                            synchronized (AlipayFragmentV1.this) {
                                if (timer == null) {
                                    return;
                                }
                                timer.purge();
                                timer.cancel();
                                timer = null;

                                stopQueryTransState();
                                closeMessageProgressFragment();
                                mCompleteBlock.didPayFinish(mPayAmount,
                                        object.getString("trade_no"),
                                        mPayInfo.flow_no,
                                        mToken);
                                mBaseFragmentListener.remove(AlipayFragmentV1.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply ends polling and shows the parse error in place of
                        // retrying.
                        closeMessageProgressFragment();
                        stopQueryTransState();
                        AlertDialogUtils.show(mActivity, "支付失败", "程序异常\n" + e.getMessage());
                        return;
                    }
                });
            }
        };
        // The first poll runs after 500 ms, then every 3000 ms.
        this.timer.schedule(queryTask, 500, 3000);
    }

    /**
     * 停止查询交易状态
     */
    private void stopQueryTransState() {
        // Both fields are set to null, so queryTransState builds a fresh timer next time.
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

    /**
     * 重试生成二维码
     */
    private void showMessageAndRetryPreCreate(String message) {
        // Retry calls requestCreateQRCode again with a new flow suffix; cancel only closes the
        // dialog.
        AlertDialogUtils.show(mActivity, "生成二维码失败", message, "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestCreateQRCode();
            }
        }, "取消", null);
    }


    /**
     * dismissAllowingStateLoss does not throw if the activity state was already saved, which
     * matters because this runs from network callbacks.
     */
    private void closeMessageProgressFragment() {
        if (this.mProgressWithCancelFragment != null) {
            this.mProgressWithCancelFragment.dismissAllowingStateLoss();
            this.mProgressWithCancelFragment = null;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The camera and preview stop so no second scan arrives while the trade is created; the
        // scanned text becomes the auth code for createTrans.
        mScannerView.stopCamera();
        mScannerView.stopCameraPreview();
        mMusicPlayer.playAlert();
        mToken = rawResult.getText();
        createTrans();
    }
}
