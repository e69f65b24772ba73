/*
 * Returns a persistent random secret that SharedPreferences holds only in RSA-encrypted,
 * Base64-encoded form. On first use it creates an RSA key pair in the Android Keystore under a
 * fixed alias, valid for 100 years. If the preference entry is missing it generates secretLength
 * random bytes, encrypts them with the public key and commits them. Every call then reads the
 * entry back, decrypts it with the private key and returns the bytes as a String.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Provides secure storage for secrets.
 */
public final class SecretStore {

    public static String getPersistentSecretElement(final Context context, final String preferenceFileName, final String secretElementKey, final int secretLength) throws Exception {
        // get android key store
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore provider is initialized with load(null); it takes no stream or
        // password.
        keyStore.load(null);

        // check for secret key
        final String secretKeyAlias = "FP_SEC_KEY";
        // The pair is generated only once; if the alias were deleted, a new pair could not decrypt
        // an element stored under the old one.
        if (!keyStore.containsAlias(secretKeyAlias)) {
            final Calendar start = Calendar.getInstance();
            final Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 100);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(secretKeyAlias)
                    .setSubject(new X500Principal("CN=" + secretKeyAlias))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            // create new secret key
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // create new key
            keyPairGenerator.initialize(spec);
            // The generator stores the pair in the keystore itself, so the returned pair is not
            // kept.
            keyPairGenerator.generateKeyPair();
        }

        // client supplied storage
        SharedPreferences prefs = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);

        // create secret element if it does not exist
        if (prefs.getString(secretElementKey, null) == null) {
            // secret element contents
            byte[] secret = new byte[secretLength];

            // fill secret element with random bytes
            SecureRandom rand = new SecureRandom();
            // secretLength must fit in one RSA PKCS#1 v1.5 block, the modulus length in bytes
            // minus 11, or encryption fails.
            rand.nextBytes(secret);

            // key store instance
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(secretKeyAlias, null);
            // asymmetric cipher
            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            inputCipher.init(Cipher.ENCRYPT_MODE, keyEntry.getCertificate().getPublicKey());
            // encrypt secret element
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
            cipherOutputStream.write(secret);
            // close() writes the cipher's final block into outputStream, so toByteArray must come
            // after it.
            cipherOutputStream.close();
            // encode encrypted element
            String encryptedSecretElement = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            // store encrypted element
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(secretElementKey, encryptedSecretElement);
            // commit() writes synchronously, so the entry is stored before it is read back below.
            editor.commit();
        }

        // get encrypted element
        final String secretElementEncoded = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).getString(secretElementKey, null);
        // Both a newly created entry and an existing one are read through this same path.
        final byte[] enc = Base64.decode(secretElementEncoded, Base64.DEFAULT);

        // key store instance
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // private key
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(secretKeyAlias, null);
        // asymmetric cipher
        Cipher outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        outputCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        // decrypt secret element
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(enc), outputCipher);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        // Reads one byte at a time into a boxed list until end of stream, then copies them into an
        // array of the decrypted length.
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte)nextByte);
        }
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }

        // return as string
        return new String(bytes);
    }
}
