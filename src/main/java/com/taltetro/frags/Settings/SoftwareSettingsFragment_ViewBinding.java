/*
 * Binds SoftwareSettingsFragment's eight radio buttons and its print-count field from the inflated
 * view into the fragment's fields, and nulls them again in unbind. No listeners are set here; the
 * fragment attaches its own check and text listeners after binding. Because target is cleared at
 * the end of unbind, a second unbind throws IllegalStateException.
 */
package com.taltetro.frags.Settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SoftwareSettingsFragment_ViewBinding<T extends SoftwareSettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws IllegalStateException if the id is missing from source or the widget has
   * another type, so the layout must contain all nine widgets.
   */
  @UiThread
  public SoftwareSettingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.rbPrintSourceYes = Utils.findRequiredViewAsType(source, R.id.rb_print_source_yes, "field 'rbPrintSourceYes'", RadioButton.class);
    target.rbPrintSourceNo = Utils.findRequiredViewAsType(source, R.id.rb_print_source_no, "field 'rbPrintSourceNo'", RadioButton.class);
    target.radioButtonPrintCompanyTrue = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintCompanyTrue, "field 'radioButtonPrintCompanyTrue'", RadioButton.class);
    target.radioButtonPrintCompanyFalse = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintCompanyFalse, "field 'radioButtonPrintCompanyFalse'", RadioButton.class);
    target.radioButtonPrintItemCodeTure = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintItemCodeTure, "field 'radioButtonPrintItemCodeTure'", RadioButton.class);
    target.radioButtonPrintItemCodeFalse = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintItemCodeFalse, "field 'radioButtonPrintItemCodeFalse'", RadioButton.class);
    // The id radioButtonPrintItemPriceTure feeds the field radioButtonPrintItemPriceTrue. The two
    // names differ, so renaming either one means changing this line.
    target.radioButtonPrintItemPriceTrue = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintItemPriceTure, "field 'radioButtonPrintItemPriceTrue'", RadioButton.class);
    target.radioButtonPrintItemPriceFalse = Utils.findRequiredViewAsType(source, R.id.radioButtonPrintItemPriceFalse, "field 'radioButtonPrintItemPriceFalse'", RadioButton.class);
    target.editTextBillPrintCount = Utils.findRequiredViewAsType(source, R.id.editTextBillPrintCount, "field 'editTextBillPrintCount'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Checked before anything is cleared, so a repeated unbind fails instead of running again.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rbPrintSourceYes = null;
    target.rbPrintSourceNo = null;
    target.radioButtonPrintCompanyTrue = null;
    target.radioButtonPrintCompanyFalse = null;
    target.radioButtonPrintItemCodeTure = null;
    target.radioButtonPrintItemCodeFalse = null;
    target.radioButtonPrintItemPriceTrue = null;
    target.radioButtonPrintItemPriceFalse = null;
    target.editTextBillPrintCount = null;

    this.target = null;
  }
}
