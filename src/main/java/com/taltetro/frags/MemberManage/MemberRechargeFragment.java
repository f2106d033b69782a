/*
 * Tops up a member's stored-value card. The member can be found by typed text, a barcode scan, an
 * RF card read or, on LAKALA device types, a magnetic card module, and each of these routes ends
 * in queryMemberInfo. That method replaces mMemberInfo and rebuilds the key/value rows in the
 * list. The charge button checks the member and both amounts, then opens MemberRechargePayFragment
 * with the member as JSON. When that fragment reports completion, confirmRechargeResult clears the
 * amounts, looks the member up again for the new balance and prints a receipt.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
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
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.adapter.KeyValueDisplayListViewAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.MemberInfo;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.mobilepos.SystemSettingUtils.DeviceType;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.NumberInputFilter;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

/**
 * Acts as OnReadCardCompleteListener so the magnetic card module can hand back reads. Acts as
 * OnKeyListener on the member input so Enter keys from a scanner keyboard trigger a delayed
 * lookup.
 */
public class MemberRechargeFragment extends BaseFragment implements OnReadCardCompleteListener,
        View.OnKeyListener {
    private ImageButton theBackImageButton;
    private ListView theDetailListView;
    private EditText theMemberInputEditText;
    private EditText theChargeAmtEditText;
    private EditText thePayAmtEditText;
    private ImageButton theScanButton;
    private ImageButton theQueryButton;
    private Button theChargeButton;

    /**
     * Captured in onCreateView and used for dialogs and toasts raised from asynchronous callbacks.
     */
    private Activity mActivity;
    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place, never
     * replaced; notifyDataSetChanged must follow each refill.
     */
    private ArrayList<Pair<String, String>> mMemberItems = new ArrayList<>();

    /**
     * Null until a lookup succeeds, and reset to null when each lookup starts, so the charge
     * button refuses to continue while a query is pending or after one failed.
     */
    private MemberInfo mMemberInfo;
    /**
     * Text of the amounts as typed, kept by confirmRechargeResult before the inputs are cleared so
     * the receipt and the retry can still use them. Separate from the double locals in the charge
     * handler.
     */
    private String chargeAmt;
    private String payAmt;
    /**
     * Decides whether the LKL magnetic card module is started, paused and destroyed along with
     * this fragment.
     */
    private DeviceType deviceType;

    public static MemberRechargeFragment newInstance() {
        MemberRechargeFragment fragment = new MemberRechargeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_member_recharge, container, false);
        mActivity = getActivity();

        theBackImageButton = (ImageButton) v.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView) v.findViewById(R.id.theDetailListView);
        theMemberInputEditText = (EditText) v.findViewById(R.id.theMemberInputEditText);
        theChargeAmtEditText = (EditText) v.findViewById(R.id.theRechargeAmtEditText);
        thePayAmtEditText = (EditText) v.findViewById(R.id.thePayAmtEditText);
        theScanButton = (ImageButton) v.findViewById(R.id.theScanButton);
        theQueryButton = (ImageButton) v.findViewById(R.id.theQueryButton);
        theChargeButton = (Button) v.findViewById(R.id.theChargeButton);

        // Set before onResume runs, which checks it to decide on the magnetic module.
        deviceType = SystemSettingUtils.getDeviceType();
        setupControl();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarted on every resume because onPause stops the RF reader.
        startReadCard();

        if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA) {
            // The module is fetched through getInstance on each call, with this fragment as
            // listener; onStart here pairs with onPause and onDestroy below.
            LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();

        if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA) {
            LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops a pending debounced lookup so it cannot run after the view is gone.
        mHandler.removeCallbacks(scanerRunnable);

        if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA) {
            LKLMagneticCardModule.getInstance(getActivity(), this,
                    mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
        }

    }

    private void setupControl() {
        theMemberInputEditText.setOnKeyListener(this);
        // Back stops the RF reader and destroys the magnetic module before removing this fragment,
        // rather than waiting for the lifecycle callbacks.
        theBackImageButton.setOnClickListener(view -> {
            ExtFunc.hideKeyboard(getView());
            RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();

            if (deviceType == DeviceType.LAKALA_V8 || deviceType == DeviceType.LAKALA) {
                LKLMagneticCardModule.getInstance(getActivity(), this,
                        mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
            }

            mBaseFragmentListener.remove(this);
        });

        theScanButton.setOnClickListener(view -> showScanFragment());

        theMemberInputEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                queryMemberInfo();
            }
            // Returning false leaves the editor action to its default handling as well.
            return false;
        });

        // mMemberInfo is null when the fragment is first created, so the list starts empty; the
        // adapter is bound once here and later refreshed through notifyDataSetChanged.
        if (theDetailListView != null) {
            mapMemberInfoIntoPair();
            mKeyValueDisplayListViewAdapter = new
                    KeyValueDisplayListViewAdapter(getActivity(), mMemberItems);
            mKeyValueDisplayListViewAdapter.setRowHeight(40);
            theDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }

        // The checks run in order and the first failure shows an alert and stops: open payments on
        // the bill, member looked up, card status, stored-value flag, expiry, both amounts filled,
        // input still matching the member, non-negative payment.
        theChargeButton.setOnClickListener(view -> {
            try {

                // Any payment flow already recorded against the current bill number blocks
                // recharging.
                if (DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size() > 0) {
                    AlertDialogUtils.show(getActivity(), "检测到未提交的付款记录\n请交易完成后再充值。");
                    return;
                }
                if (mMemberInfo == null) {
                    AlertDialogUtils.show(getActivity(), "您还没有查询会员信息");
                    return;
                }
                if (!mMemberInfo.card_status.contains("正常")) {
                    AlertDialogUtils.show(getActivity(), "非正常状态卡，不能充值");
                    return;
                }
                if (!mMemberInfo.saving_flag.equalsIgnoreCase("1")) {
                    AlertDialogUtils.show(getActivity(), "非充值卡，不能充值");
                    return;
                }
                // The end date and the server date are compared as strings, so order follows
                // character order; an empty end date counts as no expiry.
                if (!TextUtils.isEmpty(mMemberInfo.sav_end_date)
                        && mMemberInfo.sav_end_date.compareTo(mMemberInfo.datenow_formserver) < 0) {
                    AlertDialogUtils.show(getActivity(), "当前充值卡已过有效期[" + mMemberInfo.sav_end_date + "]，不能充值");
                    return;
                }

                if (TextUtils.isEmpty(theChargeAmtEditText.getText().toString())) {
                    AlertDialogUtils.show(getActivity(), "请输入充值金额");
                    return;
                }

                if (TextUtils.isEmpty(thePayAmtEditText.getText().toString())) {
                    AlertDialogUtils.show(getActivity(), "请输入付款金额");
                    return;
                }

                // The input may have been edited after the lookup. It must be empty or equal,
                // ignoring case, to the member's card id or mobile; typing a different number
                // after a query forces a new query.
                String inputString = theMemberInputEditText.getText().toString();

                if (!TextUtils.isEmpty(inputString)
                        && !inputString.equalsIgnoreCase(mMemberInfo.card_id)
                        && !inputString.equalsIgnoreCase(mMemberInfo.mobile)) {
                    AlertDialogUtils.show(getActivity(), "请重新查询会员！");
                    return;
                }
                double payAmt = ExtFunc.parseDouble(thePayAmtEditText.getText().toString());
                double chargeAmt = ExtFunc.parseDouble(theChargeAmtEditText.getText().toString());
                if (payAmt < 0) {
                    AlertDialogUtils.show(getActivity(), "付款金额不能小于0");
                    return;
                }

                // Paying more than is charged needs confirmation: pay 120 against charge 100 opens
                // the dialog, and only its confirm button goes on to onPay. Pay 80 against charge
                // 100 goes straight through.
                if (payAmt > chargeAmt) {
                    new SweetAlertDialog(getActivity(),
                            SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("实收金额大于充值金额\n请确认是否继续").setCancelText("取消")
                            .setConfirmText("确定")
                            .setConfirmClickListener(
                                    (SweetAlertDialog sDialog) -> {
                                        sDialog.dismiss();
                                        onPay(payAmt, chargeAmt);
                                    }).show();
                    return;
                }

                onPay(payAmt, chargeAmt);

            } catch (Exception e) {
                e.printStackTrace();
                AlertDialogUtils.show(getActivity(), e.toString());
            }
        });

        theQueryButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(theMemberInputEditText.getText().toString())) {
                AlertDialogUtils.show(mActivity, "您还没有输入任何内容");
                return;
            }

            queryMemberInfo();
        });

        // Both amount fields use the same NumberInputFilter.
        thePayAmtEditText.setFilters(new InputFilter[]{new NumberInputFilter()});
        theChargeAmtEditText.setFilters(new InputFilter[]{new NumberInputFilter()});
    }

    /**
     * Hands the member to the payment fragment as a JSON string along with both amounts. The
     * completion block is what triggers the post-recharge refresh and receipt.
     */
    private void onPay(double payAmt, double chargeAmt) {
        MemberRechargePayFragment memberRechargePayFragment = MemberRechargePayFragment
                .newInstance(new Gson().toJson(mMemberInfo), chargeAmt, payAmt);
        memberRechargePayFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        memberRechargePayFragment.setCompleteBlock(() -> {
            confirmRechargeResult();
        });
        mBaseFragmentListener.add(memberRechargePayFragment);
    }

    /**
     * Used by every input route: search action, query button, scan result, RF read, magnetic read
     * and the debounced Enter key.
     */
    private void queryMemberInfo() {
        String cardNoOrMobile = theMemberInputEditText.getText().toString();
        if (TextUtils.isEmpty(cardNoOrMobile)) {
            AlertDialogUtils.show(mActivity, "请输入查询条件");
            return;
        }

        // Cleared first so a failed lookup leaves no stale member that the charge button could
        // use.
        mMemberInfo = null;

        ProgressFragmentUtils.show(mActivity, "请稍后...");

        GeneralQuery.memberQuery(getActivity(), new Handler(), cardNoOrMobile,
                (result, response) -> {
                    ProgressFragmentUtils.dismiss();

                    if (result == false) {
                        AlertDialogUtils.show(mActivity, "获取会员信息失败\n" + response);
                    } else {
                        mMemberInfo = (MemberInfo) response;
                    }

                    // Runs on both outcomes, so a failure empties the list and a success shows the
                    // new member.
                    mapMemberInfoIntoPair();
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Runs after the payment fragment completes. Lookup failure offers a retry, and success goes
     * on to print.
     */
    private void confirmRechargeResult() {
        // Re-queries with whatever is in the input now, not the card id of the member that was
        // charged.
        String cardNoOrMobile = theMemberInputEditText.getText().toString();
        mMemberInfo = null;
        // Saved before the fields are cleared below; the receipt prints these strings exactly as
        // typed.
        chargeAmt = theChargeAmtEditText.getText().toString();
        payAmt = thePayAmtEditText.getText().toString();
        theChargeAmtEditText.setText("");
        thePayAmtEditText.setText("");

        ProgressFragmentUtils.show(mActivity, "充值已成功，正在重新查询会员信息...");

        GeneralQuery.memberQuery(getActivity(), new Handler(), cardNoOrMobile,
                (result, response) -> {
                    ProgressFragmentUtils.dismiss();

                    if (result == false) {
                        AlertDialogUtils.show(mActivity, "充值已成功，但重新获取会员信息失败\n"
                                + response, "重试", (dialogInterface, i) -> {
                            // Retry runs the whole confirmation again, using whatever is then in
                            // the member input and the amounts saved by the first run.
                            theChargeAmtEditText.setText(chargeAmt);
                            thePayAmtEditText.setText(payAmt);
                            confirmRechargeResult();
                        });
                    } else {
                        mMemberInfo = (MemberInfo) response;
                    }

                    mapMemberInfoIntoPair();
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();

                    // Stops when the refresh failed, since the receipt needs the refreshed member
                    // and balance.
                    if (mMemberInfo == null) {
                        return;
                    }

                    ProgressFragmentUtils.show(mActivity, "正在打印充值凭证..");
                    // Printing starts only after the refreshed member is stored, so the receipt
                    // balance is the one after the recharge.
                    PrinterUtils.initPrinter(
                            mActivity,
                            new Handler(),
                            mBaseFragmentListener.getBaseActivity().getAidlDeviceService(),
                            (result1, printFun, message) -> {
                                ProgressFragmentUtils.dismiss();

                                if (result1 == false) {
                                    AlertDialogUtils.show(mActivity, "充值已成功，但打印凭证失败\n" + message);
                                } else {
                                    if (printFun != null) {
                                        // PrintCount is a system parameter giving the number of
                                        // copies; empty means one copy, "2" prints two.
                                        String temp = DbDao.getSysParms("PrintCount");
                                        int printCount = 1;
                                        if (!TextUtils.isEmpty(temp)) {
                                            printCount = Integer.parseInt(temp);
                                        }

                                        // Each copy prints a title, card id, current time, charge
                                        // and pay amounts, balance, blank lines, then a cut.
                                        for (int i = 0; i < printCount; i++) {
                                            printFun.PrintTitle("会员充值凭证\n");

                                            printFun.PrintLeftString("充值会员：" + mMemberInfo.card_id);
                                            printFun.PrintLeftString("充值时间：" + ExtFunc.getSimpleDateTime());
                                            printFun.PrintLeftString("充值金额：" + chargeAmt);
                                            printFun.PrintLeftString("实付金额：" + payAmt);
                                            printFun.PrintLeftString("当前余额：" + ExtFunc.formatDoubleValue(mMemberInfo.residual_amt));
                                            printFun.PrintLeftString("\n\n\n");

                                            printFun.PrintCut();
                                        }
                                    }

                                    // The success alert shows once the printer is ready, even when
                                    // printFun is null and nothing was printed.
                                    AlertDialogUtils.show(mActivity, "充值成功");
                                }
                            });
                });
    }

    /**
     * Rebuilds the display rows from mMemberInfo: none when it is null. Otherwise it adds card,
     * name, type, status and an empty spacer pair. Points rows follow only when acc_flag is "0",
     * and the balance row only when saving_flag is "1", giving five to eight rows.
     */
    private void mapMemberInfoIntoPair() {
        mMemberItems.clear();

        if (mMemberInfo != null) {
            mMemberItems.add(new Pair<>("卡号", mMemberInfo.card_id));
            mMemberItems.add(new Pair<>("姓名", mMemberInfo.vip_name));
            mMemberItems.add(new Pair<>("类型", mMemberInfo.card_type));
            mMemberItems.add(new Pair<>("状态", mMemberInfo.card_status));
            mMemberItems.add(new Pair<>("", ""));

            if (mMemberInfo.acc_flag.equalsIgnoreCase("0")) {
                mMemberItems.add(new Pair<>("当前积分", ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum)));
                mMemberItems.add(new Pair<>("累计积分", ExtFunc.formatDoubleValue(mMemberInfo.tot_accnum)));
            }

            if (mMemberInfo.saving_flag.equalsIgnoreCase("1")) {
                mMemberItems.add(new Pair<>("当前余额", ExtFunc.formatDoubleValue(mMemberInfo.residual_amt)));
            }
        }
    }

    private void showScanFragment() {
        ExtFunc.hideKeyboard(getView());
        MemberScanFragment memberScanFragment = new MemberScanFragment();
        memberScanFragment.setCompleteBlock(code -> {
            theMemberInputEditText.setText(code);
            // The cursor goes to the end of the code but no further than position 18: a
            // 20-character code leaves it at 18.
            theMemberInputEditText.setSelection(code.length() <= 18 ? code.length() : 18);
            queryMemberInfo();
        });
        memberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(memberScanFragment);
    }

    // 正在读卡
    private void startReadCard() {
        // On success the code fills the input and starts a lookup; on failure the service's
        // message is shown as a toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((result, code, message) -> {
            if (result) {
                theMemberInputEditText.setText(code);
                theMemberInputEditText.setSelection(code.length());
                queryMemberInfo();
            } else {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 回调读取的会员卡号
    @Override
    public void onReadCardComplete(String response, int code) {
        // Only code 337 is treated as a card number to look up; any other code shows the response
        // text as a toast.
        if (code == 337) {
            theMemberInputEditText.setText(response);
            theMemberInputEditText.setSelection(response.length());
            queryMemberInfo();
        } else {
            Toast.makeText(mActivity, response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by onKey and onDestroyView for debouncing lookups.
     */
    Handler mHandler = new Handler();
    Runnable scanerRunnable = () -> queryMemberInfo();

    // 监听扫码键盘回调事件
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Each Enter key-down cancels any pending lookup and reposts it 300 ms later, so Enters
        // arriving within 300 ms of each other produce one query. Returning false leaves the key
        // event to other handlers.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            mHandler.removeCallbacks(scanerRunnable);
            mHandler.postDelayed(scanerRunnable, 300);
        }
        return false;
    }
}
