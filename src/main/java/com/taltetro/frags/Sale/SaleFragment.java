/*
 * Runs the sale screen: a three-page pager with custom tabs, a cart badge, a running amount, and
 * buttons for back, member, cart and pay. onCreateView reads saleWay, isPreSell and isSuspend from
 * the arguments, initialises the shared SaleViewModel, builds the pager and tabs, registers a
 * broadcast receiver, and sets the title and buttons for the mode. Changing page calls load on the
 * selected page and unload on every other page already created. Any flow that opens another screen
 * unloads page 2 first and reloads it when that screen reports back. The displayed totals come
 * from DatabaseManager for the current bill number. They refresh whenever BROADCAST_ACTION
 * arrives, which this fragment sends after a payment or a member change. onDestroyView unbinds the
 * views, unloads the pages and unregisters the receiver.
 */
package com.taltetro.frags.Sale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SaleFlow;
import com.taltetro.frags.MemberManage.MemberQueryFragment;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;

public class SaleFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    /**
     * Used both by sendBroadcast and by the receiver's filter, so any sender of this action causes
     * a totals refresh here.
     */
    public static final String  BROADCAST_ACTION = "com.taltetro.pos.sale";
    /**
     * Non-null only between registerBroadcast and unRegisterBroadcast.
     */
    private BroadcastReceiver   broadcastReceiver;

    private SaleFragmentPagerAdapter pagerAdapter;
    private String  saleWay;
    private boolean isPreSell;

    @BindView(R.id.theBackImageButton)      ImageButton     theBackImageButton;
    @BindView(R.id.theViewPager)            ViewPager       theViewPager;
    @BindView(R.id.theTabLayout)            TabLayout       theTabLayout;
    @BindView(R.id.theShoppingCartButton)   Button          theShoppingCartButton;
    @BindView(R.id.theBadgeTextView)        TextView        theBadgeTextView;
    @BindView(R.id.theAmountTextView)       TextView        theAmountTextView;
    @BindView(R.id.thePayButton)            Button          thePayButton;
    @BindView(R.id.theVipButton)            ImageButton     theVipButton;
    @BindView(R.id.theTitleTextView)        TextView        theTitleTextView;


    Unbinder unbinder;


    /**
     * These defaults stay in force only when no arguments bundle is set, as when the constructor
     * is called directly instead of newInstance.
     */
    public SaleFragment() {
        // Required empty public constructor
        saleWay   = "A";
        isPreSell = false;
    }

    /**
     * The flags are stored in the arguments bundle rather than in fields, so the framework
     * restores them when it recreates the fragment; onCreateView copies them back out.
     */
    public static SaleFragment newInstance(String saleWay, boolean isPreSell, boolean isSuspend) {
        Bundle args = new Bundle();
        args.putString("saleWay", saleWay);
        args.putBoolean("isPreSell", isPreSell);
        args.putBoolean("isSuspend", isSuspend);

        SaleFragment fragment = new SaleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale, container, false);
        unbinder  = ButterKnife.bind(this, view);
        // Applied to the host activity's window, so the layout is neither resized nor panned when
        // the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        boolean isSuspend = false;

        Bundle args = getArguments();
        if(args != null) {
            saleWay   = args.getString("saleWay");
            isPreSell = args.getBoolean("isPreSell");
            isSuspend = args.getBoolean("isSuspend");
        }

        // The shared model is initialised before the adapter creates any page;
        // onThePayButtonClicked later reads sale flows from the same instance.
        SaleViewModel model = SaleViewModel.shareInstance();
        model.init(saleWay, isPreSell, isSuspend);

        pagerAdapter = new SaleFragmentPagerAdapter(getChildFragmentManager(), getActivity(), mBaseFragmentListener);
        theViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager makes one tab per page; getPageTitle returns null, so the tabs stay
        // blank until the custom views below are set.
        theTabLayout.setupWithViewPager(theViewPager);

        // Each tab gets the icon-and-title view built by the adapter for the same index, so tab
        // order matches page order.
        for(int index=0; index<theTabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = theTabLayout.getTabAt(index);
            if(tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(index));
            }
        }

        theViewPager.addOnPageChangeListener(this);
        registerBroadcast();
        // Fills the badge and amount once at start, before any broadcast has arrived.
        updateQtyAmountDisplay();

        // Presale is checked first, so isPreSell true with saleWay "B" still shows the presale
        // title and changes the pay button text; otherwise "B" picks the return title and any
        // other value picks the sale title.
        if(isPreSell) {
            thePayButton.setText("去下单");
            theTitleTextView.setText("预售");
        } else if(saleWay.equalsIgnoreCase("B")) {
            theTitleTextView.setText("退货");
        } else {
            theTitleTextView.setText("开单销售");
        }

        // The member button is hidden in presale and in "B" mode, so onTheVipButtonClicked can
        // only run in the remaining mode.
        if(isPreSell || saleWay.equalsIgnoreCase("B")) {
            theVipButton.setVisibility(View.GONE);
        }

        // Shows the selected icon when a member is already stored, for example one kept from an
        // earlier visit.
        if(DbDao.getCurrentUseMember(getActivity()) != null) {
            theVipButton.setImageResource(R.mipmap.icon_member_selected);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Unloads every page that was created. Pages never visited have no cached instance and are
        // skipped.
        for(int i=0; i<pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if(fragment != null) {
                SaleViewFragment saleViewFragment = (SaleViewFragment) fragment;
                saleViewFragment.unload();
            }
        }

        // Matches the registration in onCreateView, so each view creation is paired with exactly
        // one receiver.
        unRegisterBroadcast();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        // The cast requires the host activity to be a MainPageActivity.
        MainPageActivity activity = (MainPageActivity) mBaseFragmentListener.getBaseActivity();
        activity.attachMainPageFragment();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the page at position is loaded. Every other created page is unloaded, so at most
        // one page is active at a time.
        for(int index=0; index<pagerAdapter.getCount(); index++) {
            Fragment fragment = pagerAdapter.getFragment(index);
            if(fragment != null) {
                SaleViewFragment saleViewFragment = (SaleViewFragment) fragment;
                if(index == position) {
                    saleViewFragment.load();
                } else {
                    saleViewFragment.unload();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @OnClick(R.id.theVipButton)
    public void onTheVipButtonClicked() {
        // When a member is already stored, confirming the dialog deletes the stored record and
        // resets the icon. Cancelling leaves both unchanged.
        if(DbDao.getCurrentUseMember(getActivity()) != null) {
            Utils.showOptionalDialog(getActivity(), "会员已存在", "是否取消?", dialog -> {
                dialog.dismiss();
                DbDao.delete("current_use_member");
                theVipButton.setImageResource(R.mipmap.icon_member_unselect);
            });
        } else {
            // Index 2 is the scan page created by the adapter; it is unloaded before the member
            // query screen is pushed on top.
            Fragment fragment = pagerAdapter.getFragment(2);
            if(fragment != null) {
                SaleViewFragment saleViewFragment = (SaleViewFragment) fragment;
                saleViewFragment.unload();
            }

            MemberQueryFragment frag = MemberQueryFragment.getInstance(false);
            frag.setBaseFragmentListener(mBaseFragmentListener);
            // A successful query whose card status contains "正常" stores the member and marks the
            // icon; any other status shows an error. In every case refreshView then reloads the
            // scan page and broadcasts.
            frag.setCompleteBlock((success, memberInfo, errorMessage) -> {
                if(success) {
                    if(memberInfo.card_status.contains("正常")) {
                        theVipButton.setImageResource(R.mipmap.icon_member_selected);
                        DbDao.setCurrentUseMember(memberInfo);
                    } else {
                        Utils.showErrorDialog(getActivity(), "温馨提示", "当前会员卡为无效卡");
                    }
                }
                refreshView();
            });
            mBaseFragmentListener.add(frag);
        }
    }

    @OnClick(R.id.theShoppingCartButton)
    public void onTheShoppingCartButtonClicked() {
        // Choosing a line in the cart dialog opens the goods detail screen for that line's
        // flow_id, using the same fragment listener.
        ShoppingCartDialogFragment dialogFragment = ShoppingCartDialogFragment.newInstance(new ShoppingCartDialogFragment.ActionBlock() {
            @Override
            public void onSelectedSaleFlow(SaleFlow saleFlow) {
                GoodDetailFragment fragment = GoodDetailFragment.newInstance(saleFlow.flow_id);
                fragment.setBaseFragmentListener(mBaseFragmentListener);
                mBaseFragmentListener.add(fragment);
            }

            // These Parcelable methods write nothing, so no callback state goes into a parcel.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });
        dialogFragment.show(getFragmentManager(), null);
    }

    @OnClick(R.id.thePayButton)
    public void onThePayButtonClicked() {
        SaleViewModel viewModel = SaleViewModel.shareInstance();
        List<SaleFlow> saleFlowList = viewModel.getSaleFlows();

        // An empty sale list stops here with a message, and the scan page is left loaded.
        if(saleFlowList.size() == 0) {
            Utils.showMessageDialog(getActivity(), "温馨提示", "您还没有选择商品");
            return;
        }

        // Captured as final so the completion callback can reload the same scan page after the
        // order screen finishes.
        final Fragment scanFragment = pagerAdapter.getFragment(2);
        if(scanFragment != null) {
            SaleViewFragment saleViewFragment = (SaleViewFragment) scanFragment;
            saleViewFragment.unload();
        }

        OrderDetailFragment fragment = OrderDetailFragment.newInstance(new AsyncCompleteBlockWithParcelable<Boolean>() {
            @Override
            public void onComplete(boolean result, Boolean data, String errorMessage) {
                // Only a true data value triggers the refresh broadcast and the scan page reload.
                // Otherwise the scan page stays unloaded.
                if(data) {
                    sendBroadcast();    //通知其它页面，已支付，相关数据表进行刷新

                    if(scanFragment != null) {
                        SaleViewFragment saleViewFragment = (SaleViewFragment) scanFragment;
                        saleViewFragment.load();
                    }
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        }, mBaseFragmentListener);
        mBaseFragmentListener.add(fragment);
    }


    /**
     * Registered on the activity, so it also receives this fragment's own sendBroadcast and
     * updates the totals after payment.
     */
    private void registerBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateQtyAmountDisplay();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(SaleFragment.BROADCAST_ACTION);
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The null check makes a second call do nothing.
     */
    private void unRegisterBroadcast() {
        if(broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    protected void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SaleFragment.BROADCAST_ACTION);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Both totals are queried for the same current bill number. The amount is formatted and shown
     * with a ￥ prefix, and the quantity goes to the badge.
     */
    private void updateQtyAmountDisplay() {
        double qty    = DatabaseManager.queryTotalSaleFlowQty(BillNoUtil.getCurrentBillNo());
        double amount = DatabaseManager.queryTotalSaleFlowAmount(BillNoUtil.getCurrentBillNo());

        theBadgeTextView.setText(ExtFunc.formatDoubleValue(qty));
        theAmountTextView.setText(String.format("￥%s", ExtFunc.formatDoubleValue(amount)));
    }

    /**
     * Broadcasts first so the totals here and on listening pages update, then reloads the scan
     * page if it exists.
     */
    public void refreshView() {
        sendBroadcast();

        Fragment fragment = pagerAdapter.getFragment(2);
        if(fragment != null) {
            SaleViewFragment saleViewFragment = (SaleViewFragment) fragment;
            saleViewFragment.load();
        }
    }

    /**
     * Returns true only while the pager is bound and showing page index 1; after unbind the pager
     * is null and the result is false.
     */
    public boolean isScannerFragment() {
        if(theViewPager != null) {
            return theViewPager.getCurrentItem() == 1;
        }
        return false;
    }
}
