/*
 * Shows one stock-check sheet for handling count differences, then lets the user mark rows as
 * processed, save them and approve the sheet. onCreateView binds the views in initialize, then
 * initData reads the master record from the arguments, fills the header and calls
 * selectPdSheetSingle. That call loads the detail rows into detailList, the same list the report
 * adapter displays. Row and select-all checkboxes set each row's process_status to "1" or "0".
 * Audit checks the operator's grant, asks for confirmation, and then saves before approving, so
 * approval runs only after a successful save.
 */
package com.taltetro.sheet.PD;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.PdDifferenceDealReportAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PdSheetApproveRequest;
import com.taltetro.data.PdSheetSaveRequestSingle;
import com.taltetro.data.PdSheetSelResponseSingle;
import com.taltetro.data.t_im_check_master;
import com.taltetro.data.t_im_check_sum;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function:盘点单差异处理
 */
public class PdDifferenceDealFrag extends BaseFragment implements View.OnClickListener,
        PdDifferenceDealReportAdapter.OnCheckListener, CompoundButton.OnCheckedChangeListener {

    private String TAG = "PdDifferenceDealFrag";

    private ImageButton mIbBack;
    private CheckBox mCbCheckAll;
    private TextView mTvBatchNumber;
    private TextView mTvRange;
    private TextView mTvBranch;
    private TextView mTvBrand;
    private TextView theClsBrandTextView;
    private ListView mLvPdReport;
    private Button mBtnSave;
    private Button mBtnAudit;
    //接收的数据
    private t_im_check_master data;
    /**
     * Handed to the adapter once in initialize and refilled in place with clear and addAll, so the
     * adapter always sees the current rows; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<t_im_check_sum> detailList = new ArrayList<>();
    //报表的adapter
    private PdDifferenceDealReportAdapter pdDifferenceDealReportAdapter;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_pd_difference_deal, container, false);
        initialize(rootView);
        initData();
        return rootView;
    }

    //初始化控件
    private void initialize(View rootView) {
        // The fragment itself handles back, save and audit clicks, the select-all checkbox, and
        // per-row check callbacks from the adapter.
        mIbBack = (ImageButton) rootView.findViewById(R.id.ib_back);
        mCbCheckAll = (CheckBox) rootView.findViewById(R.id.cb_check_all);
        mTvBatchNumber = (TextView) rootView.findViewById(R.id.tv_batch_number);
        mTvRange = (TextView) rootView.findViewById(R.id.tv_range);
        mTvBranch = (TextView) rootView.findViewById(R.id.tv_branch);
        mTvBrand = (TextView) rootView.findViewById(R.id.tv_brand);
        mLvPdReport = (ListView) rootView.findViewById(R.id.lv_pd_report);
        mBtnSave = (Button) rootView.findViewById(R.id.btn_save);
        mBtnAudit = (Button) rootView.findViewById(R.id.btn_audit);
        theClsBrandTextView = (TextView) rootView.findViewById(R.id.theClsBrandTextView);
        mIbBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAudit.setOnClickListener(this);
        mCbCheckAll.setOnCheckedChangeListener(this);
        pdDifferenceDealReportAdapter = new PdDifferenceDealReportAdapter(getActivity(), this);
        pdDifferenceDealReportAdapter.setDatas(detailList);
        mLvPdReport.setAdapter(pdDifferenceDealReportAdapter);
    }

    //读取传入的盘点单并显示
    private void initData() {
        // Nothing is loaded unless the arguments carry a master record under this key.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
            data = (t_im_check_master) bundle.getSerializable("INTENT_DATA_KEY");
            if (data != null) {
                mTvBatchNumber.setText(data.sheet_no);
                mTvRange.setText(data.oper_range_name);
                mTvBranch.setText(data.branch_name);
                mTvBrand.setText(data.check_cls);
                // An oper_range of "2" labels check_cls as a category and "3" labels it as a
                // brand; any other range hides the label, while check_cls itself is still shown.
                if (data.oper_range.equalsIgnoreCase("2")) {//显示类别
                    theClsBrandTextView.setText("类别：");
                } else if (data.oper_range.equalsIgnoreCase("3")) {//显示品牌
                    theClsBrandTextView.setText("品牌：");
                } else {
                    theClsBrandTextView.setVisibility(View.GONE);
                }
                selectPdSheetSingle(data.sheet_no);
            }
        }
    }

    /**
     * Save is refused on a sheet whose approve_flag is "1"; audit needs the approve grant and a
     * confirmation, and then runs the save with approval chained after it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回键
                mBaseFragmentListener.remove(this);
                break;
            case R.id.btn_save://保存
                if (data != null && data.approve_flag.equals("1")) {
                    AlertDialogUtils.show(getActivity(), "已审核，不允许编辑！");
                    return;
                }
                savePdSheetSingleDetail(false);
                break;
            case R.id.btn_audit://审核
                // Permission GrantApprovePD of the operator's grant string is required.
                if (!hasGrant(Constant.FunctionGrant.GrantApprovePD)) {
                    AlertDialogUtils.show(getActivity(), "当前操作员没有审核权限！");
                    return;
                }
                SweetAlertDialog sweetDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                sweetDialog.setTitleText("审核单据?")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            savePdSheetSingleDetail(true);
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Function:用作查询的
     */
    private void selectPdSheetSingle(String sheet_no) {
        // On success the buttons are enabled and the returned rows replace detailList; on failure
        // both buttons are disabled, so nothing can be saved or approved without loaded rows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sheet_no", sheet_no);
            ProgressFragmentUtils.show(getActivity(), "请稍后...");
            PdActions.shareInstance(getActivity(), new Handler()).selectPdSheetSingleAction(jsonObject, (ok, result) -> {
                ProgressFragmentUtils.dismiss();
                if (ok) {
                    mBtnSave.setEnabled(true);
                    mBtnAudit.setEnabled(true);
                    PdSheetSelResponseSingle selResponse = (PdSheetSelResponseSingle) result;
                    detailList.clear();
                    detailList.addAll(selResponse.detail);
                    pdDifferenceDealReportAdapter.notifyDataSetChanged();
                } else {
                    mBtnSave.setEnabled(false);
                    mBtnAudit.setEnabled(false);
                    AlertDialogUtils.show(getActivity(), result.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function:保存请求的
     */
    private void savePdSheetSingleDetail(boolean isApprove) {
        // An empty list means the batch has not been counted yet, and an approved sheet cannot be
        // approved again; both checks run before any request is sent.
        if (detailList == null || detailList.size() == 0) {
            AlertDialogUtils.show(getActivity(), "该批次还未进行盘点操作");
            return;
        }
        if (data != null && data.approve_flag.equals("1")) {
            AlertDialogUtils.show(getActivity(), "已审核，请勿重复审核！");
            return;
        }
        PdSheetSaveRequestSingle mRequest = new PdSheetSaveRequestSingle();
        mRequest.sheet_no = data.sheet_no;
        mRequest.master = data;
        mRequest.detail = detailList;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // When isApprove is true, the approval request is sent only after the save succeeds;
        // otherwise the save result message is shown.
        PdActions.shareInstance(getActivity(), new Handler()).savePdSheetSingleDetailAction(mRequest, (ok, result) -> {
            ProgressFragmentUtils.dismiss();
            if (ok) {
                if (isApprove) {
                    approvePdSheetSingleDetail();
                } else {
                    AlertDialogUtils.show(getActivity(), result.toString());
                }
            } else {
                AlertDialogUtils.show(getActivity(), result.toString());
            }
        });
    }

    /**
     * Function:审核请求的
     */
    private void approvePdSheetSingleDetail() {
        // Sends the same master and detail rows that were just saved.
        if (detailList == null || detailList.size() == 0) {
            AlertDialogUtils.show(getActivity(), "该批次还未进行盘点操作");
            return;
        }
        PdSheetApproveRequest approveRequest = new PdSheetApproveRequest();
        approveRequest.sheet_no = data.sheet_no;
        approveRequest.master = data;
        approveRequest.detail = detailList;
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        PdActions.shareInstance(getActivity(), new Handler()).approvePdSheetSingleDetailAction(approveRequest, (ok, result) -> {
            ProgressFragmentUtils.dismiss();
            if (ok) {
                // On success the returned master replaces data, so later approve_flag checks see
                // the record the server sent back.
                data = (t_im_check_master) result;
                AlertDialogUtils.show(getActivity(), data.message);
            } else {
                AlertDialogUtils.show(getActivity(), result.toString());
            }
            //审核完成后设置控件状态
            mCbCheckAll.setEnabled(!ok);
            pdDifferenceDealReportAdapter.setIsApproved(ok);
            pdDifferenceDealReportAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Positions outside the list are ignored; the row's process_status becomes "1" when checked
     * and "0" when unchecked.
     */
    @Override
    public void onCheck(int position, boolean isChecked) {
        if (detailList != null && detailList.size() > 0 && position < detailList.size()) {
            detailList.get(position).process_status = isChecked ? "1" : "0";
            pdDifferenceDealReportAdapter.setDatas(detailList);
            pdDifferenceDealReportAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the select-all state to every row; with no rows loaded it does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (detailList != null && detailList.size() > 0) {
            for (t_im_check_sum t_im_check_sum : detailList) {
                t_im_check_sum.process_status = b ? "1" : "0";
            }
            pdDifferenceDealReportAdapter.setDatas(detailList);
            pdDifferenceDealReportAdapter.notifyDataSetChanged();
        }
    }

    /***
     * 判断是否拥有权限
     *
     * @param operid 权限索引下标
     */
    private boolean hasGrant(int operid) {
        // The grant string holds one flag per function; operid is 1-based, so operid 5 reads the
        // fifth character, and a "1" there grants the permission. A grant string shorter than 20
        // characters grants nothing.
        boolean hasgrant = false;
        String grantStr = DbDao.getSysParms("GrantStringValue");
        if (grantStr.length() >= 20) {
            String val = grantStr.substring(operid - 1, operid);
            hasgrant = val.equals("1");
        }
        return hasgrant;
    }

}
