// Stand-in for the ActionDialog widget (com.skyline.widget.dialog; library not on any registry): a
// dialog at the bottom of the screen listing the added actions, warning ones in red, and a cancel
// row. A tap closes it and tells the listener which action (with its position) or cancel was
// chosen; the back key counts as cancel.
package com.skyline.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog extends Dialog {

    public interface OnEventListener {
        void onActionItemClick(ActionDialog dialog, ActionItem item, int position);

        void onCancelItemClick(ActionDialog dialog);
    }

    public static class ActionItem {
        public final String title;
        public final boolean warn;

        public ActionItem(String title, boolean warn) {
            this.title = title;
            this.warn = warn;
        }
    }

    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private final LinearLayout actionsLayout;
    private OnEventListener listener;

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        actionsLayout = new LinearLayout(context);
        actionsLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionsLayout);
        TextView cancel = row("取消", Color.GRAY);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancelItemClick(this);
            }
        });
        root.addView(cancel);
        setContentView(root);
        setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancelItemClick(this);
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addAction(String title) {
        addAction(title, false);
    }

    public void addAction(String title, boolean warn) {
        final ActionItem item = new ActionItem(title, warn);
        final int position = items.size();
        items.add(item);
        TextView view = row(title, warn ? Color.RED : Color.BLACK);
        view.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onActionItemClick(this, item, position);
            }
        });
        actionsLayout.addView(view);
    }

    public void setEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private TextView row(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
