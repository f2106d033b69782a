/*
 * Builds a 32-character hex identifier by hashing a random UUID, the device's Android ID, the
 * current time and the stored branch, POS and operator parameters into the two 64-bit halves of a
 * UUID, then removing the dashes.
 */
package com.taltetro.util;

import android.content.Context;
import android.provider.Settings;

import com.taltetro.dao.DbDao;

import java.util.UUID;

public class GuidUtil {
    public static String getGuid(Context context) {
        String OperID = DbDao.getSysParms("OperId");
        String PosId = DbDao.getSysParms("PosId");
        String BranchNo = DbDao.getSysParms("BranchNo");
        String ctime = System.currentTimeMillis() + "";
        String usefulData = BranchNo + "#" + PosId + "#" + OperID ;
        String deviceInfo = UUID.randomUUID().toString() + "#" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) ;

        // The int hash of deviceInfo is sign-extended to fill the high 64 bits; the low half packs
        // the time hash into its upper 32 bits and the masked usefulData hash into its lower 32
        // bits, and the mask stops a negative hash from overwriting the time bits.
        UUID uuid = new UUID(deviceInfo.hashCode(), ((long)ctime.hashCode() << 32) | (usefulData.hashCode() & 0xFFFFFFFFL));
        return  uuid.toString().replace("-","");
    }
}
