package com.taltetro.frags.Payment;

import android.content.Intent;

import com.taltetro.util.ExtFunc;

/**
 * Bank card payment on JIULEI_POS devices, which is done by the device's own app (package
 * com.taltetro.device, the one whose service BaseActivity binds).
 */
public class JollyPosPaymentFiled {

    /**
     * The intent that asks the device app to take the amount by bank card, for
     * startActivityForResult. The amount is passed as text in "amt", formatted as for the other
     * card terminals.
     */
    public static Intent JollyBankCardPay(double amount) {
        Intent intent = new Intent();
        intent.setPackage("com.taltetro.device");
        intent.putExtra("amt", ExtFunc.formatDoubleValueEx(amount));
        return intent;
    }
}
