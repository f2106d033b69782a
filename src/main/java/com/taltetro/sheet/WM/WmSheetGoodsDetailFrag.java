/*
 * Edits one sheet line item passed in the arguments under INTENT_DATA_KEY. It shows the item's
 * name, code, unit and box size, and puts the stored price and quantity in the fields as hints.
 * The quantity is entered as whole boxes plus loose pieces and recombined using purchase_spec. An
 * empty field falls back to its hint, so untouched fields keep their stored values. Confirm writes
 * the recomputed line to the local database and delete removes it; both notify the registered
 * listener and then close the fragment.
 */
package com.taltetro.sheet.WM;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.dao.DbDao;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.interfaces.OnSheetGoodsModifyListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;

public class WmSheetGoodsDetailFrag extends BaseFragment implements View.OnClickListener {
    private String TAG = "PmSheetGoodsDetailFrag";
    private TextView mTvItemName;
    private TextView mTvItemNo;
    private TextView mTvUnit;
    private TextView mTvPurchaseSpec;
    private EditText mEtSheetPrice;
    private EditText mEtBoxQty;
    private EditText mEtQty;
    private LinearLayout mLayoutManufactureDate;
    private ImageButton mIbBack;

    /**
     * Set from the arguments in initData. Confirm and delete both read it, so both depend on the
     * arguments having carried INTENT_DATA_KEY.
     */
    private t_pm_sheet_detail info;
    /**
     * Optional; when it is null, confirm and delete skip the notification.
     */
    private OnSheetGoodsModifyListener mOnSheetGoodsModifyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run first, because initData writes into the views it looks up.
        View v = inflater.inflate(R.layout.frag_sheet_goods_detail, container, false);
        initialize(v);
        initData();
        return v;
    }

    private void initialize(View v) {
        mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
        TextView mTvDelete = (TextView) v.findViewById(R.id.tv_delete);

        mTvItemName = (TextView) v.findViewById(R.id.tv_item_name);
        mTvItemNo = (TextView) v.findViewById(R.id.tv_item_no);
        mTvUnit = (TextView) v.findViewById(R.id.tv_unit_no);
        mTvPurchaseSpec = (TextView) v.findViewById(R.id.tv_purchase_spec);
        mEtSheetPrice = (EditText) v.findViewById(R.id.et_sheet_price);
        mEtBoxQty = (EditText) v.findViewById(R.id.et_box_qty);
        mEtQty = (EditText) v.findViewById(R.id.et_qty);
        mLayoutManufactureDate = (LinearLayout) v.findViewById(R.id.ll_manufacture_date);
        Button btnConfirm = (Button) v.findViewById(R.id.btn_confirm);

        mIbBack.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void initData() {
        Bundle bundle = getArguments();

        // Every field is blanked first, so without an argument the screen stays empty.
        mTvItemNo.setText("");
        mTvItemName.setText("");
        mTvUnit.setText("");
        mTvPurchaseSpec.setText("");
        mEtSheetPrice.setText("");
        mEtSheetPrice.setHint("");

        mEtBoxQty.setText("");
        mEtBoxQty.setHint("");
        mEtQty.setText("");
        mEtQty.setHint("");

        if (bundle != null && bundle.containsKey("INTENT_DATA_KEY")) {
            info = (t_pm_sheet_detail) bundle.getSerializable("INTENT_DATA_KEY");

            // A non-empty item size is appended in parentheses after the name.
            if (TextUtils.isEmpty(info.item_size)) {
                mTvItemName.setText(info.item_name.trim());
            } else {
                mTvItemName.setText(info.item_name.trim() + "(" + info.item_size.trim() + ")");
            }
            mTvItemNo.setText(info.item_no.trim());
            mTvPurchaseSpec.setText(ExtFunc.formatDoubleValueEx(info.purchase_spec));
            mTvUnit.setText(info.unit_no);
            // The price is shown only as a hint; leaving the price field empty keeps the current
            // valid_price.
            mEtSheetPrice.setHint(ExtFunc.formatDoubleValueEx(info.valid_price));

            // A box size of 1 means there is nothing to split: the box field is disabled with hint
            // 0 and the whole quantity shows as pieces.
            if (info.purchase_spec == 1) {
                mEtBoxQty.setEnabled(false);
                mEtBoxQty.setHint("0");
                mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty));

            } else {
                // The cast truncates. For example, real_qty 25 with spec 12 gives a box hint of 2
                // and a piece hint of 25 − 24 = 1.
                int boxQty = (int) (info.real_qty / info.purchase_spec);
                mEtBoxQty.setHint(ExtFunc.formatDoubleValue(boxQty));
                mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty - boxQty * info.purchase_spec));
            }
        }
        mLayoutManufactureDate.setVisibility(View.GONE);
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                mBaseFragmentListener.remove(this);
                break;

            case R.id.btn_confirm:
                //存到本地
                String strSheetPrice;
                String strQty;
                String strBoxQty;

                // 1.取单价
                strSheetPrice = mEtSheetPrice.getText().toString();

                if (!TextUtils.isEmpty(strSheetPrice)) {
                    try {
                        info.valid_price = Double.parseDouble(strSheetPrice);
                    } catch (NumberFormatException e) {
                        mEtSheetPrice.selectAll();
                        mEtSheetPrice.requestFocus();
                        Toast.makeText(getActivity(), "价格输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 2.取 box 数
                double boxQty = 0;
                strBoxQty = mEtBoxQty.getText().toString();

                if (!TextUtils.isEmpty(strBoxQty)) {
                    try {
                        boxQty = Double.parseDouble(strBoxQty);
                        // A typed box count above 9999 stops the confirm without saving.
                        if (boxQty > 9999) {
                            Toast.makeText(getActivity(), "箱数不能大于9999", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        mEtBoxQty.selectAll();
                        mEtBoxQty.requestFocus();
                        Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // The empty field falls back to the hint set by initData. If the hint does not
                    // parse, a toast shows, boxQty stays 0 and the confirm carries on.
                    strBoxQty = mEtBoxQty.getHint().toString();
                    try {
                        boxQty = Double.parseDouble(strBoxQty);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT).show();
                    }
                }

                // 3.取 件数
                double qty = 0;
                strQty = mEtQty.getText().toString();

                if (!TextUtils.isEmpty(strQty)) {
                    try {
                        qty = Double.parseDouble(strQty);
                        // A typed piece count must be above 0 (0 is allowed when boxes are given)
                        // and at most 9999. The hint fallback skips these checks.
                        if (qty < 0 || (qty == 0 && boxQty <= 0)) {
                            Toast.makeText(getActivity(), "件数不能小于或等于0", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (qty > 9999) {
                            Toast.makeText(getActivity(), "件数不能大于9999", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (NumberFormatException e) {
                        mEtQty.selectAll();
                        mEtQty.requestFocus();
                        Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Same hint fallback as for boxes; if the hint does not parse, qty stays 0.
                    strQty = mEtQty.getHint().toString();
                    try {
                        qty = Double.parseDouble(strQty);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT).show();
                    }
                }

                //箱数*采购规格+件数
                info.real_qty = ExtFunc.decimalRound(boxQty * info.purchase_spec + qty, 2);

                //刷新大数量、实收金额
                info.large_qty = ExtFunc.decimalRound(info.real_qty / info.purchase_spec, 2);
                info.sub_amt = ExtFunc.decimalRound(info.valid_price * info.real_qty, 2);

                //db
                DbDao.updatePmSheetDetail(info);

                if (mOnSheetGoodsModifyListener != null) {
                    mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
                }

                ExtFunc.hideKeyboard(mEtQty);
                mBaseFragmentListener.remove(this);
                break;

            case R.id.tv_delete:
                // The delete uses only item_no. The performClick that follows runs the ib_back
                // branch, which removes this fragment.
                DbDao.deletePmSheetDetail(info.item_no);
                if (mOnSheetGoodsModifyListener != null) {
                    mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
                }
                mIbBack.performClick();
                break;

            default:
                break;
        }
    }

    public void setOnSheetGoodsModifyListener(OnSheetGoodsModifyListener listener) {
        this.mOnSheetGoodsModifyListener = listener;
    }
}
