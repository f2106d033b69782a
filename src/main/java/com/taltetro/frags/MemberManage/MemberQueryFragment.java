/*
 * Lets the user look up a member by typing a query, scanning a barcode, reading an RF card or, on
 * LAKALA devices, reading a magnetic card. Each successful input writes the text field and calls
 * queryMemberInfo, which clears the previous result, shows a progress dialog and runs
 * GeneralQuery.memberQuery. On success the member is either handed straight to mCompleteBlock
 * through the confirm button, when returnImmediately is set, or turned into key/value rows for the
 * list. The back and confirm buttons both report to mCompleteBlock and remove the fragment. Card
 * readers start in onResume and are stopped in onPause, on back, and on view destruction.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.taltetro.adapter.KeyValueDisplayListViewAdapter;
import com.taltetro.commom.AsyncCompleteBlock;
import com.taltetro.data.MemberInfo;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class MemberQueryFragment
        extends BaseFragment
        implements OnReadCardCompleteListener, View.OnKeyListener {

    private ImageButton theBackImageButton;
    private ListView theDetailListView;
    private EditText theInputEditText;
    private ImageButton theScanButton;
    private ImageButton theQueryButton;
    private Button theConfirmButton;
    private Activity mActivity;
    /**
     * Holds the last successful query result. It is null until a query succeeds and is reset to
     * null when each new query starts, so Confirm refuses while a query is pending or has failed.
     */
    private MemberInfo mMemberInfo;
    Handler mHandler=new Handler();
    //延迟查询
    Runnable scanerRunnable=()->{
        queryMemberInfo();
    };

    private static final String kReturnImmediately = "returnImmediately";
    /**
     * Read from the arguments in onCreateView. When true, a successful query completes and closes
     * the fragment without showing details.
     */
    private boolean mReturnImmediately = false;

    //listview数据
    private ArrayList<Pair<String, String>> mMemberItems = new ArrayList<>();
    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    //回调
    private AsyncCompleteBlock<MemberInfo> mCompleteBlock;

    /**
     * Set in onCreateView. The LKL magnetic card module's lifecycle is driven only for LAKALA_V8
     * and LAKALA.
     */
    private SystemSettingUtils.DeviceType deviceType;

    @Override
    public void onReadCardComplete(String cardId, int readCardType) {
        // Only reads reported with type 337 fill the field and query. For any other type, the
        // cardId text is just shown as a toast.
        if(readCardType== 337){
            theInputEditText.setText(cardId);
            theInputEditText.setSelection(cardId.length());
            queryMemberInfo();
        }else{
            Toast.makeText(mActivity, cardId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Each Enter press cancels any pending query and schedules a new one 300 ms later. Several
        // Enters within 300 ms therefore give one query, using the text present when it finally
        // runs.
        if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER){
            mHandler.removeCallbacks(scanerRunnable);
            mHandler.postDelayed(scanerRunnable,300);
        }
        // Returning false leaves the key to the EditText's normal handling.
        return false;
    }

    public void setCompleteBlock(AsyncCompleteBlock<MemberInfo> memberInfoCallback) {
        this.mCompleteBlock = memberInfoCallback;
    }

    /**
     * The flag is stored in the arguments bundle rather than a field, so the framework restores it
     * if the fragment is recreated.
     */
    public static MemberQueryFragment getInstance(boolean returnImmediately) {
        MemberQueryFragment fragment = new MemberQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(kReturnImmediately, returnImmediately);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_member_query, container, false);
        mActivity = getActivity();

        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView) view.findViewById(R.id.theDetailListView);
        theInputEditText = (EditText) view.findViewById(R.id.theMemberInputEditText);
        theScanButton = (ImageButton) view.findViewById(R.id.theScanButton);
        theConfirmButton = (Button) view.findViewById(R.id.theConfirmButton);
        theQueryButton = (ImageButton) view.findViewById(R.id.theQueryButton);

        setupControl();
        // Arguments are null when the fragment is constructed directly, which leaves
        // mReturnImmediately false.
        if (this.getArguments() != null) {
            mReturnImmediately = this.getArguments().getBoolean(kReturnImmediately);
        }

        deviceType = SystemSettingUtils.getDeviceType();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        startReadCard();
        if(deviceType== SystemSettingUtils.DeviceType.LAKALA_V8||deviceType== SystemSettingUtils.DeviceType.LAKALA){
            LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
        }
    }

    @Override
    public void onPause() {
        // Card reading is stopped before super.onPause, so no read callbacks arrive while the
        // fragment is paused.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
        if(deviceType== SystemSettingUtils.DeviceType.LAKALA_V8||deviceType== SystemSettingUtils.DeviceType.LAKALA){
            LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a debounced query so it cannot run against a destroyed view.
        mHandler.removeCallbacks(scanerRunnable);
        if(deviceType== SystemSettingUtils.DeviceType.LAKALA_V8||deviceType== SystemSettingUtils.DeviceType.LAKALA){
            LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
        }
    }

    private void setupControl() {
        theInputEditText.setOnKeyListener(this);
        // Back reports a cancellation as onComplete(false, null, null) before removing the
        // fragment.
        theBackImageButton.setOnClickListener(view -> {
            ExtFunc.hideKeyboard(getView());
            RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
            if(deviceType== SystemSettingUtils.DeviceType.LAKALA_V8||deviceType== SystemSettingUtils.DeviceType.LAKALA){
                LKLMagneticCardModule.getInstance(getActivity(),this,mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
            }
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(false, null, null);
            }
            mBaseFragmentListener.remove(this);
        });

        theScanButton.setOnClickListener(view -> {
            ExtFunc.hideKeyboard(getView());
            showScanFragment();
        });

        theConfirmButton.setOnClickListener(view -> {
            // Confirming is only allowed after a successful query has set mMemberInfo.
            if (mMemberInfo == null) {
                if (mActivity != null) {
                    AlertDialogUtils.show(mActivity, "您还没有查询会员");
                }
                return;
            }
            if (mCompleteBlock != null) {
                mCompleteBlock.onComplete(true, mMemberInfo, null);
            }
            mBaseFragmentListener.remove(this);
        });

        theQueryButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(theInputEditText.getText().toString())) {
                if (mActivity != null) {
                    AlertDialogUtils.show(mActivity, "您还没有输入任何内容");
                }
                return;
            }
            queryMemberInfo();
        });

        if (theDetailListView != null) {
            mKeyValueDisplayListViewAdapter = new KeyValueDisplayListViewAdapter(getActivity(), mMemberItems);
            theDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }
    }

    private void queryMemberInfo() {
        String input = theInputEditText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            if (mActivity != null) {
                AlertDialogUtils.show(mActivity, "请输入查询条件");
            }
            return;
        }

        // Cleared before the request so a stale member cannot be confirmed while the new query
        // runs or after it fails.
        mMemberInfo = null;

        mMemberItems.clear();
        mKeyValueDisplayListViewAdapter.notifyDataSetChanged();

        if (mActivity != null) {
            ProgressFragmentUtils.show(mActivity, "请稍后...");
        }
        // On failure, result is shown as error text. On success it is cast to MemberInfo.
        GeneralQuery.memberQuery(getActivity(), new Handler(), input, (success, result) -> {
            ProgressFragmentUtils.dismiss();
            if (!success) {
                if (mActivity != null) {
                    AlertDialogUtils.show(mActivity, "获取会员信息失败\n" + result);
                }
            } else {
                mMemberInfo = (MemberInfo) result;
                if (mReturnImmediately) {

                    // Reuses the confirm path: mMemberInfo is now non-null, so the click calls the
                    // block with true and removes the fragment.
                    theConfirmButton.performClick();

                } else {
                    mapMemberInfoIntoPair();
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
                }
            }

            // Runs after both success and failure. Focusing and selecting all the text means the
            // next typed or read value replaces the old query.
            theInputEditText.setFocusable(true);
            theInputEditText.requestFocusFromTouch();
            theInputEditText.requestFocus();
            theInputEditText.selectAll();

        });
    }

    /**
     * Only appends rows, so it relies on queryMemberInfo having already cleared mMemberItems. Row
     * order here is display order.
     */
    private void mapMemberInfoIntoPair() {

        mMemberItems.add(new Pair<>("卡号", mMemberInfo.card_id));

        mMemberItems.add(new Pair<>("姓名", mMemberInfo.vip_name));

        mMemberItems.add(new Pair<>("生日", mMemberInfo.birthday));

        mMemberItems.add(new Pair<>("类型", mMemberInfo.card_type));

        mMemberItems.add(new Pair<>("状态", mMemberInfo.card_status));

        // An empty pair produces a blank separator row between identity fields and account
        // figures.
        mMemberItems.add(new Pair<>("", ""));

        // Points rows appear only when acc_flag is "0", and the balance row only when saving_flag
        // is "1". Either or both may be absent.
        if (mMemberInfo.acc_flag.equalsIgnoreCase("0")) {
            mMemberItems.add(new Pair<>("当前积分", ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum)));
            mMemberItems.add(new Pair<>("累计积分", ExtFunc.formatDoubleValue(mMemberInfo.tot_accnum)));
        }

        if (mMemberInfo.saving_flag.equalsIgnoreCase("1")) {
            mMemberItems.add(new Pair<>("当前余额", ExtFunc.formatDoubleValue(mMemberInfo.residual_amt)));

        }

    }

    private void showScanFragment() {
        MemberScanFragment fragment = new MemberScanFragment();
        fragment.setCompleteBlock(barcode -> {
            theInputEditText.setText(barcode);
            // Puts the cursor at the end of the barcode, capped at 18. For example, a 12-character
            // code places it at 12, while a 20-character code places it at 18.
            theInputEditText.setSelection(barcode.length() <= 18 ? barcode.length() : 18);
            queryMemberInfo();
        });
        // The scan fragment gets the activity as its listener before it is added, so it can remove
        // itself later.
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    private void startReadCard(){
        // The RF reader calls back with success and a card number, or with an error tip that is
        // shown as a toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((success, cardNumber, errorTip) -> {
            if (success) {
                theInputEditText.setText(cardNumber);
                // A failure in setSelection is only logged, so the query below still runs.
                try {
                    theInputEditText.setSelection(cardNumber.length());
                }catch (Exception e){
                    e.printStackTrace();
                }
                queryMemberInfo();
            } else {
                Toast.makeText(mActivity, errorTip, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
