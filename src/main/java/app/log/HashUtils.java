/*
 * Produces lowercase hex hashes of byte arrays, strings, files and streams, with MD5 as the
 * default algorithm. getFileHash and the one-argument getStreamHash both lead to getStreamHash,
 * which reads in 4096-byte blocks, and each hash goes through toHexString. Failures are printed
 * and return null instead of throwing.
 */
package app.log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class HashUtils {
    public static final char[] HEX_DIGITS = {'0', '1',
            '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Each byte gives two characters, high nibble first: byte 0xA5 gives "a5", and 16 MD5
            // bytes give 32 characters.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String getFileHash(String filePath) {
        String hash = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // getStreamHash already closes this stream through its buffered wrapper; closing a
            // FileInputStream a second time in the finally does nothing.
            hash = getStreamHash(fis, "MD5");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return hash;
    }

    public static String getStringHash(String data) {
        String hash = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // than through the UTF-8 bytes that CryptoUtils.getSHA256 uses.
            byte[] bytes = data.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            hash = toHexString(messageDigest.digest(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String getStreamHash(InputStream fis) {
        return getStreamHash(fis, "MD5");
    }

    public static String getStreamHash(InputStream fis, String algorithm) {
        String hash = null;
        BufferedInputStream bis = null;
        int bufferSize = 4096;
        byte[] data = new byte[bufferSize];
        int read = 0;
        try {
            bis = new BufferedInputStream(fis);
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            // An empty stream still yields a hash, the digest of zero bytes.
            while ((read = bis.read(data)) > 0) {
                messageDigest.update(data, 0, read);
            }

            hash = toHexString(messageDigest.digest());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the wrapper also closes the caller's stream, so that stream cannot be read
            // after this call.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return hash;
    }
}
