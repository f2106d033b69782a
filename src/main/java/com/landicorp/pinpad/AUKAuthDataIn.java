/*
 * Pairs a variant with original data. getBytes writes, for each array in turn, its length and then
 * its hashCode through Utils.getBytes, and concatenates the parts with Utils.sysCopy. The array
 * contents are not written.
 */
package com.landicorp.pinpad;

import java.util.ArrayList;
import java.util.List;

public class AUKAuthDataIn {

    public byte[] mVariant;

    public byte[] mOriginalData;

    public AUKAuthDataIn() {
    }

    public AUKAuthDataIn(byte[] Variant, byte[] OriginalData) {
        mVariant = Variant;
        mOriginalData = OriginalData;
    }

    public void setAUKAuthDataInVariant(byte[] Variant) {
        mVariant = Variant;
    }

    public void setAUKAuthDataInOriginalData(byte[] OriginalData) {
        mOriginalData = OriginalData;
    }

    public byte[] getBytes () {
        List<byte[]> list = new ArrayList<byte[]>();
        int size;
        int hashCode;
        // 序列化 mVariant
        size = (mVariant != null) ? mVariant.length : 0;
        hashCode = (mVariant != null) ? mVariant.hashCode() : 0;
        list.add(Utils.getBytes(size));
        list.add(Utils.getBytes(hashCode));
        // 序列化 mOriginalData
        size = (mOriginalData != null) ? mOriginalData.length : 0;
        hashCode = (mOriginalData != null) ? mOriginalData.hashCode() : 0;
        list.add(Utils.getBytes(size));
        list.add(Utils.getBytes(hashCode));

        return Utils.sysCopy(list);
    }

}
