/*
 * Borderless, non-cancelable progress dialog with a spinner, a step bar, a title and a message.
 * newInstance stores the hide flags and the message as arguments, and onActivityCreated applies
 * them once the views exist. The public setters write straight to the views, so they only work
 * after onCreateView has run.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.mobilepos.R;

public class ProgressFragment extends DialogFragment {

    private ProgressBar theCycleProgressBar;
    private ProgressBar theStepProgressBar;
    private TextView theTitleTextView;
    private TextView theMessageTextView;

    private static final String KEY_HIDE_TITLE = "key_hide_title";
    private static final String KEY_HIDE_STEP = "key_hide_step";
    private static final String KEY_MESSAGE = "key_message";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before the dialog's content is set, which is why
        // it runs here, ahead of returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Both the back key and outside touches are ignored, so the dialog closes only through a
        // dismiss call.
        getDialog().setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_progress, null);
        theCycleProgressBar = (ProgressBar) view.findViewById(R.id.theCycleProgressBar);
        theStepProgressBar = (ProgressBar) view.findViewById(R.id.theStepProgressBar);
        theTitleTextView = (TextView) view.findViewById(R.id.theTitleTextView);
        theMessageTextView = (TextView) view.findViewById(R.id.theMessageTextView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as false, which leaves the title and step bar visible; a null
            // message leaves the message view empty.
            boolean hide_title = bundle.getBoolean(KEY_HIDE_TITLE);
            if (hide_title)
                theTitleTextView.setVisibility(View.GONE);
        }
        if (bundle != null) {
            boolean hide_step = bundle.getBoolean(KEY_HIDE_STEP);
            if (hide_step)
                theStepProgressBar.setVisibility(View.GONE);
        }
        if (bundle != null) {
            String message = bundle.getString(KEY_MESSAGE);
            theMessageTextView.setText(message);
        }
    }

    /**
     * hide_title and hide_step hide those views when true; message becomes the initial message
     * text.
     */
    public static ProgressFragment newInstance(boolean hide_title, boolean hide_step, String message) {
        ProgressFragment progressFragment = new ProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_HIDE_TITLE, hide_title);
        bundle.putBoolean(KEY_HIDE_STEP, hide_step);
        bundle.putString(KEY_MESSAGE, message);
        progressFragment.setArguments(bundle);
        return progressFragment;
    }

    public void setTitle(String title) {
        theTitleTextView.setText(title);
    }

    public void setMessage(String message) {
        theMessageTextView.setText(message);
    }

    /**
     * The value only shows if the step bar was not hidden by the hide_step flag or by
     * hideStepProgress.
     */
    public void setProgressStep(int step) {
        theStepProgressBar.setProgress(step);
    }

    /**
     * true hides the title as GONE, so it takes no space, and false shows it again.
     */
    public void hideTitleTextView(boolean hide_title) {
        theTitleTextView.setVisibility(hide_title?View.GONE:View.VISIBLE);
    }

    public void hideStepProgress(boolean hide_step) {
        theStepProgressBar.setVisibility(hide_step?View.GONE:View.VISIBLE);
    }
}
