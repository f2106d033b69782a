// Stand-in for the tormerix SDK ServiceManager (device SDK, not on any registry): the entry point
// handing out the card reader (CardBinder).
package com.tormerix.services;

import android.content.Context;

public class ServiceManager {
    private static ServiceManager instance;

    private Context context;
    private final CardBinder card = new CardBinder();

    public static synchronized ServiceManager getInstence() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public CardBinder getCard() {
        return card;
    }

    /** Called with the text of each print job before it prints; the stand-in has nothing to do. */
    public void verifyPrint(String printText) {
    }
}
