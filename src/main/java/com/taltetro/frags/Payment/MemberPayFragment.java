/*
 * Lets the cashier pay the current bill with a stored-value member card. The card number comes
 * from typing, a scanned code, an RF card read or the magnetic card module, and each of these ends
 * in queryMemberInfo. That method fills mMemberInfo and the detail list asynchronously. The
 * confirm button validates mMemberInfo and hands the member, card number, amount and memo to the
 * CompleteBlock before closing the screen. Card readers are started in onResume and stopped in
 * onPause, so reading only happens while the screen is in front.
 */
package com.taltetro.frags.Payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.KeyValueDisplayListViewAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.PayFlow;
import com.taltetro.frags.MemberManage.MemberScanFragment;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

/**
 * 使用会员卡的独立界面
 */
public class MemberPayFragment extends BaseFragment implements OnReadCardCompleteListener, View.OnKeyListener{

    /**
     * Bundle key shared by newInstance and onCreateView for the amount due.
     */
    private static final String ARG_SHOULD_PAY_AMOUNT = "shouldPayAmount";

    private TextView theTextViewShouldPayAmount;
    private EditText theInputEditText, thePassWordEditText;
    private ImageButton theBackImageButton, theScanButton, theQueryButton;
    private Button theConfirmButton;
    private ListView theDetailListView;

    private EditText mEtMemo;

    /**
     * Amount due on the bill, read from the arguments; it stays 0 if the fragment was built
     * without newInstance.
     */
    private double mShouldPayAmount;

    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    /**
     * Rows shown by the detail list; queryMemberInfo clears it and mapMemberInfoIntoPair refills
     * it, and the adapter holds this same list.
     */
    private ArrayList<Pair<String,String>> mMemberItems = new ArrayList<>();

    private Activity mActivity;

    /**
     * Read once in onCreateView; the resume, pause, back and destroy paths use it to decide
     * whether the magnetic card module needs lifecycle calls.
     */
    private SystemSettingUtils.DeviceType deviceType;

    /**
     * Receives the result of a successful payment: the member, the card number used, the amount to
     * charge (the full due amount or the whole remaining balance) and the memo text.
     */
    public interface CompleteBlock{
        void didPayFinish(MemberInfo memberInfo, String cardNo, double amt,String memo);
    }
    private CompleteBlock mCompleteBlock;

    /**
     * Member currently shown, or null. It is set by the preset in onCreateView or by a successful
     * query, and it is reset to null when a new query starts, so confirm cannot use stale data
     * during a lookup.
     */
    private MemberInfo mMemberInfo;

    @Override
    public void onReadCardComplete(String cardNumber, int param) {
        // 337：读卡成功，cardNumber 为卡号；否则为错误信息
        if (param == 337)
        {
            theInputEditText.setText(cardNumber);
            // The caret is moved to the end so further typing appends to the card number.
            theInputEditText.setSelection(cardNumber.length());
            queryMemberInfo();
        }
        else
            Toast.makeText(mActivity,cardNumber,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event){

        // Each Enter key-down restarts a 300 ms timer, so several Enter presses close together
        // cause only one query.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            mHandler.removeCallbacks(scannerRunnable);
            mHandler.postDelayed(scannerRunnable,300);
        }
        // Returning false leaves the key event to the EditText's normal handling.
        return false;
    }

    Handler mHandler = new Handler();
    Runnable scannerRunnable = () -> {

        queryMemberInfo();
    };

    public void setCompleteBlock(CompleteBlock completeBlock){

        mCompleteBlock = completeBlock;
    }

    public MemberPayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View theView = inflater.inflate(R.layout.fragment_member_pay, container, false);

        mActivity = getActivity();

        // 获取指定的会员号信息
        MemberInfo memberInfo = DbDao.getCurrentUseMember(getActivity());
        ArrayList<PayFlow> payFlows = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(), "SAV");
        // A member is preset only if it is a stored-value card (saving_flag "1") and the current
        // bill has no SAV payment yet, so a second card payment on the same bill starts empty.
        if (memberInfo != null
                && memberInfo.saving_flag.equalsIgnoreCase("1")
                && payFlows.size() == 0)
        {
            mMemberInfo = memberInfo;
        }


        theBackImageButton = (ImageButton) theView.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView) theView.findViewById(R.id.theDetailListView);
        theInputEditText = (EditText) theView.findViewById(R.id.theMemberInputEditText);
        thePassWordEditText = (EditText) theView.findViewById(R.id.thePassWordEditText);

        TextInputLayout til_memo = (TextInputLayout) theView.findViewById(R.id.til_memo);
        mEtMemo = (EditText) theView.findViewById(R.id.et_memo);

        theScanButton = (ImageButton) theView.findViewById(R.id.theScanButton);
        theQueryButton = (ImageButton) theView.findViewById(R.id.theQueryButton);
        theConfirmButton = (Button) theView.findViewById(R.id.theConfirmButton);
        theTextViewShouldPayAmount = (TextView)theView.findViewById(R.id.theTextViewShouldPayAmount);

        if (getArguments() != null)
        {
            mShouldPayAmount = getArguments().getDouble(ARG_SHOULD_PAY_AMOUNT);
        }

        //系统参数pos_key_input_sav，1：会员卡号必须刷卡输入，0：会员卡号可键盘输入
        String keyinputstr = DbDao.getSysParms("pos_key_input_sav");
        // When the parameter is "1" typing is disabled, so the number can only come from a card
        // read or a scan.
        if(keyinputstr.equals("1")){
            theInputEditText.setEnabled(false);
        }else{
            theInputEditText.setEnabled(true);
        }

        // 若未启用收入摘要，则不显示输入框及相关标签
        if (!ProductFunction.isIncomeMemoEnable()) {
            til_memo.setVisibility(View.GONE);
        }

        //设备类型
        deviceType = SystemSettingUtils.getDeviceType();

        setupControl();

        return theView;
    }

    public static MemberPayFragment newInstance(double shouldPayAmount){

        MemberPayFragment fragment = new MemberPayFragment();
        Bundle args = new Bundle();
        args.putDouble(ARG_SHOULD_PAY_AMOUNT,shouldPayAmount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        ExtFunc.showKeyboard(theInputEditText);

        // 每次进来后都需重新注册拉卡拉刷卡服务
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
        {
            // Registered on every resume because onPause pauses the module.
            LKLMagneticCardModule.getInstance(getActivity(), this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
        }

        // 若指定了会员卡信息，则自动调出相关会员信息
        if (mMemberInfo != null && (DbDao.getSysParms("wpos_savpay_vipno").equalsIgnoreCase("1")
                || DbDao.getSysParms("pos_key_input_sav").equalsIgnoreCase("0"))){
            theInputEditText.setText(mMemberInfo.card_id);
            Handler handler = new Handler();
            // The query is delayed 200 ms after resume and is not tied to mHandler, so
            // onDestroyView does not cancel it.
            handler.postDelayed(this::queryMemberInfo, 200);
        }

        // Paired with stopReadCard in onPause.
        startReadCard();
    }

    @Override
    public void onPause() {
        super.onPause();

        ExtFunc.hideKeyboard(getView());

        // 关闭刷卡服务
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
        {
            LKLMagneticCardModule.getInstance(getActivity(), this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending debounced query so it cannot run after the view is gone.
        mHandler.removeCallbacks(scannerRunnable);
        //destory刷卡服务
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
        {
            LKLMagneticCardModule.getInstance(getActivity(), MemberPayFragment.this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupControl() {

        theInputEditText.setOnKeyListener(this);
        theTextViewShouldPayAmount.setText("应收金额: ￥" + ExtFunc.formatDoubleValue(mShouldPayAmount));
        /** 返回操作 **/
        theBackImageButton.setOnClickListener(view -> {
            ExtFunc.hideKeyboard(getView());
            // 关闭刷卡服务
            RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
            if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
            {
                // Destroyed rather than paused because the screen is being removed, not just
                // hidden.
                LKLMagneticCardModule.getInstance(getActivity(), this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
            }
            mBaseFragmentListener.remove(this);
        });

        /** 扫描会员卡操作 **/
        theScanButton.setOnClickListener(view -> showScanFragment());

        /** 搜索操作 **/
        theInputEditText.setOnEditorActionListener((view, actionId, event) -> {

            // Only the keyboard's search action triggers a query; returning false keeps the
            // default editor behaviour.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                queryMemberInfo();
            }

            return false;
        });

        /** 确认操作 **/
        theConfirmButton.setOnClickListener(view -> {

            // 未查询会员
            if (mMemberInfo == null) {

                // The checks below run in order and show only the first failure: no member, not a
                // stored-value card, status not containing 正常, expired, wrong password, already
                // used on this bill, zero balance.
                AlertDialogUtils.show(mActivity,"您还没有查询会员");
            }
            // 若查询到会员信息不是充值卡
            else if (!mMemberInfo.saving_flag.equalsIgnoreCase("1")) {

                AlertDialogUtils.show(mActivity,"非充值卡，不能用于结账");
            }
            // 若不是已开通的充值卡
            else if (!mMemberInfo.card_status.contains("正常")) {

                AlertDialogUtils.show(mActivity,"非正常状态卡，不能用于结账");
            }
            // 若会员卡已过有效期
            else if (!TextUtils.isEmpty(mMemberInfo.sav_end_date) && (mMemberInfo.sav_end_date.compareTo(mMemberInfo.datenow_formserver) < 0)) {

                // The dates are compared as text, so the check relies on both values using one
                // format in which text order matches date order.
                AlertDialogUtils.show(getActivity(),"当前充值卡已过有效期[" + mMemberInfo.sav_end_date + "]，不能用于付款");
            }
            // 若卡密码不正确
            else if (!TextUtils.isEmpty(mMemberInfo.password) && !thePassWordEditText.getText().toString().equalsIgnoreCase(mMemberInfo.password)) {

                // The check is skipped when the card has no password; otherwise the typed text
                // must match, with case ignored.
                AlertDialogUtils.show(mActivity,"卡密码不对，请重新输入");
            }
            else {

                // 一个充值卡只能付款一次
                boolean hasElecPayFlow = false;
                // Scans the bill's existing SAV payments for this card number; a match blocks
                // payment with a dialog and sets the flag.
                ArrayList<PayFlow> payFlows = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(), "SAV");
                for (PayFlow payFlow : payFlows) {

                    if (payFlow.card_no.equalsIgnoreCase(mMemberInfo.card_id)) {

                        AlertDialogUtils.show(mActivity, "温馨提示", String.format("已存在卡号为%s的储值卡付款记录，不能重复使用", mMemberInfo.card_id));

                        hasElecPayFlow = true;
                        break;
                    }
                }
                if (!hasElecPayFlow) {

                    // The memo is read here so the partial-payment dialog callback uses the text
                    // as it was when confirm was pressed.
                    String memo = mEtMemo.getText().toString();
                    //卡余额为0
                    if (mMemberInfo.residual_amt == 0) {

                        AlertDialogUtils.show(mActivity, "卡余额为0，不能用于结账");
                    }
                    //如果卡的余额小于应收，弹出框提示是否以实际卡金额结账
                    else if (mMemberInfo.residual_amt < mShouldPayAmount) {
                        // Example: balance 30, due 50; on "是" the card pays 30 and the rest stays
                        // due, while "否" only closes the dialog.
                        AlertDialogUtils.show(mActivity, "温馨提示", "卡余额不足，是否部分付款?", "是", (alertDialog, which) -> {

                            if (mCompleteBlock != null) {

                                mCompleteBlock.didPayFinish(mMemberInfo, mMemberInfo.card_id, mMemberInfo.residual_amt,memo);
                                // The screen closes only when a callback is set; without one,
                                // confirming leaves it open.
                                mBaseFragmentListener.remove(this);
                            }
                        }, "否", null);

                    }
                    //如果卡的余额不小于应收，按应收结账
                    else {

                        if (mCompleteBlock != null) {

                            // Example: balance 80, due 50; the card pays exactly 50.
                            mCompleteBlock.didPayFinish(mMemberInfo, mMemberInfo.card_id, mShouldPayAmount,memo);
                            mBaseFragmentListener.remove(this);
                        }
                    }
                }
            }
        });

        /** 点击搜索会员图标 **/
        theQueryButton.setOnClickListener(view -> {

            // This separate empty check shows its own message before queryMemberInfo, which also
            // rejects an empty key.
            if (TextUtils.isEmpty(theInputEditText.getText().toString())) {

                AlertDialogUtils.show(mActivity,"您还没有输入任何内容");
                return;
            }

            queryMemberInfo();
        });

        if (theDetailListView != null){

            // The adapter exists only if the layout contains the list, and it displays
            // mMemberItems directly.
            mKeyValueDisplayListViewAdapter = new KeyValueDisplayListViewAdapter(getActivity(),mMemberItems);
            theDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }
    }

    private void queryMemberInfo(){



        ExtFunc.hideKeyboard(getView());
        String vip_key = theInputEditText.getText().toString();
        if (TextUtils.isEmpty(vip_key)) {

            AlertDialogUtils.show(mActivity,"请输入查询条件");
            return;
        }

        // The old member and rows are cleared before the request, so a failed lookup leaves
        // nothing to confirm with.
        mMemberInfo = null;
        mMemberItems.clear();
        if (mKeyValueDisplayListViewAdapter != null) {
            mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
        }


        ProgressFragmentUtils.show(mActivity,"请稍后...");
        // The lookup is asynchronous. The callback dismisses the progress view and then receives
        // either an error text or a MemberInfo in result.
        GeneralQuery.memberQuery(mActivity, new Handler(), vip_key, (isSuccess, result) -> {

            ProgressFragmentUtils.dismiss();

            if (!isSuccess) {
                AlertDialogUtils.show(mActivity,"获取会员信息失败\n"+result);
            } else {
                mMemberInfo = (MemberInfo) result;
                mapMemberInfoIntoPair();
                mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
            }

            ExtFunc.hideKeyboard(getView());
        });
    }

    /**
     * Appends rows without clearing them first, so callers must clear mMemberItems before calling.
     * It adds four card rows and a blank spacer. Two points rows are added when acc_flag is "0"
     * and a balance row when saving_flag is "1", for at most eight rows.
     */
    private void mapMemberInfoIntoPair(){

        mMemberItems.add(new Pair<>("卡号",mMemberInfo.card_id));
        mMemberItems.add(new Pair<>("姓名",mMemberInfo.vip_name));
        mMemberItems.add(new Pair<>("类型",mMemberInfo.card_type));
        mMemberItems.add(new Pair<>("状态",mMemberInfo.card_status));
        mMemberItems.add(new Pair<>("", ""));
        if (mMemberInfo.acc_flag.equalsIgnoreCase("0")){

            mMemberItems.add(new Pair<>("当前积分", ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum)));
            mMemberItems.add(new Pair<>("累计积分", ExtFunc.formatDoubleValue(mMemberInfo.tot_accnum)));
        }
        if (mMemberInfo.saving_flag.equalsIgnoreCase("1")){

            mMemberItems.add(new Pair<>("当前余额", ExtFunc.formatDoubleValue(mMemberInfo.residual_amt)));
        }
    }

    private void showScanFragment(){

        ExtFunc.hideKeyboard(getView());

        MemberScanFragment memberScanFragment = new MemberScanFragment();
        memberScanFragment.setCompleteBlock(cardNo -> {

            theInputEditText.setText(cardNo);
            // The caret is capped at position 18, so a longer scanned value keeps the caret inside
            // its first 18 characters.
            theInputEditText.setSelection(cardNo.length() > 18 ? 18 : cardNo.length());
            queryMemberInfo();
        });
        // The scan screen gets the hosting activity as its listener so it can remove itself.
        memberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(memberScanFragment);
    }





    private void startReadCard() {

        // Shared RF reader: on success the number is filled in and queried, as with the other
        // input paths; on failure the reader's message is shown as a toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((state, cardNo, message) -> {

            ExtFunc.hideKeyboard(getView());
            if (state) {

                theInputEditText.setText(cardNo);
                theInputEditText.setSelection(cardNo.length());
                queryMemberInfo();
            }
            else
                Toast.makeText(mActivity,message,Toast.LENGTH_SHORT).show();
        });
    }
}
