/*
 * Screen where a member is looked up by typed ID, camera scan or RF card read, and gifts are
 * picked to redeem with the member's points. queryMemberInfo fills mMemberInfo and the detail
 * rows, and on success chains into queryGifts, which fills vipGoods for the gift list. Both lists
 * are fields changed in place and refreshed through their adapters. Checking gifts updates the
 * quantity and point totals. The confirm button checks the selection, builds a gifts string and
 * posts the exchange request, then queries the member again. Card reading runs between onResume
 * and onPause.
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
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.KeyValueDisplayListViewAdapter;
import com.taltetro.adapter.MemberManageGiftListViewAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.MemberPointExchangeGiftsRequest;
import com.taltetro.data.VipGood;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Use the {@link MemberPointGiftFragment#newInstance} factory method to
 * create an instance of this fragment.
 * @desc 会员积分兑换礼品页面Fragment
 */
public class MemberPointGiftFragment extends BaseFragment {

    private ImageButton theBackImageButton;
    private ListView theMemberDetailListView;
    private KeyValueDisplayListViewAdapter mKeyValueDisplayListViewAdapter;
    /**
     * Backing list of the member detail adapter. mapMemberInfoIntoPair clears and refills it in
     * place, so reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<Pair<String, String>> mMemberItems = new ArrayList<>();//会员信息列表
    /**
     * Null until a member query succeeds, and reset to null at the start of each query. The
     * confirm button and queryGifts both depend on it being set.
     */
    private MemberInfo mMemberInfo;
    private ListView theGiftListView;
    private MemberManageGiftListViewAdapter mGiftListViewAdapter;
    /**
     * Backing list of the gift adapter, filled by queryGifts. Each item's isChecked flag marks a
     * gift selected for exchange, and both the totals and the confirm handler read these flags.
     */
    private ArrayList<VipGood> vipGoods = new ArrayList<>();
    private Activity mActivity;
    private EditText theMemberInputEditText;
    private ImageButton theScanButton;
    private Button theConfirmButton;
    private View theDivideLayout;
    private TextView theTotalQntyTextView;
    private TextView theTotalPointTextView;
    private ImageButton mIbQuery;

    public MemberPointGiftFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment MemberPointGiftFragment.
     */
    public static MemberPointGiftFragment newInstance() {
        MemberPointGiftFragment fragment = new MemberPointGiftFragment();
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
        View view = inflater.inflate(R.layout.fragment_member_point_gift, container, false);
        // The activity is cached for the dialogs, progress indicator and toasts shown from
        // asynchronous callbacks.
        mActivity = getActivity();
        //回退按钮
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);

        mIbQuery = (ImageButton) view.findViewById(R.id.ib_query);
        //会员详细信息
        theMemberDetailListView = (ListView) view.findViewById(R.id.theMemberDetailListView);
        //礼品列表
        theGiftListView = (ListView) view.findViewById(R.id.theGiftListView);

        theMemberInputEditText = (EditText) view.findViewById(R.id.theMemberInputEditText);
        theScanButton = (ImageButton) view.findViewById(R.id.theScanButton);
        theConfirmButton = (Button) view.findViewById(R.id.theConfirmButton);
        theDivideLayout = view.findViewById(R.id.theDivideLayout);
        theTotalQntyTextView = (TextView) view.findViewById(R.id.theTotalQntyTextView);
        theTotalPointTextView = (TextView) view.findViewById(R.id.theTotalPointTextView);


        //设置控件属性及动作
        setupControl();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Card reading starts each time the screen resumes and is stopped in onPause, so a card
        // read only triggers queries while this fragment is in front.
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
        theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法键盘
                ExtFunc.hideKeyboard(getView());
                //停止读卡
                RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
                // Card reading is stopped and the keyboard hidden before the host is asked to
                // remove this fragment.
                mBaseFragmentListener.remove(MemberPointGiftFragment.this);
            }
        });

        theScanButton.setOnClickListener((v) -> showScanFragment());

        theMemberInputEditText.setOnEditorActionListener((v, keyCode, event) -> {
            if(keyCode == EditorInfo.IME_ACTION_SEARCH)
            {
                queryMemberInfo();
            }
            // Returning false leaves the IME event to default handling after a search action has
            // started the query.
            return false;
        });
        mIbQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMemberInfo();
            }
        });
        //绑定会员基本资料ListView适配器
        if(theMemberDetailListView != null)
        {
            // The rows are built before binding; with no member loaded yet the detail list starts
            // empty.
            mapMemberInfoIntoPair();
            mKeyValueDisplayListViewAdapter = new KeyValueDisplayListViewAdapter(getActivity(), mMemberItems);
            mKeyValueDisplayListViewAdapter.setRowHeight(44);
            mKeyValueDisplayListViewAdapter.setValueTextAlignment(2);
            theMemberDetailListView.setAdapter(mKeyValueDisplayListViewAdapter);
        }

        if(theGiftListView != null) {
            mGiftListViewAdapter = new MemberManageGiftListViewAdapter(mActivity, vipGoods);
            // Run by the adapter when the selection changes, this recomputes the totals over all
            // checked gifts. For example, checked goods with vg_num 1 and 2 and vg_vip_num 100 and
            // 50 give quantity 3 and points 150. With nothing checked, both labels are blanked.
            mGiftListViewAdapter.setActionBlock(() -> {
                double totalQty = 0;
                double totalPoint = 0;
                for (VipGood vg : vipGoods) {
                    if (vg.isChecked) {
                        totalQty += vg.vg_num;
                        totalPoint += vg.vg_vip_num;
                    }
                }

                if (totalQty > 0) {
                    theTotalQntyTextView.setText("合计数量：" + ExtFunc.formatDoubleValue(totalQty));
                    theTotalPointTextView.setText("合计积分：" + ExtFunc.formatDoubleValue(totalPoint));
                } else {
                    theTotalQntyTextView.setText("");
                    theTotalPointTextView.setText("");
                }
            });
            theGiftListView.setAdapter(mGiftListViewAdapter);
        }

        theConfirmButton.setOnClickListener((v) -> {
            // The checks run in order: a member must be loaded, its card status must contain 正常,
            // and between one and five gifts must be checked.
            if(mMemberInfo == null)
            {
                AlertDialogUtils.show(getActivity(), "您还没有查询会员信息");
                return;
            }

            if(!mMemberInfo.card_status.contains("正常"))
            {
                AlertDialogUtils.show(getActivity(), "非正常状态卡，不能用于积分兑换！");
                return;
            }

            // Each checked gift appends goodNo*num*point*branchNo followed by '|'. For example,
            // two gifts give noA*numA*pointA*branchA|noB*numB*pointB*branchB| before the trailing
            // separator is cut.
            String gifts = "";// as_gifts 商品（goodNo*num*point*branchNo|) num数量 point成交积分 branchNo商品所属分店编号
            double itemCount = 0; //商品项次
            double itemPoint = 0;//总积分
            for(int i = 0;i < vipGoods.size(); i++)
            {
                VipGood vg = vipGoods.get(i);
                if(vg.isChecked)
                {
                    // itemCount counts checked lines, not quantities, so the limit of five applies
                    // to distinct goods. itemPoint sums vg_vip_num and is sent as the total
                    // points.
                    itemCount++;
                    itemPoint += vg.vg_vip_num;
                    gifts += vg.vg_no + "*" + vg.vg_num + "*" + vg.vg_vip_num + "*" +vg.vg_branch_no;
                    gifts += "|";
                }
            }

            if(gifts.length() > 0)
            {
                // Drops the trailing '|'. This is skipped when nothing is checked, so substring is
                // not handed -1.
                gifts = gifts.substring(0, gifts.length() - 1);
            }

            if ( itemCount == 0 )
            {
                AlertDialogUtils.show(getActivity(), "您还没有选择商品");
                return;
            }

            if ( itemCount > 5 )
            {
                AlertDialogUtils.show(getActivity(), "最多只能选中5个不同的商品，请重新选择");
                return;
            }

            //调用接口兑换礼品
            MemberPointExchangeGiftsRequest request = new MemberPointExchangeGiftsRequest();
            // The branch number comes from the local system parameters and defaults to empty when
            // unset.
            request.as_branchNo = DbDao.getSysParms("BranchNo", "");
            request.as_cardId = mMemberInfo.card_id;
            request.an_accnum = itemPoint;
            request.as_operId = ApplicationContext.getApplicationContext(mActivity).getLoginOperId();
            request.as_gifts = gifts;


            String url = ApplicationContext.getLongWebApi("call/VipInfo/ExchangeGifts");

            ProgressFragmentUtils.show(mActivity, "请稍候...");
            URLSession.shareInstance().startPostTaskWithEncrypt(
                    url,
                    request.toJson(),
                    mActivity,
                    new Handler(),
                    (urlSessionResultCode, resultValue, resultMessage) -> {
                        // The progress indicator is dismissed first, whatever the result.
                        ProgressFragmentUtils.dismiss();

                        // On success the member is queried again, so the detail rows and the gift
                        // list reflect the new balance. The success alert appears while that query
                        // runs.
                        if(urlSessionResultCode != URLSessionResultCode.SUCCESS)
                        {
                            AlertDialogUtils.show(mActivity, "[兑换礼品失败]" + resultMessage);
                        }
                        else
                        {
                            //重新查询会员信息
                            queryMemberInfo();
                            AlertDialogUtils.show(mActivity, "兑换礼品成功");
                        }

                    });
        });
    }

    /**
     * Reads the ID from the input box and refuses an empty one. Otherwise it clears the current
     * member and starts an asynchronous lookup whose callback rebuilds all member-dependent state.
     */
    private void queryMemberInfo()
    {
        String accId = theMemberInputEditText.getText().toString();
        if(TextUtils.isEmpty(accId))
        {
            AlertDialogUtils.show(mActivity, "请输入查询条件");
            return;
        }

        // Cleared before the request, so confirm is refused while a query is pending or after it
        // fails.
        mMemberInfo = null;
        ProgressFragmentUtils.show(mActivity, "请稍后...");

        //调用查询会员基本信息接口
        GeneralQuery.memberQuery(getActivity(),
                new Handler(),
                accId,
                (success, tag) -> {
                    ProgressFragmentUtils.dismiss();
                    // Every result discards the previous gift list and hides the divider, so a
                    // former member's gifts are not left on screen.
                    if(vipGoods != null) {
                        vipGoods.clear();
                        theDivideLayout.setVisibility(View.INVISIBLE);
                    }

                    //刷新界面列表
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();

                    if (!success)
                    {
                        String errMessage = String.valueOf(tag);
                        AlertDialogUtils.show(mActivity, "获取会员信息失败\n" + errMessage);
                    }
                    else
                    {
                        // Only a successful lookup chains into queryGifts, which reads fields of
                        // mMemberInfo.
                        mMemberInfo = (MemberInfo) tag;
                        queryGifts();
                    }
                    // Totals are blanked and rows rebuilt on both paths. On failure mMemberInfo is
                    // null, so the detail list ends up empty.
                    theTotalQntyTextView.setText("");
                    theTotalPointTextView.setText("");
                    mapMemberInfoIntoPair();
                    mKeyValueDisplayListViewAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Loads the gift list for the current member, passing the member's point balance vip_accnum.
     * It must run only after mMemberInfo is set.
     */
    private void queryGifts()
    {
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        vipGoods.clear(); //清空上次礼品信息
        //调用查询会员礼品接口
        GeneralQuery.memberGoodQuery(
                getActivity(),
                new Handler(),
                mMemberInfo.vip_accnum,
                (success, tag) -> {
                    ProgressFragmentUtils.dismiss();

                    if(!success)  {
                        String errMessage = String.valueOf(tag);
                        AlertDialogUtils.show(mActivity, "获取会员礼品信息失败\n" + errMessage);
                    } else {
                        // On success the tag is cast to a VipGood collection. On failure the list
                        // stays empty from the clear above.
                        vipGoods.addAll((Collection<? extends VipGood>) tag);
                    }

                    mGiftListViewAdapter.notifyDataSetChanged();

                    // The divider is shown only when at least one gift came back.
                    if (vipGoods.size() == 0) {
                        theDivideLayout.setVisibility(View.INVISIBLE);
                    } else {
                        theDivideLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 绘制会员详细信息
     */
    private void mapMemberInfoIntoPair()
    {
        // Builds three rows, each pairing two labelled fields. With no member, the list is left
        // empty.
        mMemberItems.clear();

        if(mMemberInfo != null)
        {
            mMemberItems.add(new Pair<>("卡号：" + mMemberInfo.card_id,"姓名：" + mMemberInfo.vip_name));
            mMemberItems.add(new Pair<>("类型：" + mMemberInfo.card_type, "状态：" + mMemberInfo.card_status));
            mMemberItems.add(new Pair<>("当前积分：" + ExtFunc.formatDoubleValue(mMemberInfo.vip_accnum), ""));
        }
    }

    /**
     * 显示正卡扫描页面
     */
    private void showScanFragment() {
        ExtFunc.hideKeyboard(getView());
        MemberScanFragment mMemberScanFragment = new MemberScanFragment();
        // When the scan completes, the ID goes into the input box, the cursor is set to its end
        // but no further than 18, and the member is queried. A 20-character ID leaves the cursor
        // at 18.
        mMemberScanFragment.setCompleteBlock((accId) -> {
            theMemberInputEditText.setText(accId);
            theMemberInputEditText.setSelection(
                    accId.length() <= 18 ? accId.length() : 18
            );
            queryMemberInfo();
        });
        // The scan fragment gets the same host activity, so it can add and remove itself like this
        // one.
        mMemberScanFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(mMemberScanFragment);
    }

    /**
     * 开始读卡
     */
    private void startReadCard()
    {
        // A successful read replaces the input with the card number and queries at once. A failed
        // read only shows its message as a short toast.
        RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((success, cardNo, msg) -> {
            if(success)
            {
                theMemberInputEditText.setText(cardNo);
                theMemberInputEditText.setSelection(cardNo.length());
                queryMemberInfo();
            }
            else
            {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

}
