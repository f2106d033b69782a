/*
 * Shows a menu of business-query screens and opens the chosen screen when a row is tapped. When
 * the view is created, the menu labels are read from a string-array resource, and labels whose
 * feature flag in ProductFunction is off are dropped. The remaining labels fill navigationItems,
 * which backs the list adapter. On a tap, onItemClick looks up the label at the tapped position
 * and switches on its text to build the matching fragment, sometimes with a Bundle or factory
 * argument. It then pushes that fragment through mBaseFragmentListener.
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
import com.taltetro.commom.ProductFunction;
import com.taltetro.data.NavigationItem;
import com.taltetro.frags.MemberManage.QueryMemberConsumeFrag;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the back-button click listener and the menu list's item-click listener, so both
 * handlers live in this class.
 */
public class BusinessQueryFragment extends BaseFragment implements  View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Visible menu rows in display order. A list-view position indexes straight into this list, so
     * hidden labels leave no gaps here.
     */
    private List<NavigationItem> navigationItems = new ArrayList<>();

    private InfoQueryMenuAdapter infoQueryMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before initData, because initData ends by calling
        // notifyDataSetChanged on the adapter that initialize creates.
        View view=inflater.inflate(R.layout.fragment_info_query,container,false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view){
        ImageButton bt_back=(ImageButton) view.findViewById(R.id.ib_back);
        ListView lv_menu=(ListView) view.findViewById(R.id.lv_menu);
        bt_back.setOnClickListener(this);
        lv_menu.setOnItemClickListener(this);
        infoQueryMenuAdapter=new InfoQueryMenuAdapter(this.getContext());
        // The adapter receives navigationItems while it is still empty, so the rows appear only
        // after initData fills it and notifies the adapter.
        infoQueryMenuAdapter.setDatas(navigationItems);
        lv_menu.setAdapter(infoQueryMenuAdapter);
        TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("业务查询");
    }

    private void initData() {
        // The menu's order and text come from the business_query_fragment_menu resource, and the
        // same text is matched later in onItemClick.
        String[] menu_array=getActivity().getResources().getStringArray(R.array.business_query_fragment_menu);
        for (int i=0; i<menu_array.length;i++) {
            if (TextUtils.isEmpty(menu_array[i])) {
                // An empty resource entry still becomes a row, with id -1 and an empty name.
                // Because the empty name matches no case in onItemClick, tapping that row does
                // nothing.
                navigationItems.add(new NavigationItem(-1, "", 0));
            } else {
                // Each test in this chain passes when the label is not the gated one or its flag
                // is on, so a label is dropped only when it equals a gated label whose flag is
                // off. For example, with ["收银对账","商品畅销排行","销售查询"] and the bestseller flag off, the
                // rows get ids 0 and 2 at positions 0 and 1.
                if (!menu_array[i].equals("商品畅销排行") || ProductFunction.isSaleMostRankEnable()) {
                    if (!menu_array[i].equals("商品滞销排行") || ProductFunction.isSaleLeastRankEnable()) {
                        if (!menu_array[i].equals("要货单跟踪") || ProductFunction.isYHBillFollowEnable()) {

                            if (!menu_array[i].equals("门店销售查询") || ProductFunction.isBranchSaleQueryEnable()) {
                                if (!menu_array[i].equals("门店毛利报表") || ProductFunction.isBranchGrossProfitEnable()) {
                                    if(!menu_array[i].equalsIgnoreCase("门店库存查询")|| ProductFunction.isBranchStockQueryEnable()){
                                        if (!menu_array[i].equalsIgnoreCase("营业员销售查询")|| ProductFunction.isSaleManBusinessQueryEnable()) {
                                            if (!menu_array[i].equalsIgnoreCase("品牌销售汇总")|| ProductFunction.isClsBrandSalesummaryEnable()) {
                                                if (!menu_array[i].equalsIgnoreCase("大类销售汇总")|| ProductFunction.isClsBrandSalesummaryEnable()) {
                                                    if (!menu_array[i].equalsIgnoreCase("要货汇总查询")|| ProductFunction.isYhSummaryEnable()) {
                                                        // The id is the index in the resource array, not the
                                                        // row position, so ids skip the numbers of hidden
                                                        // labels.
                                                        navigationItems.add(new NavigationItem(i, menu_array[i], 0));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        infoQueryMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The cast needs the host activity to be a MainPageActivity for the back button to return
        // to the main page.
        if (v.getId()==R.id.ib_back){
            ((MainPageActivity)getActivity()).attachMainPageFragment();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Guards against a tap arriving before the menu is filled, or at a position past the end
        // of the list.
        if(navigationItems!=null&&navigationItems.size()>0){
            if(i<navigationItems.size()){
                String name=navigationItems.get(i).getName();
                // Dispatch goes by label text, not by position, so reordering the resource array
                // is safe. Renaming a label in the resource breaks its case, because the switch
                // matches exact strings.
                switch (name){
                    case "收银对账":
                        CashierCheckFragment cc=new CashierCheckFragment();
                        // Each opened screen is first given the base activity as its listener, and
                        // only then added through mBaseFragmentListener, so it can use the
                        // activity once shown.
                        cc.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(cc);
                        break;
                    case "销售查询":
                        SaleQueryFrag saleQueryFrag = new SaleQueryFrag();
                        Bundle bundle=new Bundle();
                        // The general sales query opens SaleQueryFrag with IS_LEFT_MENU_IN_KEY set
                        // to false.
                        bundle.putBoolean("IS_LEFT_MENU_IN_KEY", false);
                        saleQueryFrag.setArguments(bundle);
                        saleQueryFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(saleQueryFrag);
                        break;
                    case "门店销售查询":
                        SaleQueryFrag saleQueryFrag_branch = new SaleQueryFrag();
                        Bundle bundle_branch=new Bundle();
                        // The branch sales query reuses SaleQueryFrag and tells it apart only by
                        // IS_BRANCH_KEY set to "Y".
                        bundle_branch.putString("IS_BRANCH_KEY", "Y");
                        saleQueryFrag_branch.setArguments(bundle_branch);
                        saleQueryFrag_branch.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(saleQueryFrag_branch);
                        break;
                    case "会员消费查询":
                        QueryMemberConsumeFrag queryMemberConsumeFrag = new QueryMemberConsumeFrag();
                        queryMemberConsumeFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(queryMemberConsumeFrag);
                        break;
                    case "商品畅销排行":
                        QuerySaleItemFrag querySaleItemFrag = new QuerySaleItemFrag();
                        Bundle bundle_saleMost=new Bundle();
                        // Both ranking labels open QuerySaleItemFrag. IS_GOOD_SALE_KEY true
                        // selects the bestseller ranking here, and false below selects the
                        // slow-seller ranking.
                        bundle_saleMost.putBoolean("IS_GOOD_SALE_KEY", true);
                        querySaleItemFrag.setArguments(bundle_saleMost);
                        querySaleItemFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(querySaleItemFrag);
                        break;
                    case "商品滞销排行":
                        QuerySaleItemFrag querySaleItemFrag2 = new QuerySaleItemFrag();
                        Bundle bundle_saleLeast=new Bundle();
                        bundle_saleLeast.putBoolean("IS_GOOD_SALE_KEY", false);
                        querySaleItemFrag2.setArguments(bundle_saleLeast);
                        querySaleItemFrag2.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(querySaleItemFrag2);
                        break;
                    case "要货单跟踪":
                        QueryYhTrackFrag queryYhTrackFrag = new QueryYhTrackFrag();
                        queryYhTrackFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(queryYhTrackFrag);
                        break;
                    case "门店毛利报表":
                        GrossProfiReportFrag grossProfiReportFrag = new GrossProfiReportFrag();
                        grossProfiReportFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(grossProfiReportFrag);
                        break;
                    case "门店库存查询":
                        BranchStockQueryFragment branchStockQueryFragment = new BranchStockQueryFragment();
                        branchStockQueryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(branchStockQueryFragment);
                        break;
                    case "营业员销售查询":
                        SaleManBusinessQueryFragment saleManBusinessQueryFragment = new SaleManBusinessQueryFragment();
                        saleManBusinessQueryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(saleManBusinessQueryFragment);
                        break;
                    case "品牌销售汇总":
                        // One fragment class serves both summaries: newInstance(1) is used for the
                        // brand label and newInstance(0) for the category label.
                        ClsBrandSaleSummaryFragment clsBrandSaleSummaryFragment = ClsBrandSaleSummaryFragment.newInstance(1);
                        clsBrandSaleSummaryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(clsBrandSaleSummaryFragment);
                        break;
                    case "大类销售汇总":
                        ClsBrandSaleSummaryFragment clsSaleSummaryFragment = ClsBrandSaleSummaryFragment.newInstance(0);
                        clsSaleSummaryFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(clsSaleSummaryFragment);
                        break;
                    case "要货汇总查询":
                        YhSummaryFragment yhSummaryFragment = YhSummaryFragment.newInstance();
                        yhSummaryFragment.setBaseFragmentListener(mBaseFragmentListener);
                        mBaseFragmentListener.add(yhSummaryFragment);
                        break;
                }
            }
        }
    }
}
