/*
 * Builds RSA public keys from Base64 X.509 text or from a PEM-style stream, and encrypts bytes
 * with them. The stream path reads lines, drops any that start with '-' (such as header and footer
 * lines) and passes the joined body to the string loader. Failures of the known kinds are rethrown
 * as plain Exception with a short message.
 */
package app.common;

import com.google.android.gms.common.util.Base64Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaKeyUtils {
    public static String readKeyLines(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder buf = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.charAt(0) == '-') {
                continue;
            }
            // Each kept line is followed by '\r', so the returned text ends with one too.
            buf.append(line).append('\r');
        }

        return buf.toString();
    }

    /**
     * Uses the provider's default transformation for "RSA". Any failure is printed and null is
     * returned, so callers must check the result before use.
     */
    public static byte[] encryptData(byte[] dataToEncrypt, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(dataToEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only NoSuchAlgorithmException, InvalidKeySpecException and NullPointerException are turned
     * into messages. Exceptions of other types propagate unwrapped.
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        try {
            byte[] buffer = Base64Utils.decode(publicKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException e) {
            throw new Exception("No such algorithm");

        } catch (InvalidKeySpecException e) {
            throw new Exception("Invalid public key");

        } catch (NullPointerException e) {
            throw new Exception("Empty public key");
        }
    }

    /**
     * The inner loader already converts its own NullPointerException, so the catch here covers the
     * reading stage, such as a null stream passed to the reader constructor.
     */
    public static PublicKey loadPublicKey(InputStream is) throws Exception {
        try {
            return loadPublicKey(readKeyLines(is));

        } catch (IOException e) {
            throw new Exception("Failed to read public key");

        } catch (NullPointerException e) {
            throw new Exception("Empty input stream");
        }
    }
}
