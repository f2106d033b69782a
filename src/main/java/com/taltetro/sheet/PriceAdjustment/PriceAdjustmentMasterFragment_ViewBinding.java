/*
 * Connects the fragment's annotated fields and click handlers to the views in its inflated layout,
 * and releases them again. The constructor looks up each required view by id, casts it to the
 * field's type and assigns it to the target. For clickable views it installs a listener that
 * forwards to the matching handler method. unbind() reverses this exactly once: it nulls the
 * fields, detaches the listeners and drops the target, so the fragment's later null check on its
 * list view is what keeps late callbacks from touching dead views.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.XListView;

public class PriceAdjustmentMasterFragment_ViewBinding<T extends PriceAdjustmentMasterFragment> implements Unbinder {
    /**
     * Fragment whose fields are filled. It is set to null by unbind, which marks the binding as
     * released.
     */
    protected T target;

    /**
     * Views that carry click listeners are kept so unbind can remove those listeners. The
     * bill-number field and the list view have none, so they are not stored.
     */
    private View backImageButtonView;
    private View queryButtonView;
    private View beginDateEditTextView;
    private View endDateEditTextView;
    private View notAuditRadioButtonView;
    private View auditRadioButtonView;
    private View allRadioButtonView;
    private View addButtonView;

    @UiThread
    public PriceAdjustmentMasterFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the layout lacks this id. The
        // message names both the field and the handler that depend on it.
        view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
        target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
        backImageButtonView = view;
        // ButterKnife's debouncing listener ignores a second click arriving in quick succession,
        // so a double tap does not start two queries or push two fragments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheBackImageButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theQueryButton, "field 'theQueryButton' and method 'onTheQueryButtonClicked'");
        target.theQueryButton = Utils.castView(view, R.id.theQueryButton, "field 'theQueryButton'", Button.class);
        queryButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheQueryButtonClicked();
            }
        });
        // This view is bound by type only, because it has no click handler and nothing needs
        // detaching later.
        target.theBillNoEditText = Utils.findRequiredViewAsType(source, R.id.theBillNoEditText, "field 'theBillNoEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.theBeginDateEditText, "field 'theBeginDateEditText' and method 'onTheBeginDateEditTextClicked'");
        target.theBeginDateEditText = Utils.castView(view, R.id.theBeginDateEditText, "field 'theBeginDateEditText'", EditText.class);
        beginDateEditTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheBeginDateEditTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theEndDateEditText, "field 'theEndDateEditText' and method 'onTheEndDateEditTextClicked'");
        target.theEndDateEditText = Utils.castView(view, R.id.theEndDateEditText, "field 'theEndDateEditText'", EditText.class);
        endDateEditTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheEndDateEditTextClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theNotAuditRadioButton, "field 'theNotAuditRadioButton' and method 'onTheNotAuditRadioButtonClicked'");
        target.theNotAuditRadioButton = Utils.castView(view, R.id.theNotAuditRadioButton, "field 'theNotAuditRadioButton'", RadioButton.class);
        notAuditRadioButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheNotAuditRadioButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theAuditRadioButton, "field 'theAuditRadioButton' and method 'onTheAuditRadioButtonClicked'");
        target.theAuditRadioButton = Utils.castView(view, R.id.theAuditRadioButton, "field 'theAuditRadioButton'", RadioButton.class);
        auditRadioButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheAuditRadioButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theAllRadioButton, "field 'theAllRadioButton' and method 'onTheAllRadioButtonClicked'");
        target.theAllRadioButton = Utils.castView(view, R.id.theAllRadioButton, "field 'theAllRadioButton'", RadioButton.class);
        allRadioButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheAllRadioButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.theAddButton, "field 'theAddButton' and method 'onTheAddButtonClicked'");
        target.theAddButton = Utils.castView(view, R.id.theAddButton, "field 'theAddButton'", Button.class);
        addButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheAddButtonClicked();
            }
        });
        // The list view's item clicks and refresh callbacks are wired by the fragment itself in
        // onCreateView, not here.
        target.theBillListView = Utils.findRequiredViewAsType(source, R.id.theBillListView, "field 'theBillListView'", XListView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails instead of silently doing nothing. The fragment calls it
        // once, from onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields is what the fragment's callback relies on to detect that its view is
        // gone.
        target.theBackImageButton = null;
        target.theQueryButton = null;
        target.theBillNoEditText = null;
        target.theBeginDateEditText = null;
        target.theEndDateEditText = null;
        target.theNotAuditRadioButton = null;
        target.theAuditRadioButton = null;
        target.theAllRadioButton = null;
        target.theAddButton = null;
        target.theBillListView = null;

        // Listeners are detached so the views no longer hold references back to the fragment.
        backImageButtonView.setOnClickListener(null);
        backImageButtonView = null;
        queryButtonView.setOnClickListener(null);
        queryButtonView = null;
        beginDateEditTextView.setOnClickListener(null);
        beginDateEditTextView = null;
        endDateEditTextView.setOnClickListener(null);
        endDateEditTextView = null;
        notAuditRadioButtonView.setOnClickListener(null);
        notAuditRadioButtonView = null;
        auditRadioButtonView.setOnClickListener(null);
        auditRadioButtonView = null;
        allRadioButtonView.setOnClickListener(null);
        allRadioButtonView = null;
        addButtonView.setOnClickListener(null);
        addButtonView = null;

        this.target = null;
    }
}
