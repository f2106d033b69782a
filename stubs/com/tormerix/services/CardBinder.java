// Stand-in for the tormerix SDK M1 card reader CardBinder (device SDK, not on any registry). The
// card on the reader is the card number of system property "pos.card.number" (block data = the
// number's bytes); with none set, detection answers onError.
package com.tormerix.services;

import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.utils.PosByteArray;
import com.tormerix.interfaces.OnDetectListener;

import java.nio.charset.StandardCharsets;

import standin.DeviceProps;

public class CardBinder {
    public static final int CARD_TYPE_M1 = 1;

    private static final byte[] SERIAL = {0x01, 0x02, 0x03, 0x04};

    public void openM1AndDetect(int timeoutSeconds, OnDetectListener listener) {
        if (DeviceProps.cardNumber() == null) {
            listener.onError(-1, "no card");
        } else {
            listener.onSuccess(CARD_TYPE_M1);
        }
    }

    public void getCardInfo(int cardType, PosCardInfo info) {
        info.mSerialNum = DeviceProps.cardNumber() == null ? null : SERIAL.clone();
    }

    /** 0 on success. */
    public int M1CardKeyAuth(int keyType, int block, byte[] key, byte[] serialNum) {
        return DeviceProps.cardNumber() != null ? 0 : -1;
    }

    /** 0 on success, with the data in out. */
    public int M1CardReadBlock(int block, PosByteArray out) {
        String number = DeviceProps.cardNumber();
        if (number == null) {
            return -1;
        }
        out.buffer = number.getBytes(StandardCharsets.UTF_8);
        out.len = out.buffer.length;
        return 0;
    }
}
