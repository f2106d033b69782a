/*
 * Runs one payment as a single-fragment activity: it starts a PaymentFragment for the order passed
 * in, if any, and turns the fragment's three outcomes into results for the caller. Every result
 * carries gotoSaleView, which is true exactly when no orderBillWeiXin extra was given;
 * MainPageActivity uses it to choose between the sale screen and home. A cancel from back or from
 * the fragment goes through onPayCancel, which refuses to leave once a non-CHG payment line
 * exists.
 */
package com.taltetro.mobilepos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltetro.data.OrderBillWeiXin;
import com.taltetro.data.PayFlow;
import com.taltetro.frags.Payment.PaymentFragment;
import com.taltetro.frags.Payment.PaymentViewModel;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseActivity;

@SuppressLint("ParcelCreator")
public class PaymentActivity extends BaseActivity {
    /**
     * Masking with 0xff keeps the code in 0–255. It is computed once at class load and compared by
     * MainPageActivity.onActivityResult.
     */
    public static final int requestCode = PaymentActivity.class.hashCode() & 0xff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        OrderBillWeiXin orderBillWeiXin = getIntent().getParcelableExtra("orderBillWeiXin");
        PaymentFragment paymentFragment = PaymentFragment.newInstance(orderBillWeiXin);
        paymentFragment.setBaseFragmentListener(this);
        // retrySettleAccount defaults to false when the extra is absent.
        paymentFragment.setShouldConfirmBillStateBeforeCommit(getIntent().getBooleanExtra("retrySettleAccount", false));
        paymentFragment.setActionBlock(new PaymentFragment.ActionBlock() {
            @Override
            public void didPayCanceled() {
                Intent intent = new Intent();
                intent.putExtra("gotoSaleView", PaymentActivity.this.getIntent().getParcelableExtra("orderBillWeiXin") == null);
                // The result is set before onPayCancel, so it is in place if that call finishes.
                // If exit is refused, the activity stays open and a later outcome sets a new
                // result.
                PaymentActivity.this.setResult(RESULT_CANCELED, intent);
                onPayCancel();
            }

            @Override
            public void didBillCanceled() {
                Intent intent = new Intent();
                intent.putExtra("gotoSaleView", PaymentActivity.this.getIntent().getParcelableExtra("orderBillWeiXin") == null);
                // billCanceled tells MainPageActivity not to restore the held sale flow, since the
                // bill was cancelled outright.
                intent.putExtra("billCanceled", true);
                PaymentActivity.this.setResult(RESULT_CANCELED, intent);
                PaymentActivity.this.finish();
                PaymentViewModel.freeStaticFieldMemory();
            }

            @Override
            public void didPayFinished() {
                Intent intent = new Intent();
                intent.putExtra("gotoSaleView", PaymentActivity.this.getIntent().getParcelableExtra("orderBillWeiXin") == null);
                PaymentActivity.this.setResult(RESULT_OK, intent);
                PaymentActivity.this.finish();
                // The static payment state is freed only on the paths that finish, after finish
                // has been requested.
                PaymentViewModel.freeStaticFieldMemory();
            }
        });
        replace(paymentFragment);
    }

    private void onPayCancel() {
        // Example: pay flows [CHG] or no flows at all let the activity finish; [CHG, any other
        // way] keeps it open with a message. The CHG match ignores case.
        boolean hasOtherPayWay = false;
        for (PayFlow payFlow:
             PaymentViewModel.shareInstance().getPayFlows()) {
            if (payFlow.pay_way.equalsIgnoreCase("CHG")) continue;
            hasOtherPayWay = true;
            break;
        }
        if (hasOtherPayWay) {
            AlertDialogUtils.show(this, "已有付款记录，不允许退出");
        } else {
            this.finish();
            PaymentViewModel.freeStaticFieldMemory();
        }
    }

    @Override
    public void onBackPressed() {
        // Back inside the payment screen pops nested fragments first. Only at the last fragment
        // does it count as a payment cancel.
        if (mFragmentStack.size() > 1) {
            Fragment fragment = mFragmentStack.get(mFragmentStack.size() - 1);
            this.remove(fragment);
        } else {
            Intent intent = new Intent();
            intent.putExtra("gotoSaleView", getIntent().getParcelableExtra("orderBillWeiXin") == null);
            this.setResult(RESULT_CANCELED, intent);
            onPayCancel();
        }
    }
}
