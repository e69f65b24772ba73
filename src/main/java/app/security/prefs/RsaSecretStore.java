package app.security.prefs;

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
 * Utility class to encrypt and save to a shared prefs field a persistent secret string using
 * an RSA key pair held in the AndroidKeyStore.
 *
 * This should be used to store secrets between app restarts.
 * If the app is uninstalled these values will not be saved.
 */

public final class RsaSecretStore {

    /**
     * Get a secret stored in SharedPrefs and encrypted with Android's AndroidKeyStore to prevent
     * on-device extraction.
     *
     * This generates a random secret in SharedPrefs on-device on first use, and then retrieves it.
     *
     * @param ctx                  Context to operate on
     * @param prefsName            SharedPrefs name to use
     * @param sharedPrefsSecretKey SharedPrefs key to store elements under in SharedPrefs
     * @param n                    This many bytes will be used to generate the secret
     * @return the secret string
     */
    public static String getPersistentSecretElement(Context ctx, String prefsName, String sharedPrefsSecretKey, final int n) throws Exception {

        // The alias is fixed, so every prefsName and key shares this one key pair.
        final String KEY_ALIAS = "FP_SEC_KEY";
        KeyStore keyStore;
        KeyPairGenerator kpg;
        Cipher inCipher;
        Cipher outCipher;

        KeyStore.PrivateKeyEntry privateKeyEntry;
        SharedPreferences pref;
        String secretValue;

        // STEP 0
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded, with null, before it can be queried.
        keyStore.load(null);

        // STEP 1
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate is valid from now for 100 years, with a fixed subject and serial.
            end.add(Calendar.YEAR, 100);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx).setAlias(KEY_ALIAS).setSubject(new X500Principal("CN=" + KEY_ALIAS)).setSerialNumber(BigInteger.TEN).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
            kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }

        // STEP 2
        pref = ctx.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        secretValue = pref.getString(sharedPrefsSecretKey, null);
        // The secret is generated only when none is stored, so n matters only on the first call
        // for that key.
        if (secretValue == null) {
            // The whole seed goes into one RSA PKCS#1 block, so n may be at most the key size in
            // bytes minus 11; with 2048 bits that is 245.
            byte[] seed = new byte[n];
            new SecureRandom().nextBytes(seed);

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
            outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            outCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, outCipher);
            cipherOutputStream.write(seed);
            cipherOutputStream.close();
            byte[] vals = outputStream.toByteArray();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(sharedPrefsSecretKey, Base64.encodeToString(vals, Base64.DEFAULT));
            // commit is synchronous, so step 3 reads back the value just written.
            editor.commit();
        }

        // STEP 3
        pref = ctx.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        secretValue = pref.getString(sharedPrefsSecretKey, null);
        byte[] encryptedSeed = Base64.decode(secretValue, Base64.DEFAULT);
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_ALIAS, null);
        inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decryption needs the private key, which stays inside the keystore; every failure
        // propagates to the caller.
        inCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(encryptedSeed), inCipher);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }

        // Base64 keeps every random byte; a charset decode would turn invalid bytes into
        // replacement characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
