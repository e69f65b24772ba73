/*
 * Hex-encodes SHA-256 digests and HMAC-SHA256 codes of strings, and returns an empty string
 * instead of throwing when hashing fails. The outputs differ: getSHA256 gives lowercase hex of the
 * UTF-8 bytes, while generateHashWithHmac256 gives uppercase hex of bytes in the platform default
 * charset.
 */
package app.log;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    public static String getSHA256(String target) {
        // Null and empty input both give an empty string, which callers cannot tell apart from a
        // failed digest.
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(target.getBytes(StandardCharsets.UTF_8));
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        try {
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // toHexString drops leading zeros, so byte 0x05 gives "5" and needs this padding
                // to keep two characters per byte: 32 bytes make 64 characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String generateHashWithHmac256(String message, String key) {
        try {
            // A null key or message throws NullPointerException, and the catch turns it into an
            // empty result.
            final byte[] byteKey = key.getBytes();
            final String HMAC_SHA256 = "HmacSHA256";
            Mac sha256_HMAC = Mac.getInstance(HMAC_SHA256);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, HMAC_SHA256);

            sha256_HMAC.init(keySpec);
            byte[] mac_data = sha256_HMAC.doFinal(message.getBytes());

            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[mac_data.length * 2];
            for (int i = 0; i < mac_data.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, which keeps the
                // index v >>> 4 within 0..15.
                int v = mac_data[i] & 0xFF;
                hexChars[i * 2] = hexArray[v >>> 4];
                hexChars[i * 2 + 1] = hexArray[v & 0x0F];
            }
            // The parameter now holds the hex result, so the input message is gone after this
            // line.
            message = new String(hexChars);

            Logger.i("encrypt_str", "message digest: " + message);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return message;
    }
}
