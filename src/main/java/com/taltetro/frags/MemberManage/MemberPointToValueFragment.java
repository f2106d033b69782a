/*
 * Screen for converting a member's points into stored value. The member is found by typed ID,
 * camera scan or RF card read, and the detail list shows card data, points and balance.
 * queryMemberInfo sets mMemberInfo and rebuilds mMemberItems, the list behind the detail adapter,
 * in place. Card reading runs between onResume and onPause. The confirm button checks that a
 * member is loaded and that both the points field and the value field are filled.
 */
package com.taltetro.frags.MemberManage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.taltetro.adapter.KeyValueDisplayListViewAdapter;
import com.taltetro.data.MemberInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

/**
 * Use the {@link MemberPointToValueFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MemberPointToValueFragment extends BaseFragment {

    private ImageButton theBackImageButton;
    private ListView theDetailListView;
    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    /**
     * Backing list of the detail adapter. It is cleared and refilled in place by
     * mapMemberInfoIntoPair and must stay the same instance the adapter holds.
     */
    private ArrayList<Pair<String, String>> mMemberItems = new ArrayList<>();//会员信息列表
    /**
     * Null until a lookup succeeds, and reset to null when each new query starts.
     */
    private MemberInfo mMemberInfo;

    private Activity mActivity;
    private EditText theMemberInputEditText;
    private EditText theCostPointEditText;
    private EditText theValueEditText;
    private ImageButton theScanButton;
    private Button theConfirmButton;

    public MemberPointToValueFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment MemberPointToValueFragment.
     */
    public static MemberPointToValueFragment newInstance() {
        MemberPointToValueFragment fragment = new MemberPointToValueFragment();
        // An empty Bundle is attached, so getArguments() in onCreate returns an empty bundle
        // rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_point_to_value, container, false);
        mActivity = getActivity();
        //回退按钮
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        //会员详细信息
        theDetailListView = (ListView) view.findViewById(R.id.theDetailListView);

        theMemberInputEditText = (EditText) view.findViewById(R.id.theMemberInputEditText);
        theCostPointEditText = (EditText) view.findViewById(R.id.theCostPointEditText);
        theValueEditText = (EditText) view.findViewById(R.id.theValueEditText);
        theScanButton = (ImageButton) view.findViewById(R.id.theScanButton);
        theConfirmButton = (Button) view.findViewById(R.id.theConfirmButton);

        //设置控件属性及动作
        setupControl();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Card reading starts on each resume and is stopped in onPause and by the back button.
        startReadCard();
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止读卡
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
    }

    private void setupControl()
    {
        theBackImageButton.setOnClickListener((v)->{
            //隐藏输入法键盘
            ExtFunc.hideKeyboard(getView());
            //停止读卡
            RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
            // Reading is stopped and the keyboard hidden before the host removes the fragment.
            mBaseFragmentListener.remove(MemberPointToValueFragment.this);
        });

        theScanButton.setOnClickListener((v) -> showScanFragment());

        theMemberInputEditText.setOnEditorActionListener((v, keyCode, event) -> {
            if(keyCode == EditorInfo.IME_ACTION_SEARCH)
            {
                queryMemberInfo();
            }

            // Returning false keeps the default IME handling after a search action has started the
            // query.
            return false;
        });

        //绑定会员基本资料ListView适配器
        if(theDetailListView != null)
        {
            // No member is loaded yet, so the list is bound while empty.
            mapMemberInfoIntoPair();
            mKeyValueDisplayListViewAdapter = new KeyValueDisplayListViewAdapter(getActivity(), mMemberItems);
            mKeyValueDisplayListViewAdapter.setRowHeight(40);
            theDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }

        theConfirmButton.setOnClickListener((v) -> {
            // The checks run in order: a loaded member first, then the points field, then the
            // value field. Each failure shows a dialog and stops.
            if(mMemberInfo == null)
            {
                AlertDialogUtils.show(getActivity(), "您还没有查询会员信息");
                return;
            }

            String costPoint = theCostPointEditText.getText().toString();
            if(TextUtils.isEmpty(costPoint))
            {
                AlertDialogUtils.show(getActivity(), "请输入使用积分");
                return;
            }

            String value = theValueEditText.getText().toString();
            if(TextUtils.isEmpty(value))
            {
                AlertDialogUtils.show(getActivity(), "请输入换取储值");
                return;
            }
        });
    }

    private void queryMemberInfo()
    {
        String accId = theMemberInputEditText.getText().toString();
        if(TextUtils.isEmpty(accId))
        {
            AlertDialogUtils.show(mActivity, "请输入查询条件");
            return;
        }

        // Cleared first, so confirm is refused while the lookup is pending or if it fails.
        mMemberInfo = null;
        ProgressFragmentUtils.show(mActivity, "请稍后...");

        //调用查询会员基本信息接口
        GeneralQuery.memberQuery(getActivity(), new Handler(), accId,
                (success, tag) -> {
                    // The progress indicator is dismissed before the result is handled.
                    ProgressFragmentUtils.dismiss();
                    if (!success)
                    {
                        String errMessage = String.valueOf(tag);
                        AlertDialogUtils.show(mActivity, "获取会员信息失败\n" + errMessage);
                    }
                    else
                    {
                        mMemberInfo = (MemberInfo) tag;
                    }
                    //刷新界面列表
                    mapMemberInfoIntoPair();

                    // Rows are rebuilt on both paths. After a failure mMemberInfo is null and the
                    // list is emptied.
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
                });
    }

    /**
     * 绘制会员详细信息
     */
    private void mapMemberInfoIntoPair()
    {
        // Label/value rows: card number, name, type and status, then a blank separator row.
        mMemberItems.clear();

        if(mMemberInfo != null)
        {
            mMemberItems.add(new Pair<>("卡号", mMemberInfo.card_id));
            mMemberItems.add(new Pair<>("姓名", mMemberInfo.vip_name));
            mMemberItems.add(new Pair<>("类型", mMemberInfo.card_type));
            mMemberItems.add(new Pair<>("状态", mMemberInfo.card_status));
            mMemberItems.add(new Pair<>("","") );

            // The two points rows appear only when acc_flag equals "0", ignoring case.
            if(mMemberInfo.acc_flag.equalsIgnoreCase("0"))
            {
                mMemberItems.add(new Pair<>("当前积分", ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum)));
                mMemberItems.add(new Pair<>("累计积分", ExtFunc.formatDoubleValue(mMemberInfo.tot_accnum)));
            }

            // The balance row appears only when saving_flag is "1", so a member shows five to
            // eight rows.
            if(mMemberInfo.saving_flag.equalsIgnoreCase("1"))
            {
                mMemberItems.add(new Pair<>("当前余额", ExtFunc.formatDoubleValue(mMemberInfo.residual_amt)));
            }

        }
    }

    /**
     * 显示正卡扫描页面
     */
    private void showScanFragment() {
        ExtFunc.hideKeyboard(getView());
        MemberScanFragment mMemberScanFragment = new MemberScanFragment();
        // When the scan completes, the ID is written to the input box, the cursor is placed at its
        // end but no further than 18, and the member is queried.
        mMemberScanFragment.setCompleteBlock((accId) -> {
            theMemberInputEditText.setText(accId);
            theMemberInputEditText.setSelection(
                    accId.length() <= 18 ? accId.length() : 18
            );
            queryMemberInfo();
        });
        mMemberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(mMemberScanFragment);
    }

    /**
     * 开始读卡
     */
    private void startReadCard()
    {
        // A successful read fills the input box and queries at once. A failed read only shows its
        // message as a short toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((success, cardNo, msg) -> {
            if(success)
            {
                theMemberInputEditText.setText(cardNo);
                theMemberInputEditText.setSelection(cardNo.length());
                queryMemberInfo();
            }
            else {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
