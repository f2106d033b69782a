/*
 * Shows the return-goods submenu, built from the return_goods_fragment_menu string array, in the
 * info-query list layout. A row click is refused while the current bill still has pay-flow
 * records. Otherwise the sale flow, the current member and the pay flow are cleared, and the row's
 * label picks either BillReturnFragment or a SaleFrag with sale way "B", pushed through the base
 * fragment listener. The back button calls the host MainPageActivity's attachMainPageFragment.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.InfoQueryMenuAdapter;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.BillNoUtil;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ReturnGoodsFrag extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private InfoQueryMenuAdapter infoQueryMenuAdapter;
    /**
     * Passed to the adapter in initialize before initData fills it; initData then calls
     * notifyDataSetChanged.
     */
    private List<NavigationItem> navigationItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_query, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        ImageButton mIbBack = view.findViewById(R.id.ib_back);
        ListView mLvMenu = view.findViewById(R.id.lv_menu);
        mIbBack.setOnClickListener(this);
        mLvMenu.setOnItemClickListener(this);
        infoQueryMenuAdapter = new InfoQueryMenuAdapter(getContext());
        infoQueryMenuAdapter.setDatas(navigationItems);
        mLvMenu.setAdapter(infoQueryMenuAdapter);
        ((TextView) view.findViewById(R.id.tv_title)).setText("退货");
    }

    /**
     * Empty entries in the string array become placeholder rows with ID -1 and no label. Other
     * entries take their array index as ID, so the IDs skip over placeholders; for example,
     * entries "a", "", "b" give IDs 0, -1, 2.
     */
    private void initData() {
        String[] menus = getActivity().getResources().getStringArray(R.array.return_goods_fragment_menu);
        for (int i = 0; i < menus.length; i++) {
            if (TextUtils.isEmpty(menus[i])) {
                navigationItems.add(new NavigationItem(-1, "", 0));
            } else {
                navigationItems.add(new NavigationItem(i, menus[i], 0));
            }
        }
        infoQueryMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // The cast requires the host activity to be MainPageActivity.
                MainPageActivity mainPage = (MainPageActivity) getActivity();
                mainPage.attachMainPageFragment();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (navigationItems == null || navigationItems.size() <= 0) {
            return;
        }

        // Any pay-flow record under the current bill number blocks returns, so a payment in
        // progress is not wiped by the clearing below.
        int big = DatabaseManager.getPayFlows(BillNoUtil.getCurrentBillNo(getActivity())).size();
        if (big > 0) {
            new SweetAlertDialog(getActivity(), 1)
                    .setTitleText("存在未提交的付款记录不能退货")
                    .setContentText("请完成当前销售后再进行退货")
                    .setConfirmText("确定")
                    .show();

            return;
        }

        // Once allowed, the sale flow, the selected member and the pay flow are cleared before
        // dispatch, even when the clicked row matches neither action.
        DbDao.delete("sale_flow");
        DbDao.delete("current_use_member");
        DatabaseManager.clearPayFlow();

        // Dispatch is by row label, not ID, so these literals must match the string array entries
        // exactly. Unlike the home page, these screens are added through the listener instead of
        // replacing the current one.
        String actionName = navigationItems.get(position).getName();
        if (actionName.equals("按单退货")) {
            BillReturnFragment salesReturnFragment = new BillReturnFragment();
            salesReturnFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(salesReturnFragment);
        } else if (actionName.equals("不按单退货")) {
            SaleFrag saleFrag = new SaleFrag();

            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
            // Sale way "B" sets this entry apart from the home-page sale, which passes "A".
            bundle.putString("SALE_WAY_KEY", "B");
            saleFrag.setArguments(bundle);

            saleFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
            mBaseFragmentListener.add(saleFrag);
        }
    }
}
