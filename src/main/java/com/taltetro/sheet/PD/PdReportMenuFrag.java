/*
 * Lists the inventory report types from the inventory_report_menu string array and opens the batch
 * list for the chosen type. initData builds the entries in the same way as the inventory menu:
 * blank entries become placeholders with ID -1, and other entries use their array index as ID.
 * onItemClick matches the entry by name and passes PdSheetNoListFrag one of three action codes
 * under ACTION_KEY. The back button removes this fragment through mBaseFragmentListener. No grant
 * check is made here.
 */
package com.taltetro.sheet.PD;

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
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点报表
 */

public class PdReportMenuFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "PdReportMenuFrag";
    private ImageButton mIbBack;
    private ListView mLvMenu;
    private InfoQueryMenuAdapter infoQueryMenuAdapter;
    /**
     * Rows shown by the menu; filled by initData after the adapter is bound in initialize.
     */
    private List<NavigationItem> navigationItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mLvMenu = (ListView) view.findViewById(R.id.lv_menu);

        mIbBack.setOnClickListener(this);
        mLvMenu.setOnItemClickListener(this);
        infoQueryMenuAdapter = new InfoQueryMenuAdapter(getContext());
        infoQueryMenuAdapter.setDatas(navigationItems);
        mLvMenu.setAdapter(infoQueryMenuAdapter);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("盘点报表");
    }


    private void initData() {
        String[] menus = getActivity().getResources().getStringArray(R.array.inventory_report_menu);

        for (int i = 0; i < menus.length; i++) {
            // Blank array entries keep their place as placeholders, so the list positions of the
            // other entries still equal their array indices.
            if (TextUtils.isEmpty(menus[i])) {
                navigationItems.add(new NavigationItem(-1, "", 0));
            } else {
                NavigationItem navigationItem = new NavigationItem(i, menus[i], 0);
                navigationItems.add(navigationItem);
            }
        }
        infoQueryMenuAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_back) {
            // Back pops only this fragment, returning to whatever screen added it.
            mBaseFragmentListener.remove(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (navigationItems != null && navigationItems.size() > 0) {
            // An entry is handled only when its ID equals its list position. This holds for every
            // named entry, because IDs are array indices, and fails for blank placeholders with ID
            // -1. For example, with ["盘点差异", "", "多盘报表"], positions 0 and 2 proceed and position 1
            // is ignored.
            if (position == navigationItems.get(position).getID()) {
                String menuName = navigationItems.get(position).getName();

                // Dispatch depends on the exact text of each array entry; a name that matches none
                // of the three literals opens nothing.
                if (menuName.equals("盘点差异")) {
                    Bundle bundle = new Bundle();
                    // PD_DIFFERENCE, MANY_PD_REPORT and MISS_PD_REPORT are the same codes
                    // PdReportFrag maps to its difference, over-count and missed-count reports.
                    bundle.putInt("ACTION_KEY", Constant.Action.PD_DIFFERENCE);
                    PdSheetNoListFrag pdSheetNoListFrag = new PdSheetNoListFrag();
                    pdSheetNoListFrag.setArguments(bundle);
                    pdSheetNoListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetNoListFrag);
                } else if (menuName.equals("多盘报表")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTION_KEY", Constant.Action.MANY_PD_REPORT);
                    PdSheetNoListFrag pdSheetNoListFrag = new PdSheetNoListFrag();
                    pdSheetNoListFrag.setArguments(bundle);
                    pdSheetNoListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetNoListFrag);
                } else if (menuName.equals("漏盘报表")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTION_KEY", Constant.Action.MISS_PD_REPORT);
                    PdSheetNoListFrag pdSheetNoListFrag = new PdSheetNoListFrag();
                    pdSheetNoListFrag.setArguments(bundle);
                    pdSheetNoListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetNoListFrag);
                }
            }
        }
    }
}
