/*
 * Runs the sale screen, a two-page swipeable pager: index 0 is a CodeFrag, which can open a
 * camera, and index 1 is a SelectFrag. Child callbacks, page changes and the price reply all
 * become messages that mHandler turns into header changes or pushed screens. On creation the
 * arguments set the pre-sale flag and the sale way; a stored member is kept only if sale lines
 * exist; and the code either reopens an interrupted payment or makes sure a bill number exists. A
 * price request renumbers the stored sale lines, backs them up, sends them with any member card,
 * merges the reply back into storage and then opens an order detail screen with saleModule. The
 * order of frags is shared state, and every index cast in the class relies on it.
 */
package com.taltetro.frags;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.CodeViewPagerAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.ItemPriceQueryRequest;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.PayFlow;
import com.taltetro.frags.MemberManage.MemberQueryFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.PaymentActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.module.SaleModule;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.Constant;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.AttrViewPager;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch events and mHandler messages both arrive here, and mHandler applies every header, tab and
 * navigation change.
 */
public class SaleFrag extends BaseFragment implements View.OnClickListener {
    private String TAG = "SaleFrag";

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private ImageButton mIbMember;

    private FrameLayout mLayoutTab;
    private RelativeLayout mLayoutCode;
    private RelativeLayout mLayoutSelect;

    private ImageButton mIbScan;
    private TextView mTvCodeTitle;
    private TextView mTvSelectTitle;
    private TextView  mTvCodeLine;
    private TextView mTvSelectLine;

    private AttrViewPager mAttrViewPager;
    private CodeViewPagerAdapter mViewPagerAdapter;
    /**
     * Position decides the role: entry 0 is always cast to CodeFrag and entry 1 to SelectFrag, and
     * the pager shows the same list.
     */
    private List<Fragment> frags = new ArrayList<Fragment>();

    /**
     * Stays false unless IS_PRE_SALE_KEY is in the arguments. It is passed to every sale-flow
     * query and to the order detail screen, and it keeps the member button hidden.
     */
    private boolean isPreSale;
    /**
     * Made in initialize, so it is non-null once the view exists; initData and the price flow fill
     * its flowNo, memberInfo and saleFlowDatas.
     */
    public SaleModule saleModule;//销售单信息模块


    /**
     * Replaced by the SALE_WAY_KEY argument when one is given; the value "B" blocks member
     * selection in onClick.
     */
    private String saleWay="A";//当前销售方式
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sale, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        // Created before anything else, since initData and the member callbacks write straight
        // into it.
        saleModule=new SaleModule();

        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIbMember = (ImageButton) view.findViewById(R.id.iv_member);

        mLayoutTab = (FrameLayout) view.findViewById(R.id.fl_tab);
        mLayoutCode = (RelativeLayout) view.findViewById(R.id.rl_code);
        mLayoutSelect = (RelativeLayout) view.findViewById(R.id.rl_select);

        mIbScan = (ImageButton) view.findViewById(R.id.ib_scan);
        mTvCodeTitle = (TextView) view.findViewById(R.id.tv_code_title);
        mTvSelectTitle = (TextView) view.findViewById(R.id.tv_select_title);
        mTvCodeLine = (TextView) view.findViewById(R.id.tv_code_line);
        mTvSelectLine = (TextView) view.findViewById(R.id.tv_select_line);

        mAttrViewPager = (AttrViewPager) view.findViewById(R.id.pager);

        //Fragment
        CodeFrag codeFrag = new CodeFrag();
        // The codes sent from here are handled in mHandler: HIDE_TAB for camera opened, SHOW_TAB
        // for camera closed, GOTO_GOOD_DETAIL_FRAG for item detail. An arg1 of 1 marks a CodeFrag
        // source, so the detail screen refreshes this tab on update.
        codeFrag.setCodeFragListener(new CodeFrag.OnCodeSaleFragmentListener() {
            @Override
            public void onOpenCamera() {
                Message msg = mHandler.obtainMessage(Constant.Msg.HIDE_TAB);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCloseCamera() {
                Message msg = mHandler.obtainMessage(Constant.Msg.SHOW_TAB);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSelectItemToDetailInfo(GoodItemInfo goodItemInfo) {
                Message msg = mHandler.obtainMessage(Constant.Msg.GOTO_GOOD_DETAIL_FRAG);
                msg.obj = goodItemInfo;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onClickedGetItemPrice() {
                // 获取商品价格
                actionFinish();
            }
        });

        // The select page has no camera callbacks, so only the code page can hide the tab strip;
        // its detail requests carry arg1 2, so that page is the one refreshed after an edit.
        SelectFrag selectFrag = new SelectFrag();
        selectFrag.setSelectFragListener(new SelectFrag.OnSelectSaleFragmentListener() {
            @Override
            public void onSelectItemToDetailInfo(GoodItemInfo goodItemInfo) {
                Message msg = mHandler.obtainMessage(Constant.Msg.GOTO_GOOD_DETAIL_FRAG);
                msg.obj = goodItemInfo;
                msg.arg1 = 2;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onClickedGetItemPrice() {
                // 获取商品价格
                actionFinish();
            }
        });

        // Adding in this order fixes the pager positions: code page at 0, select page at 1.
        frags.add(codeFrag);
        frags.add(selectFrag);

        //ViewPagerAdapter
        mViewPagerAdapter = new CodeViewPagerAdapter(getChildFragmentManager());
        mViewPagerAdapter.setFrags(frags);
        mAttrViewPager.setAdapter(mViewPagerAdapter);
        // On each selection, UpdateItemInfo is called on the page that just became visible, and
        // then the header message is posted.
        mAttrViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Loger.e("OnPageChangeListener", "onPageSelected position: " + String.valueOf(position));
                Message msg = mHandler.obtainMessage(Constant.Msg.PAGE_CHANGED);
                // Sends arg1 FRAG_CODE for the code tab and FRAG_SELECT for the select tab. Case
                // PAGE_CHANGED restyles the header from that value, and shows the scan button only
                // on the code tab.
                if (position == 0) {
                    msg.arg1 = Constant.Action.FRAG_CODE;
                    CodeFrag codeFrag = (CodeFrag) frags.get(0);
                    codeFrag.UpdateItemInfo();
                } else if (position == 1) {
                    msg.arg1 = Constant.Action.FRAG_SELECT;
                    SelectFrag selectFrag = (SelectFrag) frags.get(1);
                    selectFrag.UpdateItemInfo();
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All five clickable views share one handler, which switches on the view id.
        mIbBack.setOnClickListener(this);
        mIbMember.setOnClickListener(this);
        mLayoutCode.setOnClickListener(this);
        mLayoutSelect.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Hiding the member button here matches case SHOW_TAB, which also keeps it hidden for
            // pre-sale.
            if (bundle.containsKey("IS_PRE_SALE_KEY")) {
                isPreSale = bundle.getBoolean("IS_PRE_SALE_KEY");
                mIbMember.setVisibility(View.GONE);
            }

            // The chosen way is also written to the system parameters under the same key, as well
            // as kept in saleWay.
            if (bundle.containsKey("SALE_WAY_KEY")) {
                saleWay=bundle.getString("SALE_WAY_KEY");
                DbDao.setSysParms("SALE_WAY_KEY",saleWay);
            }
        }

            // A stored member survives only while the sale flow has lines. For example, with a
            // member stored and zero lines, the record is deleted and the icon reset, so a fresh
            // sale starts with no member.
            MemberInfo currentUseMember=DbDao.getCurrentUseMember(getActivity());
            if (currentUseMember != null) {
                List<GoodItemInfo> tmpList = DbDao.querySaleFlow(getActivity(), false,isPreSale);
                if (tmpList.size() > 0) {
                    mIbMember.setImageResource(R.mipmap.icon_member_selected);
                    saleModule.memberInfo=currentUseMember;
                } else {
                    DbDao.delete("current_use_member");
                    mIbMember.setImageResource(R.mipmap.icon_member_unselect);
                    saleModule.memberInfo=null;
                }
            } else {
                // With no stored member, saleModule.memberInfo keeps its value from construction.
                mIbMember.setImageResource(R.mipmap.icon_member_unselect);
            }


        // Recorded payments for the current bill mean settlement was interrupted, so message
        // GOTO_PAY_ORDER_FRAG reopens payment in retry mode. In that branch saleModule.flowNo is
        // not set here.
        List<PayFlow> payFlowDatas = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(getActivity()));
        if (payFlowDatas != null && payFlowDatas.size() > 0) {
            // 再次结算
            mHandler.sendEmptyMessage(Constant.Msg.GOTO_PAY_ORDER_FRAG);
        } else {
            // The current bill number is reused; a new one is asked for only when the stored one
            // is empty.
            String flowNo = BillNoUtil.getCurrentBillNo(getContext());
            if (TextUtils.isEmpty(flowNo)) {
                flowNo = BillNoUtil.getNewBillNo(getContext(), true);
            }
            saleModule.flowNo=flowNo;
        }


    }

    /**
     * Synchronized on the fragment instance, so two clicks cannot run this switch at once.
     */
    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The camera on the code page is closed before going back to the main page, so it
                // is not left open behind it.
                codeFragCloseCamera();

                Loger.e("Back", this.getActivity().getClass().getName());

                // The cast assumes the host activity is MainPageActivity; any other host throws
                // ClassCastException here.
                MainPageActivity mainPage=(MainPageActivity)this.getActivity();
                mainPage.attachMainPageFragment();

                break;

            case R.id.ib_scan:
                // This button is shown only while the code tab is current (case PAGE_CHANGED hides
                // it on the select tab).
                CodeFrag codeFrag = (CodeFrag) frags.get(0);
                codeFrag.openCamera();
                break;

            case R.id.iv_member:

                //销售方式
                if(saleWay.equals("B")){//单独判断
                    AlertDialogUtils.show(getActivity(),"不按单退货不允许使用会员！");
                    return;
                }

                // The button works as a toggle: a stored member leads to a removal prompt, and no
                // member opens the member query screen.
                MemberInfo tmpMemberInfo = DbDao.getCurrentUseMember(getActivity());
                if (tmpMemberInfo != null) {
                    AlertDialogUtils.show(getActivity(), "提示", "确定要取消会员？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Store, icon and saleModule are cleared together so that the three
                            // stay in agreement.
                            DbDao.delete("current_use_member");
                            mIbMember.setImageResource(R.mipmap.icon_member_unselect);
                            saleModule.memberInfo=null;
                            Toast.makeText(getActivity(), "已取消使用会员！", Toast.LENGTH_SHORT).show();
                        }
                    }, "取消", null);
                } else {
                    //选择会员
                    MemberQueryFragment memberQueryFragment = MemberQueryFragment.getInstance(false);
                    memberQueryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    // The completion block acts only on success; on failure nothing changes and
                    // the member state stays as it was.
                    memberQueryFragment.setCompleteBlock((success, memberInfo, message) -> { if (success) didSelectedMemberInfo(memberInfo); });
                    mBaseFragmentListener.add(memberQueryFragment);
                }
                break;

            case R.id.rl_code:
                // The header is restyled here as well as in case PAGE_CHANGED, so a tap gives
                // immediate feedback.
                mAttrViewPager.setCurrentItem(0);
                mTvCodeTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mTvSelectTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                mTvCodeLine.setVisibility(View.VISIBLE);
                mTvSelectLine.setVisibility(View.INVISIBLE);
                break;

            case R.id.rl_select:
                mAttrViewPager.setCurrentItem(1);
                mTvCodeTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                mTvSelectTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mTvCodeLine.setVisibility(View.INVISIBLE);
                mTvSelectLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Also called on Back, so the camera is released before the screen is left.
     */
    public void codeFragCloseCamera() {
        CodeFrag codeFrag = (CodeFrag) frags.get(0);
        codeFrag.closeCamera();
    }

    /**
     * Called when the order detail screen is cancelled: the code page is reset and the select page
     * reloaded from storage.
     */
    public void afterCancelRefreshData() {
        CodeFrag codeFrag = (CodeFrag) frags.get(0);
        //更新显示
        codeFrag.ResetItemInfo();

        SelectFrag selectFrag = (SelectFrag) frags.get(1);
        selectFrag.UpdateItemInfo();
    }

    /**
     * Returns true only when the sale flow query gives null or an empty list, that is, no lines
     * entered yet.
     */
    private boolean canSelectMember() {
        boolean result = false;

        List<GoodItemInfo> tmpList = DbDao.querySaleFlow(getActivity(), false,isPreSale);
        if ((tmpList == null || tmpList.size() == 0)) {
            result = true;
        }

        return result;
    }

    //获取商品价格
    private void actionFinish() {
        // saleModule is null only before initialize runs, and in that case the request is skipped
        // entirely.
        if(saleModule!=null){
            List<GoodItemInfo> tmpList = DbDao.querySaleFlow(getActivity(), false,isPreSale);
            if (tmpList != null && tmpList.size() > 0) {
                // Lines are renumbered 1..n in query order before pricing, because the reply is
                // matched back by flow_id. For example, stored ids 4, 7, 9 become 1, 2, 3.
                for (int i = 0; i < tmpList.size(); i++) {
                    tmpList.get(i).flow_id = i + 1;
                    DbDao.updateSaleFlow(tmpList.get(i), false);
                }
            }
            getItemPrice();
        }
    }

    //查询商品信息
    private void getItemPrice() {
        // The lines are read again after renumbering, so the request and saleModule carry the new
        // ids.
        saleModule.saleFlowDatas = DbDao.querySaleFlow(getActivity(), false,isPreSale);
        ItemPriceQueryRequest requestData = new ItemPriceQueryRequest();
        requestData.Items = SaleModule.toSaleFlows(saleModule.saleFlowDatas);
        MemberInfo tmpMemberInfo = saleModule.memberInfo;
        if (tmpMemberInfo != null) {
            // Card number and account fields are sent only when a member is attached; otherwise
            // the request has items only.
            requestData.VipNo = tmpMemberInfo.card_id;
            requestData.VipAccNum = tmpMemberInfo.vip_accnum;
        }
        // The progress dialog is closed first in the callback, whatever the outcome.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // 保存未获取商品价格前的商品信息
        DbDao.bakSaleFlow(getActivity(), isPreSale);
        GeneralQuery.getItemPrice(getActivity(), new Handler(), requestData, (result, object) -> {
            ProgressFragmentUtils.dismiss();
            // A failed query shows the returned detail after a fixed message, through case
            // GET_ITEM_PRICE_FAILED.
            if (!result) {
                Message msg = new Message();
                msg.obj = "获取商品价格失败\n" + object;
                msg.what = Constant.Msg.GET_ITEM_PRICE_FAILED;
                mHandler.sendMessage(msg);
            } else {
                // On success, object is the priced line list; on failure it is the detail appended
                // to the error text.
                List<GoodItemInfo> tmpList = (List<GoodItemInfo>) object;

                if (tmpList != null && tmpList.size() > 0) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        // Each reply line is matched by flow_id. A match overwrites the stored
                        // line; an unmatched line with IsAddNew "Y" (any case) is inserted under
                        // the next free id; any other unmatched line is dropped. For example,
                        // reply ids 1, 2, 5 against stored 1, 2 update two lines and insert id 5
                        // only if it is flagged new.
                        GoodItemInfo tmpInfo = DbDao.querySaleFlow(getActivity(), "" + tmpList.get(i).flow_id, "flow_id", false,isPreSale);
                        if (tmpInfo != null) {
                            DbDao.updateSaleFlow(tmpList.get(i), true);
                        } else {
                            if (tmpList.get(i).IsAddNew != null && tmpList.get(i).IsAddNew.equalsIgnoreCase("Y")) {
                                // 添加新商品
                                tmpList.get(i).flow_id = DbDao.nextSaleFlowId(getActivity(), isPreSale);
                                DbDao.insertSaleFlow(getActivity(), tmpList.get(i), false);
                            }
                        }
                    }

                    // The lines are read again so that saleModule, handed to the order detail
                    // screen, includes the inserted lines and the stored values.
                    saleModule.saleFlowDatas = DbDao.querySaleFlow(getActivity(), false,isPreSale);

                    mHandler.sendEmptyMessage(Constant.Msg.GET_ITEM_PRICE_SUCCESS);
                } else {
                    Message msg = new Message();
                    msg.obj = "获取商品价格失败！";
                    msg.what = Constant.Msg.GET_ITEM_PRICE_FAILED;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment; this is where every change to the UI from the callbacks is applied.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.Msg.PAGE_CHANGED:
                    if (msg.arg1 == Constant.Action.FRAG_CODE) {
                        mIbScan.setVisibility(View.VISIBLE);
                        mTvCodeTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        mTvSelectTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                        mTvCodeLine.setVisibility(View.VISIBLE);
                        mTvSelectLine.setVisibility(View.INVISIBLE);
                    } else if (msg.arg1 == Constant.Action.FRAG_SELECT) {
                        mIbScan.setVisibility(View.GONE);
                        mTvCodeTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                        mTvSelectTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        mTvCodeLine.setVisibility(View.INVISIBLE);
                        mTvSelectLine.setVisibility(View.VISIBLE);
                    }
                    break;

                case Constant.Msg.HIDE_TAB:
                    // In scan mode the tab strip and the member button are hidden and the title is
                    // switched.
                    mLayoutTab.setVisibility(View.GONE);
                    mIbMember.setVisibility(View.GONE);
                    mTvTitle.setText("扫码");
                    break;

                case Constant.Msg.SHOW_TAB:
                    mLayoutTab.setVisibility(View.VISIBLE);
                    // Restoring the tabs keeps the pre-sale rule from initData: no member button.
                    if(isPreSale){
                        //预售不允许会员
                        mIbMember.setVisibility(View.GONE);
                    }else{
                        mIbMember.setVisibility(View.VISIBLE);
                    }

                    mTvTitle.setText("编码");
                    break;

                case Constant.Msg.GOTO_GOOD_DETAIL_FRAG:
                    // Copied into finals so the detail listener can refresh the page that opened
                    // it: 1 for the code page, 2 for the select page.
                    final int dataFromFrag = msg.arg1;
                    final GoodItemInfo info = (GoodItemInfo) msg.obj;

                    GoodsDetailFrag goodsDetailFrag = new GoodsDetailFrag();
                    Bundle bundleData = new Bundle();
                    bundleData.putSerializable("INTENT_DATA_KEY", info);
                    goodsDetailFrag.setArguments(bundleData);
                    goodsDetailFrag.setOnGoodsDetailListener(new GoodsDetailFrag.OnGoodsDetailListener() {
                        @Override
                        public void onUpdateItemInfo(GoodItemInfo info) {
                            if (dataFromFrag == 1) {
                                CodeFrag codeFrag = (CodeFrag) frags.get(0);
                                codeFrag.UpdateItemInfo();
                            } else if (dataFromFrag == 2) {
                                SelectFrag selectFrag = (SelectFrag) frags.get(1);
                                selectFrag.UpdateItemInfo();
                            }
                        }
                    });
                    goodsDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(goodsDetailFrag);
                    break;

                case Constant.Msg.GET_ITEM_PRICE_SUCCESS:
                    // Cancelling the order detail returns here; the code page is then reset and
                    // the select page reloaded.
                    OrderDetailFrag orderDetailFrag = new OrderDetailFrag();
                    orderDetailFrag.setOnOrderDetailFragmentListener(new OrderDetailFrag.OnOrderDetailFragmentListener() {
                        @Override
                        public void Cancel() {
                            afterCancelRefreshData();
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_PRE_SALE_KEY", isPreSale);
                    // The order detail receives the whole saleModule, including the lines and
                    // member filled in by the price step.
                    bundle.putSerializable("INTENT_DATA_KEY",saleModule);//传销售单实体
                    orderDetailFrag.setArguments(bundle);
                    orderDetailFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(orderDetailFrag);
                    break;

                case Constant.Msg.GET_ITEM_PRICE_FAILED:
                    // Both failure paths put a String in obj, so toString gives the message shown.
                    AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    break;

                case Constant.Msg.GOTO_PAY_ORDER_FRAG:
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    // The retry flag tells PaymentActivity to resume settlement; the result goes
                    // to the host activity, because the activity, not this fragment, starts it.
                    intent.putExtra("retrySettleAccount", true);
                    getActivity().startActivityForResult(intent, PaymentActivity.requestCode);
                    break;


                default:
                    break;
            }
        }
    };


    public void didSelectedMemberInfo(MemberInfo memberInfo) {
        if (saleModule != null) {
            // A member is accepted only when card_status contains the normal-status text. An
            // accepted member is saved to storage, saleModule and the icon; a rejected card leaves
            // all three unchanged.
            if (memberInfo.card_status.contains("正常")) {
                mIbMember.setImageResource(R.mipmap.icon_member_selected);
                saleModule.memberInfo = memberInfo;
                DbDao.setCurrentUseMember(memberInfo);

            } else {
                AlertDialogUtils.show(getActivity(), "当前卡为无效卡！");
            }
        }
    }


    /**
     * 获取当前采用哪种销售方式
     */
    public String getSaleWay(){
        return saleWay;
    }
    /**
     * Reports the flag read from IS_PRE_SALE_KEY; it is false when that argument was never
     * supplied.
     */
    public boolean getIsPreSale(){
        return isPreSale;
    }

    @Override
    public void onDestroy() {
        Loger.e(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();

    }
}
