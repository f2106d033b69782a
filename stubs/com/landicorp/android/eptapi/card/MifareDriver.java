// Stand-in for the Landi EPT API MifareDriver: a Mifare card whose blocks all hold the card number
// from system property pos.card.number (its bytes, zero-padded to 16). Keys are not checked. With
// the property unset the card is gone and every call returns ERROR_FAIL.
package com.landicorp.android.eptapi.card;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MifareDriver extends RFDriver {

    private static final int ERROR_NONE = 0;
    private static final int ERROR_FAIL = 0xFF;
    private static final int BLOCK_SIZE = 16;

    public int authBlock(int sector, int block, byte[] key) throws RequestException {
        return cardNumber() == null ? ERROR_FAIL : ERROR_NONE;
    }

    public int readBlock(int block, BytesBuffer out) throws RequestException {
        String number = cardNumber();
        if (number == null) {
            return ERROR_FAIL;
        }
        byte[] bytes = number.getBytes(StandardCharsets.UTF_8);
        out.setData(Arrays.copyOf(bytes, Math.max(BLOCK_SIZE, bytes.length)));
        return ERROR_NONE;
    }

    public void halt() throws RequestException {
    }

    private static String cardNumber() {
        String number = System.getProperty("pos.card.number");
        return number == null || number.isEmpty() ? null : number;
    }
}
