/*
 * Shows the inventory-count menu and opens the screen for the chosen entry, if the operator's
 * grant string allows it. onCreateView inflates the layout, then initialize binds the back button
 * and the list adapter to the shared navigationItems list, and initData then fills that list from
 * the inventory_menu string array. onItemClick matches the tapped entry by its displayed name and
 * checks a 1-based position in the grant string through hasGrant. If the grant is set, it pushes a
 * new fragment through mBaseFragmentListener; otherwise it shows an alert. The back button returns
 * to the main page through MainPageActivity.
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
import com.taltetro.dao.DbDao;
import com.taltetro.data.NavigationItem;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点
 */

public class PdMenuFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "PdMenuFrag";
    private ImageButton mIbBack;
    private ListView mLvMenu;
    private InfoQueryMenuAdapter infoQueryMenuAdapter;
    /**
     * Rows shown by the menu; the adapter receives this list in initialize, before initData fills
     * it.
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
        // The list is still empty here; initData adds the entries afterwards and calls
        // notifyDataSetChanged so the rows appear.
        mLvMenu.setAdapter(infoQueryMenuAdapter);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("盘点");
    }


    private void initData() {
        String[] menus = getActivity().getResources().getStringArray(R.array.inventory_menu);

        // A blank array entry becomes a placeholder with ID -1 and an empty name, and any other
        // entry keeps its array index as ID; for example ["A", "", "B"] gives IDs 0, -1 and 2. The
        // empty name matches no branch in onItemClick, so tapping a placeholder does nothing.
        for (int i = 0; i < menus.length; i++) {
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
        int id = view.getId();
        // Going back hands control to the hosting activity, which must be a MainPageActivity for
        // this cast to succeed.
        if (id == R.id.ib_back) {
            ((MainPageActivity) getActivity()).attachMainPageFragment();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check means a position that is not in the list is ignored.
        if (navigationItems != null && navigationItems.size() > 0 && position < navigationItems.size()) {
            String menuName = navigationItems.get(position).getName();

            // Entries are told apart only by their text, so each name in the inventory_menu array
            // must equal one of these literals exactly, or its row opens nothing.
            if (menuName.equals("盘点号申请")) {
                if (hasGrant(Constant.FunctionGrant.GrantCreatePD)) {
                    PdSheetNoApplyFrag pdSheetNoApplyFrag = new PdSheetNoApplyFrag();
                    pdSheetNoApplyFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetNoApplyFrag);
                } else {
                    AlertDialogUtils.show(getActivity(), "当前操作员没有盘点号申请权限！");
                }
            } else if (menuName.equals("盘点")) {
                // Opening counts and opening reports both check grant position 18, and difference
                // handling checks position 19.
                if (hasGrant(18)) {
                    PdSheetListFrag pdSheetListFrag = new PdSheetListFrag();
                    pdSheetListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetListFrag);
                } else {
                    AlertDialogUtils.show(getActivity(), "当前操作员没有盘点打开权限！");
                }
            } else if (menuName.equals("盘点报表")) {
                if (hasGrant(18)) {
                    PdReportMenuFrag pdReportMenuFrag = new PdReportMenuFrag();
                    pdReportMenuFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdReportMenuFrag);
                } else {
                    AlertDialogUtils.show(getActivity(), "当前操作员没有盘点报表打开权限！");
                }
            } else if (menuName.equals("盘点差异处理")) {
                if (hasGrant(19)) {
                    // Only this entry passes arguments; PdSheetNoListFrag reads the action code
                    // from ACTION_KEY.
                    Bundle bundle = new Bundle();
                    // PD_DIFFERENCE_DEAL is the action code PdSheetNoListFrag receives for
                    // difference handling.
                    bundle.putInt("ACTION_KEY", Constant.Action.PD_DIFFERENCE_DEAL);
                    PdSheetNoListFrag pdSheetNoListFrag = new PdSheetNoListFrag();
                    pdSheetNoListFrag.setArguments(bundle);
                    pdSheetNoListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(pdSheetNoListFrag);
                } else {
                    AlertDialogUtils.show(getActivity(), "当前操作员没有盘点差异处理权限！");
                }
            }
        }
    }

    /**
     * Reads the stored grant string and treats index as a 1-based position. For index 18,
     * substring(17, 18) takes the 18th character, and the grant holds only if that character is
     * "1". Any grant string shorter than 20 characters denies every grant.
     */
    private boolean hasGrant(int index) {
        String grant = DbDao.getSysParms("GrantStringValue");
        if (grant.length() >= 20) {
            return grant.substring(index - 1, index).equals("1");
        } else {
            return false;
        }
    }
}
