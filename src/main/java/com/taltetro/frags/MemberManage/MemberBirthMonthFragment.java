/*
 * Lists the members whose birthday falls in a month picked from a spinner, one page at a time in
 * an XListView. The spinner starts on the current month. Picking a month resets to page 1 and runs
 * query; load-more advances the page and runs query. query sends the month, 1-based, and the page
 * to GeneralQuery. A first page replaces the shown members and later pages are appended. A failure
 * shows a dialog whose retry repeats the same page and whose cancel steps the page back.
 */
package com.taltetro.frags.MemberManage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.MemberManageBirthdayListViewAdapter;
import com.taltetro.data.MemberInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MemberBirthMonthFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView listViewDetail;   //会员列表
    private MemberManageBirthdayListViewAdapter adapter;    //列表适配器

    /**
     * 0-based, like Calendar.MONTH and the spinner position; query adds 1 before sending.
     */
    private int currentMonthIndex;  //当前被选中的月
    /**
     * 1-based; query replaces the list when this is 1 and appends otherwise.
     */
    private int currentPageIndex = 1;   //当前页
    /**
     * The adapter holds this same list, so results are cleared and added in place and the adapter
     * is notified instead of being given a new list.
     */
    private ArrayList<MemberInfo> memberInfos = new ArrayList<>();  //会员列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_member_birth_month,container,false);
        //设置返回按钮的point
        contentView.findViewById(R.id.theBackImageButton).setOnClickListener(view -> {
            // The back button asks the host listener to remove this fragment.
            mBaseFragmentListener.remove(MemberBirthMonthFragment.this);
        });

        //设置月的下拉列表框
        Spinner spinner = contentView.findViewById(R.id.spinnerMonths);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        currentMonthIndex = calendar.get(Calendar.MONTH);
        // Set before the listener below is attached, so the spinner opens on the current month.
        spinner.setSelection(currentMonthIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentMonthIndex = position;
                // Halts any running load or refresh indicators before querying the new month from
                // its first page.
                listViewDetail.stopLoadMore();
                listViewDetail.stopRefresh();
                currentPageIndex = 1;
                query();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //设置列表控件
        listViewDetail = contentView.findViewById(R.id.listViewDetail);
        adapter = new MemberManageBirthdayListViewAdapter(getActivity(),memberInfos);
        listViewDetail.setAdapter(adapter);
        listViewDetail.setXListViewListener(this);
        listViewDetail.setPullRefreshEnable(false);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        currentPageIndex = 1;
        query();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before querying; if the query fails and the user cancels, the
        // callback steps it back, so the next load-more asks for the same page.
        currentPageIndex++;
        query();
    }

    /**
     * 查询符合条件的会员
     */
    private void query(){
        // Month is sent 1-based, e.g. spinner position 0 goes out as 1.
        GeneralQuery.queryMemberBirthDate(getActivity(),new Handler(),
                currentMonthIndex + 1,
                currentPageIndex,
                (success, memberList, message) -> {
                    if(!success){
                        SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("查询失败")
                                .setContentText(message)
                                .setCancelText("取消")
                                .setCancelClickListener(sDialog -> {
                                    sDialog.dismiss();
                                    // Undoes the page advanced by onLoadMore; page 1 stays at 1.
                                    if(currentPageIndex > 1){
                                        currentPageIndex--;
                                    }
                                })
                                .setConfirmText("重试")
                                .setConfirmClickListener(sDialog -> {
                                    sDialog.dismiss();
                                    // Retry reuses the current page number unchanged.
                                    query();
                                });
                        alertDialog.show();
                    }else{
                        // A page with fewer than 5 members is treated as the last and hides
                        // load-more; e.g. 3 results turn it off, while exactly 5 leave it on even
                        // if no more exist.
                        if(memberList.size() < 5){
                            listViewDetail.setPullLoadEnable(false);
                        }else{
                            listViewDetail.setPullLoadEnable(true);
                        }
                        listViewDetail.setRefreshTime(DateUtil.getTodayTime());
                        // Page 1 means a new month or a refresh, so old rows are dropped; later
                        // pages add to them.
                        if(currentPageIndex == 1){
                            memberInfos.clear();
                        }
                        memberInfos.addAll(memberList);
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }
}
