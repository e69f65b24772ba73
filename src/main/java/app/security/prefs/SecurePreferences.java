/*
 * Wraps key-value storage with two backends, chosen once per instance from an app-wide flag:
 * AndroidX EncryptedSharedPreferences under an "enc_" name, or MoreSecurePreferences under a
 * "more_secure_" name. Backend objects are kept in static maps keyed by those prefixed names, so
 * instances for the same name share one store. Each getter and setter branches on the chosen
 * backend. In the MoreSecurePreferences path, values are stored as strings, so the getters parse
 * them back and fall back to the default on any failure. Writes use commit, so they finish before
 * returning.
 */
package app.security.prefs;

import app.ui.SpecialEffectsUtils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrolix.gallerylib.tools.MoreSecurePreferences;

import app.core3.AppState;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.HashMap;
import java.util.Set;

public class SecurePreferences {
	
	/**
	 * Process-wide cache of fallback stores, keyed by the "more_secure_"-prefixed name.
	 */
	public static final HashMap<String, MoreSecurePreferences> moreSecureCache = new HashMap<String, MoreSecurePreferences>();
	/**
	 * Process-wide cache of encrypted stores, keyed by the "enc_"-prefixed name; only successful
	 * creations are added.
	 */
	public static final HashMap<String, SharedPreferences> sharedPrefsCache = new HashMap<String, SharedPreferences>();
	
	/**
	 * Fixed at construction; it selects which of the two fields below every getter and setter
	 * uses.
	 */
	public final boolean encrypted;
	
	public MoreSecurePreferences moreSecurePrefs = null;
	public SharedPreferences sharedPrefs = null;

	@Deprecated
	public SecurePreferences(Context context, String prefsName) {
		encrypted = AppState.isApplyGoogleEncryptedSharedPref();

		if (encrypted) {
			String encPrefsName = SpecialEffectsUtils.concatStrings("enc_", prefsName);
			
			if (sharedPrefsCache.containsKey(encPrefsName)) {
				sharedPrefs = sharedPrefsCache.get(encPrefsName);
			}
			else {
				// If creation throws, plain private preferences under the unprefixed name are used
				// and nothing is cached, so the next construction for this name tries encryption
				// again.
				try {
					MasterKey.Builder mkb = new MasterKey.Builder(context);
					mkb.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
					SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(context, encPrefsName, mkb.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
					sharedPrefsCache.put(encPrefsName, sharedPreferences);
					sharedPrefs = sharedPreferences;
				}
				catch (Exception e) {
					// fall back to plain preferences under the unprefixed name
					sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				}
			}
		}
		else {// <-- !encrypted
			prefsName = SpecialEffectsUtils.concatStrings("more_secure_", prefsName);
			if (moreSecureCache.containsKey(prefsName)) {
				moreSecurePrefs = moreSecureCache.get(prefsName);
			}
			else {
				MoreSecurePreferences pref = new MoreSecurePreferences((Application) context.getApplicationContext(), prefsName);
				moreSecureCache.put(prefsName, pref);
				moreSecurePrefs = pref;
			}
		}
	}

	/**
	 * The encrypted store is queried with the key as given, while the fallback store is queried
	 * with encryptKey(key).
	 */
	public final boolean contains(String key) {
		if (encrypted && sharedPrefs != null && sharedPrefs.contains(key)) {
			return true;
		}
		else if (!encrypted && moreSecurePrefs != null && moreSecurePrefs.prefs.contains(moreSecurePrefs.encryptKey(key))) {
			return true;
		}
		return false;
	}
	
	public final boolean getBoolean(String key, boolean defVal) {
		if (encrypted) {
			if (sharedPrefs != null) {
				return sharedPrefs.getBoolean(key, defVal);
			}
		}
		else {
			if (moreSecurePrefs != null) {
				String str = moreSecurePrefs.prefs.getString(moreSecurePrefs.encryptKey(key), null);
				// A missing or empty stored string skips decryption and returns defVal.
				// Boolean.parseBoolean yields false for any decrypted text other than "true"
				// (ignoring case), and a decrypt failure is caught and also gives defVal.
				if (!TextUtils.isEmpty(str)) {
					try {
						String val = moreSecurePrefs.decrypt(str);
						return Boolean.parseBoolean(val);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return defVal;
	}

	public final int getInt(String key, int defVal) {
		if (encrypted) {
			if (sharedPrefs != null) {
				return sharedPrefs.getInt(key, defVal);
			}
		}
		else {
			if (moreSecurePrefs != null) {
				String str = moreSecurePrefs.prefs.getString(moreSecurePrefs.encryptKey(key), null);
				if (!TextUtils.isEmpty(str)) {
					try {
						String val = moreSecurePrefs.decrypt(str);
						// A decrypted value that is not a valid int, such as "12a" or a number
						// above 2147483647, throws NumberFormatException, which is caught so that
						// defVal is returned.
						return Integer.parseInt(val);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return defVal;
	}
	
	public final long getLong(String key, long defVal) {
		if (encrypted) {
			if (sharedPrefs != null) {
				return sharedPrefs.getLong(key, defVal);
			}
		}
		else {
			if (moreSecurePrefs != null) {
				String str = moreSecurePrefs.prefs.getString(moreSecurePrefs.encryptKey(key), null);
				if (!TextUtils.isEmpty(str)) {
					try {
						String val = moreSecurePrefs.decrypt(str);
						return Long.parseLong(val);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return defVal;
	}
	
	public final String getString(String key, String defVal) {
		if (encrypted) {
			if (sharedPrefs != null) {
				return sharedPrefs.getString(key, defVal);
			}
		}
		else {
			if (moreSecurePrefs != null) {
				String str = moreSecurePrefs.prefs.getString(moreSecurePrefs.encryptKey(key), null);
				// Unlike the number and boolean getters, only null is skipped here, so a stored
				// empty string is still decrypted and returned.
				if (str != null) {
					try {
						String val = moreSecurePrefs.decrypt(str);
						return val;
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return defVal;
	}

	@SuppressLint("ApplySharedPref")
	public final void putBoolean2(String key, boolean val) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().putBoolean(key, val).commit();	
			}
		}
		else {
			if (moreSecurePrefs != null) {
				moreSecurePrefs.putValue(key, Boolean.toString(val));
			}
		}
	}
	
	@SuppressLint("ApplySharedPref")
	public final void putInt2(int val, String key) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().putInt(key, val).commit();	
			}
		}
		else {
			if (moreSecurePrefs != null) {
				moreSecurePrefs.putValue(key, Integer.toString(val));
			}
		}
	}
	
	@SuppressLint("ApplySharedPref")
	public final void putLong2(long val, String key) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().putLong(key, val).commit();	
			}
		}
		else {
			if (moreSecurePrefs != null) {
				moreSecurePrefs.putValue(key, Long.toString(val));
			}
		}
	}
	
	@SuppressLint("ApplySharedPref")
	public final void putString2(String key, String val) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().putString(key, val).commit();	
			}
		}
		else {
			if (moreSecurePrefs != null) {
				moreSecurePrefs.putValue(key, val);
			}
		}
	}
	
	@SuppressLint("ApplySharedPref")
	public final void putStringSet2(String key, Set<String> values) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().putStringSet(key, values).commit();
			}
		}
		else {
			if (moreSecurePrefs != null) {
				// The set goes straight into the underlying preferences under the key as given.
				// Any existing entry is removed and committed before the new set is written and
				// committed.
				SharedPreferences.Editor editor = moreSecurePrefs.prefs.edit();
				if (moreSecurePrefs.prefs.contains(key)) {
					editor.remove(key);
					editor.commit();
				}
				editor.putStringSet(key, values);
				editor.commit();
			}
		}
	}
	
	@SuppressLint("ApplySharedPref")
	public final void remove2(String key) {
		if (encrypted) {
			if (sharedPrefs != null) {
				sharedPrefs.edit().remove(key).commit();	
			}
		}
		else {
			if (moreSecurePrefs != null) {
				// The fallback entry is removed by its encryptKey form, the same lookup that
				// contains uses.
				moreSecurePrefs.prefs.edit().remove(moreSecurePrefs.encryptKey(key)).commit();
			}
		}
	}
}
