/*
 * Lets an operator find a member by typed text, a barcode scan, an RF card read or, on the LAKALA
 * and LAKALA_V8 device types, a magnetic card swipe, and then add points to or deduct points from
 * that member's account. Every input path ends in queryMemberInfo, which stores the result in
 * mMemberInfo and rebuilds the key/value list shown on screen. The add and deduct buttons check
 * that stored member, then call postPointEdit, which sends an encrypted request and offers to
 * print a receipt. Card readers start in onResume and stop in onPause, and onDestroyView cancels
 * any pending Enter-key query.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.taltetro.dao.DbDao;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.MemberPointManageRequest;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.printer.PrintFun;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.rfcard.RFCardControl;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteBlock;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 会员积分奖励 / 冲减页面
 */
public class MemberPointEditFragment extends BaseFragment implements OnReadCardCompleteListener,View.OnKeyListener {
    /**
     * fragment 实例化
     */
    public static MemberPointEditFragment newInstance() {
        // Creates the fragment with an empty argument Bundle, so it reads no arguments at start.
        MemberPointEditFragment fragment = new MemberPointEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Captured in onCreateView and used as the context for dialogs, progress indicators and
     * toasts.
     */
    private Activity mActivity;
    /**
     * Holds the last member returned by a successful query and stays null until then. A failed
     * query leaves the previous member in place, and both point buttons refuse to act while it is
     * null.
     */
    private MemberInfo mMemberInfo;
    /**
     * Backing list handed to the adapter once; mapMemberInfoIntoPair refills this same instance,
     * so notifyDataSetChanged is enough to refresh the list.
     */
    private ArrayList<Pair<String, String>> mMemberItems = new ArrayList<Pair<String, String>>();
    private ListView theDetailListView;
    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    private EditText theMemberInputEditText;
    private EditText theRewardPointEditText;
    private EditText theMemoEditText;
    private EditText thePassWordEditText;
    private ImageButton theQueryButton;
    private ImageButton theBackImageButton;
    private ImageButton theScanButton;
    private Button theAddPointButton;
    private Button theDecPointButton;
    /**
     * Read once per view creation and checked in onResume, onPause, onDestroyView and the back
     * button to decide whether the magnetic card module lifecycle calls run.
     */
    private SystemSettingUtils.DeviceType deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_member_point_edit, container, false);
        mActivity = getActivity();
        theBackImageButton = (ImageButton)rootView.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView)rootView.findViewById(R.id.theDetailListView);
        theMemberInputEditText = (EditText)rootView.findViewById(R.id.theMemberInputEditText);
        theRewardPointEditText = (EditText)rootView.findViewById(R.id.theRewardPointEditText);
        theMemoEditText = (EditText)rootView.findViewById(R.id.theMemoEditText);
        thePassWordEditText = (EditText)rootView.findViewById(R.id.thePassWordEditText);
        theScanButton = (ImageButton)rootView.findViewById(R.id.theScanButton);
        theQueryButton = (ImageButton)rootView.findViewById(R.id.theQueryButton);
        theAddPointButton = (Button)rootView.findViewById(R.id.theAddPointButton);
        theDecPointButton = (Button)rootView.findViewById(R.id.theDecPointButton);
        // Must be set before setupControl, because the back button handler reads it.
        deviceType = SystemSettingUtils.getDeviceType();
        // Runs after every view lookup above, since it attaches listeners to those views and fills
        // the list.
        setupControl();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts RF card reading on each resume; onPause stops it, so reads only arrive while
        // this fragment is in the foreground.
        startReadCard();
        if ((deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) || (deviceType == SystemSettingUtils.DeviceType.LAKALA)) {
            // The module is fetched with the same activity, listener and device service in each
            // lifecycle method; only these two device types use it.
            LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
        }

    }



    @Override
    public void onPause() {

        super.onPause();
        // Stops RF reading so a card tapped while paused does not fill in a hidden screen.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
        if ((deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) || (deviceType == SystemSettingUtils.DeviceType.LAKALA)) {
            LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a query still pending from the Enter-key delay, so it cannot run after the views
        // are gone.
        mHandler.removeCallbacks(scanerRunnable);

        if ((deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) || (deviceType == SystemSettingUtils.DeviceType.LAKALA)){
            LKLMagneticCardModule.getInstance(getActivity(), this,  mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
        }
    }

    private void setupControl() {

        // Enter on a hardware keyboard or scanner is handled in onKey with a short delay.
        theMemberInputEditText.setOnKeyListener(this);

        theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtFunc.hideKeyboard(getView());
                // Stops both readers before removing the fragment, so no read callback reaches it
                // afterward.
                RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
                if ((deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) || (deviceType == SystemSettingUtils.DeviceType.LAKALA)){
                    LKLMagneticCardModule.getInstance(getActivity(), MemberPointEditFragment.this,  mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
                }
                mBaseFragmentListener.remove(MemberPointEditFragment.this);
            }
        });
        theScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanFragment();
            }
        });
        theMemberInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a query; returning false lets the editor
                // handle the action as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryMemberInfo();
                }
                return false;
            }
        });

        if (theDetailListView != null) {
            // mMemberInfo is still null here, so this only clears the list and the screen starts
            // empty.
            mapMemberInfoIntoPair();
            mKeyValueDisplayListViewAdapter = new KeyValueDisplayListViewAdapter(getActivity(), mMemberItems);
            mKeyValueDisplayListViewAdapter.setRowHeight(40);
            theDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }

        theQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is rejected here with its own message; queryMemberInfo checks this
                // again for the other input paths.
                if (TextUtils.isEmpty(theMemberInputEditText.getText().toString())) {
                    AlertDialogUtils.show(mActivity, "您还没有输入任何内容");
                    return;
                }
                queryMemberInfo();
            }
        });

        theAddPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMemberInfo == null)
                {
                    AlertDialogUtils.show(mActivity, "请查询会员后再使用本功能");
                    return;
                }

                // Checks run in order: a member must exist, the card status must contain the
                // normal-status text, and acc_flag must not be "1".
                if(!mMemberInfo.card_status.contains("正常"))
                {
                    AlertDialogUtils.show(mActivity, "非正常卡，不能奖励积分");
                    return;
                }
                // acc_flag "1" blocks point changes; mapMemberInfoIntoPair shows points only when
                // acc_flag is "0".
                if(mMemberInfo.acc_flag.equalsIgnoreCase("1"))
                {
                    AlertDialogUtils.show(mActivity, "当前卡不支持积分");
                    return;
                }

                String inputText=theMemberInputEditText.getText().toString();
                // Input that has changed since the query must match the queried card id or mobile,
                // ignoring case, or the stale member is rejected. For example, after querying card
                // A100 and then typing B200, the reward is refused; empty input is allowed.
                if( !TextUtils.isEmpty(inputText) && !inputText.equalsIgnoreCase(mMemberInfo.card_id) && !inputText.equalsIgnoreCase(mMemberInfo.mobile))
                {
                    AlertDialogUtils.show(mActivity, "请重新查询会员！");
                    return;
                }

                // Type "2" means a reward; postPointEdit treats any other type as a deduction.
                postPointEdit("2");
            }
        });
        theDecPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMemberInfo == null)
                {
                    AlertDialogUtils.show(mActivity, "请查询会员后再使用本功能");
                    return;
                }

                if(!mMemberInfo.card_status.contains("正常"))
                {
                    AlertDialogUtils.show(mActivity, "非正常卡，不能冲减积分");
                    return;
                }
                if(mMemberInfo.acc_flag.equalsIgnoreCase("1"))
                {
                    AlertDialogUtils.show(mActivity, "当前卡不支持积分");
                    return;
                }

                String inputText=theMemberInputEditText.getText().toString();
                // Same stale-input check as the reward button, with the first equality's operands
                // swapped.
                if( !TextUtils.isEmpty(inputText) && !mMemberInfo.card_id.equalsIgnoreCase(inputText) && !inputText.equalsIgnoreCase(mMemberInfo.mobile))
                {
                    AlertDialogUtils.show(mActivity, "请重新查询会员！");
                    return;
                }
                // Type "3" requests a point deduction.
                postPointEdit("3");
            }
        });
    }

    private void queryMemberInfo()
    {

        // Each caller (button, editor action, scan, card read, Enter key) reaches this check, so
        // empty text never starts a request.
        String inputText = theMemberInputEditText.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            AlertDialogUtils.show(mActivity, "请输入查询条件");
            return;
        }
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        GeneralQuery.memberQuery(getActivity(), new Handler(), inputText, new GeneralQuery.GeneralQueryListener() {
            @Override
            public void onComplete(boolean ab_result, Object ao_obj) {
                // The progress indicator is dismissed in the callback before the result is
                // checked.
                ProgressFragmentUtils.dismiss();

                // On failure mMemberInfo is kept, so the list below redraws the previously queried
                // member rather than clearing.
                if (!ab_result) {
                    AlertDialogUtils.show(mActivity, "获取会员信息失败\n" + ao_obj);
                } else {
                    mMemberInfo = (MemberInfo) ao_obj;
                }
                mapMemberInfoIntoPair();
                mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds and posts a point change for the queried member; as_type "2" adds points and any
     * other value deducts them, which also chooses the messages and receipt lines.
     */
    private void postPointEdit(final String as_type)
    {
        if(mMemberInfo==null)
        {
            AlertDialogUtils.show(getActivity(), "您还没有查询会员信息");
            return;
        }

        if(TextUtils.isEmpty(theRewardPointEditText.getText().toString()))
        {
            AlertDialogUtils.show(getActivity(), "请输入需要充减的积分");
            return;
        }
        // The point amount is parsed once and reused for the request and the receipt totals.
        final double ld_point=ExtFunc.parseDouble(theRewardPointEditText.getText().toString());
        MemberPointManageRequest Request = new MemberPointManageRequest();
        Request.adec_consume_num=ld_point;
        Request.as_type=as_type;
        // The request targets the card id from the stored query result, not the current input
        // text.
        Request.as_vipNo=mMemberInfo.card_id;
        Request.oper_id=ApplicationContext.getApplicationContext(getActivity()).getLoginOperId();
        Request.memo=theMemoEditText.getText().toString();
        Request.as_card_pass=thePassWordEditText.getText().toString();

        String url = ApplicationContext.getLongWebApi("call/VipInfo/VipPointManage");
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        // The request body is the JSON form of the request, sent through the encrypting post call;
        // the callback is delivered through the new Handler.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, Request.toJson(), mActivity, new Handler(), new URLSessionCompleteBlock() {
            @Override
            public void onComplete(URLSessionResultCode aURLSessionResultCode, JSONObject aoResponseObj, String asErrorMessage) {
                ProgressFragmentUtils.dismiss();
                if(aURLSessionResultCode != URLSessionResultCode.SUCCESS)
                {
                    // The failure message is prefixed according to the type, then the server's
                    // error text is appended.
                    AlertDialogUtils.show(mActivity, (as_type.equalsIgnoreCase("2") ? "[积分奖励失败]" : "[积分冲减失败]") + asErrorMessage);
                }else
                {
                    final String ls_mbr_msg=as_type.equalsIgnoreCase("2") ? "积分奖励成功" : "积分冲减成功";
                    // Only the points field is cleared; memo and password stay filled for the next
                    // change.
                    theRewardPointEditText.setText("");
                    // Both dialog buttons end in a fresh query: "返回" queries at once, and "打印"
                    // queries after a successful printer setup.
                    AlertDialogUtils.show(mActivity, "", ls_mbr_msg, "返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            queryMemberInfo();
                        }
                    }, "打印", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ProgressFragmentUtils.show(mActivity, "正在打印凭证...");
                            PrinterUtils.initPrinter(mActivity, new Handler(), mBaseFragmentListener.getBaseActivity().getAidlDeviceService(), new PrinterUtils.CompleteBlock() {
                                @Override
                                public void didComplete(boolean isSuccess, PrintFun aPrinter, String message) {
                                    ProgressFragmentUtils.dismiss();
                                    if (isSuccess == false)
                                    {
                                        AlertDialogUtils.show(mActivity, "打印凭证失败\n" + message);
                                    }
                                    else {

                                        if(aPrinter != null) {
                                            int ln_print_count = 1;
                                            // The PrintCount system parameter sets how many
                                            // receipts are printed; when empty one is printed, and
                                            // "2" prints two, each ending in a cut.
                                            String ps_print_count = DbDao.getSysParms("PrintCount");
                                            if (!TextUtils.isEmpty(ps_print_count)) {
                                                ln_print_count = Integer.parseInt(ps_print_count);
                                            }

                                            for( int n = 0; n < ln_print_count; ++n ){
                                                aPrinter.PrintCenterString("积分充减");
                                                aPrinter.PrintLeftString("会员号："+mMemberInfo.card_id);
                                                aPrinter.PrintLeftString("姓名："+mMemberInfo.vip_name);
                                                aPrinter.PrintLeftString("类型："+mMemberInfo.card_type);
                                                aPrinter.PrintLeftString("状态："+mMemberInfo.card_status);
                                                if(as_type.equalsIgnoreCase("2")) {
                                                    aPrinter.PrintLeftString("本次奖励："+ExtFunc.formatDoubleValue(ld_point));
                                                    // The remaining points are computed locally from the
                                                    // balance held before the change, since mMemberInfo
                                                    // is not refreshed yet: 100 with a reward of 20
                                                    // prints 120.
                                                    double ld_new_point=mMemberInfo.vip_accnum+ld_point;
                                                    aPrinter.PrintLeftString("剩余积分："+ExtFunc.formatDoubleValue(ld_new_point));
                                                }
                                                else
                                                {
                                                    aPrinter.PrintLeftString("本次冲减："+ExtFunc.formatDoubleValue(ld_point));
                                                    // Deduction uses the same pre-change balance: 100
                                                    // minus 20 prints 80.
                                                    double ld_new_point=mMemberInfo.vip_accnum-ld_point;
                                                    aPrinter.PrintLeftString("剩余积分："+ExtFunc.formatDoubleValue(ld_new_point));
                                                }
                                                aPrinter.PrintLeftString("\n\n\n");
                                                aPrinter.PrintCut();
                                            }
                                        }
                                        // Runs in the printer success branch even when no printer
                                        // object is returned, so the screen shows the server's
                                        // updated totals.
                                        queryMemberInfo();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void mapMemberInfoIntoPair() {
        // Clears and refills the list in place; with no member the list stays empty.
        mMemberItems.clear();

        if (mMemberInfo != null) {
            mMemberItems.add(new Pair<String, String>("卡号", mMemberInfo.card_id));
            mMemberItems.add(new Pair<String, String>("姓名", mMemberInfo.vip_name));
            mMemberItems.add(new Pair<String, String>("类型", mMemberInfo.card_type));
            mMemberItems.add(new Pair<String, String>("状态", mMemberInfo.card_status));

            // An empty pair serves as a visual separator between the card rows and the account
            // rows.
            mMemberItems.add(new Pair<String, String>("", ""));

            // Current and total points appear only when acc_flag is "0".
            if(mMemberInfo.acc_flag.equalsIgnoreCase("0")) {
                mMemberItems.add(new Pair<String, String>("当前积分", ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum)));
                mMemberItems.add(new Pair<String, String>("累计积分", ExtFunc.formatDoubleValue(mMemberInfo.tot_accnum)));
            }
            // Stored balance appears only when saving_flag is "1", independent of the points rows.
            if(mMemberInfo.saving_flag.equalsIgnoreCase("1"))
                mMemberItems.add(new Pair<String, String>("当前余额", ExtFunc.formatDoubleValue(mMemberInfo.residual_amt)));

        }
    }

    private void showScanFragment() {
        // Hides the keyboard before the scanner fragment is added on top.
        ExtFunc.hideKeyboard(getView());
        MemberScanFragment memberScanFragment = new MemberScanFragment();
        memberScanFragment.setCompleteBlock(new MemberScanFragment.CompleteBlock() {
            @Override
            public void didDecodeBarcode(String scannedText) {
                // A decoded barcode replaces the input text and triggers a query straight away.
                theMemberInputEditText.setText(scannedText);
                // The cursor is capped at position 18: a 20-character code puts it at 18, a
                // 12-character code at 12.
                theMemberInputEditText.setSelection(scannedText.length() > 18 ? 18 : scannedText.length());
                queryMemberInfo();
            }
        });
        // The scan fragment gets the hosting activity as its listener before it is added.
        memberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(memberScanFragment);
    }

    /**
     * 开始读卡
     */
    private void startReadCard(){
        // A successful read fills the input and queries, like a scan; a failed read only shows its
        // error as a toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard(new RFCardControl.RFCardDelegate() {
            @Override
            public void didReadComplete(boolean aIsSuccess, String aoCardNo, String aoErrorMessage) {
                if(aIsSuccess == true){
                    theMemberInputEditText.setText(aoCardNo);
                    theMemberInputEditText.setSelection(aoCardNo.length());
                    queryMemberInfo();
                }else{
                    Toast.makeText(mActivity,aoErrorMessage,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 刷卡（拉卡拉）
     */
    @Override
    public void onReadCardComplete(String as_msg, int msg) {
        // Only message code 337 is handled as a card number; any other code shows the message text
        // as a toast.
        if(msg == 337){
            theMemberInputEditText.setText(as_msg);
            theMemberInputEditText.setSelection(as_msg.length());
            queryMemberInfo();
        }else{
            Toast.makeText(mActivity,as_msg,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created with the fragment, so the delayed query below runs on the thread that constructed
     * it.
     */
    Handler mHandler=new Handler();
    Runnable scanerRunnable=new Runnable() {
        @Override
        public void run() {
            queryMemberInfo();
        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled, so a single press cannot schedule two queries through
        // its up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            //确定按键为回车键
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                mHandler.removeCallbacks(scanerRunnable);
                // Each Enter cancels the earlier pending query and schedules a new one 300 ms
                // later, so quick repeats give one query. Enter at 0 ms and 100 ms queries once,
                // at 400 ms.
                mHandler.postDelayed(scanerRunnable,300);
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still receives it.
        return false;
    }

}
