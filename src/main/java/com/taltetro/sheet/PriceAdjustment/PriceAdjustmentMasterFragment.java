/*
 * Lists price-adjustment bills fetched page by page from the server and opens one bill's details
 * when it is tapped. The date fields, bill-number field and approval radio buttons set the filter,
 * and every button or list gesture ends in query(). query() checks the date range, posts the
 * filter with mCurrentPageIndex, and in its callback fills mBills, which the list adapter
 * displays. mCurrentPageIndex, mApproveFlag and mBills are shared by all handlers: a new query
 * resets the page to 1, and load-more advances it. A tap fetches that bill's detail rows and
 * pushes a detail fragment through mBaseFragmentListener.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.commom.DateUtils;
import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAdjustmentMasterFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theQueryButton)
    Button theQueryButton;
    @BindView(R.id.theBillNoEditText)
    EditText theBillNoEditText;
    @BindView(R.id.theBeginDateEditText)
    EditText theBeginDateEditText;
    @BindView(R.id.theEndDateEditText)
    EditText theEndDateEditText;
    @BindView(R.id.theNotAuditRadioButton)
    RadioButton theNotAuditRadioButton;
    @BindView(R.id.theAuditRadioButton)
    RadioButton theAuditRadioButton;
    @BindView(R.id.theAllRadioButton)
    RadioButton theAllRadioButton;
    @BindView(R.id.theAddButton)
    Button theAddButton;
    @BindView(R.id.theBillListView)
    XListView theBillListView;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls the
     * bound view fields.
     */
    Unbinder unbinder;

    private String mApproveFlag = "0";//审批标志,全部:"",未审核:0,已审核:1
    /**
     * One-based page number sent as "Index". Page 1 replaces mBills and later pages append, so
     * every path that starts a fresh search sets this to 1 before calling query().
     */
    private int mCurrentPageIndex = 1;
    /**
     * The same list instance is handed to the adapter and is only cleared or appended to, never
     * replaced, so notifyDataSetChanged is enough to refresh the list.
     */
    private ArrayList<PriceAdjustmentMasterModel> mBills = new ArrayList<>();
    private PriceAdjustmentMasterAdapter mPriceAdjustmentMasterAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_adjustment, container, false);
        unbinder = ButterKnife.bind(this, view);
        //设置默认日期为当天
        theBeginDateEditText.setText(DateUtils.stringFromDate(new Date(), "yyyy-MM-dd"));
        theEndDateEditText.setText(DateUtils.stringFromDate(new Date(), "yyyy-MM-dd"));
        theBillListView.setXListViewListener(this);
        // Load-more stays off until a page comes back full, as set in query()'s callback.
        // onCreateView itself starts no query.
        theBillListView.setPullLoadEnable(false);
        mPriceAdjustmentMasterAdapter = new PriceAdjustmentMasterAdapter(getActivity(), mBills);
        theBillListView.setAdapter(mPriceAdjustmentMasterAdapter);
        theBillListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    //region 点击事件
    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        // Asks the hosting listener to take this fragment off its stack.
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theQueryButton)
    public void onTheQueryButtonClicked() {
        mCurrentPageIndex = 1;
        query();
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theBeginDateEditText)
    public void onTheBeginDateEditTextClicked() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, not on the date already in the field.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CustomDialogTheme,
                (datePicker, year, month, dayOfMonth) -> {
                    // Calendar months are zero-based, so month + 1 is shown. Zero padding keeps
                    // the text in yyyy-MM-dd form, which query() compares as plain strings.
                    theBeginDateEditText.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theEndDateEditText)
    public void onTheEndDateEditTextClicked() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CustomDialogTheme,
                (datePicker, year, month, dayOfMonth) -> {
                    theEndDateEditText.setText(String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth));
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @OnClick(R.id.theNotAuditRadioButton)
    public void onTheNotAuditRadioButtonClicked() {
        mApproveFlag = "0";
        mCurrentPageIndex = 1;
        query();
    }

    @OnClick(R.id.theAuditRadioButton)
    public void onTheAuditRadioButtonClicked() {
        mApproveFlag = "1";
        mCurrentPageIndex = 1;
        query();
    }

    @OnClick(R.id.theAllRadioButton)
    public void onTheAllRadioButtonClicked() {
        mApproveFlag = "";
        mCurrentPageIndex = 1;
        query();
    }

    @OnClick(R.id.theAddButton)
    public void onTheAddButtonClicked() {
        // Opens the detail screen with no master and no detail rows. The new fragment gets the
        // same base activity as its listener.
        PriceAdjustmentDetailFragment detailFragment = PriceAdjustmentDetailFragment.newInstance(null, null);
        detailFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(detailFragment);
    }
    //endregion

    /**
     * 请求查询数据
     */
    private void query() {
        String beginDate = theBeginDateEditText.getText().toString();
        String endDate = theEndDateEditText.getText().toString();
        // Zero-padded yyyy-MM-dd strings sort in calendar order, so a plain string comparison
        // finds an end date before the begin date. In that case no request is sent.
        if (endDate.compareToIgnoreCase(beginDate) < 0) {
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again. Page 1 is never lowered.
            if (mCurrentPageIndex > 1) {
                mCurrentPageIndex--;
            }
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("\u65e5\u671f\u8303\u56f4\u4e0d\u5408\u6cd5")
                    .setContentText("\u8bf7\u91cd\u65b0\u8bbe\u7f6e")
                    .setConfirmText("\u786e\u5b9a").show();
            return;
        }
        try {
            //获取查询参数
            JSONObject parms = new JSONObject();
            // Whole days are covered: the begin date starts at midnight and the end date runs to
            // the last second of its day.
            parms.put("begintime", beginDate + " 00:00:00");
            parms.put("endtime", endDate + " 23:59:59");
            parms.put("sheet_no", theBillNoEditText.getText().toString());
            parms.put("branch_no", DbDao.getSysParms("PrintBranchNo"));
            parms.put("approveFalg", mApproveFlag);
            parms.put("Index", mCurrentPageIndex);
            // Page size. It must match the 20 used to decide whether load-more stays enabled.
            parms.put("Size", 20);
            SweetAlertDialog dialog = null;
            //在第一页时显示进度条,加载更多时不显示
            if (mCurrentPageIndex == 1) {
                // Only a fresh search shows a blocking progress dialog. Load-more relies on the
                // list's own footer indicator.
                dialog = new SweetProgressDialog().show(getActivity(), "\u8bf7\u7a0d\u540e...");
            }
            //启动远程查询
            final SweetAlertDialog finalDialog = dialog;
            URLSession.shareInstance().startPostTaskWithEncrypt(ApplicationContext.getLongWebApi("call/PxSheet/SelectPxSheet"), parms, getActivity(), new Handler(), false, (resultCode, responseData, resultDescription) -> {
                // Dismissed before the view check so the dialog does not stay up when the view has
                // been destroyed.
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // After onDestroyView the unbinder nulls the bound views, so a response that
                // arrives late is dropped here.
                if (theBillListView == null) {
                    return;
                }
                theBillListView.stopRefresh();
                theBillListView.stopLoadMore();
                if (resultCode != URLSessionResultCode.SUCCESS) {
                    // A failed load-more goes back one page. For example, if page 3 fails the
                    // index returns to 2, and the next onLoadMore asks for page 3 again.
                    if (mCurrentPageIndex > 1) {
                        mCurrentPageIndex--;
                    }
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("\u67e5\u8be2\u5931\u8d25")
                            .setContentText(resultDescription)
                            .show();
                } else {
                    try {
                        JSONArray resultList = responseData.getJSONObject("Data").getJSONArray("master");
                        // Clearing happens only after a successful response, so a failed refresh
                        // keeps the rows already shown.
                        if (mCurrentPageIndex == 1) {
                            mBills.clear();
                        }
                        for (int i = 0; i < resultList.length(); i++) {
                            JSONObject jsonObject = resultList.getJSONObject(i);
                            Gson gson = new Gson();
                            PriceAdjustmentMasterModel model = gson.fromJson(jsonObject.toString(), PriceAdjustmentMasterModel.class);
                            mBills.add(model);
                        }
                        // A full page means more may follow. For example, 20 rows keep load-more
                        // enabled, while 13 rows disable it because the last page has been
                        // reached.
                        theBillListView.setPullLoadEnable(resultList.length() >= 20);
                        mPriceAdjustmentMasterAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("\u7a0b\u5e8f\u5f02\u5e38")
                                .setContentText(e.getLocalizedMessage())
                                .show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("\u7a0b\u5e8f\u5f02\u5e38")
                    .setContentText(ex.getLocalizedMessage())
                    .show();
        }
    }

    //region 刷新更多
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from the first page. The callback then replaces the list.
        mCurrentPageIndex = 1;
        query();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request. query() and its callback step it back if the request is
        // refused or fails.
        mCurrentPageIndex++;
        query();
    }
    //endregion

    //region 列表点击
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is shifted down by one before indexing mBills. Position 1 maps to
        // mBills[0], and position 0 or anything past the end is ignored.
        int billIndex = i - 1;
        if (billIndex < 0 || billIndex >= mBills.size()) {
            return;
        }
        SweetAlertDialog pd = new SweetProgressDialog().show(getActivity(), "\u8bf7\u7a0d\u540e...");
        try {
            PriceAdjustmentMasterModel model = mBills.get(billIndex);
            String uri = ApplicationContext.getLongWebApi("call/PxSheet/SelectPxSheetSingle");
            JSONObject postDataParams = new JSONObject();
            postDataParams.put("branch_no", DbDao.getSysParms("PrintBranchNo"));
            // The detail lookup is keyed by branch and the tapped bill's sheet_no.
            postDataParams.put("sheet_no", model.sheet_no);
            //启动远程查询
            URLSession.shareInstance().startPostTaskWithEncrypt(uri, postDataParams, getActivity(), new Handler(), false, (resultCode, responseData, resultDescription) -> {
                pd.dismiss();
                if (resultCode != URLSessionResultCode.SUCCESS) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("\u83b7\u53d6\u5355\u636e\u660e\u7ec6\u5931\u8d25")
                            .setContentText(resultDescription)
                            .show();
                } else {
                    try {
                        JSONArray detailList = responseData.getJSONObject("Data").getJSONArray("detail");
                        ArrayList<PriceAdjustmentDetailModel> details = new ArrayList<>();
                        for (int i1 = 0; i1 < detailList.length(); i1++) {
                            JSONObject detailItem = detailList.getJSONObject(i1);
                            Gson gson = new Gson();
                            PriceAdjustmentDetailModel detailModel = gson.fromJson(detailItem.toString(), PriceAdjustmentDetailModel.class);
                            details.add(detailModel);
                        }
                        // A missing or short chgtype is replaced with the six-character default
                        // before the detail screen receives the model. A longer value is passed
                        // through unchanged.
                        if (model.chgtype == null || model.chgtype.length() < 6) {
                            model.chgtype = "000000";
                        }
                        // The tapped model object itself is passed along, not a copy made here.
                        PriceAdjustmentDetailFragment detailFragment = PriceAdjustmentDetailFragment.newInstance(model, details);
                        detailFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                        mBaseFragmentListener.add(detailFragment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("\u7a0b\u5e8f\u5f02\u5e38")
                                .setContentText(e.getLocalizedMessage())
                                .show();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // The progress dialog has to be closed here because the callback that normally
            // dismisses it never runs when the request fails to start.
            pd.dismiss();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("\u7a0b\u5e8f\u5f02\u5e38")
                    .setContentText(ex.getLocalizedMessage())
                    .show();
        }
    }
    //endregion
}
