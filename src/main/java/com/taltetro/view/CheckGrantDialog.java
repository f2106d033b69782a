/*
 * Dialog that asks an operator for an id and password and checks them against a function grant.
 * setGrant must be called before OK is pressed. checkGrant sends an OperPosGrantRequest through
 * GeneralQuery.operPosGrantCheck and reads the isgrant code of the reply; for the price-change and
 * discount grants it also compares the stored discount rate with the operator's limit. A
 * successful check is posted to mHandler, which closes the dialog and passes the response, rate
 * and price to the OnGrantCheckListener. Every failure shows an alert and leaves the dialog open
 * for another try.
 */
package com.taltetro.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;

public class CheckGrantDialog extends Dialog implements android.view.View.OnClickListener {
    private String TAG = "CheckGrantDialog";

    private EditText mEtOperId;
    private EditText mEtPwd;
    private Button mBtnOk;
    private Button mBtnCancel;

    private int mGrantId;                    // 需要校验的功能权限
    private double mDiscountRate;            // 需要校验的商品的折扣率
    private double mDiscountPrice;            // 需要校验的商品的折后价

    private Activity mActivity;
    private OnGrantCheckListener mOnGrantCheckListener;

    public CheckGrantDialog(Activity activity) {
        super(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        mActivity = activity;
        // Touching outside does not close the dialog. The Cancel button dismisses it without
        // notifying the listener.
        setCanceledOnTouchOutside(false);
        initialize();
    }

    public void setOnGrantCheckListener(OnGrantCheckListener l) {
        mOnGrantCheckListener = l;
    }

    /**
     * 需要校验的功能权限
     * @param grantId
     */
    public void setGrant(int grantId) {
        mGrantId = grantId;
        // A rate of 1 and a price of 0 are the defaults for a non-discount grant, and they are
        // handed back to the listener unchanged.
        mDiscountRate = 1;
        mDiscountPrice = 0;
    }

    /**
     * 需要校验的折扣权限
     * @param grantId
     * @param rate
     * @param price
     */
    public void setGrant(int grantId, double rate, double price){
        mGrantId = grantId;
        mDiscountRate = rate;
        mDiscountPrice = price;
    }

    private void initialize() {
        setContentView(R.layout.dlg_check_grant);
        mEtOperId = (EditText) findViewById(R.id.et_operid);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void checkGrant() {
        // Both fields are trimmed, so input of only spaces counts as empty and sends no request.
        final String operId = mEtOperId.getText().toString().trim();
        final String pwd = mEtPwd.getText().toString().trim();

        if (TextUtils.isEmpty(operId)) {
            Toast.makeText(getContext(), "请输入操作员！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getContext(), "请输入密码！", Toast.LENGTH_SHORT).show();
            return;
        }

        OperPosGrantRequest tmpOperPosGrantRequest = new OperPosGrantRequest();
        tmpOperPosGrantRequest.OperId = operId;
        tmpOperPosGrantRequest.Password = pwd;
        tmpOperPosGrantRequest.Grant = String.valueOf(mGrantId);

        // The progress indicator is shown before the query and dismissed first in the callback,
        // whatever the result.
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        GeneralQuery.operPosGrantCheck(mActivity, mHandler, tmpOperPosGrantRequest, (tmpResult, tmpRet) -> {
            try
            {
                ProgressFragmentUtils.dismiss();

                // On failure, the second callback value is shown through its toString.
                if (!tmpResult) {
                    AlertDialogUtils.show(getContext(), "收银员权限验证失败\n" + tmpRet.toString());
                }
                else {
                    OperPosGrantResponse operGrantCheckResponse = (OperPosGrantResponse)tmpRet;
                    if (operGrantCheckResponse != null)
                    {
                        // The entered id and password are copied onto the response so that the
                        // listener receives who granted the operation.
                        operGrantCheckResponse.operId = operId;
                        operGrantCheckResponse.passWord = pwd;

                        // The isgrant codes handled here are "1" granted, "2" lacking this grant
                        // and "3" wrong operator or password. Anything else is reported as a bad
                        // reply.
                        if (operGrantCheckResponse.isgrant.equals("1"))
                        {
                            // the price-change and discount grants also check the operator's discount limit
                            if (mGrantId == Constant.OperGrant.PosOperGrantItemChgPrice || mGrantId == Constant.OperGrant.PosOperGrantItemDiscount || mGrantId == Constant.OperGrant.PosOperGrantBillDisCount)
                            {
                                // A rate below the operator's limit is refused. For example, with
                                // limitdiscount 0.85, a rate of 0.8 is rejected, while 0.85 or 0.9
                                // passes.
                                if (mDiscountRate < operGrantCheckResponse.limitdiscount) {
                                    AlertDialogUtils.show(getContext(), "操作员["+operId+"]折扣额度不足！");
                                }
                                else {
                                    Message msg = new Message();
                                    msg.what = Constant.Msg.OPER_POS_GRANT_CHECK_SUCCESS;
                                    msg.obj = operGrantCheckResponse;
                                    mHandler.sendMessage(msg);
                                }
                            }
                            else {
                                Message msg = new Message();
                                msg.what = Constant.Msg.OPER_POS_GRANT_CHECK_SUCCESS;
                                msg.obj = operGrantCheckResponse;
                                mHandler.sendMessage(msg);
                            }
                        }
                        else if(operGrantCheckResponse.isgrant.equals("2")){
                            AlertDialogUtils.show(getContext(), "操作员["+operId+"]无此操作权限！");
                        }
                        else if(operGrantCheckResponse.isgrant.equals("3")){
                            AlertDialogUtils.show(getContext(), "操作员或密码错误！");
                        }
                        else
                            AlertDialogUtils.show(getContext(), "收银员权限验证失败: 错误的返回信息");
                    }
                    else {
                        AlertDialogUtils.show(getContext(), "收银员权限验证失败：返回null");
                    }
                }
            }
            catch(Exception ex)
            {
                // Any exception while handling the reply, such as a null isgrant, is shown as an
                // alert instead of propagating.
                AlertDialogUtils.show(getContext(), ex.toString());
            }
        });
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * dialog. Success is routed through it so that dismiss and the listener run on that thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            if (msg.what == Constant.Msg.OPER_POS_GRANT_CHECK_SUCCESS) {
                dismiss();
                Toast.makeText(getContext(), "授权成功", Toast.LENGTH_SHORT).show();
                // The listener is optional; without one the dialog still closes and shows the
                // toast.
                if (mOnGrantCheckListener != null)
                    mOnGrantCheckListener.OnGrantCheckSuccess((OperPosGrantResponse)msg.obj, mDiscountRate, mDiscountPrice);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                checkGrant();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Receives the response with operId and passWord filled in, plus the rate and price given to
     * setGrant.
     */
    public interface OnGrantCheckListener {
        void OnGrantCheckSuccess(OperPosGrantResponse response, double discountRate, double discountPrice);
    }
}
