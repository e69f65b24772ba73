package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.context.AppController;

/**
 * One photo source: it lists albums and photos and reports them to its receiver, which it holds
 * weakly. The album the user picked from last is kept across launches, so a new picker opens there.
 */
public abstract class BaseGalleryProvider {

	private static final String PREFS_NAME = "fplib_gallery";
	private static final String KEY_LATEST_ALBUM = "latest_album";

	/**
	 * Albums the user picked photos from in this run, the latest last.
	 */
	private static final ArrayList<Album> selectedAlbums = new ArrayList<>();
	/**
	 * The default root album of each provider class, made once per run.
	 */
	private static final HashMap<Class<?>, Album> rootAlbums = new HashMap<>();

	public WeakReference<IGalleryReceiver> receiver;
	public boolean noPNG = false;
	public boolean noHEIC = false;
	public boolean isSupportSquarePhoto = true;

	public abstract boolean didLogin();

	public abstract String getLoginURL();

	/**
	 * Called with each page that the login web view finished loading.
	 */
	public abstract void pageFinished(String url);

	public abstract boolean enumAlbums();

	/**
	 * Lists the albums without telling the receiver.
	 */
	public boolean enumAlbumsWithoutNotification() {
		return false;
	}

	public abstract boolean enumPhotos(Album album, boolean flag);

	public Album getRootAlbum() {
		Album root = rootAlbums.get(getClass());
		if (root == null) {
			root = new Album();
			root.id = "root";
			root.name = "root";
			rootAlbums.put(getClass(), root);
		}
		return root;
	}

	public boolean isRootAlbum(Album album) {
		Album root = getRootAlbum();
		return album != null && root != null && root.id != null && root.id.equals(album.id);
	}

	/**
	 * Null when the album has no parent that this source knows.
	 */
	public Album getParentAlbum(Album album) {
		return null;
	}

	public String getRootPath() {
		return "";
	}

	public boolean isEnumeratingPhotos() {
		return false;
	}

	public void clearCache() {
	}

	public void clearCache(Album album) {
	}

	public boolean isReceiverExist() {
		return receiver != null && receiver.get() != null;
	}

	public void release() {
		receiver = null;
	}

	public boolean isNoPNG() {
		return noPNG;
	}

	public void setNoPNG(boolean noPNG) {
		this.noPNG = noPNG;
	}

	public boolean isNoHEIC() {
		return noHEIC;
	}

	public void setNoHEIC(boolean noHEIC) {
		this.noHEIC = noHEIC;
	}

	public void setSupportSquarePhoto(boolean supportSquarePhoto) {
		isSupportSquarePhoto = supportSquarePhoto;
	}

	/**
	 * The albums the user picked from in this run, the latest last.
	 */
	public ArrayList<Album> getLatestAlums() {
		return new ArrayList<>(selectedAlbums);
	}

	private static SharedPreferences prefs() {
		return AppController.getInstance().appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Notes the album the user picked a photo from; saveAllSelectedAlbumsToPersitData keeps the
	 * latest one for the next picker.
	 */
	public static void setLatestAlbum(Album album) {
		if (album == null) {
			return;
		}
		selectedAlbums.remove(album);
		selectedAlbums.add(album);
	}

	/**
	 * Stores the latest album the user picked from, so the next picker opens there.
	 */
	public static void saveAllSelectedAlbumsToPersitData() {
		if (selectedAlbums.isEmpty()) {
			return;
		}
		Album album = selectedAlbums.get(selectedAlbums.size() - 1);
		JSONObject obj = album.toJSONObject();
		try {
			obj.put("count", album.count);
			obj.put("parentID", album.parentID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs().edit().putString(KEY_LATEST_ALBUM, obj.toString()).apply();
	}

	/**
	 * The album the user picked from last, or null.
	 */
	public static Album getLatestAlbum() {
		String json = prefs().getString(KEY_LATEST_ALBUM, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Photo photo = Photo.loadFromJSONObject(obj);
			Album album = new Album();
			album.id = photo.id;
			album.name = photo.name;
			album.from = photo.from;
			album.path = photo.path;
			album.thumbPath = photo.thumbPath;
			album.count = obj.optInt("count");
			album.parentID = obj.optString("parentID", null);
			return album;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void removeLastAlbumFromPersitData() {
		prefs().edit().remove(KEY_LATEST_ALBUM).apply();
	}

	public static void _removeAllRootAlbums() {
		rootAlbums.clear();
	}

	public static void _removeAllSelectedAlbums() {
		selectedAlbums.clear();
	}

	/**
	 * Forgets where the user picked from, in this run and for the next launch.
	 */
	public static void clearLatestSelectInfo() {
		_removeAllSelectedAlbums();
		removeLastAlbumFromPersitData();
	}
}
