/*
 * Progress dialog with a spinner, a message and a cancel button that notifies a CancelBlock and
 * then dismisses itself. The message travels through the arguments from newInstance and is applied
 * in onActivityCreated; setMessage changes it later, once the view exists.
 */
package com.taltetro.util.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.mobilepos.R;

public class ProgressWithCancelFragment extends DialogFragment {

    private ProgressBar theCycleProgressBar;
    private TextView theMessageTextView;

    private Button theCancelButton;

    private static final String KEY_MESSAGE = "key_message";

    public interface CancelBlock {
        void didSelectCancel();
    }
    /**
     * Must be set through setCancelBlock before the cancel button can be tapped, since the click
     * handler calls it directly.
     */
    private CancelBlock mCancelBlock;

    public void setCancelBlock(CancelBlock cancelBlock) {
        this.mCancelBlock = cancelBlock;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are blocked here; whether the back key cancels depends on the
        // DialogFragment's cancelable setting, which this class leaves to the caller.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_progress_with_cancel, null);
        theCycleProgressBar = (ProgressBar) view.findViewById(R.id.theCycleProgressBar);
        theMessageTextView = (TextView) view.findViewById(R.id.theMessageTextView);
        theCancelButton = (Button) view.findViewById(R.id.theCancelButton);
        theCancelButton.setOnClickListener((view1) -> {
            // The block runs before the dialog is dismissed, and the dismissal allows state loss
            // so it does not fail after the activity saved its state.
            mCancelBlock.didSelectCancel();
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String message = bundle.getString(KEY_MESSAGE);
            theMessageTextView.setText(message);
        }
    }

    public static ProgressWithCancelFragment newInstance(String message) {
        ProgressWithCancelFragment progressFragment = new ProgressWithCancelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        progressFragment.setArguments(bundle);
        return progressFragment;
    }

    public void setMessage(String message) {
        theMessageTextView.setText(message);
    }
}
