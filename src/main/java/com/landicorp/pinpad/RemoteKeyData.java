/*
 * Holds a key variant and key data as byte arrays and turns them into a header buffer. For the
 * variant and then the key data, getBytes adds an int length and the array's hashCode, each
 * converted by Utils.getBytes.
 */
package com.landicorp.pinpad;

import java.util.ArrayList;
import java.util.List;

public class RemoteKeyData {
    public byte[] mVariant;
    public byte[] mKeyData;

    public RemoteKeyData() { }
    public RemoteKeyData(byte[] variant, byte[] keyData) {
        mVariant = variant;
        mKeyData = keyData;
    }

    public void setRemoteKeyDataVariant(byte[] variant) {
        mVariant = variant;
    }
    public void setRemoteKeyDataKeyValue(byte[] keyData) {
        mKeyData = keyData;
    }

    /**
     * A null array yields length 0 and hash 0, e.g. a 16-byte key with a null variant gives the
     * pairs (0, 0) then (16, key hashCode). The array contents themselves are not added to the
     * list.
     */
    public byte[] getBytes() {
        byte[] buff ;
        int leg, crc;
        List<byte[]> list = new ArrayList<byte[]>();

        if (null != mVariant) {
            leg = mVariant.length;
            crc = mVariant.hashCode();
        } else {
            leg = 0;
            crc = 0;
        }
        list.add(Utils.getBytes(leg));
        list.add(Utils.getBytes(crc));

        if (null != mKeyData) {
            leg = mKeyData.length;
            crc = mKeyData.hashCode();
        } else {
            leg = 0;
            crc = 0;
        }
        list.add(Utils.getBytes(leg));
        list.add(Utils.getBytes(crc));

        buff = Utils.sysCopy(list);

        return buff;
    }
}
