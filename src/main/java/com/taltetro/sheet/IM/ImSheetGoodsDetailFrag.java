/*
 * Shows one stock-transfer sheet line passed as a t_pm_sheet_detail and lets the user edit its
 * price and quantity or delete it. initData fills the fields and puts the current values in hints,
 * so an empty field falls back to the stored value. Confirm parses and checks the inputs, then
 * recomputes quantity and amount. It writes the line through DbDao, notifies the optional
 * OnSheetGoodsModifyListener and closes. Delete removes the line by item number, notifies the same
 * listener and closes through the back button.
 */
package com.taltetro.sheet.IM;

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

/**
 * 库存转移（入出库）商品详情、修改
 */
public class ImSheetGoodsDetailFrag extends BaseFragment implements View.OnClickListener {
    private String TAG = "ImSheetGoodsDetailFrag";

    private ImageButton mIbBack;                    // 关闭
    private TextView mTvItemName;                  // 商品名称
    private TextView mTvItemNo;                    // 商品代码
    private TextView mTvUnit;                      // 单位代码
    private TextView mTvPurchaseSpec;              // 规格
    private EditText mEtSheetPrice;                // 单据价格
    private EditText mEtBoxQty;                    // 箱数
    private EditText mEtQty;                       // 件数
    /**
     * Stock row, made visible only for sheet type 3.
     */
    private View ll_stock;
    private EditText et_stock ;                             // 库存
    private LinearLayout mLayoutManufactureDate;   // 生产日期区域
    private TextView mTvManufactureDate;           // 生产日期

    private Button mBtnConfirm;        // 确定


    /**
     * The line being edited, read from INTENT_DATA_KEY in initData. Confirm and delete change it
     * and write it back, so both need that key to have been present.
     */
    private t_pm_sheet_detail info;    // 商品详情

    /**
     * Optional, set through setOnSheetGoodsModifyListener; when it is null, confirm and delete
     * simply skip the notification.
     */
    private OnSheetGoodsModifyListener mOnSheetGoodsModifyListener;   // 商品删减处理接口
    private TextView mTvDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sheet_goods_detail, container, false);

        initialize(view);
        initData();
        return view;
    }

    private void initialize(View parent){
        mIbBack = (ImageButton)parent.findViewById(R.id.ib_back);
        mTvDelete = (TextView) parent.findViewById(R.id.tv_delete);
        mTvItemName = (TextView)parent.findViewById(R.id.tv_item_name);
        mTvItemNo = (TextView)parent.findViewById(R.id.tv_item_no);
        mTvUnit = (TextView)parent.findViewById(R.id.tv_unit_no);
        mTvPurchaseSpec = (TextView)parent.findViewById(R.id.tv_purchase_spec);
        mEtSheetPrice = (EditText)parent.findViewById(R.id.et_sheet_price);
        mEtBoxQty = (EditText)parent.findViewById(R.id.et_box_qty);
        mEtQty = (EditText)parent.findViewById(R.id.et_qty);
        ll_stock = parent.findViewById(R.id.ll_stock);
        et_stock = (EditText)parent.findViewById(R.id.et_stock);
        mLayoutManufactureDate = (LinearLayout)parent.findViewById(R.id.ll_manufacture_date);
        mTvManufactureDate = (TextView)parent.findViewById(R.id.tv_manufacture_date);
        mBtnConfirm = (Button)parent.findViewById(R.id.btn_confirm);

        mIbBack.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    private void initData(){
        Bundle bundle = getArguments();
        // Fields and hints are cleared first, so nothing from the layout shows when the bundle
        // carries no item.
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
        if(null != bundle){
            if(bundle.containsKey("INTENT_DATA_KEY")){
                info = (t_pm_sheet_detail) bundle.getSerializable("INTENT_DATA_KEY");
                // A non-empty size is appended in brackets, so name Milk with size 1L shows as
                // Milk(1L).
                if(TextUtils.isEmpty(info.item_size)){
                    mTvItemName.setText(info.item_name.trim());
                }else{
                    mTvItemName.setText(info.item_name.trim() + "(" + info.item_size.trim() + ")");
                }
                mTvItemNo.setText(info.item_no.trim());
                mTvPurchaseSpec.setText(ExtFunc.formatDoubleValueEx(info.purchase_spec));
                mTvUnit.setText(info.unit_no);
                mEtSheetPrice.setHint(ExtFunc.formatDoubleValueEx(info.valid_price));
                // With a pack size of 1, the box field is disabled with hint 0 and the whole
                // quantity shows as pieces. Otherwise the quantity splits into whole boxes and
                // leftover pieces. For example, real_qty 25 with purchase_spec 12 gives hints of 2
                // boxes and 1 piece.
                if(info.purchase_spec == 1){
                    mEtBoxQty.setEnabled(false);
                    mEtBoxQty.setHint("0");
                    mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty));
                }
                else{
                    int iBox = (int) (info.real_qty / info.purchase_spec);
                    mEtBoxQty.setHint(ExtFunc.formatDoubleValue((double) iBox));
                    mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty - info.purchase_spec*iBox));
                }
            }
            // Type 3 shows the stock row and reads info, so it relies on INTENT_DATA_KEY also
            // being present. Items whose item_stock is false show a fixed text instead of a
            // number.
            if(bundle.containsKey("SHEET_TYPE_KEY")){
                int sheetType = bundle.getInt("SHEET_TYPE_KEY");
                if(sheetType == 3){
                    ll_stock.setVisibility(View.VISIBLE);
                    if(info.item_stock){
                        et_stock.setText(ExtFunc.formatDoubleValue(info.stock_qty));
                    }else{
                        et_stock.setText("不管理库存");
                    }

                }
            }

        }
        mLayoutManufactureDate.setVisibility(View.GONE);
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:          // 关闭
                mBaseFragmentListener.remove(this);
                break;
            case R.id.btn_confirm:      // 确定
                // 单价
                String strPrice = mEtSheetPrice.getText().toString();
                // An empty price keeps the stored valid_price. An unparsable price focuses the
                // field and stops the confirm.
                if(!TextUtils.isEmpty(strPrice)){
                    try{
                        info.valid_price = Double.parseDouble(strPrice);
                    }catch (NumberFormatException e){
                        mEtSheetPrice.selectAll();
                        mEtSheetPrice.requestFocus();
                        Toast.makeText(getActivity(), "价格输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // 箱数
                double boxQty = 0;
                // An empty box field falls back to its hint, which holds the current box count. An
                // unparsable hint becomes 0 after a toast and does not stop the confirm. A typed
                // count over 9999 is refused.
                String strValue = mEtBoxQty.getText().toString();
                if(!TextUtils.isEmpty(strValue)){
                    try{
                        boxQty = Double.parseDouble(strValue);
                        if(boxQty > 9999){
                            Toast.makeText(getActivity(), "箱数不能大于9999", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException e){
                        mEtBoxQty.selectAll();
                        mEtBoxQty.requestFocus();
                        Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else{
                    strValue = mEtBoxQty.getHint().toString();
                    try {
                        boxQty = Double.parseDouble(strValue);
                    }catch (NumberFormatException e){
                        boxQty = 0;
                        Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT).show();
                    }
                }

                // 件数
                double itemQty = 0;
                strValue = mEtQty.getText().toString();
                if(!TextUtils.isEmpty(strValue)){
                    try {
                        itemQty = Double.parseDouble(strValue);
                        // Only a typed piece count is checked for 0 < count ≤ 9999 (0 is allowed
                        // when boxes are given). The hint fallback is not checked.
                        if(itemQty < 0 || (itemQty == 0 && boxQty <= 0)){
                            Toast.makeText(getActivity(), "件数不能小于或等于0", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(itemQty > 9999){
                            Toast.makeText(getActivity(), "件数不能大于9999", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException e){
                        mEtQty.selectAll();
                        mEtQty.requestFocus();
                        Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else{
                    // As with boxes, an empty piece field reuses the hint value, and a hint that
                    // cannot be parsed counts as 0.
                    strValue = mEtQty.getHint().toString();
                    try {
                        itemQty = Double.parseDouble(strValue);
                    }catch (NumberFormatException e){
                        itemQty = 0;
                        Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT).show();
                    }
                }

                // Quantity is rebuilt from boxes and pieces and rounded to 2 decimals. For
                // example, 2 boxes of 12 plus 1 piece give real_qty 25 and large_qty 25/12,
                // rounded to 2.08.
                info.real_qty = ExtFunc.decimalRound(boxQty*info.purchase_spec + itemQty, 2);
                info.large_qty = ExtFunc.decimalRound(info.real_qty / info.purchase_spec, 2);
                // The date area is hidden and never filled here, so the stored date is only
                // replaced when the area is shown.
                if(mLayoutManufactureDate.getVisibility() == View.VISIBLE){
                    info.valid_date = mTvManufactureDate.getText().toString();
                }
                // The amount uses the rounded quantity; price 3.5 with real_qty 25 gives sub_amt
                // 87.5.
                info.sub_amt = ExtFunc.decimalRound(info.valid_price*info.real_qty, 2);

                // 更新商品数量
                DbDao.updatePmSheetDetail(info);

                // The listener is called only after the database write.
                if(null != mOnSheetGoodsModifyListener){
                    mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
                }
                // The keyboard is hidden before the fragment removes itself.
                ExtFunc.hideKeyboard(mEtQty);
                mBaseFragmentListener.remove(this) ;
                break;
            case R.id.tv_delete:        // 删除
                // 删除一个商品，并提示更新数据
                DbDao.deletePmSheetDetail(info.item_no);

                // Deletion matches on item_no alone. After notifying the listener, the fragment
                // closes by clicking ib_back, the same path as the back button.
                if(null != mOnSheetGoodsModifyListener){
                    mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
                }
                mIbBack.performClick();
                break;
        }
    }

    /**
     * Replaces any earlier listener; pass it before the user confirms or deletes.
     */
    public void setOnSheetGoodsModifyListener(OnSheetGoodsModifyListener listener){
        this.mOnSheetGoodsModifyListener = listener;
    }
}
