/*
 * Shows the information-query menu. Entries come from a string-array resource, are turned into
 * NavigationItem rows and are shown in a ListView. Tapping a row opens the matching query fragment
 * through mBaseFragmentListener, chosen by comparing the row's text with fixed labels. Blank
 * entries become placeholder rows that do nothing. The back button returns to the main page
 * through MainPageActivity.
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

import com.taltetro.adapter.InfoQueryMenuAdapter;
import com.taltetro.data.NavigationItem;
import com.taltetro.frags.MemberManage.MemberQueryFragment;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class InfoQueryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = "InfoQueryFragment";

    private ImageButton mIbBack;
    private ListView mLvMenu;

    private List<NavigationItem> navigationItems = new ArrayList<>();
    private InfoQueryMenuAdapter infoQueryMenuAdapter;
    /**
     * Read from the IS_LEFT_MENU_IN_KEY argument in initData, and stays false when that key is
     * absent.
     */
    private boolean isLeftMenuIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_query, container, false);

        initialize(view);
        // initData must run after initialize: it fills the list that initialize gave the adapter
        // and then notifies that adapter.
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton)view.findViewById(R.id.ib_back);
        mLvMenu = (ListView)view.findViewById(R.id.lv_menu);

        mIbBack.setOnClickListener(this);
        mLvMenu.setOnItemClickListener(this);

        infoQueryMenuAdapter = new InfoQueryMenuAdapter(getContext());
        infoQueryMenuAdapter.setDatas(navigationItems);
        mLvMenu.setAdapter(infoQueryMenuAdapter);

        TextView mTvTitle = (TextView)view.findViewById(R.id.tv_title);
        mTvTitle.setText("信息查询");
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("IS_LEFT_MENU_IN_KEY")) {
                isLeftMenuIn = bundle.getBoolean("IS_LEFT_MENU_IN_KEY");
            }
        }

        String[] menus = getActivity().getResources().getStringArray(R.array.info_query_fragment_menu);
        // When ApplicationContext.ProductVersion equals "6", ignoring case, a second menu array
        // replaces the default one entirely.
        if (ApplicationContext.ProductVersion.equalsIgnoreCase("6")) {
            menus = getActivity().getResources().getStringArray(R.array.info_query_frag_menu_productmallv7);
        }

        // Example: entries "A", "" and "B" get ids 0, -1 and 2. A non-blank row's id always equals
        // its position, and the blank row at position 1 is inert.
        for (int index = 0; index < menus.length; index++) {
            if (TextUtils.isEmpty(menus[index])) {
                // Blank entries get id -1 so the position check in onItemClick rejects them.
                navigationItems.add(new NavigationItem(-1, "", 0));
            } else {
                navigationItems.add(new NavigationItem(index, menus[index],0));
            }
        }

        infoQueryMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ((MainPageActivity)getActivity()).attachMainPageFragment();

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (navigationItems != null && navigationItems.size() > 0) {
            NavigationItem navigationItem = navigationItems.get(position);
            int menuId = navigationItem.getID();

            // Passes only for rows built from non-blank entries, whose id was set to their index.
            if (position == menuId) {
                String menuText = navigationItems.get(position).getName();

                // Dispatch goes by the visible label text. If an entry in the menu arrays is
                // renamed without updating these strings, its row does nothing.
                if (menuText.equalsIgnoreCase("商品查询")) {
                    QueryGoodsFrag queryGoodsFrag = new QueryGoodsFrag();
                    // Each target fragment gets the same host activity as its listener before
                    // being pushed with add.
                    queryGoodsFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(queryGoodsFrag);
                } else if (menuText.equalsIgnoreCase("库存查询")) {
                    QueryStockFrag queryStockFrag = new QueryStockFrag();
                    queryStockFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(queryStockFrag);
                } else if (menuText.equalsIgnoreCase("会员查询")) {
                    MemberQueryFragment memberQueryFragment = MemberQueryFragment.getInstance(false);
                    memberQueryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(memberQueryFragment);
                } else if (menuText.equalsIgnoreCase("供应商查询")) {
                    QuerySupcustFrag querySupcustFrag = new QuerySupcustFrag();
                    querySupcustFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(querySupcustFrag);
                } else if (menuText.equalsIgnoreCase("客户查询")) {
                    QuerySupcustClientFrag querySupcustClientFrag = new QuerySupcustClientFrag();
                    querySupcustClientFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(querySupcustClientFrag);
                } else if (menuText.equalsIgnoreCase("销售查询")) {
                    SaleQueryFrag saleQueryFrag = new SaleQueryFrag();
                    Bundle bundle = new Bundle();
                    // The sale query receives IS_LEFT_MENU_IN_KEY as false, the same key this
                    // fragment reads in initData.
                    bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
                    saleQueryFrag.setArguments(bundle);
                    saleQueryFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(saleQueryFrag);
                }
            }
        }
    }
}
