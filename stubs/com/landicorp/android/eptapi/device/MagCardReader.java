// Stand-in for the Landi EPT API MagCardReader: a swipe reports the card number from system property
// pos.card.number as track 2, at once and on the calling thread. With the property unset no card is
// swiped and the listener gets onFail(ERROR_NOCARD).
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class MagCardReader {

    private static final int ERROR_NOCARD = 165;

    private static final MagCardReader instance = new MagCardReader();

    private MagCardReader() {
    }

    public static MagCardReader getInstance() {
        return instance;
    }

    public void searchCard(OnSearchListener listener) throws RequestException {
        String number = System.getProperty("pos.card.number");
        if (number == null || number.isEmpty()) {
            listener.onFail(ERROR_NOCARD);
            return;
        }
        listener.onCardStriped(new boolean[]{false, true, false}, new String[]{"", number, ""});
    }

    // A search answers at once above, so none is left running to stop.
    public void stopSearch() throws RequestException {
    }

    public static abstract class OnSearchListener {

        public abstract void onCardStriped(boolean[] hasTrack, String[] tracks);

        public abstract void onFail(int code);

        public abstract void onCrash();
    }
}
