/*
 * Drives an on-screen numeric keypad that edits an EditText: each key edits a StringBuilder buffer
 * at the field's cursor, copies the buffer into the field and reports the old and new text to the
 * Delegate. installToEditText must run before any key is pressed, since the key handlers use the
 * buffer and field it sets. resetInputBuilder re-syncs the buffer after the field's text is
 * changed elsewhere. INTEGER and STRING differ from DOUBLE only in that the dot key does nothing.
 */
package com.taltetro.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltetro.mobilepos.R;

/**
 * 数字键盘布局控制器
 */
public class NumberKeyboardController {
    public interface Delegate {
        void onEnterClick(String input);

        void onTextChanged(String originalText, String currentText);
    }

    public enum InputType {
        INTEGER,
        DOUBLE,
        STRING
    }

    private EditText mEditText;
    private Delegate mDelegate;

    private StringBuilder mStringBuilder;
    /**
     * These defaults apply when the one-argument constructor is used.
     */
    private InputType mInputType = InputType.DOUBLE;
    private int mMaxLen = 10;

    public NumberKeyboardController(View rootView) {
        setupControl(rootView);
    }

    public NumberKeyboardController(View rootView, InputType type, int maxLen) {
        setupControl(rootView);
        mInputType = type;
        mMaxLen = maxLen;
    }

    private void setupControl(View rootView) {
        Button button0 = (Button) rootView.findViewById(R.id.theButton0);
        Button button1 = (Button) rootView.findViewById(R.id.theButton1);
        Button button2 = (Button) rootView.findViewById(R.id.theButton2);
        Button button3 = (Button) rootView.findViewById(R.id.theButton3);
        Button button4 = (Button) rootView.findViewById(R.id.theButton4);
        Button button5 = (Button) rootView.findViewById(R.id.theButton5);
        Button button6 = (Button) rootView.findViewById(R.id.theButton6);
        Button button7 = (Button) rootView.findViewById(R.id.theButton7);
        Button button8 = (Button) rootView.findViewById(R.id.theButton8);
        Button button9 = (Button) rootView.findViewById(R.id.theButton9);
        Button buttonPoint = (Button) rootView.findViewById(R.id.theButtonDot);
        Button buttonEnter = (Button) rootView.findViewById(R.id.theButtonEnter);
        Button buttonDelete = (Button) rootView.findViewById(R.id.theButtonBackspace);

        button0.setOnClickListener((view) -> onNumberClick("0"));
        button1.setOnClickListener((view) -> onNumberClick("1"));
        button2.setOnClickListener((view) -> onNumberClick("2"));
        button3.setOnClickListener((view) -> onNumberClick("3"));
        button4.setOnClickListener((view) -> onNumberClick("4"));
        button5.setOnClickListener((view) -> onNumberClick("5"));
        button6.setOnClickListener((view) -> onNumberClick("6"));
        button7.setOnClickListener((view) -> onNumberClick("7"));
        button8.setOnClickListener((view) -> onNumberClick("8"));
        button9.setOnClickListener((view) -> onNumberClick("9"));

        buttonPoint.setOnClickListener((view) -> onDotClick());
        buttonEnter.setOnClickListener((view) -> onEnterClick());
        buttonDelete.setOnClickListener((view) -> onBackspaceClick());
        buttonDelete.setOnLongClickListener((view) -> {
            onBackspaceLongClick();
            return true;
        });
    }

    /**
     * Returns the live buffer, so the caller's edits to it affect later key presses; each call
     * starts a new, empty buffer.
     */
    public StringBuilder installToEditText(EditText editText, Delegate delegate) {
        mEditText = editText;
        mDelegate = delegate;
        mStringBuilder = new StringBuilder();
        return mStringBuilder;
    }

    /**
     * Copies the field's current text into the buffer and puts the cursor at the end.
     */
    public void resetInputBuilder() {
        mStringBuilder.delete(0, mStringBuilder.length());
        mStringBuilder.append(mEditText.getText().toString());
        if (mStringBuilder.length() > 0) {
            mEditText.setSelection(mStringBuilder.length());
        }
    }

    private void onNumberClick(String number) {
        try {
            String orgText = mStringBuilder.toString();
            int index = orgText.indexOf(".");
            if (orgText != null && index > -1) {
                // With a dot present, at most two characters may follow it, whatever the cursor
                // position: "12.5" (dot at 2) takes a digit since 4+1-2=3, giving "12.53", but
                // then 5+1-2=4 rejects every further digit, even one typed before the dot.
                if (mStringBuilder.length() + number.length() - index > 3) {
                    return;
                }
            }
            // With a dot, only the part before it is counted plus the new digit; without one, the
            // whole length is, so maxLen 10 allows ten integer digits.
            int count = index > -1 ? index + number.length() : mStringBuilder.length() + number.length();
            if (count > mMaxLen) {
                return;
            }
            // An out-of-range cursor makes insert throw; the catch below prints it and leaves the
            // buffer and field unchanged.
            int index1 = mEditText.getSelectionStart();
            String str = mStringBuilder.insert(index1, number).toString();
            mEditText.setText(str);
            // Moves the cursor past the inserted digit, which is always one character.
            mEditText.setSelection(index1 + 1);

            if (mDelegate != null) {
                mDelegate.onTextChanged(orgText, mStringBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dot is accepted only in DOUBLE mode, only once, and when the whole text stays within
     * mMaxLen.
     */
    private void onDotClick() {
        if (mInputType !=  InputType.DOUBLE) { return;}
        String str = mStringBuilder.toString();
        if (str.contains(".")) { return; }
        int count = mStringBuilder.length() + 1;
        if (count > mMaxLen) { return; }
        String orgText = mStringBuilder.toString();
        // The dot goes in at the cursor: for "123", a cursor at 0 leaves three digits after it and
        // is rejected, while a cursor at 1 gives "1.23".
        int index = mEditText.getSelectionStart();
        // At most two digits may follow the dot.
        if (mStringBuilder.length() - index > 2) { return; }
        String result = mStringBuilder.insert(index, ".").toString();
        mEditText.setText(result);
        mEditText.setSelection(index + 1);
        if (mDelegate != null) {
            mDelegate.onTextChanged(orgText, mStringBuilder.toString());
        }
    }

    private void onBackspaceClick() {
        String orgText = mStringBuilder.toString();
        int index = mEditText.getSelectionStart();
        // Deletes the character before the cursor; at the start nothing changes, but the delegate
        // is still notified with equal old and new text.
        if ((index > 0) && (mStringBuilder.length() >= index)) {
            mStringBuilder.deleteCharAt(index - 1);
            mEditText.setText(mStringBuilder.toString());
            // Skipped when the text is empty, as setText("") already leaves the cursor at 0.
            if (mStringBuilder.length() > 0) {
                mEditText.setSelection(index - 1);
            }
        }

        if (mDelegate != null) {
            mDelegate.onTextChanged(orgText, mStringBuilder.toString());
        }
    }

    private void onBackspaceLongClick() {
        String orgText = mStringBuilder.toString();
        // A long press clears the whole buffer and field at once.
        mStringBuilder.setLength(0);
        mEditText.setText("");

        if (mDelegate != null) {
            mDelegate.onTextChanged(orgText, mStringBuilder.toString());
        }
    }

    /**
     * Reads the field, not the buffer, so text set on the field without resetInputBuilder is what
     * gets reported.
     */
    private void onEnterClick() {
        if (mDelegate != null) {
            mDelegate.onEnterClick(mEditText.getText().toString());
        }
    }
}
