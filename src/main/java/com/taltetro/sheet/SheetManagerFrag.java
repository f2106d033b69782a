/*
 * Shows a menu of document types built from a string-array resource and, after checking the
 * operator's permission string, opens either a list screen or a creation screen for the chosen
 * type. onCreateView inflates the layout, wires the back button and list in initialize, then fills
 * navigationItems in initData. initData needs the adapter that initialize creates, so that order
 * must hold. A row tap goes through onItemClick, which matches the row's label, while the
 * adapter's new-sheet callback goes through OnSheetNew, which matches a number from 1 to 8. Both
 * read the "GrantStringValue" system parameter on each call, and every opened fragment gets the
 * host activity as its listener before being pushed with mBaseFragmentListener.add.
 */
package com.taltetro.sheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.adapter.SheetMenuAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.MI.MiSheetCreateFrag;
import com.taltetro.sheet.MI.MiSheetFrag;
import com.taltetro.sheet.MO.MoSheetCreateFrag;
import com.taltetro.sheet.MO.MoSheetFrag;
import com.taltetro.sheet.PI.PiSheetCreateFrag;
import com.taltetro.sheet.PI.PiSheetFrag;
import com.taltetro.sheet.PO.PoSheetCreateFrag;
import com.taltetro.sheet.PO.PoSheetFrag;
import com.taltetro.sheet.PriceAdjustment.PriceAdjustmentMasterFragment;
import com.taltetro.sheet.RI.RiSheetCreateFrag;
import com.taltetro.sheet.RI.RiSheetFrag;
import com.taltetro.sheet.SO.SoSheetCreateFrag;
import com.taltetro.sheet.SO.SoSheetFrag;
import com.taltetro.sheet.SS.SsSheetCreateFrag;
import com.taltetro.sheet.SS.SsSheetFrag;
import com.taltetro.sheet.YH.YhSheetCreateFrag;
import com.taltetro.sheet.YH.YhSheetFrag;
import com.taltetro.util.Constant;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all three listener interfaces so that this one object receives the back-button click,
 * list row taps and the adapter's new-sheet callback.
 */
public class SheetManagerFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SheetMenuAdapter.OnSheetNewListener
{
    /**
     * Created in initialize; initData calls notifyDataSetChanged on it, so it must be non-null
     * before initData runs.
     */
    private SheetMenuAdapter mSheetMenuAdapter;
    /**
     * Rows shown by the list. onItemClick indexes this list by list position, so the order here
     * decides which entry a tap reaches, not the resource order.
     */
    private List<NavigationItem> navigationItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_query, container, false);
        // initialize must come first because it builds mSheetMenuAdapter, which initData then
        // refreshes.
        initialize(view);
        initData();
        return (view);
    }


    /**
     * 初始化界面
     * @param view
     */
    private void initialize(View view) {
        ImageButton ibBack = (ImageButton) view.findViewById(R.id.ib_back);
        ListView lv = (ListView) view.findViewById(R.id.lv_menu);
        ibBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);

        // Passing this as the OnSheetNewListener routes the adapter's new-sheet events to
        // OnSheetNew below.
        mSheetMenuAdapter = new SheetMenuAdapter(getContext(), this);
        // The adapter is given navigationItems while it is still empty; initData fills the list
        // afterwards and then asks the adapter to redraw.
        mSheetMenuAdapter.setDatas(navigationItems);
        lv.setAdapter(mSheetMenuAdapter);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("单据管理");
    }


    /**
     * 初始化数据
     */
    private void initData() {
        String[] menus = getActivity().getResources().getStringArray(R.array.sheet_manager_fragment_menu);
        if (menus.length > 0) {
            for (int i = 0; i < menus.length; i++) {
                // Blank resource entries are kept as separator-style rows with id -1 and an empty
                // name. A tap on one matches no case in onItemClick and does nothing.
                if (TextUtils.isEmpty(menus[i])) {
                    navigationItems.add(new NavigationItem(-1, "", 0));
                    continue;
                }
                // The price-adjustment entry is left out entirely when the feature is disabled, so
                // no row or position exists for it.
                if (menus[i].equalsIgnoreCase("商品调价单") && !ProductFunction.isPriceAdjustmentBillEnable()) {
                    continue;
                }

                // The id is the resource index, not the list position. For example, if the entry
                // at index 2 is skipped, the entry at index 3 keeps id 3 but sits at list position
                // 2.
                navigationItems.add(new NavigationItem(i, menus[i], 0));
            }
        }
        // Needed because rows were added after the adapter was attached to the ListView.
        mSheetMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onClick(View v) {
        // Returns to the main page. This requires the host activity to be a MainPageActivity,
        // otherwise the cast throws ClassCastException.
        if (v.getId() == R.id.ib_back) {
            ((MainPageActivity)this.getActivity()).attachMainPageFragment();
        }
    }


    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position indexes navigationItems directly, which holds because the adapter
        // was given this same list of rows.
        if (navigationItems != null && navigationItems.size() > 0) {
            // A switch on a String compares with equals, so a row label must match the case text
            // exactly. A label with no matching case falls through with no action.
            switch (navigationItems.get(position).getName()) {
                case "要货单":
                    // The numbers 1 to 8 passed to checkOpenSheetGrant here are the same ones used
                    // by OnSheetNew, so both the list and the create routes share one permission
                    // per document type.
                    if (!checkOpenSheetGrant(1)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开要货单的权限！");
                        return;
                    }

                    YhSheetFrag yh = new YhSheetFrag();
                    // The new fragment is given the host activity as its listener before it is
                    // pushed, so it can open further screens the same way this fragment does.
                    yh.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(yh);
                    break;
                case "配送入库":
                    if (!checkOpenSheetGrant(2)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开配送入库的权限！");
                        return;
                    }
                    MiSheetFrag miSheetFrag = new MiSheetFrag();
                    miSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(miSheetFrag);
                    break;
                case "配送出库":
                    if (!checkOpenSheetGrant(3)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开配送出库的权限！");
                        return;
                    }
                    MoSheetFrag moSheetFrag = new MoSheetFrag();
                    moSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(moSheetFrag);
                    break;
                case "批发订单":
                    if (!checkOpenSheetGrant(4)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开批发订单的权限！");
                        return;
                    }
                    SsSheetFrag ss = new SsSheetFrag();
                    ss.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(ss);
                    break;
                case "批发出库单":
                    if (!checkOpenSheetGrant(5)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开批发出库单的权限！");
                        return;
                    }
                    SoSheetFrag frag = new SoSheetFrag();
                    frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(frag);
                    break;
                case "批发退货单":
                    if (!checkOpenSheetGrant(6)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开批发退货单的权限！");
                        return;
                    }
                    RiSheetFrag riFrag = new RiSheetFrag();
                    riFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(riFrag);
                    break;
                case "采购订单":
                    if (!checkOpenSheetGrant(7)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开采购订单的权限！");
                        return;
                    }
                    PoSheetFrag poSheetFrag = new PoSheetFrag();
                    poSheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(poSheetFrag);

                    break;
                case "采购入库单":
                    if (!checkOpenSheetGrant(8)) {
                        AlertDialogUtils.show(getContext(), "当前操作员没有打开采购入库单的权限！");
                        return;
                    }
                    PiSheetFrag sheetFrag = new PiSheetFrag();
                    sheetFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(sheetFrag);

                    break;
                case "商品调价单":
                    // Unlike checkOpenSheetGrant, this branch does not require a 16-character
                    // string. It only needs the string to reach the GrantOpenPX position.
                    String strGrant = DbDao.getSysParms("GrantStringValue");
                    // GrantOpenPX is a 1-based position, hence the -1. Access is refused when the
                    // string does not reach that position or the character there is not '1'.
                    if (strGrant.length() < Constant.FunctionGrant.GrantOpenPX || strGrant.charAt(Constant.FunctionGrant.GrantOpenPX - 1) != '1') {
                        AlertDialogUtils.show(getContext(),
                                "当前操作员没有打开商品调价单的权限。");
                        return;
                    }

                    // 商品调价
                    PriceAdjustmentMasterFragment priceAdjustmentFragment = new PriceAdjustmentMasterFragment();
                    priceAdjustmentFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(priceAdjustmentFragment);


                    break;

            }
        }
    }

    /**
     * 开单权限
     * @param index 判断单据类型
     * @return 权限串中对应位为 "1" 时返回 true
     */
    private boolean checkOpenSheetGrant(int index) {
        // The permission string is read from the database on each call and nothing is cached in
        // this class.
        String strGrant = DbDao.getSysParms("GrantStringValue");
        boolean result = false;

        // If the string is shorter than 16 characters, every index is refused, because result
        // stays false.
        if (strGrant.length() >= 16) {
            // Index n reads the single character at position 2*(n-1). For example, index 5 reads
            // substring(8, 9), the ninth character. Only even positions 0 to 14 are consulted, so
            // the odd positions 1 to 15 never affect this check.
            switch (index) {
                case 1:
                    result = strGrant.substring(0, 1).equals("1");
                    break;
                case 2:
                    result = strGrant.substring(2, 3).equals("1");
                    break;
                case 3:
                    result = strGrant.substring(4, 5).equals("1");
                    break;
                case 4:
                    result = strGrant.substring(6, 7).equals("1");
                    break;
                case 5:
                    result = strGrant.substring(8, 9).equals("1");
                    break;
                case 6:
                    result = strGrant.substring(10, 11).equals("1");
                    break;
                case 7:
                    result = strGrant.substring(12, 13).equals("1");
                    break;
                case 8:
                    result = strGrant.substring(14, 15).equals("1");
                    break;
                // Any index outside 1 to 8 is refused.
                default:
                    result = false;
            }
        }
        return result;
    }

    @Override
    public void OnSheetNew(int index) {
        switch (index) {
            case 1:
                // Reuses the same permission bit as the list route, so an operator who may not
                // open this sheet type may not create one either.
                if (!checkOpenSheetGrant(1)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开要货单的权限！");
                    return;
                }
                YhSheetCreateFrag fragYh = new YhSheetCreateFrag();
                fragYh.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragYh);
                break;
            case 2:
                if (!checkOpenSheetGrant(2)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开配送入库的权限！");
                    return;
                }
                MiSheetCreateFrag fragMi = new MiSheetCreateFrag();
                fragMi.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragMi);
                break;
            case 3:
                if (!checkOpenSheetGrant(3)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开配送出库的权限！");
                    return;
                }
                MoSheetCreateFrag fragMo = new MoSheetCreateFrag();
                fragMo.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragMo);
                break;
            case 4:
                if (!checkOpenSheetGrant(4)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开批发订单的权限！");
                    return;
                }
                SsSheetCreateFrag fragSo = new SsSheetCreateFrag();
                fragSo.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragSo);
                break;
            case 5:
                if (!checkOpenSheetGrant(5)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开批发出库单的权限！");
                    return;
                }
                SoSheetCreateFrag fragSoSheet = new SoSheetCreateFrag();
                fragSoSheet.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(fragSoSheet);
                break;
            case 6:
                if (!checkOpenSheetGrant(6)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开批发退货单的权限！");
                    return;
                }
                RiSheetCreateFrag riSheetCreateFrag = new RiSheetCreateFrag();
                riSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(riSheetCreateFrag);
                break;
            case 7:
                if (!checkOpenSheetGrant(7)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开采购订单的权限！");
                    return;
                }
                PoSheetCreateFrag poSheetCreateFrag = new PoSheetCreateFrag();
                poSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(poSheetCreateFrag);
                break;
            case 8:
                if (!checkOpenSheetGrant(8)) {
                    AlertDialogUtils.show(getContext(), "当前操作员没有打开采购入库单的权限！");
                    return;
                }
                PiSheetCreateFrag piSheetCreateFrag = new PiSheetCreateFrag();
                piSheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                mBaseFragmentListener.add(piSheetCreateFrag);
                break;
            // Unknown indexes are ignored without any message to the operator.
            default:
        }
    }
}
