/*
 * Builds the home screen: a main image button that forwards clicks to a host-supplied ActionBlock,
 * and a grid of function tiles. setupData filters the static ItemInfo catalogue by product feature
 * switches and the product version, then pairs each remaining ID with its label and icon in
 * mNavigationItems. setupControl binds that list to the grid adapter. A tile click looks up the ID
 * at the clicked position, checks operator permissions stored in local system parameters where
 * needed, and swaps in the matching fragment through the base fragment listener.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.taltetro.adapter.MainPageNavGridViewAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.NavigationItem;
import com.taltetro.frags.Delivery.DeliveryBillFragment;
import com.taltetro.frags.MemberManage.MemberManageFragment;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.PD.PdMenuFrag;
import com.taltetro.sheet.SheetManagerFrag;
import com.taltetro.util.Constant;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class MainPageFragment extends BaseFragment {

    private ImageButton theMainImageButton;
    private GridView theFuncGridView;

    /**
     * Tiles in display order; the grid position from a click indexes straight into this list,
     * because the adapter is built from it.
     */
    private ArrayList<NavigationItem> mNavigationItems;

    /**
     * Callback that the host sets through setActionBlock to react to the main image button; the
     * click handler calls it directly, so it has to be set before the user can tap.
     */
    public interface ActionBlock {
        void onMainButtonClick();
    }

    private ActionBlock mActionBlock;

    public void setActionBlock(ActionBlock block) {
        mActionBlock = block;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, null);
        theMainImageButton = (ImageButton) view.findViewById(R.id.theMainImageButton);
        theFuncGridView = (GridView) view.findViewById(R.id.theFuncGridView);
        // Order matters: setupControl hands mNavigationItems to the adapter, so setupData has to
        // fill it first.
        setupData();
        setupControl();
        return view;
    }

    /**
     * Walks ItemInfo.items in list order and drops tiles whose feature is off: kSalesReturn when
     * ProductVersion equals "6" (ignoring case), kReport when bill creation is disabled,
     * kInventory when inventory is disabled, both kPreSale and kPresellQuery when presale is
     * disabled, and kDeliveryBill when delivery is disabled. Surviving IDs keep list order, not ID
     * order, so kSetting (ID 4) ends up last.
     */
    private void setupData() {
        ArrayList<Integer> mFunctions = new ArrayList<>();
        for (Integer i = 0; i < ItemInfo.items.size(); i++) {
            if ((ItemInfo.items.get(i).first.equals(ItemInfo.kSalesReturn.first) && ApplicationContext.ProductVersion.equalsIgnoreCase("6"))) {
                continue;
            }

            if (ItemInfo.items.get(i).first.equals(ItemInfo.kReport.first) && !ProductFunction.isBillCreateEnable()) {
                continue;
            }

            if (ItemInfo.items.get(i).first.equals(ItemInfo.kInventory.first) && !ProductFunction.isInventoryEnable()) {
                continue;
            }

            if (!ProductFunction.isPreSellEnable() && ItemInfo.items.get(i).first.equals(ItemInfo.kPreSale.first)) {
                continue;
            }

            if (ItemInfo.items.get(i).first.equals(ItemInfo.kPresellQuery.first) && !ProductFunction.isPreSellEnable()) {
                continue;
            }

            if (ItemInfo.items.get(i).first.equals(ItemInfo.kDeliveryBill.first) && !ProductFunction.isDeliveryEnable()) {
                continue;
            }

            mFunctions.add(ItemInfo.items.get(i).first);
        }

        // Second pass maps each ID to its large icon; an ID with no branch here would keep
        // resource 0. kPresellQuery reuses the sale icon, and kDeliveryBill reuses the presale
        // icon.
        mNavigationItems = new ArrayList<>();
        for (int i = 0; i < mFunctions.size(); i++) {
            int resourceID = 0;
            int itemID = mFunctions.get(i);
            if (itemID == ItemInfo.kMember.first) {
                resourceID = R.mipmap.ic_member_large;
            } else if (itemID == ItemInfo.kSetting.first) {
                resourceID = R.mipmap.ic_settings_large;
            } else if (itemID == ItemInfo.kSale.first) {
                resourceID = R.mipmap.ic_sale_large;
            } else if (itemID == ItemInfo.kPreSale.first) {
                resourceID = R.mipmap.ic_pre_sale;
            } else if (itemID == ItemInfo.kInfoQuery.first) {
                resourceID = R.mipmap.ic_info_query_large;
            } else if (itemID == ItemInfo.kReport.first) {
                resourceID = R.mipmap.ic_bill_manage_large;
            } else if (itemID == ItemInfo.kTransQuery.first) {
                resourceID = R.mipmap.ic_trans_query_large;
            } else if (itemID == ItemInfo.kSalesReturn.first) {
                resourceID = R.mipmap.ic_sale_return;
            } else if (itemID == ItemInfo.kWOrder.first) {
                resourceID = R.mipmap.ic_order_wx;
            } else if (itemID == ItemInfo.kInventory.first) {
                resourceID = R.mipmap.ic_pd;
            } else if (itemID == ItemInfo.kPresellQuery.first) {
                resourceID = R.mipmap.ic_sale_large;
            } else if (itemID == ItemInfo.kDeliveryBill.first) {
                resourceID = R.mipmap.ic_pre_sale;
            }
            // getItemName always finds these IDs because they were taken from the same items list.
            mNavigationItems.add(new NavigationItem(itemID, ItemInfo.getItemName(itemID), resourceID));
        }
    }

    private void setupControl() {
        // The lambda reads mActionBlock at click time, so a block set after the view is created
        // still takes effect.
        theMainImageButton.setOnClickListener(v -> mActionBlock.onMainButtonClick());

        MainPageNavGridViewAdapter mGridViewAdapter = new MainPageNavGridViewAdapter(getActivity(),
                mNavigationItems);
        theFuncGridView.setAdapter(mGridViewAdapter);

        theFuncGridView.setOnItemClickListener((parent, view, position, id) ->
                onFunctionClick(position));
    }

    /**
     * Resolves the clicked tile's ID to a fragment. A failed permission check shows an alert and
     * returns without navigating; otherwise the chosen fragment gets the host activity as its
     * listener and replaces the current content.
     */
    private void onFunctionClick(int position) {
        BaseFragment fragment = null;
        int itemID = mNavigationItems.get(position).getID();

        if (itemID == ItemInfo.kMember.first) {
            fragment = new MemberManageFragment();
        } else if (itemID == ItemInfo.kSetting.first) {
            fragment = new SystemSettingFragment();
        } else if (itemID == ItemInfo.kSale.first) {
            // Sale access uses the single "intValue" system parameter: when the sale permission
            // check is enabled, only the exact value "1" lets the operator in.
            String grantString = DbDao.getSysParms("intValue");
            if (ProductFunction.isSalePurviewCheckEnable() && !grantString.equals("1")) {
                AlertDialogUtils.show(getActivity(), "当前操作员无销售权限！");
                return;
            }

            fragment = new SaleFrag();

            Bundle bundle = new Bundle();
            // Home-page entries set IS_LEFT_MENU_IN_KEY to false. Sale passes sale way "A", the
            // same value the presale entry passes together with IS_PRE_SALE_KEY.
            bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
            bundle.putString("SALE_WAY_KEY", "A");
            fragment.setArguments(bundle);
        } else if (itemID == ItemInfo.kPreSale.first) {
            // Presale permission is one flag in the grant string, and it is checked only when the
            // presale permission check is enabled.
            if (ProductFunction.isPreSellPurviewCheckEnable() && !hasGrant(Constant.FunctionGrant.GrantPreSale)) {
                AlertDialogUtils.show(getContext(), "当前操作员无预售权限！");
                return;
            }

            fragment = new SaleFrag();

            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
            bundle.putBoolean("IS_PRE_SALE_KEY", true); // 预售
            bundle.putString("SALE_WAY_KEY", "A");
            fragment.setArguments(bundle);
        } else if (itemID == ItemInfo.kInfoQuery.first) {
            fragment = new InfoQueryFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
            fragment.setArguments(bundle);
        } else if (itemID == ItemInfo.kTransQuery.first) {
            fragment = new BusinessQueryFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
            fragment.setArguments(bundle);
        } else if (itemID == ItemInfo.kSalesReturn.first) {
            // Unlike sale and presale, the return permission is checked with no product-function
            // switch in front of it.
            if (!hasGrant(Constant.FunctionGrant.GrantReturnGood)) {
                AlertDialogUtils.show(getContext(), "当前操作员无退货权限！");
                return;
            }

            fragment = new ReturnGoodsFrag();
        } else if (itemID == ItemInfo.kReport.first) {
            fragment = new SheetManagerFrag();
        } else if (itemID == ItemInfo.kWOrder.first) {
            fragment = new BillQueryFrag();
        } else if (itemID == ItemInfo.kInventory.first) {
            fragment = new PdMenuFrag();
        } else if (itemID == ItemInfo.kPresellQuery.first) {
            fragment = new PresellQueryFragment();
        } else if (itemID == ItemInfo.kDeliveryBill.first) {
            fragment = new DeliveryBillFragment();
        }

        // fragment stays null only for an ID with no branch above, and then the click does
        // nothing.
        if (fragment != null) {
            fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.replace(fragment);
        }
    }

    /**
     * Reads the operator's grant string and treats bitBumber as a 1-based character position. With
     * "1101", hasGrant(3) looks at substring(2, 3), which is "0", and returns false, while
     * hasGrant(4) returns true. A string shorter than the position counts as no permission.
     */
    private boolean hasGrant(int bitBumber) {
        boolean hasPower = false;
        String grantValue = DbDao.getSysParms("GrantStringValue");
        if (grantValue.length() >= bitBumber) {
            hasPower = grantValue.substring(bitBumber - 1, bitBumber).equalsIgnoreCase("1");
        }
        return hasPower;
    }

    /**
     * Catalogue of home-page functions as (ID, label) pairs; the IDs are what setupData,
     * onFunctionClick and mNavigationItems compare.
     */
    private static class ItemInfo {
        static final Pair<Integer, String> kSale = new Pair<>(0, "开单销售");
        static final Pair<Integer, String> kPreSale = new Pair<>(1, "预售");
        static final Pair<Integer, String> kMember = new Pair<>(2, "会员管理");
        static final Pair<Integer, String> kReport = new Pair<>(3, "单据管理");
        static final Pair<Integer, String> kSetting = new Pair<>(4, "系统管理");
        static final Pair<Integer, String> kTransQuery = new Pair<>(5, "业务查询");
        static final Pair<Integer, String> kInfoQuery = new Pair<>(6, "信息查询");
        static final Pair<Integer, String> kSalesReturn = new Pair<>(7, "退货");
        static final Pair<Integer, String> kWOrder = new Pair<>(8, "微订单");
        static final Pair<Integer, String> kInventory = new Pair<>(9, "盘点");
        static final Pair<Integer, String> kPresellQuery = new Pair<>(10, "预售查询");
        static final Pair<Integer, String> kDeliveryBill = new Pair<>(11, "外送回款");

        /**
         * The order of this list sets the tile order on the grid, independent of the numeric IDs.
         */
        public static final ArrayList<Pair<Integer, String>> items = new ArrayList<Pair<Integer, String>>() {
            {
                add(kSale);
                add(kPreSale);
                add(kMember);
                add(kReport);
                add(kTransQuery);
                add(kInfoQuery);
                add(kWOrder);
                add(kInventory);
                add(kPresellQuery);
                add(kSalesReturn);
                add(kDeliveryBill);
                add(kSetting);
            }
        };

        /**
         * Linear search by ID; returns an empty label when the ID is not in items.
         */
        static String getItemName(int itemID) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).first == itemID) {
                    return items.get(i).second;
                }
            }
            return "";
        }
    }
}
