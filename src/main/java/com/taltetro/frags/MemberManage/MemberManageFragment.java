/*
 * Shows the member-management menu and opens the sub-screen for the entry the operator taps. The
 * menu items are NavigationItems whose ids come from the nested Constant class. Some items are
 * added only when product flags or the product version allow them. Taps are routed by item id, and
 * recharge, point editing and point exchange first check operator grants through hasGrant.
 * Recharge also refuses to open while the current bill has pay flows. Otherwise it clears the
 * current member, sale and pay flows first. Soft input is set to adjust-resize while the view is
 * created and to adjust-pan on stop.
 */
package com.taltetro.frags.MemberManage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.MemberManageNavListViewAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class MemberManageFragment extends BaseFragment
{

  private ImageButton theBackImageButton;
  private ListView theNavListView;
  private MemberManageNavListViewAdapter mNavAdapter;
  private ArrayList<NavigationItem> mNavigationItems;
  /**
   * Menu item ids. Items are added conditionally, so list positions shift, and the click handler
   * switches on these ids rather than on positions.
   */
  private class Constant
  {

    static final int kMemberBirthMonth = 8;
    public static final int kMemberMaintain = 7;
    public static final int kMemberQuery = 0;
    public static final int kMemberRecharge = 1;
    public static final int kPointGift = 4;
    public static final int kPointManage = 3;
    public static final int kPointToValue = 5;
    public static final int kTransQuery = 6;

  }


  public MemberManageFragment()
  {
    mNavigationItems = new ArrayList<>();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // 16 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, so the layout shrinks to make
    // room for the keyboard.
    getActivity().getWindow().setSoftInputMode(16);
    View rootView = inflater.inflate(R.layout.fragment_member_manage, container, false);
    theBackImageButton = (ImageButton)rootView.findViewById(R.id.theBackImageButton);
    theNavListView = (ListView)rootView.findViewById(R.id.theNavListView);
    setupControl();
    return rootView;
  }

  public void onStop()
  {
    super.onStop();
    // 32 is SOFT_INPUT_ADJUST_PAN, set when the fragment stops.
    getActivity().getWindow().setSoftInputMode(32);
  }

  private void setupControl()
  {
    if(theBackImageButton != null)
      theBackImageButton.setOnClickListener(view -> ((MainPageActivity)getActivity()).attachMainPageFragment());
    if(theNavListView != null)
    {
      // Add order is display order. Query, recharge, point editing and transaction query are
      // always added. Point exchange and maintenance depend on product flags, and birth-month
      // depends on the version check below.
      mNavigationItems.add(new NavigationItem(Constant.kMemberQuery, "\u4F1A\u5458\u67E5\u8BE2", R.mipmap.ic_member_query));
      mNavigationItems.add(new NavigationItem(Constant.kMemberRecharge, "\u4F1A\u5458\u5145\u503C", R.mipmap.ic_member_recharge));
        mNavigationItems.add(new NavigationItem(Constant.kPointManage, "\u79EF\u5206\u5145\u51CF", R.mipmap.ic_point_edit));
      if(ProductFunction.isPointExchangeGiftEnable())
        mNavigationItems.add(new NavigationItem(Constant.kPointGift, "\u79EF\u5206\u5151\u6362", R.mipmap.ic_gift_change));
      mNavigationItems.add(new NavigationItem(Constant.kTransQuery, "\u6D88\u8D39\u67E5\u8BE2", R.mipmap.ic_member_cost_query));
      if(ProductFunction.isMemberMaintainEnable())
          mNavigationItems.add(new NavigationItem(Constant.kMemberMaintain, "\u4F1A\u5458\u7EF4\u62A4", R.mipmap.ic_member_maintenance));
      // Birth-month lookup is added only for ProductVersion "1" or "13", compared
      // case-insensitively.
      if(ApplicationContext.ProductVersion.equalsIgnoreCase("1") || ApplicationContext.ProductVersion.equalsIgnoreCase("13"))
          mNavigationItems.add(new NavigationItem(Constant.kMemberBirthMonth, "\u4F1A\u5458\u751F\u65E5\u4FE1\u606F\u67E5\u8BE2", R.mipmap.ic_member_query));
      mNavAdapter = new MemberManageNavListViewAdapter(getActivity(), mNavigationItems);
      theNavListView.setAdapter(mNavAdapter);
      theNavListView.setOnItemClickListener((adapterView, view, position, l) -> {
        // The item is looked up by position in the same list given to the adapter, and its id
        // selects the action.
        switch(mNavigationItems.get(position).getID())
        {
        case Constant.kMemberBirthMonth:
            attachMemberBirthMonth();
            break;

        case Constant.kMemberMaintain:
            attachMemberMaintenanceFrag();
            break;

        case Constant.kMemberQuery:
            attachMemberQueryFragment();
            break;

        case Constant.kMemberRecharge:
            // Recharge and point editing check grants GrantMemberRecharge and GrantMemberPointSet
            // only when their purview check is enabled. Point exchange checks its grant every time.
            if(ProductFunction.isMemberRechargePurviewCheckEnable() && !hasGrant(com.taltetro.util.Constant.FunctionGrant.GrantMemberRecharge))
            {
                AlertDialogUtils.show(getActivity(), "\u5F53\u524D\u64CD\u4F5C\u5458\u6CA1\u6709\u4F1A\u5458\u5145\u503C\u6743\u9650\uFF01");
              return;
            }
            attachMemberRechargeFragment();
            break;

        case Constant.kPointManage:
            if(ProductFunction.isMemberPointEditPurviewCheckEnable() && !hasGrant(com.taltetro.util.Constant.FunctionGrant.GrantMemberPointSet))
            {
                AlertDialogUtils.show(getActivity(), "\u5F53\u524D\u64CD\u4F5C\u5458\u6CA1\u6709\u79EF\u5206\u5145\u51CF\u6743\u9650\uFF01");
              return;
            }
            attachMemberPointRewardFragment();
            break;

        case Constant.kTransQuery:
            attachMemberConsumeQueryFrag();
            break;

        case Constant.kPointToValue:
            attachMemberPointToValueFragment();
            break;

        case Constant.kPointGift:
            // Point exchange checks its grant even when no purview flag is on.
            if(hasGrant(com.taltetro.util.Constant.FunctionGrant.GrantPointsExchange))
                attachMemberPointGiftFragment();
            else
                AlertDialogUtils.show(getActivity(), "\u5F53\u524D\u64CD\u4F5C\u5458\u6CA1\u6709\u79EF\u5206\u5151\u6362\u6743\u9650\uFF01");
            break;

        default:
          break;
        }
      });
    }
  }

  private void attachMemberRechargeFragment()
  {
    // Any pay flow recorded for the current bill number blocks recharge until the sale is
    // finished.
    if(DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo()).size() > 0)
    {
      (new SweetAlertDialog(getActivity(), 1)).setTitleText("\u5B58\u5728\u672A\u63D0\u4EA4\u7684\u4ED8\u6B3E\u8BB0\u5F55\u4E0D\u80FD\u5145\u503C").setContentText("\u8BF7\u5B8C\u6210\u5F53\u524D\u9500\u552E\u540E\u518D\u8FDB\u884C\u5145\u503C").setConfirmText("\u786E\u5B9A").show();
      return;
    } else
    {
      // Removes the current member and empties the sale and pay flows, so recharge starts from a
      // clean state.
      DbDao.delete("current_use_member");
      DatabaseManager.clearSaleFlow();
      DatabaseManager.clearPayFlow();
      MemberRechargeFragment frag = MemberRechargeFragment.newInstance();
      frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
      mBaseFragmentListener.add(frag);
      return;
    }
  }


  private void attachMemberQueryFragment()
  {
    MemberQueryFragment frag = MemberQueryFragment.getInstance(false);
    frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
    mBaseFragmentListener.add(frag);
  }


    private void attachMemberPointRewardFragment()
    {
        MemberPointEditFragment fragment = MemberPointEditFragment.newInstance();
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    private void attachMemberPointToValueFragment()
    {
        MemberPointToValueFragment fragment = MemberPointToValueFragment.newInstance();
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    private void attachMemberPointGiftFragment()
    {
        MemberPointGiftFragment fragment =  MemberPointGiftFragment.newInstance();
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

  private void attachMemberConsumeQueryFrag()
  {
      QueryMemberConsumeFrag frag = new QueryMemberConsumeFrag();
    frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
    mBaseFragmentListener.add(frag);
  }

  private void attachMemberMaintenanceFrag()
  {
      MemberMaintenanceFrag frag = new MemberMaintenanceFrag();
    frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
    mBaseFragmentListener.add(frag);
  }

  private void attachMemberBirthMonth()
  {
      MemberBirthMonthFragment fragment =  new MemberBirthMonthFragment();
    fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
    mBaseFragmentListener.add(fragment);
  }

  // Checks the "1" flag at the given 1-based position of the operator's grant string
  private boolean hasGrant(int theFlag)
  {
      String theFuncAuth = DbDao.getSysParms("GrantStringValue");
      // A grant string shorter than 22 characters denies every grant. Otherwise, for example,
      // theFlag 3 reads substring(2, 3), the third character, and grants only if it is "1".
      if(theFuncAuth.length() < 22)
          return false;
      return theFuncAuth.substring(theFlag-1, theFlag).equals("1");
  }

}
