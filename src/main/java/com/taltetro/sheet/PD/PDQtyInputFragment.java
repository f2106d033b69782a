/*
 * Shows a dialog for entering the counted quantity of one stock-check detail line, split into
 * whole boxes and loose single units. The caller builds it with newInstance, which packs the
 * detail and a completion block into the arguments. onCreateView unpacks them before setupControl
 * runs, because setupControl reads the detail to prefill both fields. Plus and minus buttons step
 * each field by one. Confirm recombines the two fields into a single unit total and hands it to
 * the completion block.
 */
package com.taltetro.sheet.PD;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.PrecisionInputFilter;
import com.taltetro.data.t_im_check_detail;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

public class PDQtyInputFragment extends DialogFragment {
    /**
     * Receives the recombined quantity on confirm; it is restored from the arguments in
     * onCreateView.
     */
    private AsyncCompleteBlockWithParcelable<Double> completeBlock;

    Button buttonDecBoxQty;
    Button buttonAddBoxQty;
    Button buttonDecSingleQty;
    Button buttonAddSingleQty;
    Button buttonConfirm;

    TextView textViewItemName;
    TextView textViewPurchaseSpec;
    EditText editTextBoxQty;
    EditText editTextSingleQty;
    View view;

    /**
     * The line being counted; its purchase_spec is the number of single units per box, used both
     * to split and to recombine the quantity.
     */
    private t_im_check_detail detail;

    /**
     * Steps the box count down by one and clamps at zero, so a field at 0 or empty stays at 0; the
     * cursor is then moved to the end of the text.
     */
    private View.OnClickListener decBoxQty = view -> {
        int intValue = ExtFunc.parseInt(editTextBoxQty.getText().toString()) - 1;
        if (intValue <= 0) {
            editTextBoxQty.setText("0");
        } else {
            editTextBoxQty.setText(ExtFunc.formatDoubleValue(intValue));
        }
        editTextBoxQty.setSelection(editTextBoxQty.getText().toString().length());
    };

    /**
     * Steps the box count up by one; the box field is parsed as an integer, while the single field
     * is parsed as a double.
     */
    private View.OnClickListener addBoxQty = view -> {
        int intValue = ExtFunc.parseInt(editTextBoxQty.getText().toString()) + 1;
        editTextBoxQty.setText(ExtFunc.formatDoubleValue(intValue));
        editTextBoxQty.setSelection(editTextBoxQty.getText().toString().length());
    };

    /**
     * Same clamp-at-zero rule as the box field, but on a double, so 2.5 steps down to 1.5 and 0.5
     * becomes 0.
     */
    private View.OnClickListener decSingleQty = view -> {
        double value = ExtFunc.parseDouble(editTextSingleQty.getText().toString()) - 1;
        if (value <= 0) {
            editTextSingleQty.setText("0");
        } else {
            editTextSingleQty.setText(ExtFunc.formatDoubleValue(value));
        }
        editTextSingleQty.setSelection(editTextSingleQty.getText().toString().length());
    };

    private View.OnClickListener addSingleQty = view -> {
        double value = ExtFunc.parseDouble(editTextSingleQty.getText().toString()) + 1;
        editTextSingleQty.setText(ExtFunc.formatDoubleValue(value));
        editTextSingleQty.setSelection(editTextSingleQty.getText().toString().length());
    };

    /**
     * Converts boxes back to units: with purchase_spec 12, 3 boxes and 5 singles give 3 * 12 + 5 =
     * 41. If anything throws, the exception is only printed and the dialog stays open.
     */
    private View.OnClickListener confirm = view -> {
        try {
            ExtFunc.hideKeyboard(this.view);
            double txt = ExtFunc.parseDouble(editTextBoxQty.getText().toString()) * detail.purchase_spec +
                    ExtFunc.parseDouble(editTextSingleQty.getText().toString());
            completeBlock.onComplete(true, txt, null);
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Puts the detail and callback in the arguments rather than in fields, so they are restored
     * with the fragment's arguments.
     */
    public static PDQtyInputFragment newInstance(t_im_check_detail detail, AsyncCompleteBlockWithParcelable<Double> block) {

        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        args.putParcelable("block", block);

        PDQtyInputFragment fragment = new PDQtyInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup g, Bundle s) {
        // The window background is made transparent and the title bar removed so that only the
        // inflated layout is visible.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_pdqty_input, g, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            detail = (t_im_check_detail) bundle.getSerializable("detail");
            completeBlock = bundle.getParcelable("block");
        }

        setupControl();
        return view;
    }

    @Override public void onResume() {

        // Sets the dialog to 95% of the screen width each time it resumes (for example 1026 px on
        // a 1080 px screen), with height following the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
        super.onResume();

    }

    private void setupControl() {

        textViewItemName = (TextView) view.findViewById(R.id.textViewItemName);
        textViewPurchaseSpec = (TextView) view.findViewById(R.id.textViewPurchaseSpec);
        editTextBoxQty = (EditText) view.findViewById(R.id.editTextBoxQty);
        editTextSingleQty = (EditText) view.findViewById(R.id.editTextSingleQty);
        buttonDecBoxQty = (Button) view.findViewById(R.id.buttonDecBoxQty);
        buttonAddBoxQty = (Button) view.findViewById(R.id.buttonAddBoxQty);
        buttonDecSingleQty = (Button) view.findViewById(R.id.buttonDecSingleQty);
        buttonAddSingleQty = (Button) view.findViewById(R.id.buttonAddSingleQty);
        buttonConfirm = (Button) view.findViewById(R.id.buttonConfirm);

        // The size, when present, is appended in parentheses to the item name.
        String itemName = detail.item_name;
        if (!TextUtils.isEmpty(detail.item_size)) {
            itemName = itemName + "(" + detail.item_size + ")";
        }
        textViewItemName.setText(itemName);
        textViewPurchaseSpec.setText(ExtFunc.formatDoubleValue(detail.purchase_spec));
        // Both fields get the precision filter and are capped at 6 characters.
        editTextBoxQty.setFilters(new InputFilter[]{new PrecisionInputFilter(), new InputFilter.LengthFilter(6)});
        editTextSingleQty.setFilters(new InputFilter[]{new PrecisionInputFilter(), new InputFilter.LengthFilter(6)});

        // With one unit per box, the box field is disabled at 0 and its buttons hidden, and the
        // whole quantity goes into the single field and is selected, so typing replaces it.
        if (detail.purchase_spec == 1) { //采购规格为1不需要显示箱以上
            editTextBoxQty.setEnabled(false);
            editTextBoxQty.setText("0");
            buttonDecBoxQty.setVisibility(View.GONE);
            buttonAddBoxQty.setVisibility(View.GONE);
            editTextSingleQty.setText(ExtFunc.formatDoubleValue(detail.real_qty));
            editTextSingleQty.setSelection(editTextSingleQty.getText().toString().length());
            editTextSingleQty.selectAll();
        } else {
            // Splits the current real_qty into whole boxes and a remainder: 41 units at 12 per box
            // gives 3 boxes and 41 - 36 = 5 singles, and the box field is selected for overtyping.
            int boxQty = (int) (detail.real_qty / detail.purchase_spec);
            editTextBoxQty.setText(ExtFunc.formatDoubleValue(boxQty));
            editTextSingleQty.setText(ExtFunc.formatDoubleValue(detail.real_qty - boxQty * detail.purchase_spec));
            editTextBoxQty.setSelection(editTextBoxQty.getText().toString().length());
            editTextBoxQty.selectAll();
        }

        buttonDecBoxQty.setOnClickListener(decBoxQty);
        buttonAddBoxQty.setOnClickListener(addBoxQty);
        buttonDecSingleQty.setOnClickListener(decSingleQty);
        buttonAddSingleQty.setOnClickListener(addSingleQty);
        buttonConfirm.setOnClickListener(confirm);
    }
}
