/*
 * Keeps one shared instance holding upsell card state: the last holiday choice and the PCU-shown
 * flag, both mirrored in AppPreferences, an in-memory RA text-image map, and the current holiday
 * source. Static helpers store rendered text images as ".image" files in the card cache directory,
 * keyed by a hash of the text and its layout settings. Other helpers delete the ".csl" and ".psl"
 * card files and reset MDSyleNiaCart. loadCardCache feeds each ".csl" file into MDSyleNiaCart.
 * setLastClicked posts a tracking request only when the holiday id or the choice changes.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.model;

import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import app.core3.AppPreferences;
import app.core3.AppState;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import app.toggle.EventTracker;

import app.log.HashUtils;
import app.log.Logger;

import app.holiday.HolidaySource;

import app.security.prefs.JsonFileReader;
import app.holiday.network.HolidayPriceConfig;
import app.product.Country;
import apiclient.ApiObserver;
import apiclient.ApiClient;

public class MDCardCacheManager {

	public static final int NONE_CLICKED = 0;
	public static final int NO_THANKS_CLICKED = 1;
	public static final int SAVE_LATER_CLICKED = 2;
	public static final int PURCHASE_CLICKED = 3;
	public static final int SEEN_SCREEN = 4;

	private static final String STR_NO_THANKS_CLICKED = "NOTHANKS";
	private static final String STR_SAVE_LATER_CLICKED = "SAVE4LATER";
	private static final String STR_PURCHASE_CLICKED = "PURCHASED";
	private static final String STR_SEEN_SCREEN = "SEEN";
	/**
	 * Created on the first getInstance call; every later call returns the same object.
	 */
	private static MDCardCacheManager instance = null;
	private boolean hasStoredCard = false;
	private boolean hasLoaded = false;
	private boolean pcuShown = false;
	private HolidaySource source = HolidaySource.pcu;
	private int lastClicked = NONE_CLICKED;
	private String lastHolidayId;
	private HashMap<String, String> cacheRATextImageData;

	/**
	 * Restores the PCU flag, the last holiday id (empty by default) and the last choice
	 * (NONE_CLICKED by default) from preferences. hasStoredCard stays false until loadCardCache
	 * runs.
	 */
	private MDCardCacheManager() {
		cacheRATextImageData = new HashMap<String, String>();
		pcuShown = getPCUShown();
		lastHolidayId = AppPreferences.instance().getString("lastHolidayId", "");
		lastClicked = AppPreferences.instance().getInt("lastClicked", NONE_CLICKED);
	}

	public static MDCardCacheManager getInstance() {
		if (instance == null) {
			instance = new MDCardCacheManager();
		}
		return instance;
	}

	/**
	 * Add RA textImage data in cache
	 */
	public static boolean addCachedTextImage(String text, String fontName, int width, int height, String horizontalAlign, String fontStyle, String fontColorText,
			int mDVLifPosY, String data) {
		try {
			text = MDSyleNiaCart.filterText(text);
			// The key joins all eight inputs with dashes before hashing, so any change in size,
			// alignment, style, colour or vertical position gives a different file. For example,
			// "Hi", "Arial", 100, 40, "center", "bold", "#000", 5 formats as
			// "Hi-Arial-100-40-center-bold-#000-5". getCachedTextImage must build the same string,
			// including the default-locale formatting, or lookups miss.
			String textHash = HashUtils.getStringHash(String.format(Locale.getDefault(), "%s-%s-%d-%d-%s-%s-%s-%d", text, fontName, width, height, horizontalAlign, fontStyle, fontColorText,
					mDVLifPosY));
			String prefPath = MDSyleNiaCart.getInstance().getCardCacheDirPath(AppState.getApplication()) + textHash + ".image";
			File file = new File(prefPath);
			// An existing entry for the same key is replaced rather than appended to.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}
			FileUtils.write(file, data, "UTF-8");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Clears price config, then templates with appLaunch true, then the card files and cart, in
	 * that order.
	 */
	public static void clearAllHolidayData() {
		HolidayPriceConfig.clearAllData();
		MDSyleNiaTemplateManager.getInstance().clearAllData(true);
		clearCardItems();
	}

	/**
	 * Deletes the .csl and .psl files, resets the overlay prompt flag and clears the RA address
	 * cache. On any exception it deletes the "SyleNiaItems" file or dir instead.
	 */
	public static void clearCardItems() {
		try {
			// clear prompt overlay flag
			AppPreferences.instance().putBoolean(MDSyleNiaCart.kOverlayDialogPrompted, false);
			// delete csl files
			String cardCacheDirPath = MDSyleNiaCart.getInstance().getCardCacheDirPath(AppState.getApplication());
			// dir
			File file = new File(cardCacheDirPath);
			// When the cache directory is absent, only the preference reset, the RA address cache
			// clear and the finally block take effect.
			if (file.exists() && file.isDirectory()) {
				String[] fileList = file.list((dir, name) -> name.endsWith(".csl"));
				for (String filename : fileList) {
					try {
						// The file path is built by appending "/" and the listed name to the
						// directory path.
						File f = new File(file + "/" + filename);
						f.delete();
					} catch (Exception e) {
					}
				}
				// delete psl files
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".psl");
					}
				};
				fileList = file.list(filter);
				for (String filename : fileList) {
					try {
						File f = new File(file + "/" + filename);
						f.delete();
					} catch (Exception e) {
					}
				}
			}

			// clear cached RA addresses
			MDSyleNiaTemplateManager.getInstance().clearRAAddressCache();
		} catch (Exception e) {
			// on failure, remove the stored card items instead
			String path = AppState.getApplication().getFileStreamPath("SyleNiaItems").getPath();
			recursionDeleteFile(new File(path));
		} finally {
			// The cart GUID and cart contents are reset whether or not deletion succeeded.
			MDSyleNiaCart.getInstance().resetCartGUID();
			MDSyleNiaCart.getInstance().clear();
		}
	}

	/**
	 * Clears the holiday templates cache.
	 */
	public static void clearHolidayTemplateData(boolean appLaunch) {
		// Unlike clearAllHolidayData, this leaves card files and the cart alone and passes the
		// caller's appLaunch through.
		HolidayPriceConfig.clearAllData();
		MDSyleNiaTemplateManager.getInstance().clearAllData(appLaunch);
	}

	/**
	 * Clear RA textImage data from cache
	 */
	public void cleanCacheRATextImageData() {
		// Only the in-memory map is emptied; ".image" files on disk remain.
		cacheRATextImageData.clear();
	}

	/**
	 * Get cached RA textImage with corresponding fonts
	 *
	 * @param text
	 * @param fontName
	 * @param width
	 * @param height
	 *
	 */
	public static String getCachedTextImage(String text, String fontName, int width, int height, String horizontalAlign, String fontStyle, String fontColorText, int mDVLifPosY) {

		text = MDSyleNiaCart.filterText(text);
		// Same key construction as addCachedTextImage, so an entry written there is found here.
		String textHash = HashUtils.getStringHash(String.format(Locale.getDefault(), "%s-%s-%d-%d-%s-%s-%s-%d", text, fontName, width, height, horizontalAlign, fontStyle, fontColorText, mDVLifPosY));
		String prefPath = MDSyleNiaCart.getInstance().getCardCacheDirPath(AppState.getApplication()) + textHash + ".image";
		File file = new File(prefPath);
		if (file.exists()) {
			InputStreamReader reader = null;
			try {
				FileInputStream fin = new FileInputStream(file);
				reader = new InputStreamReader(fin);
				BufferedReader bufferedReader = new BufferedReader(reader);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line terminators, so stored data "ab\ncd" comes back as "abcd".
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				return sb.toString();
			} catch (Exception e) {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						return null;
					}
				}
			}
		}
		// Returns null when no file exists for the key or reading fails.
		return null;
	}

	private boolean getPCUShown() {
		return AppPreferences.instance().getBoolean("hasHCPCUShown", false);
	}

	/**
	 * Returns true whenever at least one ".csl" file is listed, even if every file fails to parse,
	 * because hasStoredCard is set after the loop regardless. hasLoaded is false only when an
	 * exception escapes.
	 */
	private boolean loadCartItems() {
		try {
			String cartId = MDSyleNiaCart.getInstance().restoreCartGUID();
			if (TextUtils.isEmpty(cartId)) {
				hasStoredCard = false;
			}

			// load csl file
			String cardCacheDirPath = MDSyleNiaCart.getInstance().getCardCacheDirPath(AppState.getApplication());
			String[] fileList = null;

			// dir
			File file = new File(cardCacheDirPath);
			if (file.exists() && file.isDirectory()) {
				fileList = file.list((dir, name) -> name.endsWith(".csl"));
				if (fileList != null && fileList.length > 0) {
					// card
					for (String filename : fileList) {
						try {
							/** add card to cart **/
							JSONObject jsonForFile = JsonFileReader.getJSONFormFile(file + "/" + filename);
							MDSyleNiaCart.getInstance().addCardItemFromJson(jsonForFile);
						} catch (Exception e) {
							// ignore exception, current csl maybe unavailable
						}
					}
					hasStoredCard = true;
				} else
					hasStoredCard = false;
			} else {
				// Creates the missing cache directory so later writes have somewhere to go.
				file.mkdirs();
				hasStoredCard = false;
			}
			hasLoaded = true;
		} catch (Exception exp) {
			// not saved any cart
			hasStoredCard = false;
			hasLoaded = false;
		}
		return hasStoredCard;
	}

	private void postChoice(final HashMap<String, String> params) {
		EventTracker.getInstance();
		// Fire-and-forget: the outcome is only logged and never changes any state here.
		ApiClient.request(ApiClient.getService(FPApiStores.class).trackingSyleNiaChoice(params), new ApiObserver<JSONObject>() {
			@Override
			public void onFailure(String errorCode) {
				Logger.d("UPDATE_CUSTOM_TYPE", "FAILED" + errorCode);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Logger.d("UPDATE_CUSTOM_TYPE", "SUCCESS");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a non-empty directory. A null child
	 * listing is treated as empty, and a path that does not exist is left alone.
	 */
	public static void recursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				recursionDeleteFile(f);
			}
			file.delete();
		}
	}

	/**
	 * Removing the keys means the next construction falls back to the defaults.
	 */
	public void clearLastClicked() {
		lastClicked = NONE_CLICKED;
		lastHolidayId = "";
		AppPreferences.instance().remove("lastClicked");
		AppPreferences.instance().remove("lastHolidayId");
	}

	public boolean enableCache() {
		return true;
	}

	/**
	 * Get RA textImage data cached
	 *
	 */
	public HashMap<String, String> getCacheRATextImageData() {
		return cacheRATextImageData;
	}

	public HolidaySource getHolidaySource() {
		return source;
	}

	public int getLastClicked() {
		return lastClicked;
	}

	public String getLastHolidayId() {
		return lastHolidayId;
	}

	public boolean hasPCUShown() {
		// The stored flag is reported only for the US, UK and IE; every other country gets false.
		if (AppState.getCountry() == Country.COUNTRY_US || AppState.getCountry() == Country.COUNTRY_UK || AppState.getCountry() == Country.COUNTRY_IE)
			return pcuShown;
		return false;
	}

	public void loadCardCache() {
		if (enableCache()) {
			hasStoredCard = loadCartItems();
		}
	}

	public void setHolidaySource(HolidaySource source) {
		this.source = source;
	}

	/**
	 * A null id skips both the id update and the tracking post, but lastClicked is still stored.
	 */
	public void setLastClicked(String lastHolidayId, int lastClicked) {
		if (lastHolidayId != null) {
			// Posts only on a change. For example, ("h1", 2) after ("h1", 4) posts "SAVE4LATER",
			// and repeating ("h1", 2) posts nothing.
			if (!lastHolidayId.equals(this.lastHolidayId) || lastClicked != this.lastClicked) {
				AppPreferences.instance().putString("lastHolidayId", lastHolidayId);
				this.lastHolidayId = lastHolidayId;
				// NONE_CLICKED, SEEN_SCREEN or any unrecognised value is reported as "SEEN".
				String choice = STR_SEEN_SCREEN;
				if (lastClicked == NO_THANKS_CLICKED) {
					choice = STR_NO_THANKS_CLICKED;
				} else if (lastClicked == SAVE_LATER_CLICKED) {
					choice = STR_SAVE_LATER_CLICKED;
				} else if (lastClicked == PURCHASE_CLICKED) {
					choice = STR_PURCHASE_CLICKED;
				}
				HashMap<String, String> params = new HashMap<>();
				params.put("holiday_id", lastHolidayId);
				params.put("choice_type", choice);
				postChoice(params);
			}
		}
		AppPreferences.instance().putInt(lastClicked, "lastClicked");
		this.lastClicked = lastClicked;
	}

	public void setPCUShown(boolean shown) {
		// Persisted first, so a new instance built later sees the same value.
		AppPreferences.instance().putBoolean("hasHCPCUShown", shown);
		pcuShown = shown;
	}

	public void trackSyleNiaView(String holidayId) {
		// No request is sent without a holiday id and a source. The source is sent by enum name,
		// for example pcu as "pcu".
		if (holidayId == null || source == null)
			return;
		EventTracker.getInstance();
		ApiClient.request(ApiClient.getService(FPApiStores.class).trackingSyleNiaView(holidayId, source.name()), new ApiObserver<JSONObject>() {
			@Override
			public void onFailure(String errorCode) {
				Logger.d("trackSyleNiaView", "FAILED");
			}

			@Override
			public void onSuccess(JSONObject data) {
				Logger.d("trackSyleNiaView", "SUCCESS");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	public static enum SOURCE {
		drawer, drawer_sylenia, pcu, garlevel, pcu_deeplink, promo_overlay, push_notification;
	}
}
