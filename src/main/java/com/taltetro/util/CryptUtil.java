package com.taltetro.util;

import com.iboxpay.cashbox.minisdk.model.Config;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名：card-payment SDK trade requests are signed with the merchant's MD5 key.
 */
public class CryptUtil {

    /**
     * MD5 sign of a trade: the parameters amount, orderNo, transactionId and every entry of
     * extra, sorted by name, joined as "name=value&name=value", followed by "&key=" + md5key;
     * the result is the 32 lowercase hex digits of its UTF-8 MD5. Null or empty values are left
     * out, so a null transactionId is not signed. config is taken for the SDK's signature and not
     * read.
     */
    public static String getDefaultSign(Config config, String amount, String orderNo, String transactionId,
                                        String md5key, Map<String, String> extra) {
        TreeMap<String, String> params = new TreeMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("amount", amount);
        params.put("orderNo", orderNo);
        params.put("transactionId", transactionId);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append("&key=").append(md5key);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
