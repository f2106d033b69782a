/*
 * Shared base for contactless card readers: the constructor loads the card key from a stored
 * system parameter, subclasses open the device, and readBlock reads a block on a worker thread.
 * Results reach an RFCardDelegate through runReadResultOnHandler. The static hex helpers turn key
 * strings into bytes.
 */
package com.taltetro.rfcard;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taltetro.dao.DbDao;
import com.taltetro.util.LibUtil;

import java.nio.ByteBuffer;

public abstract class RFCardControl {

    /**
     * Field initializers run before this body, so the stored value replaces the field default. A
     * blank stored value falls back to the twelve-character default key string, and any other
     * value is decrypted first.
     */
    public RFCardControl(Context context) {
        mContext = context;

        mCardPassword = DbDao.getSysParms("ic_m1_password");
        LibUtil lib = new LibUtil(mContext);
        if (TextUtils.isEmpty(mCardPassword.trim())) {
            mCardPassword = "FFFFFFFFFFFF";
        }else {
            mCardPassword = lib.NewDecrypt(mCardPassword);
        }
    }

    public interface RFCardDelegate {

        void didReadComplete(boolean isSuccess, String value, String message);
    }

    public Context mContext = null;
    protected String mCardPassword = "FFFFFFFFFFFF";
    protected volatile boolean mDeviceOpen = false;
    public RFCardDelegate mDelegate = null;

    public boolean isDeviceOpen() {
        return mDeviceOpen;
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean auth(int sector, int block);

    public abstract void readBlock(Handler handler,int sector, int block, final RFCardDelegate delegate);

    /**
     * 回调方法给调用者传递数据
     */
    protected void runReadResultOnHandler(Handler handler, final RFCardDelegate delegate, final boolean isSuccess, final String value, final String message) {
        // Posting moves the delegate call onto the handler's thread, so callers never receive it
        // on the reader's worker thread.
        handler.post(() -> delegate.didReadComplete(isSuccess, value, message));
    }

    public static int valueFromHex(char a) throws Exception {
        if (a >= '0' && a <= '9') {
            return a - '0';
        }
        if (a >= 'a' && a <= 'f') {
            return a - 'a' + 10;
        }
        if (a >= 'A' && a <= 'F') {
            return a - 'A' + 10;
        }
        throw new Exception("failed to convert hex.");
    }

    /**
     * Reads two hex digits per byte and skips spaces between pairs, so "0A 1B" gives {0x0A, 0x1B}.
     * A lone final digit throws, more pairs than byteCount overflow the buffer, and fewer pairs
     * leave the tail as zero bytes.
     */
    public static byte[] bytesFromHex(String hex, int byteCount) throws Throwable {
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
        char[] chars = hex.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                continue;
            }
            if (i + 1 >= chars.length) {
                throw new Exception("failed to convert hex string.");
            }
            byteBuffer.put((byte) (valueFromHex(chars[i]) * 16 + valueFromHex(chars[i + 1])));
            ++i;
        }
        return byteBuffer.hasArray() ? byteBuffer.array() : null;
    }
}
