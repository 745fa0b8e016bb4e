/*
 * Computes the signature that MFGameSDK checks on login replies. Keys are sorted, their values are
 * concatenated in that order with no keys or separators, the fixed sign key is appended, and the
 * MD5 is returned as lowercase hex. For {"b":"2","a":"1"} the hashed text is "12" followed by the
 * key, and a null value adds "null".
 */
package com.evdetix.morefun;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class Singnature {

    public static String singnature(Map<String, Object> params) {
        Object[] keyArray = params.keySet().toArray();
        Arrays.sort(keyArray);
        String urlParams = "";
        for (int i = 0; i < keyArray.length; i++) {
            urlParams += params.get(keyArray[i]);
        }
        String signature=md5(urlParams + "YOUR_SIGN_KEY").toLowerCase();

        return signature;
    }

    private static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes("utf-8"));
            hash = digest.digest();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return getMD5String(hash);
    }

    private static String getMD5String(byte[] resultByteArray) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < resultByteArray.length; i++) {
            int v = resultByteArray[i];
            if (v < 0)
                v += 256;
            if (v < 16)
                sb.append("0");
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}
