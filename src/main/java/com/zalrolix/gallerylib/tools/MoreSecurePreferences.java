package com.zalrolix.gallerylib.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.prefs.SecretStore;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MoreSecurePreferences stores persistent data in an encrypted fashion. Note that the put method calls commit(), which may be a
 * heavy call.
 */
@SuppressWarnings("UnusedDeclaration")
public final class MoreSecurePreferences {

    // just like the regular shared prefs.
    public final SharedPreferences prefs;
    /**
     * Always false here, so stored key names equal the plain keys.
     */
    public final boolean encryptKeys;
    public boolean initialized;
    public Cipher encryptEncryptCipher;
    public Cipher decryptCipher;
    public Cipher keyCipher;
    /**
     * Maps each plain key to its stored name, so each key is looked up or encrypted only once.
     */
    public HashMap<String, String> cache = new HashMap<>();

    /**
     * Create an instance backed by the shared preferences file with the given name. The secret elements used for encryption and
     * decryption are read from the persistent secret store.
     *
     * @param application the application
     * @param appName     name of the shared preferences file
     */
    public MoreSecurePreferences(Application application, String appName) {
        super();
        // get the shared prefs pointer for the given appName.
        prefs = application.getSharedPreferences(appName, Context.MODE_PRIVATE);
        // key encryption is disabled.
        encryptKeys = false;
        // instantiate the encryption/decryption operators.
        try {
            encryptEncryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // init the crypto keys.
            String keyset = SecretStore.getPersistentSecretElement(application, "__jallator_security_keyset__", "__jallator_security_crypto_encrypted_prefs_keyset__", 8);
            // Twice the block size is requested, but initCiphers uses only the first block-size
            // bytes, e.g. 32 requested and 16 used for AES.
            String iv = SecretStore.getPersistentSecretElement(application, "__jallator_security_keyset__", "__jallator_security_crypto_encrypted_prefs_iv__", encryptEncryptCipher.getBlockSize() * 2);
            initCiphers(keyset, iv);
            // flag we've initialized.
            initialized = true;
        } catch (GeneralSecurityException | UnsupportedEncodingException ignore) {
            // When setup fails, encrypt and decrypt return their input unchanged. Other exceptions
            // are only printed, and initialized keeps its default of false.
            initialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // wrap the exceptions
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(Exception e) {
            super(e);
        }
    }

    /**
     * keyCipher uses ECB with no IV, so the same key always maps to the same stored name, which
     * lookups need.
     */
    public final String encryptKey(String key) {
        if (cache != null && cache.containsKey(key)) {
            return cache.get(key);
        }
        String value = key;
        if (encryptKeys && initialized) {
            try {
                value = encrypt(key, keyCipher);
            } catch (Throwable e) {
                e.printStackTrace();
                value = key;
            }
        }
        cache.put(key, value);
        return value;
    }

    /**
     * A null value removes the entry. commit() writes synchronously. If encryption fails, the
     * error is printed and nothing is written.
     */
    public final void putValue(String preKey, String dtoken) {
        if (dtoken == null) {
            prefs.edit().remove(encryptKey(preKey)).commit();
        } else {
            String key = encryptKey(preKey);
            try {
                String value = encrypt(dtoken, encryptEncryptCipher);
                prefs.edit().putString(key, value).commit();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because the Cipher instances are shared and hold state while working. doFinal
     * returns a cipher to its initialized state, so the instance can be reused.
     */
    public final synchronized String encrypt(String plaintext, Cipher cipher) throws SecurePreferencesException {
        if (!initialized) {
            return plaintext;
        }
        byte[] cleartext;
        try {
            cleartext = plaintext.getBytes("UTF-8");
            byte[] ciphertext = cipher.doFinal(cleartext);
            return Base64.encodeToString(ciphertext, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
    }

    // returns the clear text of a Base64 encoded cipher text
    public final synchronized String decrypt(String ciphertext) {
        if (!initialized) {
            return ciphertext;
        }
        // Expects the Base64 form that encrypt produces, without line wraps.
        byte[] bytes = Base64.decode(ciphertext.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        byte[] cleartext;
        try {
            cleartext = decryptCipher.doFinal(bytes);
        } catch (Exception e) {
            throw new SecurePreferencesException(e);
        }
        try {
            return new String(cleartext, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurePreferencesException(e);
        }
    }

    // initialize the cipher instances from the key and IV strings
    public final void initCiphers(String pwd, String size) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] iv = new byte[encryptEncryptCipher.getBlockSize()];
        // Needs at least block-size bytes from the IV string, or arraycopy throws.
        System.arraycopy(size.getBytes(), 0, iv, 0, encryptEncryptCipher.getBlockSize());
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.reset();
        // SHA-256 turns a key string of any length into 32 bytes, an AES-256 key.
        byte[] key = md.digest(pwd.getBytes("UTF-8"));
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
        encryptEncryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParamSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParamSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

}
