/*
 * Binds the summary fragment's views by id into its fields and routes clicks on five of them to
 * the fragment's handler methods. Each clickable view is also kept in its own field so unbind can
 * remove its listener later. unbind nulls every bound field and can be called only once per
 * binding.
 */
package com.taltetro.frags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.XListView;

public class YhSummaryFragment_ViewBinding<T extends YhSummaryFragment> implements Unbinder {
    /**
     * Fragment being bound; set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the listener from the same view.
     */
    private View backClickView;
    private View beginTimeClickView;
    private View endTimeClickView;
    private View clsNoClickView;
    private View queryClickView;

    @UiThread
    public YhSummaryFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view =  Utils.findRequiredView(source, R.id.theBackImageButton,
                "field 'theBackImageButton' and method 'onTheBackImageButtonClicked'");
        target.theBackImageButton = Utils.castView(view, R.id.theBackImageButton,
                "field 'theBackImageButton'", ImageButton.class);
        backClickView = view;
        // ButterKnife's DebouncingOnClickListener drops a click that arrives right after another,
        // so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheBackImageButtonClicked();
            }
        });
        target.theTitleTextView = Utils.findRequiredViewAsType(source, R.id.theTitleTextView,
                "field 'theTitleTextView'", TextView.class);

        view = Utils.findRequiredView(source, R.id.theBeginTimeEditText,
                "field 'theBeginTimeEditText' and method 'onTheBeginTimeEditTextClicked'");
        target.theBeginTimeEditText = Utils.castView(view, R.id.theBeginTimeEditText,
                "field 'theBeginTimeEditText'",EditText.class);

        beginTimeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheBeginTimeEditTextClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theEndTimeEditText,
                "field 'theEndTimeEditText' and method 'onTheEndTimeEditTextClicked'");
        target.theEndTimeEditText = Utils.castView(view, R.id.theEndTimeEditText,
                "field 'theEndTimeEditText'",EditText.class);

        endTimeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheEndTimeEditTextClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.theClsNoEditText,
                "field 'theClsNoEditText' and method 'onTheClsNoEditTextClicked'");
        target.theClsNoEditText = Utils.castView(view, R.id.theClsNoEditText,
                "field 'theClsNoEditText'",EditText.class);

        clsNoClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View p0) {
                target.onTheClsNoEditTextClicked();
            }
        });

        target.theItemNoEditText = Utils.findRequiredViewAsType(source, R.id.theItemNoEditText,
                "field 'theItemNoEditText'",EditText.class);

        target.theDetailListView = Utils.findRequiredViewAsType(source, R.id.theDetailListView,
                "field 'theDetailListView'",XListView.class);

        view = Utils.findRequiredView(source, R.id.theQueryButton,
                "field 'theQueryButton' and method 'onTheQueryButtonClicked'");
        target.theQueryButton = Utils.castView(view, R.id.theQueryButton,"field 'theQueryButton'",Button.class);
        queryClickView = view;
        // Refresh and load-more call performClick on this same view, so those queries also pass
        // through this listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTheQueryButtonClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws IllegalStateException rather than repeating the clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields is what the fragment's query callback relies on when it checks
        // theDetailListView after the view is gone.
        target.theBackImageButton = null;
        target.theTitleTextView = null;
        target.theBeginTimeEditText = null;
        target.theEndTimeEditText = null;
        target.theClsNoEditText = null;
        target.theItemNoEditText = null;
        target.theDetailListView = null;
        target.theQueryButton = null;

        // Listeners are removed from the kept views so they no longer hold a reference to the
        // fragment.
        backClickView.setOnClickListener(null);
        backClickView = null;
        beginTimeClickView.setOnClickListener(null);
        beginTimeClickView = null;
        endTimeClickView.setOnClickListener(null);
        endTimeClickView = null;
        clsNoClickView.setOnClickListener(null);
        clsNoClickView = null;
        queryClickView.setOnClickListener(null);
        queryClickView = null;

        // Cleared last, marking this binding as used up.
        this.target = null;
    }
}
