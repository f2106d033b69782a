/*
 * Takes an Alipay payment for a fixed amount through a gateway server, in one of two modes the
 * cashier switches between: showing a QR code for the customer to scan, or scanning the customer's
 * payment code with the camera. Both modes build a request model from stored payment parameters
 * and post it to one of three server endpoints. When the gateway has not settled the trade, a
 * Timer polls the query endpoint until the trade succeeds, closes or fails. The timer, the query
 * task and the inQuery flag are shared between the UI thread and the timer thread, and
 * stopQueryTransState tears all of them down. On success the CompleteBlock from the arguments is
 * called and the fragment asks its listener to remove it.
 */
package com.taltetro.frags.Payment;

import android.annotation.SuppressLint;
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
import com.taltetro.data.AlipayInfoV2;
import com.taltetro.data.AlipayParamV2;
import com.taltetro.data.AlipayTradePayResponse;
import com.taltetro.data.AlipayTradePrecreateResponse;
import com.taltetro.data.AlipayTradeQueryResponse;
import com.taltetro.data.RawMobilePaymentParam;
import com.taltetro.mobilepos.ApplicationContext;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayFragmentV2 extends BaseFragment implements ZXingScannerView.ResultHandler {
	/**
	 * Travels in the arguments Bundle as a Parcelable; authCode is the scanned payment code, or an
	 * empty string when the customer paid by scanning the shop's QR code.
	 */
	public interface CompleteBlock extends Parcelable {
		void didPayFinish(double payAmount, String trans_no, String outNumber, String authCode);
	}

	// fragment initialization parameters
	private static final String ARG_PARAM_FLOW_NO = "flowNo";
	/**
	 * Bundle keys read back in setupData; the callback uses the literal key completeBlock instead.
	 */
	private static final String ARG_PARAM_PAY_AMOUNT = "payAmount";
	private static final String ARG_PARAM_DISCOUNT_ABLE_AMOUNT = "discountAbleAmt";
	private static final String ARG_PARAM_UNDISCOUNT_ABLE_AMOUNT = "unDiscountAbleAmt";
	private static final String ARG_PARAM_GOODS = "goodinfos";

	/**
	 * Gateway result codes, compared case-insensitively with each response's code field; PROCESS
	 * from a pay call means the customer still has to confirm, which starts polling.
	 */
	private class AliPayResultCode {
		public static final String SUCCESS = "10000";

		static final String PROCESS = "10003";
	}

	/**
	 * Set to null by stopQueryTransState and recreated by queryTransState, because a cancelled
	 * Timer cannot schedule new tasks.
	 */
	protected Timer timer = new Timer();

	/**
	 * Stops timer ticks from overlapping: a tick that finds a query still in flight does nothing,
	 * and the flag is cleared once that query's response is handled.
	 */
	private boolean inQuery = false;

	private SoundPoolPlayer mMusicPlayer;

	/**
	 * Locks the fragment itself, the same monitor held by the TRADE_SUCCESS branch of the poll.
	 */
	public boolean isInQuery() {
		synchronized(this) {
			return inQuery;
		}
	}

	public void setInQuery(boolean inQuery) {
		synchronized(this) {
			this.inQuery = inQuery;
		}
	}


	private String mFlowNo;
	private String mBranchNo;
	private double mPayAmount;
	private double mDiscountAbleAmount;
	private double mUnDiscountAbleAmount;
	private String mUrlPay;
	private String mUrlPrePayCreate;
	private String mUrlQueryOrder;
	private Activity mActivity;
	/**
	 * Created in onCreateView and passed to every URLSession post.
	 */
	private Handler mHandler;
	private AlipayInfoV2 mPayInfo;
	private AlipayParamV2 mAlipayParam;
	private CompleteBlock mCompleteBlock;
	private String mToken;
	private JSONArray goodInfos;

	private ZXingScannerView mScannerView;
	private ImageButton theBackImageButton;
	private TextView theTextViewShouldPayAmount;
	private ImageView theQRCodeImageView;
	private Button theScanButton;
	private TextView theMessageTextView;
	private FrameLayout theScanFrameLayout;

	/**
	 * At most one task is scheduled; queryTransState cancels any previous one before creating
	 * another.
	 */
	protected TimerTask queryTask;
	/**
	 * Non-null only while a scanned payment waits for customer confirmation; onResume relies on
	 * this to resume polling.
	 */
	private ProgressWithCancelFragment mProgressWithCancelFragment;

	public static AlipayFragmentV2 newInstance(String flowNo, double pay_amount, double discountAbleAmount,
							double unDiscountAbleAmount, String goodinfos, CompleteBlock completeBlock) {
		AlipayFragmentV2 fragment = new AlipayFragmentV2();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_FLOW_NO, flowNo);
		args.putDouble(ARG_PARAM_PAY_AMOUNT, pay_amount);
		args.putDouble(ARG_PARAM_DISCOUNT_ABLE_AMOUNT, discountAbleAmount);
		args.putDouble(ARG_PARAM_UNDISCOUNT_ABLE_AMOUNT, unDiscountAbleAmount);
		args.putString(ARG_PARAM_GOODS, goodinfos);
		args.putParcelable("completeBlock", completeBlock);
		fragment.setArguments(args);
		return fragment;
	}

	public AlipayFragmentV2() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_alipay, container, false);
		mActivity = getActivity();
		mHandler = new Handler();

		theBackImageButton = fragmentView.findViewById(R.id.theBackImageButton);
		theQRCodeImageView = fragmentView.findViewById(R.id.theQRCodeImageView);
		theScanFrameLayout = fragmentView.findViewById(R.id.theScanFrameLayout);
		theMessageTextView = fragmentView.findViewById(R.id.theMessageTextView);
		theScanButton = fragmentView.findViewById(R.id.theScanButton);
		theTextViewShouldPayAmount = fragmentView.findViewById(R.id.theTextViewShouldPayAmount);

		// Must come after the findViewById calls, since it sets text and listeners on those views.
		setupControl();

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores whichever mode was active: a visible QR code is regenerated, which gives a new
		// out_trade_no; a pending scanned payment resumes polling with the existing model;
		// otherwise the camera restarts.
		if (theQRCodeImageView.getVisibility() == View.VISIBLE) {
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

		// Polling and the camera stop while the fragment is hidden; onResume restarts the right
		// one.
		stopQueryTransState();
		stopScanCamera();
	}

	private void setupData() {
		Bundle args = this.getArguments();
		mFlowNo = args.getString(ARG_PARAM_FLOW_NO);
		mPayAmount = args.getDouble(ARG_PARAM_PAY_AMOUNT);
		mDiscountAbleAmount = args.getDouble(ARG_PARAM_DISCOUNT_ABLE_AMOUNT);
		mUnDiscountAbleAmount = args.getDouble(ARG_PARAM_UNDISCOUNT_ABLE_AMOUNT);
		mCompleteBlock = (CompleteBlock) args.getParcelable("completeBlock");
		String goodinfos = args.getString(ARG_PARAM_GOODS, "");
		// A missing or unparsable goods string leaves goodInfos null, and that null is later sent
		// as goods_detail.
		if (!TextUtils.isEmpty(goodinfos)) {
			try {
				goodInfos = new JSONArray(goodinfos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mBranchNo = DbDao.getSysParms("BranchNo");

		// All three endpoint URLs below share the serverip host from the ZFB2 payment parameter.
		RawMobilePaymentParam rawParam = DbDao.getMobilePaymentParam(getActivity(), "ZFB2");
		this.mAlipayParam = rawParam.mapToAlipayParamV2();
		RawMobilePaymentParam rawSoftDogId = DbDao.getMobilePaymentParam(getActivity(), "SoftDogId");
		this.mAlipayParam.softdog_id = rawSoftDogId.mapToSoftDogId();

		mUrlPay = "https://" + this.mAlipayParam.serverip + "/PayServer/AlipayV2pay";
		mUrlPrePayCreate = "https://" + this.mAlipayParam.serverip + "/PayServer/AlipayV2precreate";
		mUrlQueryOrder = "https://" + this.mAlipayParam.serverip + "/PayServer/AlipayV2query";
	}

	private void setupControl() {
		theBackImageButton.setOnClickListener(v -> mBaseFragmentListener.remove(this));

		theTextViewShouldPayAmount.setText(String.format("应收金额：%s", ExtFunc.formatDoubleValue(mPayAmount)));

		theScanButton.setOnClickListener(v -> {
			// Polling for the current QR trade stops before switching, so an old QR trade cannot
			// complete after the cashier has changed modes.
			stopQueryTransState();

			// QR showing means switch to scanning; otherwise request a fresh QR code and release
			// the camera.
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
		});
	}

	private void setupScanView() {
		// The scanner view and sound player are created only once; later calls just restart the
		// camera.
		if (mScannerView == null) {
			mScannerView = new ZXingScannerView(getActivity());
			theScanFrameLayout.addView(mScannerView);
			mScannerView.setResultHandler(this);
			mMusicPlayer = new SoundPoolPlayer(getActivity());
		}

		mScannerView.startCamera();
		// Re-registers this fragment as the handler so the next decoded code reaches handleResult.
		mScannerView.resumeCameraPreview(this);
	}

	private void stopScanCamera() {
		if (mScannerView != null) {
			mScannerView.stopCamera();
		}
	}

	@SuppressLint("DefaultLocale")
	private void makeModel() {
		// 软加密id
		String softdog_id = "00000000", lock_serial_no = "";
		RawMobilePaymentParam rawSoftDogId = DbDao.getMobilePaymentParam(mActivity, "SoftDogId");
		// When no SoftDogId parameter is stored, the eight-zero default is sent instead.
		if (rawSoftDogId != null) {
			softdog_id = rawSoftDogId.mapToSoftDogId();
		}
		RawMobilePaymentParam rawSoftDogSerial = DbDao.getMobilePaymentParam(mActivity, "SoftDogSerial");
		if (rawSoftDogSerial != null) {
			lock_serial_no = rawSoftDogSerial.mapToSoftDogSerial();
		}

		// Takes the last five digits of the Unix time in seconds; for 1234567890 ends is 67890,
		// giving out_trade_no storeId + flowNo + 67890.
		long nowTime = System.currentTimeMillis() / 1000;
		String nowTimeStr = String.valueOf(nowTime);
		String ends = nowTimeStr.substring(nowTimeStr.length() - 5);

		mPayInfo = new AlipayInfoV2();
		mPayInfo.trade_no = "";
		mPayInfo.out_trade_no = String.format("%s%s%s", mAlipayParam.storeId, mFlowNo, ends);
		// Empty in QR mode, because requestCreateQRCode clears mToken; in scan mode it holds the
		// scanned code.
		mPayInfo.auth_code = mToken;
		mPayInfo.total_amount = ExtFunc.formatDoubleValue(mPayAmount);
		String subject = DbDao.getSysParms("BranchName");
		if (!TextUtils.isEmpty(subject)) {
			mPayInfo.subject = subject;
		} else {
			mPayInfo.subject = "扫码支付";
		}
		mPayInfo.app_id = mAlipayParam.appid;
		mPayInfo.store_id = mAlipayParam.storeId;
		mPayInfo.seller_id = "";
		mPayInfo.terminal_id = "";
		mPayInfo.branch_no = mBranchNo;
		mPayInfo.alipay_store_id = "";
		mPayInfo.discountable_amount = ExtFunc.formatDoubleValue(mDiscountAbleAmount);
		mPayInfo.undiscountable_amount = ExtFunc.formatDoubleValue(mUnDiscountAbleAmount);
		mPayInfo.privite_key_str = mAlipayParam.privite_key_str;
		mPayInfo.privite_key_str_p2 = mAlipayParam.privite_key_str_p2;
		mPayInfo.alipay_publick_key_str = mAlipayParam.alipay_publick_key_str;
		mPayInfo.alipay_publick_key_str_p2 = mAlipayParam.alipay_publick_key_str_p2;
		mPayInfo.server_ip = "";
		mPayInfo.app_name = "零售移动POS";
		mPayInfo.softdog_id = softdog_id;
		mPayInfo.lock_serial_no = lock_serial_no;
		mPayInfo.sell_way = "A";
		// The full seconds value is already longer than five digits, so %05d adds no padding:
		// flowNo F1 with 1234567890 gives F11234567890.
		mPayInfo.flow_no = String.format("%s%05d", mFlowNo , nowTime);
		mPayInfo.refund_amount = "0";
		mPayInfo.out_request_no = "";
		mPayInfo.operator_id = ApplicationContext.getApplicationContext(mActivity).getLoginOperId();

		// Fields are joined with [sp] separators; trade_no is empty here, so two separators sit
		// side by side before the encrypted string is made.
		String str = mPayInfo.app_id +
				"[sp]" + mPayInfo.store_id +
				"[sp]" + mPayInfo.total_amount +
				"[sp]" + mPayInfo.trade_no +
				"[sp]" + mPayInfo.privite_key_str +
				"[sp]" + mPayInfo.alipay_publick_key_str;

		LibUtil lib = new LibUtil(mActivity);
		mPayInfo.request_data = lib.RsaAlipayEncrypt(str);
		mPayInfo.goods_detail = goodInfos;
	}

	private void requestCreateQRCode() {
		ProgressFragmentUtils.show(mActivity, "请稍后...");

		// Clearing the token first keeps a code from an earlier scan out of the QR trade.
		mToken = "";
		makeModel();

		URLSession.shareInstance().startPostTask(mUrlPrePayCreate, mPayInfo.toJson(), mHandler, (code, data, message) -> {

			ProgressFragmentUtils.dismiss();

			if (code != URLSessionResultCode.SUCCESS) {
				showMessageAndRetryPreCreate(message);
			} else {
				try {
					JSONObject response = data.getJSONObject("alipay_trade_precreate_response");
					AlipayTradePrecreateResponse alipayResp = new Gson().fromJson(response.toString(), AlipayTradePrecreateResponse.class);
					if (!alipayResp.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
						// 交易失败
						String msg = alipayResp.msg;
						// A sub-message is appended in brackets, e.g. msg X and sub_msg Y give
						// X[Y].
						if (alipayResp.sub_msg != null) {
							msg = msg + "[" + alipayResp.sub_msg + "]";
						}
						showMessageAndRetryPreCreate(msg);
					} else {
						Hashtable<EncodeHintType, String> hints = new Hashtable<>();
						hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

						try {
							// The bitmap is sized to the image view's current width and height.
							BitMatrix matrix = new MultiFormatWriter().encode(alipayResp.qr_code, BarcodeFormat.QR_CODE, theQRCodeImageView.getWidth(), theQRCodeImageView.getHeight(), hints);
							theQRCodeImageView.setImageBitmap(MatrixToImageWriter.toBitmap(matrix));
						} catch (WriterException e) {
							e.printStackTrace();
						}

						//开始查询状态
						queryTransState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessageAndRetryPreCreate(e.getMessage());
				}
			}
		});
	}

	private void createTrans() {
		ProgressFragmentUtils.show(mActivity, "请稍后...");

		makeModel();
		// Unlike the QR path, mToken is not cleared here, so the model carries the code that
		// handleResult just scanned.
		URLSession.shareInstance().startPostTask(mUrlPay, mPayInfo.toJson(), mHandler, (code, data, message) -> {
			ProgressFragmentUtils.dismiss();

			if (code != URLSessionResultCode.SUCCESS) {
				AlertDialogUtils.show(mActivity, "[创建交易单失败]" + message);
				setupScanView();
			} else {
				try {
					JSONObject response = data.getJSONObject("alipay_trade_pay_response");
					AlipayTradePayResponse alipayResp = new Gson().fromJson(response.toString(),
					        AlipayTradePayResponse.class);
					// SUCCESS completes the sale at once, PROCESS waits for the customer with a
					// cancellable dialog and polling, and any other code alerts and reopens the
					// camera for another scan.
					if (alipayResp.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
						// 交易成功
						mCompleteBlock.didPayFinish(mPayAmount, alipayResp.trade_no, mPayInfo.out_trade_no, this.mToken);
						mBaseFragmentListener.remove(AlipayFragmentV2.this);
					} else if (alipayResp.code.equalsIgnoreCase(AliPayResultCode.PROCESS)) {
						mProgressWithCancelFragment = ProgressWithCancelFragment.newInstance("请稍后...");
						// Cancelling stops polling and clears the field, so onResume will not
						// restart polling for this trade.
						mProgressWithCancelFragment.setCancelBlock(() -> {
							stopQueryTransState();
							mProgressWithCancelFragment = null;
						});
						mProgressWithCancelFragment.show(mActivity.getFragmentManager(), null);

						queryTransState();
					} else {
						String msg = alipayResp.msg == null ? "" : alipayResp.msg;
						if (alipayResp.sub_msg != null) {
							msg = msg + "[" + alipayResp.sub_msg + "]";
						}

						AlertDialogUtils.show(mActivity, "[创建交易单失败]", msg);
						setupScanView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialogUtils.show(mActivity, "[创建交易单失败]", "程序异常\n" + e.getMessage());
					setupScanView();
				}
			}
		});
	}

	private void queryTransState() {
		// Recreated here because stopQueryTransState nulls the timer after cancelling it.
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
				// Runs on the timer thread; only the response callback goes through mHandler.
				if (isInQuery()) return;
				setInQuery(true);

				URLSession.shareInstance().startPostTask(mUrlQueryOrder, mPayInfo.toJson(), mHandler, (code, data, message) -> {
					if (code != URLSessionResultCode.SUCCESS) {
						setInQuery(false);
						return;
					}

					try {
						JSONObject response = data.getJSONObject("alipay_trade_query_response");

						AlipayTradeQueryResponse alipayResp = new Gson().fromJson(response.toString(), AlipayTradeQueryResponse.class);
						if (!alipayResp.code.equalsIgnoreCase(AliPayResultCode.SUCCESS)) {
							// 交易失败
							if (!"ACQ.TRADE_NOT_EXIST".equalsIgnoreCase(alipayResp.sub_code)) {
								String msg = alipayResp.msg;
								if (alipayResp.sub_msg != null) {
									msg = msg + "[" + alipayResp.sub_msg + "]";
								}
								closeMessageProgressFragment();
								stopQueryTransState();
								AlertDialogUtils.show(mActivity, "查询交易状态时出现错误", msg);
							}
						} else if (alipayResp.trade_status.equalsIgnoreCase("TRADE_CLOSED")) {  // 交易已关闭
							closeMessageProgressFragment();
							stopQueryTransState();
							AlertDialogUtils.show(mActivity, "支付失败", "交易已关闭");
						} else if (alipayResp.trade_status.equalsIgnoreCase("WAIT_BUYER_PAY")) {
							// 等待买家付款，继续查询
						} else if (alipayResp.trade_status.equalsIgnoreCase("TRADE_SUCCESS")) {
							// 交易支付成功
							synchronized (AlipayFragmentV2.this) {
								// A null timer means an earlier response already finished the
								// payment, so the callback is not run twice.
								if (timer == null) {
									setInQuery(false);
									// This return skips the reset at the end of the callback, so
									// the flag is cleared here.
									return;
								}

								timer.purge();
								timer.cancel();
								timer = null;

								stopQueryTransState();
								closeMessageProgressFragment();

								mCompleteBlock.didPayFinish(mPayAmount, alipayResp.trade_no, mPayInfo.out_trade_no, mToken);
								mBaseFragmentListener.remove(AlipayFragmentV2.this);
							}
						} else {
							closeMessageProgressFragment();
							stopQueryTransState();
							AlertDialogUtils.show(mActivity, "支付失败", "未知的错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						closeMessageProgressFragment();
						stopQueryTransState();
						AlertDialogUtils.show(mActivity, "支付失败", "程序异常\n" + e.getMessage());
					}

					// Reached after every handled response, including errors, so the next tick can
					// query.
					setInQuery(false);
				});
			}
		};
		// The first query runs 500 ms after scheduling and then every 3000 ms.
		timer.schedule(queryTask, 500, 3000);
	}

	private void stopQueryTransState() {
		// Both task and timer are nulled so that queryTransState and the TRADE_SUCCESS null check
		// see polling as stopped.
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
		// No dialog appears once the fragment is paused; Retry repeats the whole precreate, so a
		// new out_trade_no is made.
		if (mActivity != null && this.isResumed()) {
			AlertDialogUtils.show(mActivity, "生成二维码失败", message, "重试", (dialog, which) -> {
				requestCreateQRCode();
			}, "取消", null);
		}
	}

	private void closeMessageProgressFragment() {
		if (mProgressWithCancelFragment != null) {
			// dismissAllowingStateLoss does not throw if the activity has already saved its state,
			// which can happen because poll responses may arrive late.
			mProgressWithCancelFragment.dismissAllowingStateLoss();
			mProgressWithCancelFragment = null;
		}
	}

	@Override
	public void handleResult(Result rawResult) {
		// The camera stops before the request so a second decode cannot start another payment
		// while this one is in flight.
		mScannerView.stopCamera();
		mScannerView.stopCameraPreview();

		mMusicPlayer.playAlert();
		// The scanned text becomes the auth_code that createTrans sends through makeModel.
		mToken = rawResult.getText();
		createTrans();
	}

}
