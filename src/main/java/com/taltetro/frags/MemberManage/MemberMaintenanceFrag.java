/*
 * Lets an operator look up a member by card number and edit that member's details. A card number
 * can come from typing plus Enter, the scan fragment, the RF reader started in onResume, or the
 * magnetic-card module on the two LAKALA device types. Each of these paths writes the number into
 * the id field and calls queryMemberInfo. A successful query stores memberInfo and queriedCardNo,
 * clears any picked type, and has showMemberInfo fill the form. updateMember sends the form only
 * while the id field still holds queriedCardNo. Readers are started in onResume and stopped or
 * torn down in onPause, on back, and in onDestroyView.
 */
package com.taltetro.frags.MemberManage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.dao.DbDao;
import com.taltetro.data.AddVipInfoNewRequest;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.TypeData;
import com.taltetro.frags.TypeSelectFrag;
import com.taltetro.interfaces.OnReadCardCompleteListener;
import com.taltetro.interfaces.OnTypeSelectLitener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.module.LKLMagneticCardModule;
import com.taltetro.rfcard.RFCardReadService;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.MemberMaintenanceActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

public class MemberMaintenanceFrag extends BaseFragment implements
    View.OnClickListener,
    View.OnTouchListener,
    View.OnKeyListener,
    OnReadCardCompleteListener
{

  private ImageButton mIbBack;
  private ImageButton mIbAdd;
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
  private Button mBtnQuery;
  private Button mBtnSave;
  /**
   * Result of the last successful query. It is set to null by a failed query, and null blocks
   * updateMember.
   */
  private MemberInfo memberInfo;
  /**
   * Type chosen in the type picker during this visit. Every query resets it to null, whether it
   * succeeds or fails.
   */
  private TypeData typeData;
  /**
   * Card number of the last successful query. A failed query leaves it unchanged, but then
   * memberInfo is null, so saving is still refused.
   */
  private String queriedCardNo;
  private DateTimePickerDlg mDateTimePickerDlg;
  private String TAG;
  private SystemSettingUtils.DeviceType deviceType;
  /**
   * Bound by ButterKnife in onCreateView, unlike the other views, which come from findViewById. It
   * is released by unbinder.unbind() in onDestroyView.
   */
  @BindView(R.id.et_address)
  EditText etAddress;
  Unbinder unbinder;

  public MemberMaintenanceFrag()
  {
    TAG = "MemberMaintenanceFrag";
  }

  private void initData()
  {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.frag_member_maintenance, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    initialize(rootView);
    initData();

    return rootView;
  }

  private void initialize(View rootView)
  {
    mIbBack = (ImageButton)rootView.findViewById(R.id.ib_back);
    mIbAdd = (ImageButton)rootView.findViewById(R.id.ib_add);
    mIbScan = (ImageButton)rootView.findViewById(R.id.ib_scan);
    mEtId = (EditText)rootView.findViewById(R.id.et_id);
    mEtName = (EditText)rootView.findViewById(R.id.et_name);
    mEtType = (EditText)rootView.findViewById(R.id.et_type);
    mEtPhone = (EditText)rootView.findViewById(R.id.et_phone);
    mEtTel = (EditText)rootView.findViewById(R.id.et_tel);
    mEtBirthday = (EditText)rootView.findViewById(R.id.et_birthday);
    mRbMan = (RadioButton)rootView.findViewById(R.id.rb_man);
    mRbWoman = (RadioButton)rootView.findViewById(R.id.rb_woman);
    mEtMemo = (EditText)rootView.findViewById(R.id.et_memo);
    mBtnQuery = (Button)rootView.findViewById(R.id.btn_query);
    mBtnSave = (Button)rootView.findViewById(R.id.btn_save);
    // Only the id field gets a key listener, so pressing Enter there runs a query.
    mEtId.setOnKeyListener(this);
    mIbBack.setOnClickListener(this);
    mIbAdd.setOnClickListener(this);
    mIbScan.setOnClickListener(this);
    mBtnQuery.setOnClickListener(this);
    mBtnSave.setOnClickListener(this);
    // Type and birthday react to touches that open pickers (see onTouch) rather than to typed
    // text.
    mEtType.setOnTouchListener(this);
    mEtBirthday.setOnTouchListener(this);
    // One date dialog serves the whole view. setTime replaces its listener before each show.
    mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);
    // Read once here. The lifecycle methods and the back button use it to decide whether to drive
    // the LKLMagneticCardModule.
    deviceType = SystemSettingUtils.getDeviceType();
  }

  /**
   * Copies memberInfo into the form, or blanks every field when it is null. The id field's text is
   * never changed here. It is refocused and fully selected so the next typed or read number
   * replaces it.
   */
  private void showMemberInfo()
  {
    if(memberInfo != null)
    {
      mEtName.setText(memberInfo.vip_name);
      mEtType.setText(memberInfo.card_type);
      mEtPhone.setText(memberInfo.mobile);
      mEtTel.setText(memberInfo.vip_tel);
      mEtBirthday.setText(memberInfo.birthday);
      String vip_sex = memberInfo.vip_sex;
      // An empty sex value clears both radio buttons. Any non-empty value other than
      // the one matched below checks the woman button.
      if(!TextUtils.isEmpty(vip_sex))
      {
        if(vip_sex.trim().equals("\u7537"))
          mRbMan.setChecked(true);
        else
          mRbWoman.setChecked(true);
      } else
      {
        mRbMan.setChecked(false);
        mRbWoman.setChecked(false);
      }
      mEtMemo.setText(memberInfo.memo);
      if(!TextUtils.isEmpty(memberInfo.vip_add))
        etAddress.setText(memberInfo.vip_add);
      else
        etAddress.setText("");
    } else
    {
      mEtName.setText("");
      mEtType.setText("");
      mEtPhone.setText("");
      mEtTel.setText("");
      mEtBirthday.setText("");
      mRbMan.setChecked(false);
      mRbWoman.setChecked(false);
      mEtMemo.setText("");
      etAddress.setText("");
    }
    mEtId.setFocusable(true);
    mEtId.requestFocusFromTouch();
    mEtId.requestFocus();
    mEtId.selectAll();
  }

  public void onClick(View v)
  {
    switch(v.getId())
    {
    case R.id.ib_scan:
      showScanFragment();
      break;

    case R.id.btn_query:
      queryMemberInfo();
      break;

    case R.id.btn_save:
      updateMember();
      break;

    case R.id.ib_add:
      MemberNewFrag frag = new MemberNewFrag();
      // Opens the new-member screen on top of this one. This screen's state is kept.
      frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
      mBaseFragmentListener.add(frag);
      break;

    case R.id.ib_back:
      // Stops RF reading and destroys the LKL module before removing this fragment, so no reader
      // keeps feeding this screen after back.
      RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
      if(deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
        LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
      mBaseFragmentListener.remove(this);
      break;

    default:
      break;
    }
  }

  private void showScanFragment()
  {
    MemberScanFragment frag = new MemberScanFragment();
    // A scan result takes the same path as a typed number. It fills the id field, moves the cursor
    // to the end, then queries.
    frag.setCompleteBlock(result -> {
      mEtId.setText(result);
      mEtId.setSelection(result.length());
      queryMemberInfo();
    });
    frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
    mBaseFragmentListener.add(frag);
  }

  /**
   * Shows an alert and makes no request when the id field is empty. Otherwise a progress dialog
   * stays up until the callback, which handles both outcomes. On failure the message in obj is
   * appended to the alert and memberInfo is cleared. On success obj is cast to MemberInfo. In both
   * cases typeData is cleared and the form redrawn.
   */
  private void queryMemberInfo()
  {
    String cardNo = mEtId.getText().toString();
    if(TextUtils.isEmpty(cardNo))
    {
      AlertDialogUtils.show(getActivity(), "\u8BF7\u8F93\u5165\u67E5\u8BE2\u6761\u4EF6");
      return;
    }
    ProgressFragmentUtils.show(getActivity(), "\u8BF7\u7A0D\u540E...");
    GeneralQuery.memberQuery(getActivity(), new Handler(), cardNo, (isSuccess, obj) -> {
      ProgressFragmentUtils.dismiss();
      if(!isSuccess)
      {
        AlertDialogUtils.show(getActivity(), (new StringBuilder()).append("\u67E5\u8BE2\u4F1A\u5458\u4FE1\u606F\u5931\u8D25\n").append(obj).toString());
        memberInfo = null;
      } else
      {
        memberInfo = (MemberInfo)obj;
        // Records the number as it was when the query started. For example, after querying "1001",
        // editing the field to "1002" makes updateMember refuse until "1002" is queried.
        queriedCardNo = cardNo;
      }
      typeData = null;
      showMemberInfo();
    });
  }

  private void updateMember()
  {
    // Saving needs a successful query for exactly the number now in the field.
    if(memberInfo == null || !mEtId.getText().toString().equals(queriedCardNo))
    {
      AlertDialogUtils.show(getActivity(), "\u8BF7\u5148\u67E5\u8BE2\u4F1A\u5458\u4FE1\u606F\uFF01");
      return;
    }
    String cardId = mEtId.getText().toString();
    String cardName = mEtName.getText().toString();
    String phone = mEtPhone.getText().toString();
    String tel = mEtTel.getText().toString();
    String birthday = mEtBirthday.getText().toString();
    String memo = mEtMemo.getText().toString();
    if(TextUtils.isEmpty(cardId))
    {
      AlertDialogUtils.show(getActivity(), "\u8BF7\u8F93\u5165\u5361\u53F7\uFF01");
      return;
    }
    if(TextUtils.isEmpty(cardName))
    {
      AlertDialogUtils.show(getActivity(), "\u8BF7\u8F93\u5165\u59D3\u540D\uFF01");
      return;
    }
    if(TextUtils.isEmpty(birthday))
    {
      AlertDialogUtils.show(getActivity(), "\u8BF7\u9009\u62E9\u751F\u65E5\uFF01");
      return;
    }
    // Without a type picked on this screen, the queried member's type_id is kept. A type picked
    // earlier is dropped by every later query.
    String cardType = memberInfo.type_id;
    if(typeData != null)
      cardType = typeData.type_id;
    AddVipInfoNewRequest addVipInfoNewRequest = new AddVipInfoNewRequest();
    addVipInfoNewRequest.card_id = cardId;
    addVipInfoNewRequest.vip_name = cardName;
    addVipInfoNewRequest.card_type = cardType;
    addVipInfoNewRequest.mobile = phone;
    addVipInfoNewRequest.vip_tel = tel;
    addVipInfoNewRequest.birthday = birthday;
    // Only the man button maps to "N" and the woman button to "L". Neither checked sends the queried value back.
    addVipInfoNewRequest.vip_sex = mRbMan.isChecked() ? "N" : mRbWoman.isChecked() ? "L" : memberInfo.vip_sex;
    addVipInfoNewRequest.memo = memo;
    // Operator and branch come from stored system parameters, not from the form.
    addVipInfoNewRequest.operId = DbDao.getSysParms("OperId");
    addVipInfoNewRequest.branch_no = DbDao.getSysParms("BranchNo");
    addVipInfoNewRequest.vip_add = etAddress.getText().toString();
    ProgressFragmentUtils.show(getActivity(), "\u8BF7\u7A0D\u540E...");
    // The text of obj is shown for success and failure alike. memberInfo and the form are not
    // refreshed after saving.
    MemberMaintenanceActions.shareInstance(getActivity(), new Handler()).updateVipInfoAction(addVipInfoNewRequest, (isSuccess, obj) -> {
      ProgressFragmentUtils.dismiss();
      AlertDialogUtils.show(getActivity(), obj.toString());
    });
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    // 1 is MotionEvent.ACTION_UP, so each tap opens a picker once. Returning false lets the
    // EditText handle the touch as well.
    if(event.getAction() != 1)
      return false;
    Bundle data;
    TypeSelectFrag frag;
    switch(v.getId())
    {
    case R.id.et_birthday:
      setTime(mEtBirthday);
      break;

    case R.id.et_type:
      data = new Bundle();
      data.putInt("ACTION_KEY", Constant.Action.REQUEST_MEMBER_TYPE);
      frag = new TypeSelectFrag();
      frag.setArguments(data);
      frag.setOnTypeSelectLitener(new OnTypeSelectLitener() {

        public void onTypeSelect(TypeData obj)
        {
          // Stored even when obj is null. In that case the field text stays, but saving falls back
          // to memberInfo.type_id.
          typeData = obj;
          if(obj != null)
            mEtType.setText(obj.type_name);
        }

      });
      frag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
      mBaseFragmentListener.add(frag);
      break;

    default:
      break;
    }
    return false;
  }

  /**
   * Replaces the dialog's listener, then shows it. A chosen date is compared as a string with
   * today's date formatted as yyyy-MM-dd. A greater string shows an error dialog and leaves the
   * field unchanged. Otherwise the text is written into et.
   */
  private void setTime(final EditText et)
  {
    mDateTimePickerDlg.setOnDateTimeChangeListener(dateText -> {
      if(et != null)
      {
        if(dateText.compareTo(ExtFunc.getFormatDateString("yyyy-MM-dd")) > 0)
        {
          (new SweetAlertDialog(getActivity(), 1)).setTitleText("\u9009\u62E9\u7684\u65E5\u671F\u4E0D\u80FD\u665A\u4E8E\u4ECA\u5929").setConfirmText("\u786E\u5B9A").show();
        } else
        {
          et.setText(dateText);
        }
      }
    });
    mDateTimePickerDlg.show();
  }

  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    switch(v.getId())
    {
    case R.id.et_id:
      // 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so each Enter press queries once.
      // Returning false keeps the default key handling.
      if(event.getAction() == 0 && (keyCode == 66 || keyCode == 66))
        queryMemberInfo();
      break;

    default:
      break;
    }
    return false;
  }

  /**
   * Starts reading again every time the fragment becomes visible, matching the stops in onPause.
   */
  public void onResume()
  {
    super.onResume();
    startReadCard();
    if(deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
      LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onStart();
  }

  public void onPause()
  {
    super.onPause();
    RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).stopReadCard();
    if(deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
      LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onPause();
  }

  /**
   * Only tears down the LKL module and the ButterKnife binding. RF reading was already stopped in
   * onPause, which runs before this.
   */
  public void onDestroyView()
  {
    super.onDestroyView();
    if(deviceType == SystemSettingUtils.DeviceType.LAKALA_V8 || deviceType == SystemSettingUtils.DeviceType.LAKALA)
      LKLMagneticCardModule.getInstance(getActivity(), this, mBaseFragmentListener.getBaseActivity().getLaKaLaAidlDeviceService()).onDestroy();
    unbinder.unbind();
  }

  private void startReadCard()
  {
    // On success the result fills the id field and triggers a query. On failure errCode is shown
    // in a short toast (duration 0 is Toast.LENGTH_SHORT).
    RFCardReadService.shareInstance(mBaseFragmentListener.getBaseActivity()).startReadCard((isSuccess, result, errCode) -> {
      if(isSuccess)
      {
        mEtId.setText(result);
        mEtId.setSelection(result.length());
        queryMemberInfo();
      } else
      {
        Toast.makeText(getActivity(), errCode, 0).show();
      }
    });
  }

  /**
   * When readType is 337, cardNo is treated as a card number and queried. For any other value, its
   * text is only shown in a toast.
   */
  public void onReadCardComplete(String cardNo, int readType)
  {
    if(readType == 337)
    {
      mEtId.setText(cardNo);
      mEtId.setSelection(cardNo.length());
      queryMemberInfo();
    } else
    {
      Toast.makeText(getActivity(), cardNo, 0).show();
    }
  }
}
