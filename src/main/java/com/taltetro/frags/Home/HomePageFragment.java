/*
 * Shows the home screen: a banner, account and notifier buttons, and a grid of function tiles read
 * from the local database, with a 更多 tile added last. A tap on a tile passes its name to
 * presentFunctionView. For some names that method first checks grants or pending payments, then
 * builds the matching BaseFragment and pushes it through mBaseFragmentListener. The 更多 and 取单
 * screens call back into presentFunctionView, so whatever is picked there goes through the same
 * checks. onResume sizes the banner and, when the notifier feature is on, asks the server whether
 * mail exists and changes the button's icon on success.
 */
package com.taltetro.frags.Home;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.ProductFunction;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.FunctionItem;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.frags.AccountFragment;
import com.taltetro.frags.BillQueryFrag;
import com.taltetro.frags.BillReturnFragment;
import com.taltetro.frags.BusinessQueryFragment;
import com.taltetro.frags.Delivery.DeliveryBillFragment;
import com.taltetro.frags.MemberManage.MemberBirthMonthFragment;
import com.taltetro.frags.MemberManage.MemberMaintenanceFrag;
import com.taltetro.frags.MemberManage.MemberPointEditFragment;
import com.taltetro.frags.MemberManage.MemberPointGiftFragment;
import com.taltetro.frags.MemberManage.MemberQueryFragment;
import com.taltetro.frags.MemberManage.MemberRechargeFragment;
import com.taltetro.frags.MemberManage.QueryMemberConsumeFrag;
import com.taltetro.frags.NotifierFragment;
import com.taltetro.frags.PresellQueryFragment;
import com.taltetro.frags.QueryGoodsFrag;
import com.taltetro.frags.QueryStockFrag;
import com.taltetro.frags.QuerySupcustClientFrag;
import com.taltetro.frags.QuerySupcustFrag;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.frags.Settings.SettingsFragment;
import com.taltetro.frags.SuspendQueryListFrag;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.PD.PdMenuFrag;
import com.taltetro.sheet.SheetManagerFrag;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.Constant;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class HomePageFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view fields
     * below are only usable between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.theAccountImageButton)
    ImageButton theAccountImageButton;
    @BindView(R.id.theNotifierButton)
    ImageButton theNotifierButton;
    @BindView(R.id.theBannerImageView)
    ImageView theBannerImageView;
    @BindView(R.id.theGridView)
    GridView theGridView;
    @BindView(R.id.theInfoTextView)
    TextView theInfoTextView;

    /**
     * Tiles shown in the grid, in database order with the 更多 tile appended last. The list is
     * passed to the adapter and later refilled in place rather than reassigned, followed by
     * notifyDataSetChanged.
     */
    private ArrayList<FunctionItem> mHomePageItems;
    private HomePageGridViewAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home_page, container, false);
        unbinder = ButterKnife.bind(this, v);

        FunctionItem.createDefaultItem();
        mHomePageItems = DatabaseManager.queryHomePageFunctionItems();
        // The 更多 tile takes the current item count as its fifth argument, e.g. 7 when seven items
        // were read, which matches the index it gets once appended.
        FunctionItem moreItem = new FunctionItem("", "更多", R.mipmap.home_more, "Y", mHomePageItems.size(), 0, "Y");
        mHomePageItems.add(moreItem);
        mAdapter = new HomePageGridViewAdapter(getActivity(), mHomePageItems);
        theGridView.setAdapter(mAdapter);
        // The fragment itself handles taps, mapping each position back to mHomePageItems.
        theGridView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onResume()
    {
        // Banner height is a third of the screen width, e.g. 1080 px wide gives 360 px. It is set
        // on every resume, so it follows the current display metrics.
        ViewGroup.LayoutParams layoutParams = theBannerImageView.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().widthPixels / 3;
        theBannerImageView.setLayoutParams(layoutParams);

        // When the notifier feature is off, the button is removed from layout and no server query
        // is made.
        if (!ProductFunction.isNotifierEnable())
        {
            theNotifierButton.setVisibility(View.GONE);
        }
        else
        {
            theNotifierButton.setVisibility(View.VISIBLE);
            queryIfNotifierExists();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The bound view fields are cleared after the superclass has torn down the view.
        unbinder.unbind();
    }

    @OnClick(R.id.theAccountImageButton)
    public void onTheAccountImageButtonClicked()
    {
        // The account and notifier screens go on the same listener stack as function screens. Each
        // gets the listener so it can push or pop further screens itself.
        AccountFragment fragment = new AccountFragment();
        fragment.setBaseFragmentListener(mBaseFragmentListener);
        mBaseFragmentListener.add(fragment);
    }

    @OnClick(R.id.theNotifierButton)
    public void onTheNotifierButtonClicked()
    {
        NotifierFragment fragment = new NotifierFragment();
        fragment.setBaseFragmentListener(mBaseFragmentListener);
        mBaseFragmentListener.add(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Grid position indexes mHomePageItems directly, so the list and the adapter must keep the
        // same order; the last position is always the 更多 tile.
        FunctionItem item = mHomePageItems.get(position);
        presentFunctionView(item.itemName);
    }


    /**
     * Grid taps and 更多 picks use this overload; only the 取单 callback passes isSuspend as true.
     */
    private void presentFunctionView(String title)
    {
        presentFunctionView(title, false);
    }

    /**
     * Maps a tile title to its screen. A case that fails a grant check or finds unsubmitted pay
     * flows shows a dialog and returns before anything is pushed. An unknown title shows a
     * placeholder dialog and leaves fragment null.
     */
    private void presentFunctionView(String title, boolean isSuspend)
    {
        BaseFragment fragment;

        switch (title)
        {
            case "开单销售":
                // Unlike the other cases, this grant is read from the GrantSale system parameter
                // instead of Utils.hasGrant, and only the exact value "1" passes. The parameter is
                // read even when the purview check is off.
                String grantSalesees = DbDao.getSysParms("GrantSale");
                if (ProductFunction.isSalePurviewCheckEnable() && !grantSalesees.equals("1"))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有开单销售权限");
                    return;
                }
                // isSuspend is forwarded only here, so when the 取单 callback re-enters with true,
                // the sale opens with that flag set.
                fragment = SaleFragment.newInstance("A", false, isSuspend);
                break;
            case "预售":
                if (ProductFunction.isPreSellPurviewCheckEnable() && !Utils.hasGrant(Constant.FunctionGrant.GrantPreSale))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有预售权限");
                    return;
                }
                // 预售 uses the same sale fragment as 开单销售, with the second flag true and the
                // suspend flag always false.
                fragment = SaleFragment.newInstance("A", true, false);
                break;
            case "盘点":
                fragment = new PdMenuFrag();
                break;
            case "业务查询":
                fragment = new BusinessQueryFragment();
                Bundle args = new Bundle();
                // Passes false under IS_LEFT_MENU_IN_KEY when the screen is opened from the home
                // grid.
                args.putBoolean("IS_LEFT_MENU_IN_KEY", false);
                fragment.setArguments(args);
                break;
            case "单据":
                fragment = new SheetManagerFrag();
                break;
            case "系统设置":
                fragment = new SettingsFragment();
                break;
            case "会员查询":
                fragment = MemberQueryFragment.getInstance(false);
                break;
            case "会员生日":
                fragment = new MemberBirthMonthFragment();
                break;
            case "商品查询":
                fragment = new QueryGoodsFrag();
                break;
            case "会员充值":
                // Recharge is gated twice: by the optional purview grant, then by the absence of
                // pay flows on the current bill number.
                if (ProductFunction.isMemberRechargePurviewCheckEnable() && !Utils.hasGrant(Constant.FunctionGrant.GrantMemberRecharge))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有会员充值权限");
                    return;
                }
                // Refuses to start while the current bill number still has pay flows. Only when
                // there are none are the current member and the sale flow cleared, so an
                // unfinished sale is not discarded here.
                if (DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size() > 0)
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "存在未提交的付款记录\n请完成当前销售再充值");
                    return;
                }
                else
                {
                    // The delete and clear run before the new screen is built, so it starts
                    // without the previous member or sale flow.
                    DbDao.delete("current_use_member");
                    DatabaseManager.clearSaleFlow();
                    fragment = MemberRechargeFragment.newInstance();
                }
                break;
            case "会员维护":
                fragment = new MemberMaintenanceFrag();
                break;

            case "微订单":
                fragment = new BillQueryFrag();
                break;
            case "不按单退货":
                // Both return cases check the grant with no ProductFunction switch, unlike sale,
                // presale, recharge and point editing.
                if (!Utils.hasGrant(Constant.FunctionGrant.GrantReturnGood))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有退货权限");
                    return;
                }
                if (DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size() > 0)
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "存在未提交的付款记录\n请完成当前销售再退货");
                    return;
                }
                else
                {
                    DbDao.delete("current_use_member");
                    DatabaseManager.clearSaleFlow();
                    // The same sale screen as 开单销售, but with "B" as the first argument instead of
                    // "A".
                    fragment = SaleFragment.newInstance("B", false, false);
                }
                break;
            case "按单退货":
                // Order-based return repeats the grant and pending-pay-flow checks of the case
                // above, then opens BillReturnFragment.
                if (!Utils.hasGrant(Constant.FunctionGrant.GrantReturnGood))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有退货权限");
                    return;
                }
                if (DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size() > 0)
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "存在未提交的付款记录\n请完成当前销售再退货");
                    return;
                }
                else
                {
                    DbDao.delete("current_use_member");
                    DatabaseManager.clearSaleFlow();
                    fragment = new BillReturnFragment();
                }
                break;
            case "库存查询":
                fragment = new QueryStockFrag();
                break;
            case "供应商查询":
                fragment = new QuerySupcustFrag();
                break;
            case "客户查询":
                fragment = new QuerySupcustClientFrag();
                break;
            case "预售查询":
                // Uses the same purview switch and grant as 预售, so a user who cannot presell
                // cannot query presales either.
                if (ProductFunction.isPreSellPurviewCheckEnable() && !Utils.hasGrant(Constant.FunctionGrant.GrantPreSale))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有预售权限");
                    return;
                }
                fragment = new PresellQueryFragment();
                break;
            case "取单":
                // After a suspended bill is picked, the callback re-enters this method as 开单销售
                // with isSuspend true, so the sale grant check runs again.
                fragment = new SuspendQueryListFrag();
                ((SuspendQueryListFrag) fragment).setCompleteBlock(new SuspendQueryListFrag.CompleteBlock()
                {
                    @Override
                    public void onComplete()
                    {
                        presentFunctionView("开单销售",true);
                    }
                });
                break;
            case "外送":
                fragment = new DeliveryBillFragment();
                break;
            case "积分充减":
                // Point editing is gated only when its purview check is enabled; 积分兑换 below always
                // requires its grant.
                if (ProductFunction.isMemberPointEditPurviewCheckEnable() && !Utils.hasGrant(Constant.FunctionGrant.GrantMemberPointSet))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有积分充减权限");
                    return;
                }
                fragment = MemberPointEditFragment.newInstance();
                break;
            case "积分兑换":
                if (!Utils.hasGrant(Constant.FunctionGrant.GrantPointsExchange))
                {
                    Utils.showMessageDialog(getActivity(), "温馨提示", "您没有积分兑换权限");
                    return;
                }
                fragment = MemberPointGiftFragment.newInstance();
                break;
            case "消费查询":
                fragment = new QueryMemberConsumeFrag();
                break;
            case "更多":
                // The 更多 screen gets a third of the grid's current height as its item height, e.g.
                // a 900 px grid gives 300. Its callback either forwards a picked name back into
                // presentFunctionView (isBack true) or, after an edit, rebuilds the tile list.
                fragment = HomePageMoreFragment.newInstance(theGridView.getHeight() / 3, new AsyncCompleteBlockWithParcelable<Boolean>()
                {
                    @Override
                    public void onComplete(boolean success, Boolean isBack, String selectedItemName)
                    {
                        if (isBack)
                        {
                            presentFunctionView(selectedItemName);
                        }
                        else
                        {
                            // Rebuilds in place and re-appends the 更多 tile exactly as onCreateView
                            // does, so it stays last and positions keep matching the adapter.
                            mHomePageItems.clear();
                            mHomePageItems.addAll(DatabaseManager.queryHomePageFunctionItems());
                            FunctionItem moreItem = new FunctionItem("", "更多", R.mipmap.home_more, "Y", mHomePageItems.size(), 0, "Y");
                            mHomePageItems.add(moreItem);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // describeContents and the empty writeToParcel only satisfy Parcelable, so the
                    // block can go into the fragment's arguments Bundle; no fields are written.
                    @Override
                    public int describeContents()
                    {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int i)
                    {

                    }
                });
                break;
            default:
                fragment = null;
                // An unknown title uses itself as the dialog heading with a placeholder message.
                Utils.showMessageDialog(getActivity(), title, "敬请期待");
                break;
        }

        // fragment is null only in the default case.
        if (fragment != null)
        {
            // Every pushed screen gets the same listener, so it can push its own children or
            // remove itself.
            fragment.setBaseFragmentListener(mBaseFragmentListener);
            mBaseFragmentListener.add(fragment);
        }
    }


    private void queryIfNotifierExists()
    {
        // Posts an encrypted SysMailMsgExist general query. The reply handler runs through a
        // Handler created here.
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest request = new GeneralQueryRequest("SysMailMsgExist");

        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), getActivity(), new Handler(), false, (resultCode, result, description) ->
        {
            // Only SUCCESS while the fragment is visible plays the default notification sound and
            // switches to the received icon. Other result codes leave the button unchanged, and
            // the visibility check keeps a late reply from touching a hidden screen.
            if (resultCode == URLSessionResultCode.SUCCESS && isVisible())
            {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.media.Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
                r.play();
                theNotifierButton.setImageResource(R.mipmap.home_notifier_recv);
            }
        });
    }

}
