/*
 * Pairs a variant with encrypted data. getBytes writes, for each array in turn, its length and
 * then its hashCode, each through Utils.getBytes, and joins the four parts with Utils.sysCopy. The
 * array bytes themselves are not written.
 */
package com.landicorp.pinpad;

import java.util.ArrayList;
import java.util.List;

public class AUKAuthData {

    public byte[] mVariant;

    public byte[] mEncryptedData;

    public AUKAuthData() {
    }

    public AUKAuthData(byte[] Variant, byte[] EncryptedData) {
        mVariant = Variant;
        mEncryptedData = EncryptedData;
    }

    public void setAUKAuthDataVariant(byte[] Variant) {
        mVariant = Variant;
    }

    public void setAUKAuthDataEncryptedData(byte[] EncryptedData) {
        mEncryptedData = EncryptedData;
    }

    public byte[] getBytes() {
        List<byte[]> list = new ArrayList<byte[]>();
        int size;
        int hashCode;
        // 序列化 mVariant
        size = (mVariant != null) ? mVariant.length : 0;
        // An array's hashCode is Object's identity hash, so two arrays with equal contents give
        // different values.
        hashCode = (mVariant != null) ? mVariant.hashCode() : 0;
        list.add(Utils.getBytes(size));
        list.add(Utils.getBytes(hashCode));
        // 序列化 mEncryptedData
        size = (mEncryptedData != null) ? mEncryptedData.length : 0;
        hashCode = (mEncryptedData != null) ? mEncryptedData.hashCode() : 0;
        list.add(Utils.getBytes(size));
        list.add(Utils.getBytes(hashCode));

        return Utils.sysCopy(list);
    }
}
