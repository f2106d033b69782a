/*
 * Static helpers that build and show modal Android dialogs: plain messages with up to two buttons,
 * text input with a length cap, and a single-choice list of payment options. Each one turns off
 * both outside-touch and back-key cancellation. Apart from a null context in the message variant,
 * each shows the dialog at once and returns it so the caller can dismiss it later. The short show
 * overloads all funnel into the seven-argument version, which fills in the confirm label and
 * leaves out the negative button. Input dialogs report through InputDialogBlock and the list
 * dialog through OnPayWaySelectListener.
 */
package com.taltetro.util.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.taltetro.data.PaymentInfo;
import com.taltetro.interfaces.OnPayWaySelectListener;
import com.taltetro.util.ExtFunc;

import java.util.ArrayList;

public class AlertDialogUtils {

    public static Dialog show(Context context, String message) {
        // Message only, no title, and one confirm button whose null listener simply closes the
        // dialog.
        return AlertDialogUtils.show(context, null, message, "确定", null, null, null);
    }

    public static Dialog show(Context context, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogUtils.show(context, null, message, "确定", listener, null, null);
    }

    public static Dialog show(Context context, String title, String message) {
        return AlertDialogUtils.show(context, title, message, "确定", null, null, null);
    }

    public static Dialog show(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        return AlertDialogUtils.show(context, title, message, "确定", listener, null, null);
    }

    public static Dialog show(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        return AlertDialogUtils.show(context, title, message, positiveText, listener, null, null);
    }

    /**
     * Returns null without showing anything when context is null. A null title or button text
     * leaves that part out, so null for both texts gives a dialog with no buttons, closable only
     * through the returned Dialog.
     */
    public static Dialog show(Context context, String title, String message,
                              String positiveText, DialogInterface.OnClickListener listener,
                              String negativeText, DialogInterface.OnClickListener nagativeListener) {
        if (context == null) return null;
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(message);

        if (positiveText != null)
            builder.setPositiveButton(positiveText, listener);

        if (negativeText != null)
            builder.setNegativeButton(negativeText, nagativeListener);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Here maxInputLen is enforced by a LengthFilter in plain char units, so with maxInputLen 4 a
     * fifth typed character is dropped. A non-empty initString is preloaded with the cursor at its
     * end.
     */
    public static Dialog showInputDialog(Context context, String title,
                                         String initString, int maxInputLen,
                                         final InputDialogBlock block) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final EditText theReasonEditText = new EditText(context);
        theReasonEditText.setFilters(
                new InputFilter[] { new InputFilter.LengthFilter(maxInputLen) });

        if (!TextUtils.isEmpty(initString)) {
            theReasonEditText.setText(initString);
            theReasonEditText.setSelection(theReasonEditText.getText().length());
        }
        builder.setView(theReasonEditText);

        // Confirm hides the keyboard and passes isCancel false with the current text, which may be
        // empty but not null; cancel passes true and null.
        builder.setPositiveButton("确定", (dialog, which) -> {
            ExtFunc.hideKeyboard(theReasonEditText);
            block.onCompletion(false, theReasonEditText.getText().toString());
        });

        builder.setNegativeButton("取消", (dialog, which) -> {
            ExtFunc.hideKeyboard(theReasonEditText);
            block.onCompletion(true, null);
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * 输入弹框
     *
     * @param maxInputLen 最大输入长度
     */
    public static Dialog showInputDialogWithTextWatcher(Context context, String title,
                                                        String initString, final int maxInputLen,
                                                        final InputDialogBlock block) {
        // No input filter is installed. Instead the watcher below checks the limit after each edit
        // using ExtFunc.getStrLength, whose measure need not match the char count used in
        // showInputDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        final EditText theReasonEditText = new EditText(context);
        if (!TextUtils.isEmpty(initString)) {
            theReasonEditText.setText(initString);
            theReasonEditText.setSelection(theReasonEditText.getText().length());
        }

        theReasonEditText.addTextChangedListener(new TextWatcher() {
            // Snapshot of the whole text taken before each edit, used to roll that edit back.
            String beforeStr;
            boolean isDelete = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit counts as a deletion when it removed more characters than it inserted,
                // e.g. replacing 3 selected chars with 1.
                isDelete = before > count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = 0;
                if (!TextUtils.isEmpty(editable))
                    len = ExtFunc.getStrLength(editable.toString());

                // Only edits that are not deletions get rolled back, so a preloaded initString
                // that already exceeds the limit can still be shortened by deleting.
                if (len > maxInputLen && !isDelete) {
                    try {
                        // Put back the whole text from before this edit, wherever the cursor was,
                        // e.g. text that grew from 3 to 5 chars returns to the original 3.
                        editable.replace(0, editable.length(), beforeStr == null ? "" : beforeStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The watcher is detached around setText so its own rewrite does not re-enter
                    // afterTextChanged; the cursor then goes to the end of the restored text.
                    theReasonEditText.removeTextChangedListener(this);
                    theReasonEditText.setText(editable);
                    theReasonEditText.setSelection(editable.length());
                    theReasonEditText.addTextChangedListener(this);
                }
            }
        });

        builder.setView(theReasonEditText);

        builder.setPositiveButton("确定", (dialog, which) -> {
            ExtFunc.hideKeyboard(theReasonEditText);
            block.onCompletion(false, theReasonEditText.getText().toString());
        });

        builder.setNegativeButton("取消", (dialog, which) -> {
            ExtFunc.hideKeyboard(theReasonEditText);
            block.onCompletion(true, null);
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * Lists each PaymentInfo's pay_name in order, with the first row preselected. With a null or
     * empty list, neither items nor buttons are added and only the titled dialog is shown.
     */
    public static Dialog showSelectItemDlg(Context context, String title,
            final ArrayList<PaymentInfo> mPaymentInfoList,
                                           final OnPayWaySelectListener onPayWaySelectListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // A one-element array lets the click listener update the chosen row while capturing only
        // an effectively final local. It starts at 0 to match the preselected first row.
        final int[] index = new int[1];
        if (mPaymentInfoList!=null && mPaymentInfoList.size()>0) {
            String[] data = new String[mPaymentInfoList.size()];
            for (int i=0; i<mPaymentInfoList.size(); i++) {
                data[i] = mPaymentInfoList.get(i).pay_name;
            }
            builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    index[0] = which;
                }
            });

            builder.setPositiveButton("确定", (dialog, which) -> {
                // Confirm reports the selected PaymentInfo only when a listener is set and the
                // index is in range, then dismisses explicitly; cancel just dismisses.
                if (onPayWaySelectListener!=null &&
                        index[0]>=0 && index[0]<mPaymentInfoList.size()) {
                    onPayWaySelectListener.onPayWaySelect(mPaymentInfoList.get(index[0]));
                }
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Receives isCancel true with a null string from the cancel button, otherwise false with the
     * entered text.
     */
    public interface InputDialogBlock {
        void onCompletion(boolean isCancel, String inputString);
    }
}
