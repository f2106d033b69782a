/*
 * ButterKnife binding for AccountFragment. The constructor looks up each required view in the
 * inflated layout, stores it in the fragment's fields and routes back-button taps to
 * onViewClicked. unbind undoes all of that.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;

public class AccountFragment_ViewBinding<T extends AccountFragment> implements Unbinder {
    protected T target;

    /**
     * Keeps the back button view so that unbind can detach its click listener.
     */
    private View view2131296724;

    @UiThread
    public AccountFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id, with the description naming the
        // field and method that need it.
        view = Utils.findRequiredView(source, R.id.theBackImageButton, "field 'theBackImageButton' and method 'onViewClicked'");
        target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
        view2131296724 = view;
        // The debouncing listener filters out rapid repeat taps before it calls onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.theAccountEditText = Utils.findRequiredViewAsType(source, R.id.theAccountEditText, "field 'theAccountEditText'", EditText.class);
        target.theBranchEditText = Utils.findRequiredViewAsType(source, R.id.theBranchEditText, "field 'theBranchEditText'", EditText.class);
        target.thePosIdEditText = Utils.findRequiredViewAsType(source, R.id.thePosIdEditText, "field 'thePosIdEditText'", EditText.class);
        target.theDeviceIdEditText = Utils.findRequiredViewAsType(source, R.id.theDeviceIdEditText, "field 'theDeviceIdEditText'", EditText.class);
        target.theVersionTextView = Utils.findRequiredViewAsType(source, R.id.theVersionTextView, "field 'theVersionTextView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag: a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.theBackImageButton = null;
        target.theAccountEditText = null;
        target.theBranchEditText = null;
        target.thePosIdEditText = null;
        target.theDeviceIdEditText = null;
        target.theVersionTextView = null;

        // Removing the listener drops its reference to target, so the fragment can be released.
        view2131296724.setOnClickListener(null);
        view2131296724 = null;

        this.target = null;
    }
}
