/*
 * Lets the cashier pick, type or scan a gift ticket number, checks it against the server for the
 * current sale, and hands the deductible amount back to the opener. The due amount arrives through
 * the arguments set by newInstance and is read in onCreate before onCreateView shows it. When the
 * coupon feature is on and a member is current, queryTickets fills the list with that member's
 * tickets and leaves out those already used in the shared payment flows; tapping a row copies its
 * number into the input. Confirm, the keyboard Done action, and a scan when the member list is not
 * in use all lead to checkTicket. checkTicket posts the whole sale and, once the user accepts the
 * shown amounts, calls the CompleteBlock and removes the fragment.
 */
package com.taltetro.frags.Payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.adapter.SHPTicketInfoListViewAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GiftPayResponse;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.PayFlow;
import com.taltetro.data.SettleAccountRequest;
import com.taltetro.data.VipGiftInfo;
import com.taltetro.frags.ScanCodeFragment;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHPPayFragment extends BaseFragment {
    private ImageButton theBackImageButton;
    private ImageButton theScanImageButton;
    private TextView theShouldPayAmountTextView;
    private EditText theTicketNoEditText;
    private ListView theTicketListView;
    private Button theConfirmButton;

    /**
     * Backing list shared with the list adapter; it is cleared and refilled in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private ArrayList<VipGiftInfo> vipGiftInfos = new ArrayList<VipGiftInfo>();
    private MemberInfo mMemberInfo;
    /**
     * Shared payment state: its pay flows are used both to hide tickets already spent and as the
     * Paies of the check request.
     */
    private PaymentViewModel paymentViewModel = PaymentViewModel.shareInstance();

    /**
     * Receives the ticket number and usable amount when the user accepts a checked ticket; it must
     * be set before then, because checkTicket calls it without a null test.
     */
    private CompleteBlock mCompleteBlock;

    public void setCompleteBlock(CompleteBlock mCompleteBlock) {
        this.mCompleteBlock = mCompleteBlock;
    }

    /**
     * Due amount from the arguments; it stays 0 when no arguments were set.
     */
    private double mShouldPayAmount;

    /**
     * Stores the amount under the same key that onCreate reads, so the value travels with the
     * fragment's arguments.
     */
    public static SHPPayFragment newInstance(double shouldPayAmount) {
        SHPPayFragment shpPayFragment = new SHPPayFragment();

        Bundle bundle = new Bundle();

        bundle.putDouble("shouldPayAmount",shouldPayAmount);

        shpPayFragment.setArguments(bundle);

        return shpPayFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            mShouldPayAmount = bundle.getDouble("shouldPayAmount");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shppay, container, false);

        theBackImageButton = (ImageButton)view.findViewById(R.id.theBackImageButton);
        theScanImageButton = (ImageButton)view.findViewById(R.id.theScanImageButton);

        theShouldPayAmountTextView = (TextView)view.findViewById(R.id.theShouldPayAmountTextView);

        theTicketNoEditText = (EditText)view.findViewById(R.id.theTicketNoEditText);

        theTicketListView = (ListView)view.findViewById(R.id.theTicketListView);

        theConfirmButton = (Button)view.findViewById(R.id.theConfirmButton);

        setupControl();

        // Loaded after setupControl but before the ticket query, which needs card_id; a null
        // member also makes checkTicket send an empty VipNo.
        mMemberInfo = DbDao.getCurrentUseMember(getActivity());

        // Without the feature or a member, the list is hidden and tickets can only be typed or
        // scanned.
        if ( ProductFunction.isVipCouponTicketEnable() && mMemberInfo!=null) {
            queryTickets();
        }
        else {
            theTicketListView.setVisibility(View.GONE);
        }

        return view;
    }

    @SuppressLint("InflateParams")
    private void setupControl() {
        theShouldPayAmountTextView.setText(String.format("应收金额: ￥%s",
                ExtFunc.formatDoubleValue(mShouldPayAmount)));

        theBackImageButton.setOnClickListener(onBack);
        theScanImageButton.setOnClickListener(onScan);
        theTicketNoEditText.setOnEditorActionListener(onInputDone);
        theConfirmButton.setOnClickListener(onConfirm);

        // Inflated with no parent because the ListView attaches it itself; the header takes list
        // position 0, which is why onTicketItemClick subtracts 1.
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.listview_title_shp_ticket,null);

        theTicketListView.addHeaderView(head);

        theTicketListView.setOnItemClickListener(onTicketItemClick);

        shpTicketInfoListViewAdapter = new SHPTicketInfoListViewAdapter(getActivity(),vipGiftInfos);
        theTicketListView.setAdapter(shpTicketInfoListViewAdapter);
    }

    private View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBaseFragmentListener.remove(SHPPayFragment.this);
        }
    };

    private View.OnClickListener onScan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExtFunc.hideKeyboard(getView());

            ScanCodeFragment scanCodeFragment = new ScanCodeFragment();

            // The scanned number replaces the input. When the member list is in use, the list is
            // reloaded instead of checking the ticket at once, so the user still confirms the
            // ticket.
            scanCodeFragment.setCompleteBlock( ticketNo -> {
                theTicketNoEditText.setText(ticketNo);

                theTicketNoEditText.setSelection(ticketNo.length());

                if ( ProductFunction.isVipCouponTicketEnable() && mMemberInfo!=null) {
                    queryTickets();
                }
                else {
                    checkTicket();
                }
            });

            scanCodeFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());

            mBaseFragmentListener.add(scanCodeFragment);
        }
    };

    /**
     * Returns false, so the editor still runs its default Done handling after the check starts.
     */
    private TextView.OnEditorActionListener onInputDone = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkTicket();
        }
        return false;
    };

    private View.OnClickListener onConfirm = v -> checkTicket();

    /**
     * Shows a progress dialog, fetches the member's tickets for the logged-in operator, and
     * rebuilds vipGiftInfos from the reply.
     */
    private void queryTickets() {
        SweetAlertDialog progress = new SweetProgressDialog().show(getActivity(),"请稍候");

        // Precondition: mMemberInfo is non-null; both callers test it first. On failure result is
        // the error text, and Retry repeats the whole query.
        GeneralQuery.vipGiftQuery(getActivity(), new Handler(), mMemberInfo.card_id, ApplicationContext.getApplicationContext(getActivity()).getLoginOperId(), (bOK, result) -> {
            progress.dismiss();

            if (!bOK) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("获取会员券包失败")
                        .setContentText((String) result)
                        .setCancelText("取消")
                        .setConfirmText("重试")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();

                            queryTickets();
                        })
                        .show();

                return;
            }

            vipGiftInfos.clear();

            // On success the result carries the ticket list, so this cast relies on bOK being
            // true.
            ArrayList<VipGiftInfo> data = (ArrayList<VipGiftInfo>)result;

            // skip tickets already used in the current payment
            for ( VipGiftInfo vipGiftInfo : data ) {
                boolean findIt = false;

                // A ticket is hidden when an SHP pay flow already uses its number as card_no,
                // compared ignoring case; e.g. flows [CASH, SHP with card_no G01] drop ticket g01
                // but keep G02.
                for ( PayFlow payFlow : paymentViewModel.getPayFlows() ) {
                    if ( payFlow.pay_way.equalsIgnoreCase("SHP")) {
                        if ( payFlow.card_no.equalsIgnoreCase(vipGiftInfo.gift_no)) {
                            findIt = true;

                            break;
                        }
                    }
                }

                if ( !findIt) {
                    vipGiftInfos.add(vipGiftInfo);
                }
            }

            shpTicketInfoListViewAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Requires a non-empty ticket number, builds a settlement check from the whole current sale
     * with the ticket as wOrderNo, then shows the server's face value and usable amount for the
     * user to accept.
     */
    private void checkTicket() {
        String ticketNo = theTicketNoEditText.getText().toString();

        if (ticketNo.isEmpty()) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请输入或选择券号")
                    .setConfirmText("确定")
                    .show();

            return;
        }

        SweetAlertDialog progress = new SweetProgressDialog().show(getActivity(), "请稍候");

        String url = ApplicationContext.getLongWebApi("call/Acount/GiftInfoPayCheck/AcountSettleRequest");

        SettleAccountRequest settleAccountRequest = new SettleAccountRequest();

        settleAccountRequest.Items = paymentViewModel.getGoodItemInfos();
        settleAccountRequest.Paies = paymentViewModel.getPayFlows();
        settleAccountRequest.wOrderNo = ticketNo;
        settleAccountRequest.VipNo = mMemberInfo == null ? "" : mMemberInfo.card_id;

        // Numbers every pay flow from 1 in list order and stamps the member number on each; e.g.
        // three flows get flow_id 1, 2 and 3.
        int flow_id = 1;

        for ( PayFlow payFlow : settleAccountRequest.Paies ) {
            payFlow.flow_id = flow_id++;
            payFlow.vip_no = settleAccountRequest.VipNo;
        }

        JSONObject jsonObject = settleAccountRequest.toJson();

        // mark the flow numbers of this check request with an "S" suffix
        try {
            // A missing array or flow_no throws here, which stops the marking at that point; the
            // request is still sent after the stack trace is printed.
            JSONArray jsonArray = jsonObject.getJSONArray("Items");

            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                // e.g. a flow_no of A100 is sent as A100S.
                jsonObject1.put("flow_no",jsonObject1.getString("flow_no") + "S");
            }

            JSONArray jsonArray1 = jsonObject.getJSONArray("Paies");

            for (int i = 0;i < jsonArray1.length();i++) {
                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                jsonObject1.put("flow_no",jsonObject1.getString("flow_no") + "S");
            }
        }
        catch( JSONException e) {
            e.printStackTrace();
        }

        // The body is posted encrypted; on success the Data object of the reply is parsed into
        // GiftPayResponse.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, jsonObject, getActivity(), new Handler(), false, (resultCode, result, errorMessage) -> {

            progress.dismiss();

            if (resultCode == URLSessionResultCode.SUCCESS) {
                try {
                    JSONObject data = result.getJSONObject("Data");

                    GiftPayResponse giftPayResponse = new Gson().fromJson(data.toString(), GiftPayResponse.class);

                    new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("请确认礼券信息")
                            .setContentText("当前礼券面值：" +
                                    ExtFunc.formatDoubleValue(giftPayResponse.gift_money) +
                                    "\n可抵扣金额：" +
                                    ExtFunc.formatDoubleValue(giftPayResponse.usable_money))
                            .setCancelText("取消")
                            .setConfirmText("使用")
                            .setConfirmClickListener(sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();

                                // Passes back the usable amount, not the face value, with an empty
                                // remark.
                                mCompleteBlock.onComplete(ticketNo, giftPayResponse.usable_money, "");

                                mBaseFragmentListener.remove(SHPPayFragment.this);
                            })
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();

                    new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("验券失败")
                            .setContentText(e.getLocalizedMessage())
                            .setConfirmText("确定")
                            .show();
                }
            } else {
                new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("验券失败")
                        .setContentText(errorMessage)
                        .setConfirmText("确定")
                        .show();
            }
        });
    }


    private SHPTicketInfoListViewAdapter shpTicketInfoListViewAdapter;

    private AdapterView.OnItemClickListener onTicketItemClick = (parent, view, position, id) -> {
        // The selection index is shifted by one for the header, so tapping the header gives -1.
        shpTicketInfoListViewAdapter.setCurrentSelectIndex(position - 1);

        shpTicketInfoListViewAdapter.notifyDataSetChanged();

        // position 0 is the list header
        int index = position - 1;

        // The range test filters out the header tap (index -1), so only real ticket rows fill the
        // input.
        if (index >=0 && index < vipGiftInfos.size()) {
            VipGiftInfo vipGiftInfo = vipGiftInfos.get(index);

            // Trimmed before it is shown, so the cursor placed below lands after the last real
            // character.
            theTicketNoEditText.setText(vipGiftInfo.gift_no.trim());

            theTicketNoEditText.setSelection(theTicketNoEditText.getText().toString().length());
        }
    };

    /**
     * Callback to the opener with the checked ticket number, the amount it may deduct and a
     * remark.
     */
    interface CompleteBlock {
        void onComplete(String ticketNo, double usableMoney, String remark);
    }
}
