/*
 * A form that asks the server to open a new stock-check sheet for the current store. The user
 * first picks a range through TypeSelectFrag; ranges with type_id "2" or "3" also require a
 * category or brand from a second TypeSelectFrag. Apply checks the picks and the memo length,
 * builds a PdSheetSaveRequest and sends it through PdActions. A successful reply is stored in
 * data, which locks the form: both pickers return early and a second apply is refused. Back
 * removes the screen and hands data to the listener, which is null if nothing was applied.
 */
package com.taltetro.sheet.PD;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PdSheetSaveRequest;
import com.taltetro.data.TypeData;
import com.taltetro.data.t_im_check_init;
import com.taltetro.data.t_im_check_master;
import com.taltetro.frags.TypeSelectFrag;
import com.taltetro.interfaces.OnPdSheetNoSelectlistener;
import com.taltetro.interfaces.OnTypeSelectLitener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.Loger;
import com.taltetro.util.PdActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

/**
 * 盘点单申请
 */
public class PdSheetNoApplyFrag extends BaseFragment implements View.OnClickListener {

    private String TAG = "PdSheetNoApplyFrag";

    private ImageButton mIbBack;
    private TextView mTvBatchNumber;//批次单号
    private TextView mTvRange;//盘点范围
    private TextView mTvBranch;//所属门店//不可编辑
    private TextView mTvBrand;//选择品牌
    private EditText mEtMemo;//备注
    private Button mBtnApply;//申请按钮
    /**
     * type_id "0" or "1" needs no second pick, "2" needs a category and "3" needs a brand.
     */
    private TypeData rangeInfo;//范围实体类
    private TypeData brandInfo;//品牌
    String branchNo = "", branchName = "";//门店
    /**
     * Stays null until an application succeeds; once set, it is the lock the picker and apply
     * methods check.
     */
    private t_im_check_master data;//盘点实体类
    private OnPdSheetNoSelectlistener mOnPdSheetNoSelectlistener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pd_sheet_no_apply, container, false);
        initialize(view);
        initData();
        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvBatchNumber = (TextView) view.findViewById(R.id.tv_batch_number);
        mTvRange = (TextView) view.findViewById(R.id.tv_range);
        mTvBranch = (TextView) view.findViewById(R.id.tv_branch);
        mTvBrand = (TextView) view.findViewById(R.id.tv_brand);
        mEtMemo = (EditText) view.findViewById(R.id.et_memo);
        mBtnApply = (Button) view.findViewById(R.id.btn_apply);

        mIbBack.setOnClickListener(this);
        mTvRange.setOnClickListener(this);
        mTvBrand.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);
        // The category/brand field stays disabled until a range of type "2" or "3" is chosen.
        mTvBrand.setEnabled(false);
    }

    private void initData() {

        // The store comes from local system parameters and is only displayed; the user cannot edit
        // it.
        branchNo = DbDao.getSysParms("BranchNo");
        branchName = DbDao.getSysParms("BranchName");
        mTvBranch.setText(branchName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                if (mOnPdSheetNoSelectlistener != null) {
                    // The listener gets the applied sheet, or null when back is pressed before any
                    // successful application.
                    mOnPdSheetNoSelectlistener.OnPdSheetNoSelect(data);
                }
                break;
            case R.id.tv_range:
                selectInventoryRange();
                break;
            case R.id.tv_brand:
                selectBrand();
                break;
            case R.id.btn_apply:
                pdSheetNoApply();
                break;
        }
    }

    /**
     * 进入盘点范围选择界面
     */
    private void selectInventoryRange() {

        // Once a sheet has been applied for, the range can no longer change.
        if (data != null) return;

        Bundle args = new Bundle();
        args.putInt("ACTION_KEY", Constant.Action.REQUEST_INVENTORY_RANGE);
        TypeSelectFrag frag = new TypeSelectFrag();//选择范围
        frag.setArguments(args);
        frag.setOnTypeSelectLitener(new OnTypeSelectLitener() {
            @Override
            public void onTypeSelect(TypeData info) {
                rangeInfo = info;
                if (info != null) {
                    mTvRange.setText(info.type_name);
                    // type_id is trimmed before each comparison, so padded IDs such as " 2" still
                    // match.
                    if (info.type_id.trim().equals("0") || info.type_id.trim().equals("1")) {
                        mTvBrand.setEnabled(false);
                        mTvBrand.setHint("");
                        brandInfo = null;
                    } else if (info.type_id.trim().equals("2")) {//类别
                        mTvBrand.setEnabled(true);
                        mTvBrand.setHint("请选择类别");
                    } else if (info.type_id.trim().equals("3")) {//品牌
                        mTvBrand.setEnabled(true);
                        mTvBrand.setHint("请选择品牌");
                    }
                    // Any new range clears the earlier category or brand pick, whatever the range
                    // type.
                    brandInfo = null;
                    mTvBrand.setText("");
                }
            }
        });
        frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(frag);
    }

    /**
     * 进入类别/品牌选择界面
     */
    private void selectBrand() {

        if (data != null) return;

        Bundle args = new Bundle();
        if (rangeInfo != null) {
            String typeId = rangeInfo.type_id;
            if (!TextUtils.isEmpty(typeId)) {
                Loger.e(TAG, "typeId = " + typeId);
                String type = "";
                // The range ID maps to the picker's TYPE_KEY: range "2" gives "1" and range "3"
                // gives "0". Any other range sends an empty string, and with no range or an empty
                // ID no TYPE_KEY is set.
                if (typeId.trim().equals("2")) {
                    type = "1";
                } else if (typeId.trim().equals("3")) {
                    type = "0";
                }
                Loger.e(TAG, "type = " + type);
                args.putString("TYPE_KEY", type);
            }
        }

        args.putInt("ACTION_KEY", Constant.Action.REQUEST_BRAND);
        TypeSelectFrag frag = new TypeSelectFrag();//选择类别/品牌
        frag.setArguments(args);
        frag.setOnTypeSelectLitener(new OnTypeSelectLitener() {
            @Override
            public void onTypeSelect(TypeData info) {
                brandInfo = info;
                if (info != null) {
                    mTvBrand.setText(info.type_name);
                }
            }
        });
        frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(frag);
    }

    /**
     * 申请盘点单
     */
    private void pdSheetNoApply() {
        if (data != null) {
            AlertDialogUtils.show(getActivity(), "请勿重复申请！");
            return;
        }

        if (rangeInfo == null) {
            AlertDialogUtils.show(getActivity(), "请选择盘点范围！");
            return;
        }
        // Only ranges "2" and "3" need a second pick; ranges "0" and "1" go on with brandInfo
        // null.
        if (brandInfo == null) {
            if (rangeInfo.type_id.trim().equals("2")) {
                AlertDialogUtils.show(getActivity(), "请选择类别！");
                return;
            } else if (rangeInfo.type_id.trim().equals("3")) {
                AlertDialogUtils.show(getActivity(), "请选择品牌！");
                return;
            }
        }

        String content = mEtMemo.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Length is measured by ExtFunc.getStrLength, and anything over 20 is rejected before
            // any request is built.
            if (ExtFunc.getStrLength(content) > 20) {
                Utils.showMessageDialog(getActivity(), "备注输入过长", "备注最多只能输入20个汉字");
                return;
            }
        }

        PdSheetSaveRequest model = new PdSheetSaveRequest();
        model.iPadUid = GuidUtil.getGuid(getActivity());

        t_im_check_init master = new t_im_check_init();
        // The sheet number is sent empty; the number the server assigns comes back in the response
        // and is shown in the batch number field.
        master.sheet_no = "";
        master.oper_date = DateUtil.getTodayTime();
        master.oper_range = rangeInfo.type_id;//范围ID
        master.oper_range_name = rangeInfo.type_name;//范围名称
        master.branch_no = branchNo;
        master.branch_name = branchName;
        // check_cls is left unset when no category or brand was needed.
        if (brandInfo != null) {//类别ID/品牌ID
            master.check_cls = brandInfo.type_id;
        }
        master.oper_id = DbDao.getSysParms("OperId");
        master.confirm_man = "";
        master.work_date = "";
        master.approve_flag = "";
        master.start_time = "";
        master.end_time = "";
        if (!TextUtils.isEmpty(content)) {//备注
            master.memo = content;//备注
        }
        master.other1 = "";
        master.other2 = "";
        // The amount and numeric fields start at zero for a new sheet.
        master.other3 = 0D;
        master.sheet_amt = 0D;
        master.branch_flag = "";
        master.com_flag = "";
        master.num1 = 0D;
        master.num2 = 0D;
        model.master = master;

        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        PdActions.shareInstance(getActivity(), new Handler()).pdSheetNoApplyAction(model, (ok, response) -> {
            ProgressFragmentUtils.dismiss();
            if (!ok) {
                // On failure data stays null, so the user can correct the input and apply again.
                AlertDialogUtils.show(getActivity(), response.toString());
                return;
            }
            // Setting data locks the form: range and brand taps return early, and apply shows the
            // duplicate-application warning.
            data = (t_im_check_master) response;
            mTvBatchNumber.setText(data.sheet_no);

            mEtMemo.setEnabled(false);

            Toast.makeText(getActivity(), "申请成功！", Toast.LENGTH_SHORT).show();

        });
    }

    public void setOnPdSheetNoSelectlistener(OnPdSheetNoSelectlistener mOnPdSheetNoSelectlistener) {
        this.mOnPdSheetNoSelectlistener = mOnPdSheetNoSelectlistener;
    }
}
