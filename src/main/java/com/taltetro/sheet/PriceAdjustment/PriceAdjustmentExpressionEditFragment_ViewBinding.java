/*
 * Connects the expression edit fragment's view fields to the inflated layout and sends clicks on
 * the back button, value box and confirm button to the fragment's handlers. The constructor does
 * every lookup at bind time, so a missing required view fails immediately. It also keeps the three
 * clicked views so that unbind can detach their listeners. unbind clears every field the
 * constructor set and works only once per binding.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class PriceAdjustmentExpressionEditFragment_ViewBinding <T extends PriceAdjustmentExpressionEditFragment> implements Unbinder
{
    /**
     * Set to null by unbind; a null value marks the binding as already cleared.
     */
    protected T target;
    /**
     * Each of these three clicked views is kept only so that unbind can remove its listener.
     */
    private View view2131296724;
    private View view2131296795;
    private View view2131296767;

    @UiThread
    public PriceAdjustmentExpressionEditFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found in source, and the given description
        // names both the field and the handler it was meant for.
        view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
        target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
        view2131296724 = view;
        // DebouncingOnClickListener ignores further debounced clicks until a posted re-enable
        // runs, so a double tap does not call the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0) {
                target.onTheBackImageButtonClicked();
            }
        });
        // The spinners get no listener here; the fragment attaches the second column spinner's
        // listener itself in init.
        target.theModifyColSpinner          = Utils.findRequiredViewAsType(source, R.id.theModifyColSpinner, "field 'theModifyColSpinner'", Spinner.class);
        target.theColNameSpinner            = Utils.findRequiredViewAsType(source, R.id.theColNameSpinner, "field 'theColNameSpinner'", Spinner.class);
        target.theOperatorSpinner           = Utils.findRequiredViewAsType(source, R.id.theOperatorSpinner, "field 'theOperatorSpinner'", Spinner.class);
        target.theSecondColNameSpinner      = Utils.findRequiredViewAsType(source, R.id.theSecondColNameSpinner, "field 'theSecondColNameSpinner'", Spinner.class);

        view = Utils.findRequiredView(source, R.id.theExpressionValueEditText, "field 'theExpressionValueEditText' and method 'onTheValueEditTextClicked'");
        target.theExpressionValueEditText   = Utils.castView(view, R.id.theExpressionValueEditText, "field 'theExpressionValueEditText'", EditText.class);
        view2131296795 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0) {
                target.onTheValueEditTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theConfirmButton, "field 'theConfirmButton' and method 'onTheConfirmButtonClicked'");
        target.theConfirmButton = Utils.castView(view, R.id.theConfirmButton, "field 'theConfirmButton'", Button.class);
        view2131296767 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0) {
                target.onTheConfirmButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;

        // A second unbind finds target null and throws, so each binding must be unbound exactly
        // once, as onDestroyView does.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.theBackImageButton           = null;
        target.theModifyColSpinner          = null;
        target.theColNameSpinner            = null;
        target.theOperatorSpinner           = null;
        target.theSecondColNameSpinner      = null;
        target.theExpressionValueEditText   = null;
        target.theConfirmButton             = null;

        // Removing the listeners stops the views from holding anonymous listeners that reference
        // the fragment.
        view2131296724.setOnClickListener(null);
        view2131296724 = null;
        view2131296795.setOnClickListener(null);
        view2131296795 = null;
        view2131296767.setOnClickListener(null);
        view2131296767 = null;

        this.target = null;
    }
}
