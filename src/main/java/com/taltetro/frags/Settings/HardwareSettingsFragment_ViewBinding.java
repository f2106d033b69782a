/*
 * Connects HardwareSettingsFragment's widget fields to the views of an inflated layout, and routes
 * clicks on the Bluetooth printer select button to the fragment's
 * onButtonSelectBluetoothPrinterClicked. The constructor looks up each widget in source by
 * resource id, casts it to the field's type and stores it directly in the target's fields, so
 * those fields must be non-private and the layout must contain every id. Only the select button
 * gets a listener, and its view is also kept in this class. unbind later nulls every field,
 * detaches that listener and clears target, so the binding can be released once.
 */
package com.taltetro.frags.Settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class HardwareSettingsFragment_ViewBinding<T extends HardwareSettingsFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets it to null, and a second unbind call
   * detects that and fails.
   */
  protected T target;

  /**
   * Keeps the select button that received the click listener, because unbind nulls the fragment's
   * own field before it has to remove the listener.
   */
  private View view2131689901;

  /**
   * Must run on the UI thread. Each findRequired lookup throws IllegalStateException if source
   * lacks the id or the widget has a different type, so a layout missing any of these widgets
   * cannot be bound at all.
   */
  @UiThread
  public HardwareSettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Holds the one widget that needs both a field assignment and a click listener.
    View view;
    target.radioButtonDeviceCellphone = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceCellphone, "field 'radioButtonDeviceCellphone'", RadioButton.class);
    target.radioButtonDeviceLKL = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceLKL, "field 'radioButtonDeviceLKL'", RadioButton.class);
    target.radioButtonDeviceLKLV8 = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceLKLV8, "field 'radioButtonDeviceLKLV8'", RadioButton.class);
    target.radioButtonDeviceWobox = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceWobox, "field 'radioButtonDeviceWobox'", RadioButton.class);
    target.radioButtonDeviceHuiPos = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceHuiPos, "field 'radioButtonDeviceHuiPos'", RadioButton.class);
    target.radioButtonDeviceJiuLeiPos = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceJiuLeiPos, "field 'radioButtonDeviceJiuLeiPos'", RadioButton.class);
    target.radioButtonDeviceTormeRixP200L = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceTormeRixP200L, "field 'radioButtonDeviceTormeRixP200L'", RadioButton.class);
    target.radioButtonDeviceVelleRelAPOSA8 = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceVelleRelAPOSA8, "field 'radioButtonDeviceVelleRelAPOSA8'", RadioButton.class);
    target.radioButtonDeviceUbxI9100 = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceUbxI9100, "field 'radioButtonDeviceUbxI9100'", RadioButton.class);
    target.radioButtonPrinterNone = Utils.findRequiredViewAsType(source, R.id.radioButtonPrinterNone, "field 'radioButtonPrinterNone'", RadioButton.class);
    target.radioButtonPrinterBluetouch = Utils.findRequiredViewAsType(source, R.id.radioButtonPrinterBluetouch, "field 'radioButtonPrinterBluetouch'", RadioButton.class);
    target.radioButtonPrinterNetwork = Utils.findRequiredViewAsType(source, R.id.radioButtonPrinterNetwork, "field 'radioButtonPrinterNetwork'", RadioButton.class);
    target.radioButtonPrinterSerial = Utils.findRequiredViewAsType(source, R.id.radioButtonPrinterSerial, "field 'radioButtonPrinterSerial'", RadioButton.class);
    target.radioButtonDeviceOuBaMaPos = Utils.findRequiredViewAsType(source, R.id.radioButtonDeviceOuBaMaPos, "field 'radioButtonDeviceOuBaMaPos'", RadioButton.class);
    target.radioGroupPrinter = Utils.findRequiredViewAsType(source, R.id.radioGroupPrinter, "field 'radioGroupPrinter'", RadioGroup.class);
    target.textViewBluetouchPrinterName = Utils.findRequiredViewAsType(source, R.id.textViewBluetouchPrinterName, "field 'textViewBluetouchPrinterName'", TextView.class);
    // The description names both the field and the handler method, so a lookup failure reports
    // both uses of this id.
    view = Utils.findRequiredView(source, R.id.buttonSelectBluetouchPrinter, "field 'buttonSelectBluetouchPrinter' and method 'onButtonSelectBluetoothPrinterClicked'");
    target.buttonSelectBluetouchPrinter = Utils.castView(view, R.id.buttonSelectBluetouchPrinter, "field 'buttonSelectBluetouchPrinter'", Button.class);
    view2131689901 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has processed
    // the previous one, so a rapid double tap starts the printer selection only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSelectBluetoothPrinterClicked();
      }
    });
    target.layoutBluetouchSetting = Utils.findRequiredViewAsType(source, R.id.layoutBluetouchSetting, "field 'layoutBluetouchSetting'", LinearLayout.class);
    target.editTextNetworkPrinterAddress = Utils.findRequiredViewAsType(source, R.id.editTextNetworkPrinterAddress, "field 'editTextNetworkPrinterAddress'", TextInputEditText.class);
    target.editTextNetworkPrinterPort = Utils.findRequiredViewAsType(source, R.id.editTextNetworkPrinterPort, "field 'editTextNetworkPrinterPort'", TextInputEditText.class);
    target.layoutNetworkPrinterSetting = Utils.findRequiredViewAsType(source, R.id.layoutNetworkPrinterSetting, "field 'layoutNetworkPrinterSetting'", LinearLayout.class);
    target.radioButtonPaperWidth58 = Utils.findRequiredViewAsType(source, R.id.radioButtonPaperWidth58, "field 'radioButtonPaperWidth58'", RadioButton.class);
    target.radioButtonPaperWidth80 = Utils.findRequiredViewAsType(source, R.id.radioButtonPaperWidth80, "field 'radioButtonPaperWidth80'", RadioButton.class);
    // The ids rb_epson and rb_spmp differ from the field names rbEpson and rbSpmp. Renaming either
    // side means changing this line and the matching line in unbind.
    target.rbEpson = Utils.findRequiredViewAsType(source, R.id.rb_epson, "field 'rbEpson'", RadioButton.class);
    target.rbSpmp = Utils.findRequiredViewAsType(source, R.id.rb_spmp, "field 'rbSpmp'", RadioButton.class);
    target.editTextPrintWhiteLine = Utils.findRequiredViewAsType(source, R.id.editTextPrintWhiteLine, "field 'editTextPrintWhiteLine'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Checked first, so nothing is touched when the bindings were already released; in that case
    // the call throws instead.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.radioButtonDeviceCellphone = null;
    target.radioButtonDeviceLKL = null;
    target.radioButtonDeviceLKLV8 = null;
    target.radioButtonDeviceWobox = null;
    target.radioButtonDeviceHuiPos = null;
    target.radioButtonDeviceJiuLeiPos = null;
    target.radioButtonDeviceTormeRixP200L = null;
    target.radioButtonDeviceVelleRelAPOSA8 = null;
    target.radioButtonDeviceUbxI9100 = null;
    target.radioButtonPrinterNone = null;
    target.radioButtonPrinterBluetouch = null;
    target.radioButtonPrinterNetwork = null;
    target.radioButtonPrinterSerial = null;
    target.radioButtonDeviceOuBaMaPos = null;
    target.radioGroupPrinter = null;
    target.textViewBluetouchPrinterName = null;
    target.buttonSelectBluetouchPrinter = null;
    target.layoutBluetouchSetting = null;
    target.editTextNetworkPrinterAddress = null;
    target.editTextNetworkPrinterPort = null;
    target.layoutNetworkPrinterSetting = null;
    target.radioButtonPaperWidth58 = null;
    target.radioButtonPaperWidth80 = null;
    target.rbEpson = null;
    target.rbSpmp = null;
    target.editTextPrintWhiteLine = null;

    // Removing the listener drops the anonymous listener's reference to the fragment, which would
    // otherwise keep the fragment reachable from the button.
    view2131689901.setOnClickListener(null);
    view2131689901 = null;

    // Cleared last, which marks this binding as spent for the null check at the top.
    this.target = null;
  }
}
