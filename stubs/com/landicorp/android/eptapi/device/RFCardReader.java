// Stand-in for the Landi EPT API RFCardReader: when system property pos.card.number is set, a
// search finds a Mifare S50 card (type 0) and activation hands over a MifareDriver reading that
// number; with it unset the search ends in onFail(ERROR_NOCARD) and activation in
// onActivateError(ERROR_NOCARD). Listeners are called at once, on the calling thread.
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.card.MifareDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.exception.RequestException;

public class RFCardReader {

    private static final int ERROR_NOCARD = 165;
    private static final int CARD_TYPE_S50 = 0;

    private static final RFCardReader instance = new RFCardReader();

    private RFCardReader() {
    }

    public static RFCardReader getInstance() {
        return instance;
    }

    public void searchCard(OnSearchListener listener) throws RequestException {
        if (hasCard()) {
            listener.onCardPass(CARD_TYPE_S50);
        } else {
            listener.onFail(ERROR_NOCARD);
        }
    }

    public void activate(String driverName, OnActiveListener listener) throws RequestException {
        if (hasCard()) {
            listener.onCardActivate(new MifareDriver());
        } else {
            listener.onActivateError(ERROR_NOCARD);
        }
    }

    public void stopSearch() throws RequestException {
    }

    private static boolean hasCard() {
        String number = System.getProperty("pos.card.number");
        return number != null && !number.isEmpty();
    }

    public static abstract class OnSearchListener {

        public abstract void onCardPass(int cardType);

        public abstract void onFail(int code);

        public abstract void onCrash();
    }

    public static abstract class OnActiveListener {

        public abstract void onCardActivate(RFDriver driver);

        public abstract void onActivateError(int code);

        public abstract void onUnsupport(String driverName);

        public abstract void onCrash();
    }
}
