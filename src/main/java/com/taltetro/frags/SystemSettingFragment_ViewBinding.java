/*
 * Holds the view binding that ButterKnife.bind creates for SystemSettingFragment. The constructor
 * fills the paper width buttons and the white line field from the root view, and unbind clears
 * them; unbind may be called only once.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class SystemSettingFragment_ViewBinding<T extends SystemSettingFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails if the view is missing or of another type.
   */
  @UiThread
  public SystemSettingFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.radioButtonPaperWidth58 = Utils.findRequiredViewAsType(source, R.id.radioButtonPaperWidth58, "field 'radioButtonPaperWidth58'", RadioButton.class);
    target.radioButtonPaperWidth80 = Utils.findRequiredViewAsType(source, R.id.radioButtonPaperWidth80, "field 'radioButtonPaperWidth80'", RadioButton.class);
    target.editTextPrintWhiteLine = Utils.findRequiredViewAsType(source, R.id.editTextPrintWhiteLine, "field 'editTextPrintWhiteLine'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioButtonPaperWidth58 = null;
    target.radioButtonPaperWidth80 = null;
    target.editTextPrintWhiteLine = null;

    this.target = null;
  }
}
