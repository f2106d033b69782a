/*
 * Lets the operator look up a member card and pay part of an order's amount due with the member's
 * points. A lookup starts from the search action or button, the scan screen, the RF or magnetic
 * card readers, or a delayed Enter key. A lookup stores the query result in vipInfoResponse, and
 * showMemberInfo then displays it and enables the points field. Each edit of that field runs
 * calcuIntegralAmt, which turns points into a money amount capped by the spendable points and by
 * payAmount. Confirm hands that amount to the CompleteBlock and closes the fragment, and the card
 * readers run from onResume until onPause, onDestroyView or back.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.taltetro.data.VipInfoJfPayResponse;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.mobilepos.SystemSettingUtils.DeviceType;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

public class MemberIntegralPayFragment extends BaseFragment implements OnClickListener,
		OnReadCardCompleteListener, OnKeyListener
{

	private ImageButton mIbBack,mIbScan,mIbSearch;
	private EditText mEtSearch,mEtUseIntegral;
	private TextView mTvId,mTvName,mTvStatus,mTvValidityDate,mTvRemainIntegral,mTvPayDec,mTvIntegralRule,mTvAmt,mTvPayAmt;
	private Button mBtnConfirm;
	
	private DeviceType deviceType;
	private String flowNo;
	/**
	 * Amount due from the arguments; calcuIntegralAmt rejects any points amount whose money value
	 * exceeds it.
	 */
	private double payAmount;
	private double payedAmount; //计算出的可以抵消的金额
	private double useIngegral; //使用的积分
	/**
	 * Null until a lookup succeeds, and reset to null when each new lookup starts;
	 * calcuIntegralAmt and integralPay refuse to work while it is null.
	 */
	private VipInfoJfPayResponse vipInfoResponse;
	
	private Activity mActivity;

	/**
	 * Stores both values in the arguments under the keys that initData reads back.
	 */
	public static MemberIntegralPayFragment newInstance(String flowNo,double payAmount) {
		MemberIntegralPayFragment fragment = new MemberIntegralPayFragment();
		
		Bundle args = new Bundle();
		args.putString("flowNo", flowNo);
		args.putDouble("payAmount", payAmount);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * didPayFinish receives the money amount covered by points, the member's card id and a note
	 * built from the points used, the conversion rule and the reserve.
	 */
	public interface CompleteBlock
	{
		public abstract void didPayFinish(double payAmount,String vipId,String note);
	}
	private CompleteBlock mCompleteBlock; //回调
	public void setCompleteBlock(CompleteBlock mCompleteBlock) {
		this.mCompleteBlock = mCompleteBlock;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewScan = inflater.inflate(R.layout.frag_member_integral_pay, container, false);
		mActivity = getActivity();
		initialize(viewScan);
		initData();
		return viewScan;
	}
	
	private void initialize(View rootView)
	{
		mIbBack = (ImageButton) rootView.findViewById(R.id.ib_back);
		mIbScan = (ImageButton) rootView.findViewById(R.id.ib_scan);
		mEtSearch = (EditText) rootView.findViewById(R.id.et_search);
		mIbSearch = (ImageButton) rootView.findViewById(R.id.ib_search);
		mEtUseIntegral = (EditText) rootView.findViewById(R.id.et_use_integral);
		mTvAmt = (TextView) rootView.findViewById(R.id.tv_amt);
		mTvPayAmt = (TextView) rootView.findViewById(R.id.tv_pay_amt);
		mTvId = (TextView) rootView.findViewById(R.id.tv_id);
		mTvName = (TextView) rootView.findViewById(R.id.tv_name);
		mTvStatus = (TextView) rootView.findViewById(R.id.tv_status);
		mTvValidityDate = (TextView) rootView.findViewById(R.id.tv_validity_date);
		mTvRemainIntegral = (TextView) rootView.findViewById(R.id.tv_remain_integral);
		mTvPayDec = (TextView) rootView.findViewById(R.id.tv_pay_dec);
		mTvIntegralRule = (TextView) rootView.findViewById(R.id.tv_integral_rule);
		mBtnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		
		mIbBack.setOnClickListener(this);
		mIbScan.setOnClickListener(this);
		mIbSearch.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		// Only the IME search action starts a lookup; returning false lets the editor still handle
		// the action.
		mEtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					queryMemberInfo();
				}
				return false;
			}
		});
		// Recalculates after every edit so the amount label, useIngegral and payedAmount always
		// follow the current text.
		mEtUseIntegral.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				calcuIntegralAmt();
			}
		});
		
	}

	/**
	 * Used only to post and cancel scanerRunnable; its message switch takes no action.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * Posted with a delay by onKey, so a burst of Enter presses results in one lookup.
	 */
	Runnable scanerRunnable = new Runnable() 
	{
		@Override
		public void run()
		{
			queryMemberInfo();
		}
	};
	
	private void initData()
	{
		deviceType = SystemSettingUtils.getDeviceType();
		
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			if (bundle.containsKey("flowNo"))
			{
				flowNo = bundle.getString("flowNo");
			}
			if (bundle.containsKey("payAmount"))
			{
				payAmount = bundle.getDouble("payAmount");
				mTvPayAmt.setText("应付金额："+ExtFunc.formatDoubleValue(payAmount));
			}
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with stopReadCard in onPause, so the RF reader listens only while this screen is
		// resumed.
		startReadCard();
		
		//连接读卡设备
		if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA)
		{
			// Passing this as the listener routes magnetic card results to onReadCardComplete.
			LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//断开读卡设备
		RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
		if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA)
		{
			LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending delayed lookup so it cannot run after the views are gone.
		mHandler.removeCallbacks(scanerRunnable);
		//断开读卡设备
		if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA)
		{
			LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
		}
	}
	
	private void queryMemberInfo()
	{
		// The points field stays disabled until showMemberInfo gets a response, so an empty search
		// or a failed query leaves it disabled.
		mEtUseIntegral.setEnabled(false);
		final String vipId = mEtSearch.getText().toString();
		if (TextUtils.isEmpty(vipId)) {
			AlertDialogUtils.show(mActivity, "请输入查询条件");
			return;
		}
		
		// Cleared before the request so points cannot be calculated or paid against the previous
		// member while the new query runs or after it fails.
		vipInfoResponse = null;

		
		ProgressFragmentUtils.show(mActivity, "请稍后...");
		
		GeneralQuery.vipInfvoJfPayQuery(mActivity, new Handler(), vipId, new GeneralQuery.GeneralQueryListener() {
			
			@Override
			public void onComplete(boolean isSuccess, Object data) {
				ProgressFragmentUtils.dismiss();
				if (!isSuccess)
				{
					AlertDialogUtils.show(mActivity, "获取会员信息失败\n"+data);
				}
				else
				{
					// On success the data object is cast to the response type; on failure it is
					// shown as the error text.
					vipInfoResponse = (VipInfoJfPayResponse) data;
					showMemberInfo();
				}
			}
		});
	}
	
	
	private void showMemberInfo()
	{
		if (vipInfoResponse != null)
		{
			// A missing flag is treated as "0", meaning points payment is not allowed; only "1"
			// allows it.
			if (TextUtils.isEmpty(vipInfoResponse.acc_pay))
			{
				vipInfoResponse.acc_pay = "0";
			}
			if (!vipInfoResponse.acc_pay.equals("1"))
			{
				AlertDialogUtils.show(getActivity(), "当前会员卡不允许积分付款！");
			}
			mEtUseIntegral.setEnabled(true);
			mTvId.setText(vipInfoResponse.card_id);
			mTvName.setText(vipInfoResponse.vip_name);
			mTvStatus.setText(vipInfoResponse.card_status);
			mTvValidityDate.setText(vipInfoResponse.vip_end_date);
			// Spendable balance is accumulated minus deducted points, e.g. 500 - 120 = 380.
			mTvRemainIntegral.setText(ExtFunc.formatDoubleValue(vipInfoResponse.acc_num-vipInfoResponse.dec_num));
			mTvPayDec.setText(ExtFunc.formatDoubleValue(vipInfoResponse.acc_pay_dec));
			mTvIntegralRule.setText(ExtFunc.formatDoubleValue(vipInfoResponse.acc_pay_amt)+"积分/元");
			// Re-runs the calculation so any points already typed are checked against the new
			// member.
			calcuIntegralAmt();
		}
		else
		{
			mEtUseIntegral.setEnabled(false);
			mTvId.setText("");
			mTvName.setText("");
			mTvStatus.setText("");
			mTvValidityDate.setText("");
			mTvRemainIntegral.setText("");
			mTvPayDec.setText("");
			mTvIntegralRule.setText("");
		}
	}
	
	private void showScanFragment()
	{
		ExtFunc.hideKeyboard(getView());
		
		MemberScanFragment fragment =new MemberScanFragment();
		fragment.setCompleteBlock(new MemberScanFragment.CompleteBlock() 
		{

			@Override
			public void didDecodeBarcode(String cardNo) 
			{
				mEtSearch.setText(cardNo);
				// Puts the cursor at the end of the text, or at position 18 for longer numbers.
				mEtSearch.setSelection(cardNo.length()<=18?cardNo.length():18);
				queryMemberInfo();
			}
		});

		// The scan screen shares this fragment's activity listener and is pushed on top of it.
		fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
		mBaseFragmentListener.add(fragment);
	}
	
	//开始读卡
	private void startReadCard()
	{
		// A successful read fills the search box and starts a lookup; a failed read only shows the
		// error as a toast.
		RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((isSuccess, cardNo, error) -> {
			if (isSuccess)
			{
				mEtSearch.setText(cardNo);
				mEtSearch.setSelection(cardNo.length());
				queryMemberInfo();
			}
			else 
			{
				Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Reacting only to ACTION_DOWN handles each Enter once; removing before posting restarts
		// the 300 ms wait, so rapid Enter keys give one lookup after the last. Returning false
		// lets the key event continue.
		if (event.getAction()==KeyEvent.ACTION_DOWN) 
		{
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				mHandler.removeCallbacks(scanerRunnable);
				mHandler.postDelayed(scanerRunnable, 300);
				break;

			default:
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onReadCardComplete(String data, int flag) 
	{
		// Only flag 337 carries a card number; for any other flag the data is shown as a message.
		if (flag==337)
		{
			mEtSearch.setText(data);
			mEtSearch.setSelection(data.length());
			queryMemberInfo();
		}
		else
		{
			Toast.makeText(mActivity, data, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		// Releases the readers the same way onPause and onDestroyView do before the fragment is
		// removed.
		case R.id.ib_back:
			ExtFunc.hideKeyboard(getView());
			//断开读卡设备
			RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
			if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA)
			{
				LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
			}
			mBaseFragmentListener.remove(this);
			break;
			
		case R.id.ib_search:
			queryMemberInfo();
			break;
			
		case R.id.ib_scan:
			showScanFragment();
			break;
		case R.id.btn_confirm:
			integralPay();
			break;

		default:
			break;
		}
	}
	
	//计算积分可兑换金额
	private void calcuIntegralAmt()
	{
		// Worked example: acc_num 500, dec_num 100, acc_pay_dec 50 gives a limit of 350 points;
		// entering 200 with acc_pay_amt 100 gives payedAmount 2.00, which is accepted only if
		// payAmount is at least 2.00.
		String useIngegralStr = mEtUseIntegral.getText().toString();
		if (TextUtils.isEmpty(useIngegralStr))
		{
			mTvAmt.setText("");
			return;
		}
		
		// The alert shows without clearing the field, so each further keystroke shows it again
		// until a member is loaded.
		if (vipInfoResponse == null)
		{
			AlertDialogUtils.show(getActivity(), "您还没有查询会员信息！");
			return; //提示未查询信息
		}
		
		try 
		{
			// Rounds the entered points to two decimals before any comparison.
			useIngegral = ExtFunc.round(Double.parseDouble(useIngegralStr),2);
			
			double totalUsablePoint = vipInfoResponse.acc_num-vipInfoResponse.dec_num;//使用的积分不能大于剩余积分数
			// The limit is the spendable balance minus the reserve that must stay on the card.
			if (useIngegral > totalUsablePoint-vipInfoResponse.acc_pay_dec) //减去留底
			{
				useIngegral = 0;
				payedAmount = 0;
				mTvAmt.setText("");
				Toast.makeText(mActivity, "使用积分输入不能大于可用积分 "+(totalUsablePoint-vipInfoResponse.acc_pay_dec), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// With a rate of zero or less no conversion is done and both values are reset, which
			// also avoids dividing by zero.
			if (vipInfoResponse.acc_pay_amt>0)
			{
				payedAmount = ExtFunc.round(useIngegral / vipInfoResponse.acc_pay_amt,2);
				

				//抵消的金额不能大于应付款金额
				if (payedAmount > payAmount)
				{
					useIngegral = 0;
					payedAmount = 0;
					mTvAmt.setText("");
					Toast.makeText(mActivity, "兑换金额不能大于应付金额！ "+payAmount, Toast.LENGTH_SHORT).show();
					return;
				}
				else {
					mTvAmt.setText("兑换金额：￥"+payedAmount);
				}
			}
			else
			{
				useIngegral = 0;
				payedAmount = 0;
				mTvAmt.setText("");
			}
			
		} 
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			useIngegral = 0;
			payedAmount = 0;
			mTvAmt.setText("");
			Toast.makeText(mActivity, "输入不合法！", Toast.LENGTH_SHORT).show();
			return;
		}
		
	}
	
	//积分付款
	private void integralPay()
	{
		// Pays with the useIngegral and payedAmount left by the last calcuIntegralAmt run, after
		// checking that a member is loaded, allowed to pay with points and has points entered.
		if (vipInfoResponse == null)
		{
			AlertDialogUtils.show(getActivity(), "您还没有查询会员信息！");
			return; //提示未查询信息
		}
		
		if (TextUtils.isEmpty(vipInfoResponse.acc_pay))
		{
			vipInfoResponse.acc_pay = "0";
		}
		if (!vipInfoResponse.acc_pay.equals("1"))
		{
			AlertDialogUtils.show(getActivity(), "当前会员卡不允许积分付款！");
			return; //提示是否允许积分付款
		}
		
		if (TextUtils.isEmpty(mEtUseIntegral.getText().toString()))
		{
			AlertDialogUtils.show(getActivity(), "请输入使用积分！");
			return;
		}
		
		//回调付款结果
		if (mCompleteBlock!= null)
		{
			// For 200 points, rate 100 and reserve 50 the note reads "200.0|可以使用 100.0
			// 积分兑换1元|留底50.0", as Java prints doubles.
			String note = useIngegral+"|可以使用 "+vipInfoResponse.acc_pay_amt+" 积分兑换1元|留底"+vipInfoResponse.acc_pay_dec;
			mCompleteBlock.didPayFinish(payedAmount,vipInfoResponse.card_id,note);
			// The fragment closes only when a callback was set; with no callback, confirm has no
			// visible effect.
			mBaseFragmentListener.remove(this);
		}
		
	}
	
}
