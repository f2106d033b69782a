/*
 * Provides a form screen for registering a new member: it reads card number, name, type, phones,
 * birthday, sex, memo and address, checks the required ones and sends them as one
 * AddVipInfoNewRequest through MemberMaintenanceActions. The card number can be filled in by a
 * scan screen, the member type by a type-selection screen and the birthday by a date picker. Each
 * of these screens hands its result back through a callback set before it is shown. The chosen
 * type is kept in a field until saving and is cleared with the rest of the form after a successful
 * save.
 */
package com.taltetro.frags.MemberManage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.dao.DbDao;
import com.taltetro.data.AddVipInfoNewRequest;
import com.taltetro.data.TypeData;
import com.taltetro.frags.TypeSelectFrag;
import com.taltetro.interfaces.OnTypeSelectLitener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.MemberMaintenanceActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

public class MemberNewFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private String TAG = "MemberNewFrag";
    /**
     * Holds the ButterKnife binding for etAddress. It is released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Only this view is bound by ButterKnife; every other view is looked up by hand in initialize.
     */
    @BindView(R.id.et_address)
    EditText etAddress;

    public MemberNewFrag() {
    }

    private ImageButton mIbBack;
    private ImageButton mIbScan;

    private EditText mEtId;
    private EditText mEtName;
    private EditText mEtType;
    private EditText mEtPhone;
    private EditText mEtTel;
    private EditText mEtBirthday;
    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    private EditText mEtMemo;
    private Button mBtnSave;

    private DateTimePickerDlg mDateTimePickerDlg;
    /**
     * Set only by the type-selection callback. saveMember refuses to save while it is null, and
     * reSetView clears it.
     */
    private TypeData typeData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_member_new, container, false);
        // Binding must come before initialize so that etAddress is set before any handler can
        // reach reSetView or saveMember.
        unbinder = ButterKnife.bind(this, v);
        initialize(v);
        initData();
        return v;
    }

    private void initialize(View v) {
        mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
        mIbScan = (ImageButton) v.findViewById(R.id.ib_scan);

        mEtId = (EditText) v.findViewById(R.id.et_id);
        mEtName = (EditText) v.findViewById(R.id.et_name);
        mEtType = (EditText) v.findViewById(R.id.et_type);
        mEtPhone = (EditText) v.findViewById(R.id.et_phone);
        mEtTel = (EditText) v.findViewById(R.id.et_tel);
        mEtBirthday = (EditText) v.findViewById(R.id.et_birthday);
        mRbMan = (RadioButton) v.findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) v.findViewById(R.id.rb_woman);
        mEtMemo = (EditText) v.findViewById(R.id.et_memo);

        mBtnSave = (Button) v.findViewById(R.id.btn_save);

        mIbBack.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        mEtType.setOnTouchListener(this);
        mEtBirthday.setOnTouchListener(this);

        // One picker is built per view and reused; setTime swaps its listener on each use.
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);
    }

    /**
     * Clears every text field and the selected type, but leaves the sex radio buttons as they are.
     */
    private void reSetView() {
        mEtId.setText("");
        mEtName.setText("");
        mEtType.setText("");
        mEtPhone.setText("");
        mEtTel.setText("");
        mEtBirthday.setText("");
        mEtMemo.setText("");
        etAddress.setText("");
        typeData = null;
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_scan:
                showScanFragment();
                break;
            case R.id.btn_query:
                break;
            case R.id.btn_save:
                saveMember();
                break;
        }
    }

    private void showScanFragment() {
        MemberScanFragment vipScanFrag = new MemberScanFragment();
        // When the scan screen finishes, the card field gets the scanned number and the cursor is
        // placed after its last character.
        vipScanFrag.setCompleteBlock(cardNo -> {
            mEtId.setText(cardNo);
            mEtId.setSelection(cardNo.length());
        });
        // The new screen is given the same host activity so that it can add and remove screens
        // itself.
        vipScanFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(vipScanFrag);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacting only on ACTION_UP opens one screen per tap rather than one on press and another
        // on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.et_type: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACTION_KEY", Constant.Action.REQUEST_MEMBER_TYPE);
                    TypeSelectFrag typeSelectFrag = new TypeSelectFrag();
                    typeSelectFrag.setArguments(bundle);
                    typeSelectFrag.setOnTypeSelectLitener(new OnTypeSelectLitener() {
                        @Override
                        public void onTypeSelect(TypeData typeData) {
                            // The field is overwritten even when null is passed in, so a null
                            // selection clears the earlier type while the text field still shows
                            // the old name.
                            MemberNewFrag.this.typeData = typeData;
                            if (typeData != null) {
                                mEtType.setText(typeData.type_name);
                            }
                        }
                    });
                    typeSelectFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(typeSelectFrag);
                }
                break;
                case R.id.et_birthday:
                    setTime(mEtBirthday);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // normally after the picker or screen is opened.
        return false;
    }

    /**
     * Each call replaces the shared dialog's listener, so the chosen date goes to the EditText
     * passed in this call.
     */
    private void setTime(EditText et) {
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String date) {
                if (et != null) {
                    // This plain string comparison orders dates correctly only if the picker's
                    // string uses the same zero-padded yyyy-MM-dd pattern as today's string. A
                    // later date compares greater and is rejected with an error dialog; the field
                    // is left unchanged.
                    if (date.compareTo(ExtFunc.getFormatDateString("yyyy-MM-dd")) > 0) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("选择的日期不能晚于今天")
                                .setConfirmText("确定")
                                .show();
                    } else {
                        et.setText(date);
                    }
                }
            }
        });
        mDateTimePickerDlg.show();
    }

    private void saveMember() {

        String cardNo = mEtId.getText().toString();
        String cardName = mEtName.getText().toString();
        String mobileTel = mEtPhone.getText().toString();
        String phone = mEtTel.getText().toString();
        String birthDay = mEtBirthday.getText().toString();
        String memo = mEtMemo.getText().toString();
        // Checks run in order: card number, name, type, then birthday. Only the first missing one
        // is reported before returning. Mobile, phone, memo and address may be empty.
        if (TextUtils.isEmpty(cardNo)) {
            AlertDialogUtils.show(getActivity(), "请输入卡号！");
            return;
        }
        if (TextUtils.isEmpty(cardName)) {
            AlertDialogUtils.show(getActivity(), "请输入姓名！");
            return;
        }
        if (typeData == null) {
            AlertDialogUtils.show(getActivity(), "请选择会员类别！");
            return;
        }
        if (TextUtils.isEmpty(birthDay)) {
            AlertDialogUtils.show(getActivity(), "请选择生日！");
            return;
        }

        AddVipInfoNewRequest addVipInfoRequestModel = new AddVipInfoNewRequest();

        addVipInfoRequestModel.card_id = cardNo;
        addVipInfoRequestModel.vip_name = cardName;
        addVipInfoRequestModel.card_type = typeData.type_id;
        addVipInfoRequestModel.mobile = mobileTel;
        addVipInfoRequestModel.vip_tel = phone;
        addVipInfoRequestModel.birthday = birthDay;
        // Any state other than the man button being checked, including neither button checked,
        // sends the second code.
        addVipInfoRequestModel.vip_sex = mRbMan.isChecked() ? "N" : "L";
        addVipInfoRequestModel.memo = memo;
        // The operator and branch come from stored system parameters rather than from the form.
        addVipInfoRequestModel.operId = DbDao.getSysParms("OperId");
        addVipInfoRequestModel.branch_no = DbDao.getSysParms("BranchNo");
        addVipInfoRequestModel.vip_add = etAddress.getText().toString();
        // The request goes through a shared actions instance. A new Handler is created on the
        // calling thread for each save.
        MemberMaintenanceActions.shareInstance(getActivity(), new Handler()).addVipInfoAction(addVipInfoRequestModel, (isSuccess, resultInfo) -> {

            // This runs whether or not isSuccess is true: the progress is closed and the result
            // text is shown. The form is cleared only on success.
            ProgressFragmentUtils.dismiss();

            AlertDialogUtils.show(getActivity(), resultInfo.toString());

            if (isSuccess) {
                reSetView();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, etAddress no longer refers to the destroyed view.
        unbinder.unbind();
    }
}
