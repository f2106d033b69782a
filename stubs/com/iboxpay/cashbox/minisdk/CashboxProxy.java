// Stand-in for the iBoxPay cashbox mini SDK entry point CashboxProxy (payment SDK, not on any
// registry), with the members the app calls. There is no card-payment terminal behind it: app
// authorisation fails, every trade answers unpaid through ITradeCallback.onTradeFail, and the M1
// card read reports the card number of system property "pos.card.number" (no card: failure
// code "146").
package com.iboxpay.cashbox.minisdk;

import android.content.Context;
import android.os.RemoteException;

import com.iboxpay.cashbox.minisdk.callback.IAuthCallback;
import com.iboxpay.cashbox.minisdk.callback.IFetchCardInfoCallback;
import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

import java.nio.charset.StandardCharsets;

import standin.DeviceProps;

public class CashboxProxy {

    private static CashboxProxy instance;

    private CashboxProxy() {
    }

    public static synchronized CashboxProxy getInstance(Context context) {
        if (instance == null) {
            instance = new CashboxProxy();
        }
        return instance;
    }

    public void initAppInfo(Config config, IAuthCallback callback) {
        callback.onAuthFail(new ErrorMsg("-1", "no cashbox service"));
    }

    public void startTrading(PayType payType, String amount, String orderNo, String transactionId,
            SignType signType, String sign, ParcelableMap extraData, ITradeCallback callback)
            throws ConfigErrorException {
        if (Config.config == null) {
            throw new ConfigErrorException("config not set");
        }
        callback.onTradeFail(new ErrorMsg("-1", "trade cancelled: no card-payment terminal"));
    }

    /**
     * Reports the card data as the hex of the card number's bytes (at most 16 bytes).
     */
    public void fetchM1CardInfo(int block, String keyType, int authType, String key,
            IFetchCardInfoCallback callback) throws RemoteException {
        String number = DeviceProps.cardNumber();
        if (number == null) {
            callback.onFetchCardInfoFail(new ErrorMsg("146", "no card"));
            return;
        }
        byte[] data = number.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < data.length && i < 16; i++) {
            hex.append(String.format("%02x", data[i]));
        }
        callback.onFetchCardInfoSuccess(hex.toString());
    }
}
