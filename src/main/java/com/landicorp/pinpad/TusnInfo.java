/*
 * Holds a terminal type, TUSN and MAC as bytes and offers them as strings. getBytes flattens them
 * into a record of the type, the TUSN length, a 64-byte TUSN field, the MAC length and an 8-byte
 * MAC field.
 */
package com.landicorp.pinpad;

import java.util.ArrayList;
import java.util.List;

public class TusnInfo {

    public int mTerminalType;
    public byte[] mTusn;
    public byte[] mMac;

    public TusnInfo(){
    }

    /**
     * Decodes with the platform default charset and returns null when no TUSN is set.
     */
    public String getTusn(){
        if (mTusn == null) return null;
        return new String(mTusn);
    }

    public String getMac(){
        if (mMac == null) return null;
        return new String(mMac);
    }

    public int getTerminalType(){
        return mTerminalType;
    }

    public byte[] getBytes(){
        List<byte[]> list = new ArrayList<byte[]>();
        int TUSN_MAX_LEN = 64;
        int MAC_MAX_LEN = 8;

        byte[] buff = new byte[TUSN_MAX_LEN];
        byte[] macBuff = new byte[MAC_MAX_LEN];
        int length;

        list.add(Utils.getBytes(mTerminalType));

        // The field is zero-padded to 64 bytes and longer input is cut to 64, yet the length
        // written is the full source length, e.g. 70 bytes writes length 70 with 64 bytes copied.
        if (mTusn != null) {
            length = mTusn.length;
            System.arraycopy(mTusn, 0, buff, 0, length <= TUSN_MAX_LEN ? length : TUSN_MAX_LEN);
        } else {
            length = 0;
        }
        list.add(Utils.getBytes(length));
        list.add(buff);

        // Same rule for the MAC with an 8-byte field; a null MAC writes length 0 followed by eight
        // zero bytes.
        if (mMac != null) {
            length = mMac.length;
            System.arraycopy(mMac, 0, macBuff, 0, length <= MAC_MAX_LEN ? length : MAC_MAX_LEN);
        } else {
            length = 0;
        }
        list.add(Utils.getBytes(length));
        list.add(macBuff);

        return Utils.sysCopy(list);
    }
}
