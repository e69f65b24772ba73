/*
 * Lets a photo picker browse images in a Dropbox account through the Dropbox v2 SDK. Sign-in
 * status comes from an access token kept in shared preferences: getLoginURL starts the PKCE OAuth
 * flow, and storeKeys saves the resulting token and notifies account listeners. enumPhotos first
 * tries to answer from in-memory album and photo caches. Otherwise it calls fireGetPhotoTask,
 * which runs loadPhotos on an IO thread; loadPhotos pages through folder listings, turns entries
 * into Album and Photo objects in enumPhotosPage, and sends them to the receiver on the main
 * thread through notifyUpdate while filling the caches. One DbxClientV2 is shared through the
 * static DropboxClientFactory.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox;

import app.account2.AccountListeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import app.context.AppController;

import app.core3.AppState;

import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.welroto.HttpJsonClient;

import app.log.Logger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class DropboxGalleryProvider extends BaseGalleryProvider {
	/**
	 * Preference key for the OAuth access token in the "prefs" file; every sign-in check and
	 * client creation reads it.
	 */
	final static private String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	public static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String TAG = "DropboxGalleryProvider";
	private static String APP_KEY;
	/**
	 * Set when getLoginURL starts the OAuth flow and cleared by logOut; while it is true,
	 * getLoginURL returns without starting a second flow.
	 */
	public static boolean isLogining = false;

	public static DropboxAPI<AndroidAuthSession> mApi ;
	/**
	 * Kept apart from the stored token; getLoginURL reads it to choose between signing out and
	 * signing in.
	 */
	private static boolean mLoggedIn;

	public static int STARTAUTH = -1;

	@Override
	public boolean didLogin() {
		return DropboxGalleryProvider.getSignStatus();
	}

	public Context mContext;

	public static boolean GetLoggedIn() {
		return mLoggedIn;
	}

	/**
	 * Clears the whole "prefs" file, not only the token; apply writes asynchronously.
	 */
	private static void clearKeys() {
		SharedPreferences prefs = AppController.getInstance().appContext.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.apply();
	}

	/**
	 * Also drops the SDK's last authorization result in AuthActivity, so a later storeKeys call,
	 * which reads Auth.getOAuth2Token, has no earlier token to store again.
	 */
	private static void logOut() {

		clearKeys();
		setLoggedIn(false);
		isLogining = false;
		com.dropbox.core.android.AuthActivity.result = null;
	}

	/**
	 * When true, getClient already builds the client from the stored token if none exists, so the
	 * following init call only matters if no client was returned.
	 */
	public static void setLoggedIn(boolean loggedIn) {
		mLoggedIn = loggedIn;
		if (mLoggedIn) {
			if (DropboxGalleryProvider.DropboxClientFactory.getClient() != null) {
				SharedPreferences prefs = AppController.getInstance().appContext.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
				String accessToken = prefs.getString(ACCESS_SECRET_NAME, null);
				DropboxClientFactory.init(accessToken);
			}

		} else {
			// Dropping the client makes the next getClient rebuild it from whatever token is
			// stored at that time.
			DropboxGalleryProvider.DropboxClientFactory.uninit();
		}

	}


	
	public DropboxGalleryProvider(IGalleryReceiver theReceiver) {

		// APP_KEY is static, so each new provider overwrites it; getLoginURL passes it to the
		// OAuth flow.
		APP_KEY = AppController.getInstance().config.dropboxAppKey;

		if (cachedPhotos != null) {
			cachedPhotos.clear();
		}
		if (searchingAlbumThread != null) {
			searchingAlbumThread.clear();
		}
		// A weak reference keeps the provider from holding the receiver alive, so each callback
		// checks isReceiverExist before calling get().
		this.receiver = new WeakReference<IGalleryReceiver>(theReceiver);

	}

	/**
	 * True selects recursive "list all" mode; getRootAlbum, the cache branch in enumPhotos and the
	 * mode passed to fireGetPhotoTask all follow this field rather than the listAll parameter.
	 */
	public boolean S_LISTALLPHOTOS = true;
	/**
	 * Folder-mode results: album id to an insertion-ordered map of photo id to Photo.
	 */
	private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos = new HashMap<String, LinkedHashMap<String, Photo>>();
	/**
	 * Albums keyed by lower-case path; the root album sits under "" because getRootAlbum gives it
	 * an empty path.
	 */
	private LinkedHashMap<String, Album> cachedAlbums = new LinkedHashMap<String, Album>();
	/**
	 * Recursive-mode results, keyed like cachedPhotos.
	 */
	private HashMap<String, LinkedHashMap<String, Photo>> listAllCachedPhotos = new HashMap<String, LinkedHashMap<String, Photo>>();
	/**
	 * Ids of albums whose folder-mode load is running; loadPhotos adds and removes them on the IO
	 * thread while enumPhotos reads them on the caller's thread.
	 */
	private ArrayList<String> searchingAlbumThread = new ArrayList<String>();

	@Override @SuppressLint("NewApi")
	public boolean enumPhotos(final Album album, final boolean listAll) {
		if (!didLogin()) {
			return false;
		}

		if (!isReceiverExist() || album == null) {
			return false;
		}
		boolean cache = false;
		if (!listAll) {
			// The album is already loading in folder mode, so whatever is cached so far is
			// replayed instead of starting a second load.
			if (searchingAlbumThread.contains(album.id)&& !S_LISTALLPHOTOS) {
				Logger.d(TAG, "searching ==" + album.path + "--" + S_LISTALLPHOTOS);
				boolean receivedAlbum = false;
				if (cachedAlbums != null) {
					for (String path : cachedAlbums.keySet()) {
						Album albuminCache = cachedAlbums.get(path);
						// Children are matched by parentID; when the root "/" is requested, cached
						// albums with no parentID other than the root itself are also sent.
						if (albuminCache != null && albuminCache.parentID != null
								&& albuminCache.parentID.compareToIgnoreCase(album.id) == 0) {
							if (!S_LISTALLPHOTOS)
								if (isReceiverExist()) {
									receiver.get().gotPhoto(album, albuminCache);
								}
							if (!receivedAlbum) {
								receivedAlbum = true;
							}
						} else if (albuminCache != null && albuminCache.parentID == null
								&& albuminCache.id.compareToIgnoreCase("/") != 0
								&& album.id.compareToIgnoreCase("/") == 0) {

							if (!S_LISTALLPHOTOS) {
								if (isReceiverExist()) {
									receiver.get().gotPhoto(album, albuminCache);
								}

								if (!receivedAlbum) {
									receivedAlbum = true;
								}
							}

						}
					}
				}
				if (cachedPhotos != null && cachedPhotos.containsKey(album.id)) {
					Set<String> photoIDs = cachedPhotos.get(album.id).keySet();
					for (String photoID : photoIDs) {
						if (isReceiverExist()) {
							receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(photoID));
						}
						if (!receivedAlbum)
							receivedAlbum = true;

					}
					// _hasPhotos stays false unless at least one cached album or photo was
					// replayed.
					album._hasPhotos = receivedAlbum;
					if (isReceiverExist())
						receiver.get().finishGotAlbum(album);
					cache = true;
				} else {
					cache = false;
				}

			} else {
				if (cachedAlbums != null) {
					Set<String> albumIDSet = cachedAlbums.keySet();
					for (String string : albumIDSet) {
						Album albumInCache = cachedAlbums.get(string);
						// Besides matching parentID, the album itself must have been listed
						// before, which enumPhotosPage marks by caching it under its own path.
						if (albumInCache != null && albumInCache.parentID != null
								&& albumInCache.parentID.compareToIgnoreCase(album.id) == 0
								&& cachedAlbums.containsKey(album.path)) {

							if (receiver != null && !S_LISTALLPHOTOS) {
								if (isReceiverExist()) {
									receiver.get().gotPhoto(album, albumInCache);
								}

								if (!cache) {
									cache = true;
								}
							}
						} else if (albumInCache != null && albumInCache.parentID == null
								&& albumInCache.id.compareToIgnoreCase("/") != 0
								&& album.id.compareToIgnoreCase("/") == 0) {
							if (receiver != null && !S_LISTALLPHOTOS) {
								if (isReceiverExist()) {
									receiver.get().gotPhoto(album, albumInCache);
								}
							}

						}
					}
				}
				// Only a cached photo map ends the call here; without one, any subfolders sent
				// above are followed by a fresh load further down.
				if (cachedPhotos != null && cachedPhotos.containsKey(album.id) && !S_LISTALLPHOTOS) {
					Set<String> photoIDs = cachedPhotos.get(album.id).keySet();

					for (String photoID : photoIDs) {
						if (isReceiverExist()) {
							receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(photoID));
						}
						if (!cache)
							cache = true;
					}
					if (isReceiverExist()) {
						receiver.get().finishGotAlbum(album);
					}
					Logger.d(TAG, "cache ==" + album.path + "--" + S_LISTALLPHOTOS);
					return true;
				}

				// Recursive mode replays the flat photo list and returns without finishGotAlbum.
				if (listAllCachedPhotos != null && S_LISTALLPHOTOS && (listAllCachedPhotos.containsKey(album.id))) {
					Set<String> photoIDs = listAllCachedPhotos.get(album.id).keySet();

					for (String photoID : photoIDs) {
						if (isReceiverExist()) {
							receiver.get().gotPhoto(album, listAllCachedPhotos.get(album.id).get(photoID));
						}
						if (!cache)
							cache = true;
					}
					return true;

				}
			}
		}

		if (!cache) {

			// Skipped when a load for this id is already running, so repeated calls don't stack
			// requests.
			if (!searchingAlbumThread.contains(album.id)) {
				Logger.d(TAG, "start task of "+ album.path + "mode="+S_LISTALLPHOTOS);
				fireGetPhotoTask(album, S_LISTALLPHOTOS);
			}
		}

		return cache;

	}

	@Override
	public Album getRootAlbum() {
		Album root = new Album();
		root.name = "/";
		root.id = "/";
		if (S_LISTALLPHOTOS)
			root.from = Source.DropboxListAll;
		else
			root.from = Source.Dropbox;
		root.path = "";
		return root;
	}

	@Override
	@NotNull
	public String getRootPath() {
		return "/";
	}

	@Override
	public Album getParentAlbum(Album album) {
		String path = album.path;
		int loc = path.lastIndexOf("/");
		String parentPath;
		Album galleryAlbum;

		if (loc == 0 && cachedAlbums != null) {
			galleryAlbum = cachedAlbums.get("");
			if (galleryAlbum == null) {
				return getRootAlbum();
			} else {
				return galleryAlbum;
			}
		}

		parentPath = path.substring(0, loc);
		galleryAlbum = cachedAlbums.get(parentPath);
		// Uncached parents are rebuilt from the path and the child's parentID, always with the
		// folder-mode source.
		if (galleryAlbum == null) {
			galleryAlbum = new Album();
			galleryAlbum.id = album.parentID;
			galleryAlbum.name = parentPath;
			galleryAlbum.path = parentPath;
			galleryAlbum.from = Source.Dropbox;
		}
		return galleryAlbum;
	}

	@Override
	public void pageFinished(String url) {
	}

	/**
	 * Holds one static client shared by all providers.
	 */
	public static class DropboxClientFactory {

		/**
		 * Identifies requests with the app's version name, sends them through OkHttp and lets the
		 * SDK retry a failed request up to three times.
		 */
		public static DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(String.format("FPPB Android/%s", HttpJsonClient.getVersionName()))
				.withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
				.withAutoRetryEnabled(3)
				.build();

		private static DbxClientV2 sDbxClient;

		public static DbxClientV2 getClient() {
			// lazily create the client from the stored access token
			if (sDbxClient == null) {
				// If no token is stored, the client is still built, with a null token.
				Logger.e("DropBox", "Client not initialized.");
				SharedPreferences prefs = AppController.getInstance().appContext.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
				String accessToken = prefs.getString(ACCESS_SECRET_NAME, null);
				init(accessToken);
			}
			return sDbxClient;
		}

		/**
		 * Does nothing when a client exists, so switching tokens needs uninit first.
		 */
		public static void init(String accessToken) {

			if (sDbxClient == null) {
				sDbxClient = new DbxClientV2(requestConfig, accessToken);
			}
		}

		public static void uninit() {
			sDbxClient = null;
		}

	}

	@NonNull
	private DbxClientV2 getDbxClientV2() {
		return DropboxClientFactory.getClient();
	}

 	/**
 	 * loadPhotos runs on an IO thread; photos reach the receiver during the load through
 	 * notifyUpdate, so onNext only signals the end of the album. Any exception becomes
 	 * processError. The Disposable is not kept, so the load cannot be cancelled from here.
 	 */
 	private void fireGetPhotoTask(final Album album,final boolean listAll) {
		if(album == null) {
			return;
		}
		Observable.just(album).map(albumItem -> loadPhotos(albumItem, listAll))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<Photo>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {

					}

					@Override
					public void onNext(@NonNull ArrayList<Photo> ret) {
						if(!isReceiverExist()) {
							return;
						}
						try {
							receiver.get().finishGotAlbum(album);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(@NonNull final Throwable e) {
						if(isReceiverExist()) {
							receiver.get().processError();
						}
					}

					@Override
					public void onComplete() {

					}
		});
	}

	private ArrayList<Photo> loadPhotos(final Album album,final boolean listAll) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		try {
			if (!listAll) {
				// Only folder mode marks the album as loading, which makes enumPhotos replay
				// cached results instead of starting again.
				searchingAlbumThread.add(album.id);
			}
			ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
			ArrayList<Photo> albums = new ArrayList<Photo>();
			DbxClientV2 accessToken = null;
			ListFolderResult result = null;

			LinkedHashMap<String, Photo> cachedIPhotos = new LinkedHashMap<String, Photo>();
			// The stored token, despite the variable name; it only gates whether any listing is
			// made.
			String path = getAccessToken();
			if (!TextUtils.isEmpty(path)) {
				accessToken = getDbxClientV2();
				try {

					if (listAll) {
						// Recursive listing asks for media info so enumPhotosPage can read
						// time_taken; the plain listFolder call uses the SDK defaults.
						result = accessToken.files().listFolderBuilder(album.path).withRecursive(true).withIncludeMediaInfo(true).withIncludeDeleted(false).withIncludeHasExplicitSharedMembers(false).start();
					} else {
						result = accessToken.files().listFolder(album.path);
					}

					for (Metadata metadataObject : result.getEntries()){
						// Each Metadata is parsed from its multiline JSON form so enumPhotosPage
						// can read fields by wire names such as ".tag" and "path_lower".
						jsonObjectList.add(new JSONObject(metadataObject.toStringMultiline()));
					}

					enumPhotosPage(jsonObjectList, album, listAll, accessToken, photos, albums);

					// callback status
					if (!listAll)
						notifyUpdate(album, albums, false, false);

					// push cache
					for (int i = 0; i < photos.size(); i++) {
						try {
							cachedIPhotos.put(photos.get(i).id, photos.get(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					notifyUpdate(album, photos, listAll, true);
					DropboxThumbnailCacher.sharedController().StartCache();

					if (photos.size() > 0) {
						album._hasPhotos = true;
					}
					// The map is stored before later pages arrive; the continuation loop keeps
					// adding to the same map object.
					if (!listAll)
						cachedPhotos.put(album.id, cachedIPhotos);
						else
						listAllCachedPhotos.put(album.id, cachedIPhotos);
					album.count = cachedIPhotos.size();

				} catch (DbxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Follows the cursor until the listing reports no more entries or the thread is
			// interrupted; accessToken is set whenever result is non-null.
			while(result != null && result.getHasMore() && !Thread.currentThread().isInterrupted()) {

				jsonObjectList.clear();
				albums.clear();
				// photos grows across pages, so only the new page is sent: with 2000 photos after
				// page one and 500 more on page two, subList(2000, 2500) goes out.
				int alreadyfetchCount = photos.size();
				result = accessToken.files().listFolderContinue(result.getCursor());
				for (Metadata metadataObject : result.getEntries()){
					jsonObjectList.add(new JSONObject(metadataObject.toStringMultiline()));
				}

				enumPhotosPage(jsonObjectList, album, listAll, accessToken, photos, albums);

				if (!listAll)
					notifyUpdate(album, albums, false, false);

				// Re-puts every photo so far; keys are photo ids, so existing entries are
				// overwritten rather than duplicated.
				for (int i = 0; i < photos.size(); i++) {
					try {
						cachedIPhotos.put(photos.get(i).id, photos.get(i));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				notifyUpdate(album, photos.subList(alreadyfetchCount, photos.size()), listAll, true);

					if (photos.size() > 0) {
						album._hasPhotos = true;
					}
					if (!listAll)
						cachedPhotos.put(album.id, cachedIPhotos);
						else
						listAllCachedPhotos.put(album.id, cachedIPhotos);
					album.count = cachedIPhotos.size();

			}

			if (photos.size() == 0 && albums.size() == 0) {
				searchingAlbumThread.remove(album.id);
			} else {
				searchingAlbumThread.remove(album.id);
				// albums holds only the last page's folders. A folder with subfolders but no
				// photos returns one blank Photo, so the result list is not empty.
				if (photos.size() == 0 && albums.size() > 0 && !listAll) {
					photos.add(new Photo());
				}
				
			}


		} catch (Exception e) {
			e.printStackTrace();
			searchingAlbumThread.remove(album.id);
			// Rethrown so the Rx chain reaches onError and processError; the original exception is
			// only printed.
			throw new RuntimeException("Something went wrong while getting dropbox metadata!");

		}

		return photos;
	}

	private void enumPhotosPage(List<JSONObject> jsonObjectList,  Album album, final boolean listAll, DbxClientV2 accessToken,
                                ArrayList<Photo> photos, List<Photo> albums) {
		for (int i = 0; i < jsonObjectList.size(); i++) {

            JSONObject bJSONObject = jsonObjectList.get(i);
			String isDir = bJSONObject.optString(".tag");
			String fileName = bJSONObject.optString("name");
			if ("folder".equals(isDir)) { // folder

				Album galleryAlbum = new Album();
				if (listAll)
					galleryAlbum.from = Source.DropboxListAll;
				else
					galleryAlbum.from = Source.Dropbox;
				galleryAlbum.id = bJSONObject.optString("id");
				galleryAlbum.path = bJSONObject.optString("path_lower");
				galleryAlbum.thumbPath = bJSONObject.optString("path_lower");
				galleryAlbum.name = bJSONObject.optString("name");

				if (cachedAlbums == null) {
					cachedAlbums = new LinkedHashMap<String, Album>();
				}

				galleryAlbum.parentID = album.id;

				// Subfolders are keyed by path here, as the listed album itself is at the end of
				// this method.
				if (!cachedAlbums.containsKey(galleryAlbum.path)) {

					if (!albums.contains(galleryAlbum)) {
						albums.add(galleryAlbum);
					}

					// Only folder mode caches subfolders, so folders found by a recursive listing
					// never enter cachedAlbums.
					if (!listAll) {
						cachedAlbums.put(galleryAlbum.path, galleryAlbum);
					}
				} else {

					if (!albums.contains(galleryAlbum)) {
						albums.add(galleryAlbum);
					}
				}

			} else if ("file".equals(isDir)
					&& (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("jpeg")
							|| fileName.toLowerCase().endsWith("png") || fileName.toLowerCase().endsWith("heic") || fileName.toLowerCase().endsWith("heif") || fileName.toLowerCase().endsWith("webp"))) {
				// thumbnail |path |fileSize | clientModified
				Photo photo = new Photo();
				if (listAll) {
					photo.from = Source.DropboxListAll;
				} else {
					photo.from = Source.Dropbox;
				}
				photo.id = bJSONObject.optString("id");
				photo.name = bJSONObject.optString("name");
				// Only ".png" and ".PNG" set isPNG; a name ending ".Png" passes the lowercased
				// filter above but is not flagged.
				photo.isPNG = photo.name.endsWith(".png") || photo.name.endsWith(".PNG");
				photo.mimeType = MimeTypeUtil.getMimeTypeByName(photo.name);
				// isNoHEIC and isNoPNG come from the base class and drop such files before they
				// are added.
				if(isNoHEIC() && (photo.name.toLowerCase().endsWith(".heic") || photo.name.toLowerCase().endsWith(".heif"))) {
					continue;
				}
				if(isNoPNG() && photo.isPNG) {
					continue;
				}

				photo.size = bJSONObject.optString("size");
				String filename = photo.name;
				// When the name has no slash, lastIndexOf returns -1 and the whole name is kept.
				String name = filename.substring(filename.lastIndexOf("/") + 1);
				// Path, rev and name form the key, so each revision gets its own: "/trip/a.jpg",
				// rev "r1" and name "A.jpg" give "dropboxthumbnail:\/trip/a.jpg/thumb-r1A.jpg".
				photo.thumbPath = "dropboxthumbnail:\\" + bJSONObject.optString("path_lower") + "/thumb-"
						+ bJSONObject.optString("rev") + name;
				try {
					if (accessToken == null) {
						accessToken = getDbxClientV2();
					}

					photo.path = "https://db.tt" + bJSONObject.optString("path_lower");
					photo.lowResPath = photo.thumbPath;

					try {

						// media_info.metadata.time_taken overrides client_modified when present.
						// The pattern has no zone, so any trailing zone text is ignored and the
						// time is read in the device's default zone. An empty value throws
						// ParseException and leaves timestamp unset.
						String timestamp = bJSONObject.optString("client_modified");
						JSONObject photoInfo = (JSONObject)bJSONObject.opt("media_info");
						if (photoInfo != null && photoInfo.opt("metadata") != null)
						{
							photoInfo = (JSONObject)photoInfo.opt("metadata");
							if (photoInfo != null && photoInfo.opt("time_taken") != null)
							{
								timestamp = photoInfo.optString("time_taken");
							}
						}
						photo.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
								.parse(timestamp).getTime();
						photo.takenTime = photo.timestamp;
					} catch (ParseException e) {
						e.printStackTrace();
					}

					photo.checkSum = bJSONObject.optString("content_hash");

					if (!photos.contains(photo))
						photos.add(photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// The listed album is cached by its own path in folder mode, which enumPhotos needs before
		// it serves subfolders from cache; the root goes in under "".
		if (cachedAlbums == null) {
			cachedAlbums = new LinkedHashMap<String, Album>();
		}
		if (!listAll) {
			cachedAlbums.put(album.path, album);

		}
	}

	private String getAccessToken() {
		// Returns null when no token is stored.
		SharedPreferences prefs = AppController.getInstance().appContext.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		return prefs.getString(ACCESS_SECRET_NAME, null);
	}

	private void notifyUpdate(final Album album, List<Photo> products, final boolean listAll, final boolean cached) {
		// An array copy is made because the background load keeps changing the lists (and subList
		// views) after the post. The last gotPhoto argument is 0 in recursive mode and 1 in folder
		// mode. cached true also queues each photo's thumbnail.
		final Photo[] copied = products.toArray(new Photo[0]);

		AppState.getApplication().postMain(new Runnable() {
			public void run() {
				if (isReceiverExist()) {
					for (int i = 0; i < copied.length; i++) {
						Photo item = copied[i];
						if (listAll) {
							receiver.get().gotPhoto(album, item, 0);
						} else {
							receiver.get().gotPhoto(album, item, 1);
						}
						if(cached) {
							DropboxThumbnailCacher.sharedController().AddTask(item.thumbPath);
						}
					}
				}
			}

		});
	}

	@Override
	public boolean enumAlbums() {
		return false;
	}

	@Override
	public boolean enumAlbumsWithoutNotification() {
		return false;
	}

	@Override
	public String getLoginURL() {
		try {
			if (mLoggedIn) {
				DropboxGalleryProvider.logOut();
			} else {
				if (isLogining) {
					return null;
				}
				else {
					isLogining = true;

					BaseActivity activity = BaseActivity.getLastPossibleActivity();
					if (activity == null) {
						return null;
					}

					// Scopes requested for the auth token.
					List<String> scope = Arrays.asList("account_info.read", "files.metadata.read", "files.content.read");

					Auth.startOAuth2PKCE(activity, APP_KEY, DropboxClientFactory.requestConfig, scope);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
			receiver.get().loginFailed();
		}
		return null;
	}

	@Override
	public void release() {
		// Also stops the shared thumbnail cacher; a failure there is printed and ignored.
		super.release();
		mContext = null;
		try {
			DropboxThumbnailCacher.sharedController().ShutDown();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean getSignStatus() {
		return !TextUtils.isEmpty(AppController.getInstance().appContext.getSharedPreferences(ACCOUNT_PREFS_NAME, 0).
				getString(ACCESS_SECRET_NAME, null));
	}

	public static void signout() {

		if (DropboxGalleryProvider.getSignStatus()) {
			DropboxGalleryProvider.logOut();
			
		}
	}

	public static void storeKeys( boolean listenerChanageInfo) {



		try {
			String key = Auth.getOAuth2Token();
			if (!TextUtils.isEmpty(key)) {

				SharedPreferences prefs = AppController.getInstance().appContext
						.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(ACCESS_SECRET_NAME, key);
				edit.apply();


				if(listenerChanageInfo) {
					synchronized (AccountListeners.listeners) {
						for (AccountListeners.AccountChangeListener listener : AccountListeners.listeners) {
							listener.dropboxAccountChanged();
						}
					}
				}


			} 
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}

	}

}
