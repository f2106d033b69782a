/*
 * Takes a payment for a given flow number and amount in one of two ways: by scanning the
 * customer's payment code with the camera, or by showing a QR code for the customer to scan with
 * the chosen wallet. Arguments from newInstance, including a Parcelable CompleteBlock, are read in
 * onCreateView. Both paths build a request through SiSSPayViewModel. Unless the reply is final, a
 * Timer polls the transaction state every 5 seconds until it succeeds or fails; on success the
 * CompleteBlock gets the result and the fragment removes itself. onPause stops polling and the
 * camera and records whether polling was running, so onResume can restart both.
 */
package com.taltetro.frags.Payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.taltetro.data.SiSSPayRequestParam;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.MatrixToImageWriter;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.view.BaseFragment;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class SiSSPayFragment extends BaseFragment implements ZXingScannerView.ResultHandler {

    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;

    @BindView(R.id.theMessageTextView)
    TextView theMessageTextView;

    @BindView(R.id.theTextViewShouldPayAmount)
    TextView theTextViewShouldPayAmount;

    @BindView(R.id.theScanFrameLayout)
    FrameLayout theScanFrameLayout;

    @BindView(R.id.theQRCodeImageView)
    ImageView theQRCodeImageView;

    @BindView(R.id.theScanButton)
    Button theScanButton;

    String mFlowNo;
    double mPayAmount;
    Activity mActivity;
    Handler mHandler;
    Unbinder unbinder;
    ZXingScannerView mScannerView;
    String mSissPayWay;
    /**
     * Scanned payment code passed to makePayRequestParam; createQRCode empties it for the QR path.
     */
    String mToken = "";
    SiSSPayRequestParam mRequestParam;
    /**
     * Blocks a second scan result from starting another transaction until the reply to the current
     * createTrans arrives.
     */
    boolean transCreated = false;
    SoundPoolPlayer mMusicPlayer;
    String mJsonStringOfItemDetails;
    CompleteBlock mCompleteBlock;
    /**
     * Shared progress dialog; the polling callback dismisses whichever dialog is current.
     */
    SweetAlertDialog mProgress;

    /**
     * inQuery is read and written under the fragment's lock, because the TimerTask checks it on
     * the Timer's thread.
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
     * Parcelable so it can travel in the arguments bundle; the opener gets the way (ALI or WX),
     * the amount, the trade number, the auth code and the trade time.
     */
    public interface CompleteBlock extends Parcelable {
        void didPayFinish(String sissPayWay, double payAmount, String outTradeNo, String authCode, String tradeTime);
    }

    public static SiSSPayFragment newInstance(String flowNo, double payAmount, String jsonStringOfItemDetails, CompleteBlock completeBlock) {
        Bundle bundle = new Bundle();

        bundle.putString("mFlowNo", flowNo);
        bundle.putDouble("mPayAmount", payAmount);
        bundle.putString("mJsonStringOfItemDetails", jsonStringOfItemDetails);
        bundle.putParcelable("mCompleteBlock", completeBlock);

        SiSSPayFragment fragment = new SiSSPayFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_si_sspay, container, false);

        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        if ( bundle != null ) {
            mFlowNo = bundle.getString("mFlowNo");
            mPayAmount = bundle.getDouble("mPayAmount");
            mJsonStringOfItemDetails = bundle.getString("mJsonStringOfItemDetails");
            mCompleteBlock = bundle.getParcelable("mCompleteBlock");
        }

        mActivity = getActivity();

        mHandler = new Handler();

        mMusicPlayer = new SoundPoolPlayer(mActivity);

        theTextViewShouldPayAmount.setText(String.format("应收金额：%s", ExtFunc.formatDoubleValue(mPayAmount)));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( mRequestParam != null && inQueryQueue ) {  // resume the query that was running before the pause
            queryTransState();
        }

        // The camera restarts only when the scan view was showing before the pause.
        if (theScanFrameLayout.getVisibility() == View.VISIBLE ) {
            setupScanView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This must be read before stopQueryTransState clears queryTask; otherwise it would always
        // be false.
        inQueryQueue = queryTask != null;

        stopQueryTransState();

        stopScanCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();

        // Cleared so the next setupScanView builds a new scanner inside the new frame layout.
        mScannerView = null;
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        mBaseFragmentListener.remove(this);
    }

    /**
     * Polling stops first. From the QR view the button switches to scanning; otherwise the cancel
     * button picks ALI and the confirm button picks WX, and a QR code is generated.
     */
    @OnClick(R.id.theScanButton)
    public void onTheScanButtonClicked() {
        stopQueryTransState();

        if (theQRCodeImageView.getVisibility() == View.VISIBLE) {
            showScanView();
        }
        else {
            new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("思迅支付")
                    .setContentText("请选择二维码/条码类型")
                    .setCancelText("支付宝")
                    .setConfirmText("微信")
                    .setCancelClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();

                        mSissPayWay = "ALI";

                        showQRCodeView();
                    })
                    .setConfirmClickListener(sweetAlertDialog -> {
                         sweetAlertDialog.dismiss();

                        mSissPayWay = "WX";

                        showQRCodeView();
                    })
                    .show();
        }
    }

    private void showScanView() {
        setupScanView();

        theQRCodeImageView.setVisibility(View.GONE);

        theScanFrameLayout.setVisibility(View.VISIBLE);

        theScanButton.setText("我的二维码");

        theMessageTextView.setText("请扫描客户付款码");
    }

    private void showQRCodeView() {
        createQRCode();

        theScanFrameLayout.setVisibility(View.GONE);

        theQRCodeImageView.setVisibility(View.VISIBLE);

        theScanButton.setText("扫一扫");
        // The label is set and then the button is hidden, so the QR view offers no switch back to
        // scanning.
        theScanButton.setVisibility(View.GONE);

        if (mSissPayWay.equalsIgnoreCase("ALI")) {
            theMessageTextView.setText("请使用支付宝扫码付款");
        } else {
            theMessageTextView.setText("请使用微信扫码付款");
        }

        stopScanCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The camera stops on the first result; setupScanView restarts it after a failed
        // transaction.
        mScannerView.stopCamera();
        mScannerView.stopCameraPreview();

        mMusicPlayer.playAlert();

        mToken = result.getText();

        if (transCreated) {
            return;
        }

        transCreated = true;

        createTrans();
    }

    private void setupScanView() {
        // The scanner view is created and attached once per view; later calls only restart the
        // camera and preview.
        if (mScannerView == null) {
            mScannerView = new ZXingScannerView(getActivity());

            theScanFrameLayout.addView(mScannerView);

            mScannerView.setResultHandler(SiSSPayFragment.this);
        }

        mScannerView.startCamera();
        mScannerView.resumeCameraPreview(this);
    }

    private void stopScanCamera() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    void createQRCode() {
        // The token from any earlier scan is cleared before the request is built.
        mToken = "";

        mRequestParam = SiSSPayViewModel.makePayRequestParam(mActivity, mFlowNo, mPayAmount, mSissPayWay, mJsonStringOfItemDetails,mToken);

        mProgress = new SweetProgressDialog().show(mActivity, "请稍候...");

        SiSSPayViewModel.createQrCode(mHandler, mRequestParam, (code, response, message) -> {
            mProgress.dismiss();

            if (code == SiSSPayViewModel.ResultCode.FAILED) {
                new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("生成二维码失败")
                        .setContentText(message)
                        .setConfirmText("确定")
                        .show();
            } else {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

                try {
                    // The code is drawn at the image view's current width and height; a
                    // WriterException leaves the image unchanged, but polling still starts below.
                    BitMatrix bitMatrix = new MultiFormatWriter().encode(response.qr_code, BarcodeFormat.QR_CODE,
                            theQRCodeImageView.getWidth(),
                            theQRCodeImageView.getHeight(), hints);

                    Bitmap bitmap = MatrixToImageWriter.toBitmap(bitMatrix);

                    theQRCodeImageView.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                queryTransState();
            }
        });
    }

    void createTrans() {
        // A token starting with "1" is sent as WX and any other token as ALI; e.g. "134…" becomes
        // WX and "28…" becomes ALI.
        if (mToken.startsWith("1")) {
            mSissPayWay = "WX";
        } else {
            mSissPayWay = "ALI";
        }

        mRequestParam = SiSSPayViewModel.makePayRequestParam(mActivity, mFlowNo, mPayAmount, mSissPayWay, mJsonStringOfItemDetails,mToken);

        mProgress = new SweetProgressDialog().show(mActivity, "请稍候...");
        mProgress.setCancelable(true);

        SiSSPayViewModel.createTrans(mHandler, mRequestParam, (code, response, message) -> {
            mProgress.dismiss();

            // Reset on every reply, so a later scan can start a new transaction.
            transCreated = false;

            if (code == SiSSPayViewModel.ResultCode.FAILED) {
                new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("交易失败")
                        .setContentText(message)
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();

                            // After a failure the user goes back to scanning, since handleResult
                            // stopped the camera.
                            setupScanView();
                        })
                        .show();
            } else if (code == SiSSPayViewModel.ResultCode.SUCCESS) {
                mCompleteBlock.didPayFinish(mSissPayWay, mPayAmount, response.out_trade_no, mRequestParam.auth_code, response.trade_time);

                mBaseFragmentListener.remove(SiSSPayFragment.this);
            } else {
                // Any other code means the payment is pending: a wait dialog replaces the
                // dismissed one and polling takes over.
                mProgress = new SweetProgressDialog().show(mActivity, "等待用户支付...");

                queryTransState();
            }
        });
    }

    /**
     * Recreated in queryTransState after stopQueryTransState cancels and drops it, because a
     * cancelled Timer cannot schedule tasks.
     */
    Timer timer = new Timer();
    TimerTask queryTask;
    private boolean inQuery = false;
    private boolean inQueryQueue = false;

    /**
     * Starts polling with mRequestParam, which must already be built by createQRCode or
     * createTrans.
     */
    void queryTransState() {
        if (timer == null) {
            timer = new Timer();
        }

        // Only one task runs at a time: an earlier task is cancelled before the new one is made.
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        
        // 每隔5秒查询一次
        queryTask = new TimerTask() {
            @Override
            public void run() {
                // Skips a tick while the previous query still waits for its reply, so queries
                // never overlap.
                if (isInQuery()) {
                    return;
                }

                setInQuery(true);

                SiSSPayViewModel.queryTransState(mHandler, mRequestParam, (code, response, message) -> {
                    // Pending codes leave the task running, so the next tick queries again.
                    if (code == SiSSPayViewModel.ResultCode.FAILED) {
                        stopQueryTransState();

                        mProgress.dismiss();

                        new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("交易失败")
                                .setContentText(message)
                                .setConfirmText("确定")
                                .show();
                    } else if (code == SiSSPayViewModel.ResultCode.SUCCESS) {
                        stopQueryTransState();

                        mProgress.dismiss();

                        mCompleteBlock.didPayFinish(mSissPayWay, mPayAmount, response.out_trade_no, mRequestParam.auth_code, response.trade_time);

                        mBaseFragmentListener.remove(SiSSPayFragment.this);
                    }

                    setInQuery(false);
                });
            }
        };

        // The first query runs after 0.5 s and then every 5 s, e.g. at 0.5, 5.5 and 10.5 s.
        timer.schedule(queryTask, 500, 5000);
    }

    /**
     * Each part is null-checked, so calling this when nothing is running does nothing; afterwards
     * queryTask and timer are both null.
     */
    void stopQueryTransState() {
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
}
