// Stand-in for the Lakala cloud POS device service (the binder behind the "lkl_cloudpos_mid_service"
// action; device SDK, not on any registry): a local AidlDeviceService whose getPrinter() and
// getRFIDReader() and getMagCardReader() hand out local stand-ins. The printer appends to the printer log
// (standin.PrinterLog); the card reader reports the card number of system property
// "pos.card.number" and sees no card when it is unset; no card is ever swiped through the magnetic
// reader, whose searches end in a time-out.
package standin;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.magcard.AidlMagCard;
import com.lkl.cloudpos.aidl.magcard.MagCardListener;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class LklDeviceService extends AidlDeviceService.Stub {

    private final Printer printer = new Printer();
    private final RFCard rfCard = new RFCard();
    private final MagCard magCard = new MagCard();

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getRFIDReader() {
        return rfCard;
    }

    @Override
    public IBinder getMagCardReader() {
        return magCard;
    }

    /** Waits out the search time on a timer thread, unless the search is stopped first. */
    static class MagCard extends AidlMagCard.Stub {
        private java.util.Timer timer;

        @Override
        public synchronized void searchCard(int timeoutSeconds, MagCardListener listener) {
            stopSearch();
            timer = new java.util.Timer(true);
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    try {
                        listener.onTimeout();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, timeoutSeconds * 1000L);
        }

        @Override
        public synchronized void stopSearch() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    static class Printer extends AidlPrinter.Stub {
        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
            for (PrintItemObj item : items) {
                PrinterLog.text(item.getText());
            }
            finish(listener);
        }

        @Override
        public void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener)
                throws RemoteException {
            PrinterLog.image(width, height);
            finish(listener);
        }

        @Override
        public void printBarCode(int offset, int height, int width, int type, String content,
                AidlPrinterListener listener) throws RemoteException {
            PrinterLog.barcode(content);
            finish(listener);
        }

        private static void finish(AidlPrinterListener listener) throws RemoteException {
            if (listener != null) {
                listener.onPrintFinish();
            }
        }
    }

    static class RFCard extends AidlRFCard.Stub {
        private static final byte[] SERIAL = {0x01, 0x02, 0x03, 0x04};

        @Override
        public boolean open() {
            return true;
        }

        @Override
        public boolean close() {
            return true;
        }

        @Override
        public boolean isExist() {
            return DeviceProps.cardNumber() != null;
        }

        @Override
        public int getCardType() {
            return 0;
        }

        @Override
        public byte[] reset(int cardType) {
            return isExist() ? SERIAL.clone() : null;
        }

        @Override
        public int auth(int keyType, byte block, byte[] key, byte[] serialNo) {
            return isExist() ? 0 : -1;
        }

        @Override
        public int readBlock(byte block, byte[] out) {
            String number = DeviceProps.cardNumber();
            if (number == null) {
                return -1;
            }
            byte[] data = number.getBytes(StandardCharsets.UTF_8);
            int len = Math.min(data.length, out.length);
            System.arraycopy(data, 0, out, 0, len);
            return len;
        }
    }
}
