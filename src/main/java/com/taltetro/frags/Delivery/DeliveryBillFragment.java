/*
 * Shows a paged list of delivery bills and opens a bill's details when its row is tapped. Pages
 * come from GeneralQuery.deliveryBillQuery and are driven by the shared currentPageIndex. Page 1
 * replaces the list and any later page is appended. Tapping a row first fetches that bill's item
 * lines, then pushes a DeliveryBillDetailFragment. When that fragment reports a finished payment,
 * the list reloads from page 1.
 */
package com.taltetro.frags.Delivery;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.DeliveryBillListViewAdapter;
import com.taltetro.data.DeliveryBill;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;

public class DeliveryBillFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * The 1-based page to request next; page 1 also clears the list and shows a blocking progress
     * dialog.
     */
    private int currentPageIndex = 1;
    /**
     * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
     * updates the rows on screen.
     */
    private ArrayList<DeliveryBill> bills = new ArrayList<>();

    private XListView listViewDetail;
    private DeliveryBillListViewAdapter deliveryBillListViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_bill, container, false);

        view.findViewById(R.id.theBackImageButton).setOnClickListener(v -> {
            ((MainPageActivity) getActivity()).attachMainPageFragment();
        });

        listViewDetail = (XListView) view.findViewById(R.id.listViewDetail);
        listViewDetail.setXListViewListener(this);
        // Pull-down refresh is off, so page 1 is reloaded only when the view is created and after
        // a payment completes.
        listViewDetail.setPullRefreshEnable(false);
        listViewDetail.setOnItemClickListener(this);
        deliveryBillListViewAdapter = new DeliveryBillListViewAdapter(getActivity(), bills);
        listViewDetail.setAdapter(deliveryBillListViewAdapter);

        // The view can be rebuilt on the same instance, which keeps an advanced page number, so it
        // is reset before reloading.
        currentPageIndex = 1;
        query();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        int row = position - 1;
        // The list's position 1 maps to bills index 0; the header at 0 and any position past the
        // end, such as a footer, are ignored.
        if (row >= 0 && row < bills.size()) {
            DeliveryBill deliveryBill = bills.get(row);
            SweetAlertDialog sweetAlertDialog = new SweetProgressDialog().show(getActivity(), "请稍候");
            GeneralQuery.deliveryBillDetailQuery(getActivity(), new Handler(), deliveryBill.flow_no, (isSuccess, elements, errorMsg) -> {
                // The progress dialog is dismissed first, whether the detail query succeeded or
                // failed.
                sweetAlertDialog.dismiss();

                if (!isSuccess) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("查询外送单明细失败")
                            .setContentText(errorMsg)
                            .setConfirmText("确定")
                            .show();
                } else {
                    DeliveryBillDetailFragment deliveryBillDetailFragment = new DeliveryBillDetailFragment();
                    deliveryBillDetailFragment.setBill(deliveryBill);
                    deliveryBillDetailFragment.setGoodItemInfos(elements);
                    deliveryBillDetailFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    deliveryBillDetailFragment.setCompleteBlock(() -> {
                        // After a payment the whole list is reloaded from page 1.
                        currentPageIndex = 1;
                        query();
                    });
                    mBaseFragmentListener.add(deliveryBillDetailFragment);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        currentPageIndex = 1;
        query();
    }

    @Override
    public void onLoadMore() {
        // The page number moves forward before the request, and cancelling a failed load undoes
        // it.
        currentPageIndex++;
        query();
    }

    private void query() {
        // Only page 1 gets a blocking dialog; later pages load behind the list's load-more footer.
        SweetAlertDialog sweetAlertDialog = currentPageIndex == 1 ? new SweetProgressDialog().show(getActivity(), "请稍候") : null;
        GeneralQuery.deliveryBillQuery(getActivity(), new Handler(), currentPageIndex, (isSuccess, elements, errorMsg) -> {
            if (sweetAlertDialog != null) {
                sweetAlertDialog.dismiss();
            }

            if (!isSuccess) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("外送单查询失败")
                        .setContentText(errorMsg)
                        .setCancelText("取消")
                        .setCancelClickListener(sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismiss();
                            // This rolls back the step made by onLoadMore. For example, if page 3
                            // fails and is cancelled, the index returns to 2 and the next
                            // load-more asks for page 3 again. Page 1 is never lowered.
                            if (currentPageIndex > 1) {
                                currentPageIndex--;
                            }
                        })
                        .setConfirmText("重试")
                        .setConfirmClickListener(sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismiss();
                            // A retry repeats the same page number without changing it.
                            query();
                        })
                        .show();
            } else {
                // a short page means there is nothing more to load
                if (elements.size() < 20) {
                    // With 20 as the limit, a page of 7 bills turns load-more off. A full page of
                    // 20 leaves it on, even if the next page turns out to be empty.
                    listViewDetail.setPullLoadEnable(false);
                } else {
                    listViewDetail.setPullLoadEnable(true);
                }

                listViewDetail.setRefreshTime(DateUtil.getTodayTime());
                // The list is cleared only after a successful page 1, so a failed reload keeps the
                // old rows.
                if (currentPageIndex == 1) {
                    bills.clear();
                }
                bills.addAll(elements);
                deliveryBillListViewAdapter.notifyDataSetChanged();
            }
        });
    }

}
