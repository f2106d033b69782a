/*
 * Binds PriceAdjustmentItemEditFragment's views to its fields and routes taps to its handlers. The
 * constructor looks up 25 required views in the inflated layout and stores each in a field of the
 * fragment. It then gives nine of them one shared kind of debouncing click listener, which passes
 * the tapped view's id to click, where the id picks the fragment's handler. unbind undoes both
 * steps, and the target field records whether the bindings are still in place.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltetro.mobilepos.R;
import com.taltetro.view.ScrollableLayout;

/**
 * Binds the item edit fragment's views and click handlers for ButterKnife. ButterKnife.bind in
 * onCreateView creates this object, and the fragment releases it in onDestroyView.
 */
public class PriceAdjustmentItemEditFragment_ViewBinding <T extends PriceAdjustmentItemEditFragment> implements Unbinder
{
    /**
     * The fragment whose fields are filled and whose handlers are called; null once unbind has
     * run, which is how a repeated unbind is detected.
     */
    protected T target;
    /**
     * Views with click listeners, kept so unbind can detach them.
     */
    private View[] clickViews;

    /**
     * Must run after the layout is inflated, since every view is taken from source, the fragment's
     * root view.
     */
    @UiThread
    public PriceAdjustmentItemEditFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws when the id is not in the layout or the view is not of the
        // given class; the quoted text names the field in that error.
        target.theItemNameTextView             = Utils.findRequiredViewAsType(source, R.id.theItemNameTextView, "field 'theItemNameTextView'", TextView.class);
        target.theItemUnitTextView             = Utils.findRequiredViewAsType(source, R.id.theItemUnitTextView, "field 'theItemUnitTextView'", TextView.class);
        target.theContentScrollLayout          = Utils.findRequiredViewAsType(source, R.id.theContentScrollLayout, "field 'theContentScrollLayout'", ScrollableLayout.class);
        target.theOldSalePriceTextView         = Utils.findRequiredViewAsType(source, R.id.theOldSalePriceTextView, "field 'theOldSalePriceTextView'", TextView.class);
        target.theOldIncomePriceTextView       = Utils.findRequiredViewAsType(source, R.id.theOldIncomePriceTextView, "field 'theOldIncomePriceTextView'", TextView.class);
        target.theOldDistributionPriceTextView = Utils.findRequiredViewAsType(source, R.id.theOldDistributionPriceTextView, "field 'theOldDistributionPriceTextView'", TextView.class);
        target.theOldVipPriceTextView          = Utils.findRequiredViewAsType(source, R.id.theOldVipPriceTextView, "field 'theOldVipPriceTextView'", TextView.class);
        target.theIncomePriceDiffTextView      = Utils.findRequiredViewAsType(source, R.id.theIncomePriceDiffTextView, "field 'theIncomePriceDiffTextView'", TextView.class);
        target.theSalePriceDiffTextView        = Utils.findRequiredViewAsType(source, R.id.theSalePriceDiffTextView, "field 'theSalePriceDiffTextView'", TextView.class);
        target.theGrossProfitRatioTextView     = Utils.findRequiredViewAsType(source, R.id.theGrossProfitRatioTextView, "field 'theGrossProfitRatioTextView'", TextView.class);
        target.theHoleSalePriceTextView        = Utils.findRequiredViewAsType(source, R.id.theHoleSalePriceTextView, "field 'theHoleSalePriceTextView'", TextView.class);
        target.theSalePriceLayout              = Utils.findRequiredViewAsType(source, R.id.theSalePriceLayout, "field 'theSalePriceLayout'", LinearLayout.class);
        target.theIncomePriceLayout            = Utils.findRequiredViewAsType(source, R.id.theIncomePriceLayout, "field 'theIncomePriceLayout'", LinearLayout.class);
        target.theDistributionPriceLayout      = Utils.findRequiredViewAsType(source, R.id.theDistributionPriceLayout, "field 'theDistributionPriceLayout'", LinearLayout.class);
        target.theVipPriceLayout               = Utils.findRequiredViewAsType(source, R.id.theVipPriceLayout, "field 'theVipPriceLayout'", LinearLayout.class);
        target.theStockLayout                  = Utils.findRequiredViewAsType(source, R.id.theStockLayout, "field 'theStockLayout'", LinearLayout.class);

        // These nine fields are read back when clickViews is built below, so they must be assigned
        // before that array is made.
        target.theBackImageButton              = Utils.findRequiredViewAsType(source, R.id.theBackImageButton, "field 'theBackImageButton'", ImageButton.class);
        target.theNewSalePriceEditText         = Utils.findRequiredViewAsType(source, R.id.theNewSalePriceEditText, "field 'theNewSalePriceEditText'", EditText.class);
        target.theNewIncomePriceEditText       = Utils.findRequiredViewAsType(source, R.id.theNewIncomePriceEditText, "field 'theNewIncomePriceEditText'", EditText.class);
        target.theNewDistributionPriceEditText = Utils.findRequiredViewAsType(source, R.id.theNewDistributionPriceEditText, "field 'theNewDistributionPriceEditText'", EditText.class);
        target.theNewVipPriceEditText          = Utils.findRequiredViewAsType(source, R.id.theNewVipPriceEditText, "field 'theNewVipPriceEditText'", EditText.class);
        target.theItemStockQtyEditText         = Utils.findRequiredViewAsType(source, R.id.theItemStockQtyEditText, "field 'theItemStockQtyEditText'", EditText.class);
        target.theCancelButton                 = Utils.findRequiredViewAsType(source, R.id.theCancelButton, "field 'theCancelButton'", Button.class);
        target.theSaveButton                   = Utils.findRequiredViewAsType(source, R.id.theSaveButton, "field 'theSaveButton'", Button.class);
        target.theDeleteButton                 = Utils.findRequiredViewAsType(source, R.id.theDeleteButton, "field 'theDeleteButton'", Button.class);

        // DebouncingOnClickListener ignores further clicks until the next frame, so a double tap
        // does not fire a handler twice.
        clickViews = new View[]{target.theBackImageButton, target.theItemStockQtyEditText, target.theNewSalePriceEditText,
                target.theNewIncomePriceEditText, target.theNewDistributionPriceEditText, target.theNewVipPriceEditText,
                target.theCancelButton, target.theSaveButton, target.theDeleteButton};
        // One listener object per view, each holding target, so the views keep the fragment
        // reachable until unbind removes the listeners.
        for (final View view : clickViews)
        {
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0) {
                    // Dispatch goes by view id, not by which listener fired, so all nine listeners
                    // can share this code.
                    click(target, p0.getId());
                }
            });
        }
    }

    /**
     * Maps a tapped view's id to its handler. For example, a tap on the save button arrives as
     * R.id.theSaveButton and calls onTheSaveButtonClicked. An id with no branch does nothing. A
     * new clickable view needs both an entry in clickViews and a branch here, or its taps are
     * silently dropped.
     */
    private static void click(PriceAdjustmentItemEditFragment target, int id)
    {
        if (id == R.id.theBackImageButton) target.onTheBackImageButtonClicked();
        else if (id == R.id.theItemStockQtyEditText) target.onTheItemStockQtyEditTextClicked();
        else if (id == R.id.theNewSalePriceEditText) target.onTheNewSalePriceEditTextClicked();
        else if (id == R.id.theNewIncomePriceEditText) target.onTheNewIncomePriceEditTextClicked();
        else if (id == R.id.theNewDistributionPriceEditText) target.onTheNewDistributionPriceEditTextClicked();
        else if (id == R.id.theNewVipPriceEditText) target.onTheNewVipPriceEditTextClicked();
        else if (id == R.id.theCancelButton) target.onTheCancelButtonClicked();
        else if (id == R.id.theSaveButton) target.onTheSaveButtonClicked();
        else if (id == R.id.theDeleteButton) target.onTheDeleteButtonClicked();
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;

        // Calling unbind a second time throws, so bindings must be released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Listeners are removed first, so the views, which may outlive this binding, stop holding
        // the fragment and no tap can reach a handler after its fields are nulled.
        for (View view : clickViews) view.setOnClickListener(null);
        clickViews = null;

        // Nulls the same 25 fields the constructor set, in a different order; fragment code that
        // runs after onDestroyView sees null here.
        target.theBackImageButton              = null;
        target.theItemNameTextView             = null;
        target.theItemUnitTextView             = null;
        target.theContentScrollLayout          = null;
        target.theOldSalePriceTextView         = null;
        target.theNewSalePriceEditText         = null;
        target.theOldIncomePriceTextView       = null;
        target.theNewIncomePriceEditText       = null;
        target.theOldDistributionPriceTextView = null;
        target.theNewDistributionPriceEditText = null;
        target.theOldVipPriceTextView          = null;
        target.theNewVipPriceEditText          = null;
        target.theIncomePriceDiffTextView      = null;
        target.theSalePriceDiffTextView        = null;
        target.theGrossProfitRatioTextView     = null;
        target.theHoleSalePriceTextView        = null;
        target.theSalePriceLayout              = null;
        target.theIncomePriceLayout            = null;
        target.theDistributionPriceLayout      = null;
        target.theVipPriceLayout               = null;
        target.theCancelButton                 = null;
        target.theSaveButton                   = null;
        target.theItemStockQtyEditText         = null;
        target.theStockLayout                  = null;
        target.theDeleteButton                 = null;

        // Cleared last, so a second unbind reaches the check above and throws instead of nulling
        // everything again.
        this.target = null;
    }
}
