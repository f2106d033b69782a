/*
 * Dialog that asks for a salesperson code, checks it through GeneralQuery.saleManQuery and reports
 * the outcome to an OnSaleManCheckListener. OK rejects an empty field with a toast; otherwise
 * querySaleMan sets the title to a verifying message and starts the query. The query callback
 * dismisses the dialog, restores the title, stores the code and name or the fallback values in
 * system parameters, and calls the listener. show resets the title and clears the field for each
 * opening.
 */
package com.taltetro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.dao.DbDao;
import com.taltetro.interfaces.OnSaleManCheckListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;

/**
 * Description:输入营业员弹窗
 */

public class InputSaleManDialog extends Dialog implements View.OnClickListener {
    private String TAG = "InputSaleManDialog";
    private EditText mEtSaleMan;                  //营业员
    /**
     * Doubles as a status line, showing a verifying message while the query runs.
     */
    private TextView mTvTitle;                    //标题
    private Button mBtnCancel, mBtnOk;
    private Context mContext;
    private OnSaleManCheckListener mOnSaleManCheckListener;

    public InputSaleManDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        mContext = context;
        initialize();
    }

    /**
     * Applies the given theme only; mContext and the view lookup are left undone.
     */
    public InputSaleManDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnSaleManCheckListener(OnSaleManCheckListener onSaleManCheckListener){
        mOnSaleManCheckListener = onSaleManCheckListener;
    }

    private void initialize() {
        setContentView(R.layout.dlg_input_sale_man);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtSaleMan = (EditText) findViewById(R.id.et_sale_man);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                String saleManStr = mEtSaleMan.getText().toString();

                if (TextUtils.isEmpty(saleManStr)) {
                    Toast.makeText(mContext, "请输入营业员！", Toast.LENGTH_SHORT).show();
                    return;
                }
               querySaleMan();
                break;

        }
    }

    @Override
    public void show() {
        super.show();
        // Restores the prompt title and clears the field so every opening starts blank.
        mTvTitle.setText("请输入营业员：");
        mEtSaleMan.setText("");
    }

    private void querySaleMan() {
        String saleMan = mEtSaleMan.getText().toString();

        if (TextUtils.isEmpty(saleMan)) {
            AlertDialogUtils.show(mContext, "请输入营业员！");
            return;
        }

        mTvTitle.setText("正在验证营业员...");
        // A new Handler bound to the calling thread's looper is handed to the query along with the
        // code and the result callback.
        GeneralQuery.saleManQuery(mContext, new Handler(), saleMan, (success, result) -> {
            dismiss();
            mTvTitle.setText("请输入营业员：");
            // The system parameters are written only when a listener is set; without one, the
            // callback just dismisses the dialog and restores the title.
            if(mOnSaleManCheckListener != null){
                if(success){
                    DbDao.setSysParms("SaleMan", saleMan);
                    // The cast requires result to be a String on success; the listener then
                    // receives the entered code, not the name.
                    DbDao.setSysParms("SaleManName", (String) result);
                    mOnSaleManCheckListener.OnSaleManCheck(success, saleMan);
                }else{
                    // On failure SaleMan is overwritten with "9999" and SaleManName is cleared.
                    // The listener gets the result text instead of the code.
                    DbDao.setSysParms("SaleMan", "9999");
                    DbDao.setSysParms("SaleManName", "");
                    mOnSaleManCheckListener.OnSaleManCheck(success, result.toString());
                }
            }
        });
    }

    public interface OnPriceEnterCompleteListener {
        void priceEnterComplete(double price);
    }

}
