/*
 * Pages through branch stock for a search text and shows the rows in a load-more list.
 * currentPageIndex tracks the page being asked for. A new search, the query button or a refresh
 * resets it to 1, and loading more moves it up by one. query sends that page; page 1 replaces the
 * shown rows, and later pages append to them. A failed request shows a dialog to retry it or
 * cancel, and cancelling steps the page count back.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.BranchStockListViewAdapter;
import com.taltetro.data.BranchStock;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;

//分店库存
public class BranchStockQueryFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * The page numbers start at 1, and 1 also marks a fresh search that clears the earlier rows.
     */
    private  int currentPageIndex = 1;
    private ArrayList<BranchStock> datas = new ArrayList<BranchStock>();
    private EditText theInputEditText;
    private XListView theDetailListView;
    private BranchStockListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_branch_stock_query,container,false);
        ImageButton theBackImageButton = (ImageButton)rootView.findViewById(R.id.theBackImageButton);
        theDetailListView = (XListView) rootView.findViewById(R.id.theDetailListView);
        theInputEditText = (EditText)rootView.findViewById(R.id.theInputEditText);
        ImageButton theQueryButton = (ImageButton)rootView.findViewById(R.id.theQueryButton);

        //回车查询
        theInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    currentPageIndex =1;
                    query();
                }
                // Returning false lets the editor go on with its own handling of the action.
                return false;
            }
        });


        //返回
        theBackImageButton.setOnClickListener( v -> {
            ExtFunc.hideKeyboard(getView());
            mBaseFragmentListener.remove(BranchStockQueryFragment.this);
        });

        theQueryButton.setOnClickListener(v->{
            currentPageIndex =1;
            query();
        });

        theDetailListView.setXListViewListener(this);
        // Pull-to-refresh is turned off, so new searches start from the button or the keyboard's
        // search action.
        theDetailListView.setPullRefreshEnable(false);
        adapter = new BranchStockListViewAdapter(getActivity(),datas);
        theDetailListView.setAdapter(adapter);

        query();

        return rootView;
    }


    @Override
    public void onRefresh() {
        currentPageIndex = 1;
        query();
    }

    @Override
    public void onLoadMore() {
        currentPageIndex ++;
        query();
    }

    private void query(){
        SweetAlertDialog sweetAlertDialog = null;
        // A blocking progress dialog appears only for the first page; loading more pages runs
        // without one.
        if(currentPageIndex==1){
            sweetAlertDialog = new SweetProgressDialog().show(getActivity(), "请稍候");
        }
        final SweetAlertDialog progressDialog = sweetAlertDialog;

        String searchText  = theInputEditText.getText().toString();
        // Records which page this request asked for, so the cancel handler can tell whether the
        // counter has moved since.
        final int requestedPage = currentPageIndex;
        // Empty search text is sent as "%", so the request always carries a non-empty pattern.
        GeneralQuery.branchStockQuery(getActivity(), new Handler(), currentPageIndex , TextUtils.isEmpty(searchText)?"%":searchText,    (isSuccess , theBranchStocks,message)->{
            if(null!= progressDialog){
                progressDialog.dismiss();
            }
            if(!isSuccess){
                // If the fragment has no activity by the time the callback runs, the error is
                // dropped because no dialog can be built.
                if(getActivity()==null){
                    return;
                }
                new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("库存查询失败")
                        .setContentText(message)
                        .setCancelText("取消")
                        .setCancelClickListener(d-> {
                            d.dismiss();
                            // Cancelling a failed later page steps the counter back, so the next
                            // load-more asks for the same page again. For example, a failed page 3
                            // returns the counter to 2, and the next load-more asks for 3 again.
                            if(currentPageIndex==requestedPage && requestedPage>1){
                                currentPageIndex--;
                            }
                        })
                        .setConfirmText("重试")
                        .setConfirmClickListener(d-> {
                            d.dismiss();
                            // A retry sends the current currentPageIndex with the text in the
                            // field now.
                            query();
                        }).show();
            }else{
                // A page of fewer than 20 rows turns off load-more. For example, if page 1 returns
                // 20 rows and page 2 returns 7, the list holds 27 rows and loading stops.
                if(theBranchStocks.size()< 20){
                    theDetailListView.setPullLoadEnable(false);
                }else{
                    theDetailListView.setPullLoadEnable(true);
                }
                theDetailListView.setRefreshTime(DateUtil.getTodayTime());
                if(currentPageIndex==1){
                    datas.clear();
                }
                datas.addAll(theBranchStocks);
                adapter.notifyDataSetChanged();

            }
        });

    }
}
