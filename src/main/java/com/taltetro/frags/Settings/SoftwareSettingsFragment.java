/*
 * Shows and edits receipt-printing options: whether to print the company name, the IsPrintSource
 * flag, the item code and the item price, plus the number of copies to print. onCreateView
 * inflates the layout, binds the widgets with ButterKnife and calls initPrintFormat. For each
 * option, initPrintFormat reads the stored value, checks the matching widget, then attaches
 * listeners that write back on change. Three options are stored through SystemSettingUtils and two
 * through DbDao system parameters. The unbinder from onCreateView is released in onDestroyView.
 */
package com.taltetro.frags.Settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.view.BaseFragment;

public class SoftwareSettingsFragment extends BaseFragment {
  @BindView(R.id.editTextBillPrintCount)
  EditText editTextBillPrintCount;
  @BindView(R.id.radioButtonPrintItemPriceTure)
  RadioButton radioButtonPrintItemPriceTrue;
  @BindView(R.id.radioButtonPrintItemPriceFalse)
  RadioButton radioButtonPrintItemPriceFalse;
  @BindView(R.id.radioButtonPrintItemCodeTure)
  RadioButton radioButtonPrintItemCodeTure;
  @BindView(R.id.radioButtonPrintItemCodeFalse)
  RadioButton radioButtonPrintItemCodeFalse;
  @BindView(R.id.radioButtonPrintCompanyTrue)
  RadioButton radioButtonPrintCompanyTrue;
  @BindView(R.id.radioButtonPrintCompanyFalse)
  RadioButton radioButtonPrintCompanyFalse;
  @BindView(R.id.rb_print_source_yes)
  RadioButton rbPrintSourceYes;
  @BindView(R.id.rb_print_source_no)
  RadioButton rbPrintSourceNo;
  /**
   * Set by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it to release the
   * widget fields.
   */
  Unbinder unbinder;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_software_settings, container, false);

    unbinder = ButterKnife.bind(this, view);
    initPrintFormat();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Each option sets its initial check before its listeners are added, so restoring the stored
   * value does not write it back. Only a button that becomes checked writes; the partner button
   * being unchecked sees isChecked false and does nothing.
   */
  private void initPrintFormat() {
    boolean isPrintCompanyName = SystemSettingUtils.getIsPrintCompanyName();
    if (isPrintCompanyName) {
      radioButtonPrintCompanyTrue.setChecked(true);
    } else {
      radioButtonPrintCompanyFalse.setChecked(true);
    }
    radioButtonPrintCompanyTrue.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        SystemSettingUtils.setIsPrintCompanyName(true);
      }
    });
    radioButtonPrintCompanyFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        SystemSettingUtils.setIsPrintCompanyName(false);
      }
    });

    // Any value other than Y, compared case-insensitively, shows the No button.
    String isPrintSource = DbDao.getSysParms("IsPrintSource");
    if (isPrintSource.equalsIgnoreCase("Y")) {//打印商品原价
      rbPrintSourceYes.setChecked(true);
    } else {
      rbPrintSourceNo.setChecked(true);
    }
    rbPrintSourceYes.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        DbDao.setSysParms("IsPrintSource", "Y");
      }
    });
    rbPrintSourceNo.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        DbDao.setSysParms("IsPrintSource", "N");
      }
    });


    boolean isPrintItemCode = SystemSettingUtils.getIsPrintItemCode();
    if (isPrintItemCode) {
      radioButtonPrintItemCodeTure.setChecked(true);
    } else {
      radioButtonPrintItemCodeFalse.setChecked(true);
    }
    radioButtonPrintItemCodeTure.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        SystemSettingUtils.setIsPrintItemCode(true);
      }
    });
    radioButtonPrintItemCodeFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        SystemSettingUtils.setIsPrintItemCode(false);
      }
    });

    boolean isPrintBillItemPrice = SystemSettingUtils.getIsPrintBillItemPrice();
    if(isPrintBillItemPrice) {
      radioButtonPrintItemPriceTrue.setChecked(true);
    } else {
      radioButtonPrintItemPriceFalse.setChecked(true);
    }
    radioButtonPrintItemPriceTrue.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if(isChecked) {
        SystemSettingUtils.setIsPrintBillItemPrice(true);
      }
    });
    radioButtonPrintItemPriceFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if(isChecked) {
        SystemSettingUtils.setIsPrintBillItemPrice(false);
      }
    });

    // TextUtils.isEmpty covers both null and an empty string. In either case the count defaults to
    // 1, and that default is saved so later readers find a value.
    String printCount = DbDao.getSysParms("PrintCount");
    if (TextUtils.isEmpty(printCount)) {
      printCount = "1";
      DbDao.setSysParms("PrintCount", "1");
    }
    editTextBillPrintCount.setText(printCount);
    // Every edit that leaves the field non-empty saves its whole text. For example, typing 2 after
    // 1 stores 12, while deleting the only digit leaves the previous value stored.
    editTextBillPrintCount.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String strText = editTextBillPrintCount.getText().toString();

        if (!TextUtils.isEmpty(strText)) {
          DbDao.setSysParms("PrintCount", strText);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }
}
