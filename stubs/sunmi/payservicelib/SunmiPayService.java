// Stand-in for the Sunmi pay service client SunmiPayService (device SDK, not on any registry).
// connectPayService connects at once to a local HardwareOpt whose card reader reports the card
// number of system property "pos.card.number" as a Mifare card (block data = the number's bytes);
// with none set, checkCard answers onError.
package sunmi.payservicelib;

import android.content.Context;
import android.os.RemoteException;

import com.sunmi.payservice.hardware.aidl.HardwareOpt;
import com.sunmi.payservice.hardware.aidl.ReadCardCallback;
import com.sunmi.payservice.hardware.aidl.bean.PayCardInfo;

import java.nio.charset.StandardCharsets;

import standin.DeviceProps;

public class SunmiPayService {

    public interface ConnCallback {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private static SunmiPayService instance;

    public HardwareOpt mHardwareOpt;

    private SunmiPayService() {
    }

    public static synchronized SunmiPayService getInstance() {
        if (instance == null) {
            instance = new SunmiPayService();
        }
        return instance;
    }

    public void connectPayService(Context context, ConnCallback callback) {
        mHardwareOpt = new LocalHardwareOpt();
        if (callback != null) {
            callback.onServiceConnected();
        }
    }

    public void unbindPayService(Context context) {
        mHardwareOpt = null;
    }

    private static class LocalHardwareOpt extends HardwareOpt.Stub {
        private static final int CARD_TYPE_MIFARE = 8;

        @Override
        public void checkCard(int cardType, ReadCardCallback callback, int timeoutSeconds) throws RemoteException {
            callback.onStartCheckCard();
            if (DeviceProps.cardNumber() == null) {
                callback.onError(-1, "no card");
                return;
            }
            PayCardInfo info = new PayCardInfo();
            info.cardType = CARD_TYPE_MIFARE;
            callback.onCardDetected(info);
        }

        @Override
        public void cancelCheckCard() {
        }

        @Override
        public int mifareAuth(int keyType, int block, byte[] key) {
            return DeviceProps.cardNumber() != null ? 0 : -1;
        }

        @Override
        public int mifareReadBlock(int block, byte[] out) {
            String number = DeviceProps.cardNumber();
            if (number == null) {
                return -1;
            }
            byte[] data = number.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
            return 0;
        }
    }
}
