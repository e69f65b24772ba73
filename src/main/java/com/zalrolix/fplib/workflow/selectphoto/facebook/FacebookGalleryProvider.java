/*
 * Lists a user's Facebook albums and photos through the Graph API and delivers them to a gallery
 * receiver. enumAlbums first posts a fixed "photos of you" album, then pages through me/albums via
 * onAlbumsResponse, parseAlbum and checkAlbumPageNext, and queues each album on mHandler, which
 * forwards it to the receiver on the handler's thread. enumPhotos resets the caches and calls
 * loadAllPhotos, which batches one page of photos with a like-count request that depends on it.
 * iterateStatuses then follows the "after" cursor page by page, and each page goes through
 * parsePhotos, which posts photos via sHandler and refreshes cachedPhotos. getPhotosResponse,
 * likesMap and photos are shared between these steps. Login uses the callback registered in init,
 * so init must run before getLoginURL.
 */
package com.zalrolix.fplib.workflow.selectphoto.facebook;

import app.context.AppController;
import app.log.Logger;
import app.elrebex.CompatToast;
import app.util2.SecurePrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.MimeTypeUtil;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import facebook.AppUserIdCache;
import facebook.FetchAppUserId;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler subclasses created in the constructor are inner classes holding this
 * provider, which is what the HandlerLeak lint check reports.
 */
@SuppressLint("HandlerLeak")
public class FacebookGalleryProvider extends BaseGalleryProvider{	
	private static final String TAG = FacebookGalleryProvider.class.getSimpleName();
	/**
	 * Same field list as the literal strings passed in getPhotosRequest and both iterateStatuses
	 * overloads; those calls do not read this constant, so editing it alone changes no request.
	 */
	public static final String FIELDS = "data,page,id,name,count,picture,source,width,height,cover_photo,created_time,backdated_time,place,images";
	/**
	 * Used as the id of the built-in "photos of you" album, so its photo requests go to the path
	 * "me/photos".
	 */
	public static final String kFacebookAlbumPhotosOfMeID = "me";
	/**
	 * A message whose obj is an Album becomes gotAlbum; a message with a null obj marks the end of
	 * the album listing and becomes finishGotAlbum(getRootAlbum()).
	 */
	private Handler mHandler;
	/**
	 * Each message carries a HashMap with keys "album" and "photo", either of which may be null.
	 */
	private Handler sHandler;
	/**
	 * Page size for the two-argument iterateStatuses; PAGE_LIMIT_COMMON is used by loadAllPhotos
	 * and the one-argument overload, and ALBUM_PAGE_LIMIT by the album listing.
	 */
	private static final int PAGE_LIMIT = 50;
    private static final int PAGE_LIMIT_COMMON = 200;
    private static final int ALBUM_PAGE_LIMIT = 60;
    public Bundle mSavedInstanceState;
	/**
	 * Set to the same map object as albums after a page is parsed; once it is non-null, enumAlbums
	 * replays it and sends no further request.
	 */
	private LinkedHashMap<String, Album> cachedAlbums;
	/**
	 * Album id to photos in insertion order, keyed by image URL, because parsePhotos replaces each
	 * photo's id with its URL.
	 */
	private HashMap<String, LinkedHashMap<String, Photo>> cachedPhotos;
	private LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
	/**
	 * Collects photos from every page of the album being loaded; only enumPhotos clears it, so
	 * each parsePhotos call sees all earlier pages too.
	 */
	private ArrayList<Photo> photos = new ArrayList<>();
	/**
	 * Written by the request callbacks and read by the batch callbacks, which run after the
	 * request in the batch has completed.
	 */
	private GraphResponse getPhotosResponse;
	private LoadPhotoListener mLoadPhotoListener;

	/**
	 * onGetCommonPagePhotos fires once per fetched page, and onGetPhotoComplete fires once, when
	 * no further cursor is found.
	 */
	public interface LoadPhotoListener{
		void onGetCommonPagePhotos(GraphResponse getPhotosResponse, Album album);
		void onGetPhotoComplete(Album album);
	}

	/**
	 * Batch entry names; the likes request refers to the photos entry by batchFirst in its
	 * JSONPath ids expression.
	 */
	private static final String batchFirst = "first";
	private static final String batchSecond = "second";
	/**
	 * Graph photo object id to that photo's total like count, filled by the likes request and read
	 * in parsePhotos.
	 */
	private Map<String, Integer> likesMap = new HashMap<>();

	/**
	 * The single image chosen from a photo's "images" array, with its URL and pixel size.
	 */
	public static class FBPhoto {
		public String path;
		public int width;
		public int height;

		private FBPhoto() {}
	}

	public CallbackManager callbackManager;

	public Context mContext;
	/**
	 * Counts how often login re-asked for missing permissions; it is only reset by the
	 * constructor, so one provider instance retries just once in total.
	 */
	public int mPermissionTry;
	/**
	 * Clears inAlbumRequesting five seconds after an album request starts, so a lost response
	 * cannot block later requests.
	 */
	private Handler timeHandler;

	public static final List<String> requiredPermission = Arrays.asList("public_profile", "user_photos", "email");
	
	/**
	 * The receiver is held weakly, so every use goes through isReceiverExist. Both handlers use
	 * the no-argument Handler constructor and are bound to the Looper of the constructing thread.
	 */
	public FacebookGalleryProvider(final IGalleryReceiver appActivity){
		this.receiver = new WeakReference<>(appActivity);
		mPermissionTry = 0;

		timeHandler = new Handler();

		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (msg.obj != null) {
					if (isReceiverExist()) receiver.get().gotAlbum((Album) msg.obj);
				} else {
					if (isReceiverExist()) receiver.get().finishGotAlbum(getRootAlbum());
				}
			}
		};
		sHandler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The receiver gets finishGotAlbum after every single photo, not only after the
				// last one.
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (isReceiverExist()) {
					receiver.get().gotPhoto((Album) map.get("album"), (Photo) map.get("photo"));
					receiver.get().finishGotAlbum((Album) map.get("album"));
				}
			}
		};
	}

	/**
	 * The "ids" value "{result=first:$.data.*.id}" makes the Graph batch fill in the ids returned
	 * by the photos entry, so this request only works in the same batch, after getPhotosRequest.
	 * The response is an object keyed by photo id, each holding summary.total_count.
	 */
	private GraphRequest getLikesRequest(Album album) {
		Bundle likeParams = new Bundle();
		likeParams.putString("summary", "total_count,can_like,has_liked");
		likeParams.putString("ids", "{result=" + batchFirst + ":$.data.*.id}");
		GraphRequest getLikesRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"likes", likeParams, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response != null && response.getJSONObject() != null) {
					JSONObject responseJso = response.getJSONObject();
					Iterator<String> ids = responseJso.keys();
					while (ids.hasNext()) {
						String id = ids.next();
						JSONObject jso = responseJso.optJSONObject(id);
						if (jso != null) {
							JSONObject summary = jso.optJSONObject("summary");
							if (summary != null) {
								// optInt yields 0 when total_count is missing, so such photos are
								// stored with zero likes.
								likesMap.put(id, summary.optInt("total_count"));
							}
						}
					}
				}
				Logger.d(TAG, "onCompleted: response " + response);
			}
		});

		getLikesRequest.setBatchEntryName(batchSecond);
		// Graph batches drop the result of an entry on success unless told not to; false keeps it
		// so this callback receives the likes data.
		getLikesRequest.setBatchEntryOmitResultOnSuccess(false);
		// Makes the server run this entry after the photos entry, whose ids it needs.
		getLikesRequest.setBatchEntryDependsOn(batchFirst);
		return getLikesRequest;
	}

	/**
	 * The callback only stores the response in getPhotosResponse; parsing happens later, in the
	 * batch callback of loadAllPhotos. The batch name lets the likes entry refer to this request.
	 */
	public GraphRequest getPhotosRequest(Album album, int limit) {
		Bundle params = new Bundle();
		params.putString("limit", String.valueOf(limit));
		params.putString("fields", "data,page,id,name,count,picture,source,width,height,cover_photo,created_time,backdated_time,place,images");
		GraphRequest getPhotosRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
				album.id + "/photos", params, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				getPhotosResponse = response;
				Logger.d(TAG, "onCompleted: response" + response);
			}
		});
		getPhotosRequest.setBatchEntryName(batchFirst);
		// Without this the photos result would be omitted, because the likes entry depends on it.
		getPhotosRequest.setBatchEntryOmitResultOnSuccess(false);
		getPhotosRequest.setParameters(params);
		return getPhotosRequest;
	}

	/**
	 * Fetches the first page of up to 200 photos plus their like counts in one batch, then hands
	 * the page to the listener and starts cursor paging.
	 */
	public void loadAllPhotos(LoadPhotoListener listener, final Album album){
		mLoadPhotoListener = listener;
		GraphRequest getPhotosRequest = getPhotosRequest(album, PAGE_LIMIT_COMMON);
		GraphRequest getLikesRequest = getLikesRequest(album);

		GraphRequestBatch batch = new GraphRequestBatch(getPhotosRequest, getLikesRequest);
		batch.addCallback(new GraphRequestBatch.Callback() {
			@Override
			public void onBatchCompleted(GraphRequestBatch batch) {
				if (mLoadPhotoListener != null) {
					// Runs after both entries have finished, so likesMap already holds this page's
					// counts when parsePhotos reads it.
					mLoadPhotoListener.onGetCommonPagePhotos(getPhotosResponse, album);
				}
				iterateStatuses(album);
				Logger.d(TAG, "onBatchCompleted: batch" + batch);
			}
		});

		batch.executeAsync();
	}

	/**
	 * Reads paging.next and paging.cursors.after from the last stored page and stops when either
	 * is empty. Example: a page whose "next" is a URL and whose "after" is X leads to a request
	 * for album.id/photos with after=X and limit 200, and the callback recurses. A last page, or a
	 * failed request whose JSON is null, leaves them empty and ends the loop. Pages after the
	 * first send no likes request.
	 */
	public void iterateStatuses(final Album album) {
		String next = null;
		String after = null;
		if (getPhotosResponse != null && getPhotosResponse.getJSONObject() != null) {
			JSONObject jso = getPhotosResponse.getJSONObject();
			JSONObject paging = jso.optJSONObject("paging");
			if (paging != null) {
				// optString returns an empty string for a missing key, so a missing "next" ends
				// paging through TextUtils.isEmpty.
				next = paging.optString("next");
				JSONObject cursors = paging.optJSONObject("cursors");
				if (cursors != null && !TextUtils.isEmpty(cursors.optString("after"))) {
					after = cursors.optString("after");
				}
			}
		}

		boolean end = false;
		if (TextUtils.isEmpty(next) || TextUtils.isEmpty(after))
			end = true;

		if (!end) {
			Bundle params = new Bundle();
			params.putString("limit", String.valueOf(PAGE_LIMIT_COMMON));
			params.putString("fields", "data,page,id,name,count,picture,source,width,height,cover_photo,created_time,backdated_time,place,images");
			params.putString("after", after);

			GraphRequest getPhotosRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
					album.id + "/photos", params, HttpMethod.GET, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					Logger.d(TAG, "onCompleted: ");
					getPhotosResponse = response;
				}
			});
			getPhotosRequest.setBatchEntryName(batchFirst);
			getPhotosRequest.setBatchEntryOmitResultOnSuccess(false);

			// A one-entry batch is used so the batch callback runs after the request callback has
			// stored getPhotosResponse.
			GraphRequestBatch batch = new GraphRequestBatch(getPhotosRequest);
			batch.addCallback(new GraphRequestBatch.Callback() {
				@Override
				public void onBatchCompleted(GraphRequestBatch batch) {
					if (mLoadPhotoListener != null) {
						mLoadPhotoListener.onGetCommonPagePhotos(getPhotosResponse, album);
					}
					iterateStatuses(album);
				}
			});

			batch.executeAsync();
		}else{
			// Cleared so a later load does not start paging from this album's last page.
			getPhotosResponse = null;
			if (mLoadPhotoListener != null) {
				mLoadPhotoListener.onGetPhotoComplete(album);
			}
		}


	}


	@Override
	public boolean enumAlbums() {
		mHandler.removeCallbacksAndMessages(null);
		
		if (cachedAlbums !=null ){
	  		Iterator<String> ki = cachedAlbums.keySet().iterator();
			while (ki.hasNext()){
				if (isReceiverExist()) receiver.get().gotAlbum( cachedAlbums.get(ki.next()));
			}
			if (isReceiverExist()) receiver.get().finishGotAlbum(getRootAlbum());
			return true;
		}
		
		if (albums == null) albums = new LinkedHashMap<>();
		albums.clear();

		Album photosOfYou = new Album();
		photosOfYou.from = Source.Facebook;
		photosOfYou.id = kFacebookAlbumPhotosOfMeID;
		photosOfYou.name = AppController.getInstance().appContext.getString(R.string.FB_PHOTOS_OF_YOU);
		// A fixed count of 20 is used for this album; it is not looked up.
		photosOfYou.count = 20;
		albums.put(photosOfYou.id, photosOfYou);
		mHandler.sendMessage(mHandler.obtainMessage(0, photosOfYou));
		
		// While a request is in flight (at most five seconds), only the "photos of you" album is
		// posted; the running request delivers the rest.
		if (inAlbumRequesting) return true;
		
		Bundle params = new Bundle();
        params.putString("limit", String.valueOf(ALBUM_PAGE_LIMIT));
        params.putString("fields", "id,name,cover_photo,count");

		// handle the first page of albums
		GraphRequest.Callback callback = response -> onAlbumsResponse(response);

		// Create a new Request
		GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/albums", callback);
		
		request.setParameters(params);
		request.executeAsync();
		// Cleared either by onAlbumsResponse or, after five seconds, by timeHandler, whichever
		// runs first.
		inAlbumRequesting = true;
		timeHandler.postDelayed(() -> resetAlbumRequesting(), 5000);
		
		return false;
	}

	/**
	 * Static forwarders that take the provider instance explicitly.
	 */
	public static void resetAlbumRequesting(FacebookGalleryProvider mm) {
		mm.resetAlbumRequesting();
	}

	public static void onAlbumsResponse(FacebookGalleryProvider mm, GraphResponse response) {
		mm.onAlbumsResponse(response);
	}

	/**
	 * Handles only the first album page; later pages use the callback built in checkAlbumPageNext,
	 * which leaves the flag alone.
	 */
	private void onAlbumsResponse(GraphResponse response) {
		inAlbumRequesting = false; 
	
		parseAlbum(response);
	
		checkAlbumPageNext(response);
	}

	private boolean inAlbumRequesting = false;
	private void resetAlbumRequesting() {
		if (inAlbumRequesting == true) {
			inAlbumRequesting = false;
		}
	}
	
	/**
	 * Maps four English default album names to string resources; other names are returned
	 * unchanged, null stays null, and a failed resource lookup returns the original name.
	 */
	private String localizeAlbumName(String name) {
		if (name == null) {
			return null;
		}
		
		try {
			if ( name.equals("Cover Photos")){
				return AppController.getInstance().appContext.getString(R.string.FB_COVER_PHOTOS);
			} else if ( name.equals("Timeline Photos")){
				return AppController.getInstance().appContext.getString(R.string.FB_TIMELINE_PHOTOS);
			} else if ( name.equals("Profile Pictures")){
				return AppController.getInstance().appContext.getString(R.string.FB_PROFILE_PICTURES);
			} else if ( name.equals("Mobile Uploads")){
				return AppController.getInstance().appContext.getString(R.string.FB_MOBILE_UPLOADS);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return name;
	}

	/**
	 * Any JSON or cast failure abandons the rest of the page. An album id already in albums is
	 * reused as is and posted again rather than rebuilt.
	 */
	public void parseAlbum(GraphResponse response){
		try {
			if (response.getJSONObject() == null) return;

			JSONArray array = (JSONArray) response.getJSONObject().get("data");
			if (array == null) {
				cachedAlbums = albums;
				return;
			}

			for (int i=0; i < array.length(); i++) {
				JSONObject item = (JSONObject) array.get(i);

				String id = (String) item.get("id");

				Album album = albums.get(id);

				if (album == null) {
					album = new Album();
					album.from 		= Source.Facebook;
					album.parentID 	= getRootAlbum().id;
					album.id 		= id;

					try {
						// A missing cover_photo throws here and leaves coverPhotoID unset.
						album.coverPhotoID = item.getJSONObject("cover_photo").getString("id");
					} catch (Exception ex){
					}

					try {
						album.name = localizeAlbumName(item.getString("name"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try{
						// If count is missing, the exception is logged and the album is still
						// listed with its default count; a count of zero skips both the put and
						// the message.
						album.count = item.getInt("count");
						// empty albums are not listed
						if (album.count == 0) continue;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				albums.put(id, album);

				mHandler.sendMessage(mHandler.obtainMessage(0, album));
			}

			// Assigned after every page, and since it is the same map, a call to enumAlbums after
			// the first page replays whatever albums holds at that moment.
			cachedAlbums = albums;

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the SDK for the next album page, reapplies the limit and fields, and recurses through
	 * the new callback. When no next page exists, or any exception occurs, a null message tells
	 * the receiver that the listing is finished.
	 */
	public void checkAlbumPageNext(GraphResponse response) {
		try {
			GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

			if (nextRequest != null) {
				// create an anonymous class to handle the callback
				GraphRequest.Callback callback = new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						parseAlbum(response);
						
						checkAlbumPageNext(response);
					}
				};
				
				Bundle params = new Bundle();
				params.putString("limit", String.valueOf(ALBUM_PAGE_LIMIT));
				params.putString("fields", "id,name,cover_photo,count");
				
				// Set the new callback
				nextRequest.setCallback(callback);
				nextRequest.setParameters(params);
				nextRequest.executeAsync();
			} else {
				if (mHandler != null) mHandler.sendMessage(mHandler.obtainMessage(0, null));
			}
		} catch (Exception e) {
			if (mHandler != null) mHandler.sendMessage(mHandler.obtainMessage(0, null));
		}


	}

	/**
	 * Paging by the SDK's next-page request instead of the after cursor, with pages of 50; each
	 * page goes to parsePhotos. Unlike the one-argument overload, it stops without notifying any
	 * listener.
	 */
	public void iterateStatuses(final Album album, GraphResponse response) {

		GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
		if (nextRequest != null) {
			// create an anonymous class to handle the callback
			GraphRequest.Callback callback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					parsePhotos(album, response);
					iterateStatuses(album, response);
				}
			};

			Bundle params = new Bundle();
			params.putString("limit", String.valueOf(PAGE_LIMIT));
			params.putString("fields", "data,page,id,name,count,picture,source,width,height,cover_photo,created_time,backdated_time,place,images");
			// Set the new callback
			nextRequest.setCallback(callback);
			nextRequest.setParameters(params);
			nextRequest.executeAsync();
		}

	}

	@Override
	public boolean enumPhotos(Album album, boolean query) {
		
		if (isRootAlbum(album)) {
			enumAlbums();
			return false;
		}
		
		if (album == null) {
			return false;
		}
		
		if (!query) {
			if (cachedPhotos != null && cachedPhotos.containsKey(album.id)){
		  		Iterator<String> ki = cachedPhotos.get(album.id).keySet().iterator();
				while(ki.hasNext()){
					if (isReceiverExist()) receiver.get().gotPhoto(album, cachedPhotos.get(album.id).get(ki.next()));
				}				
				if (isReceiverExist()) receiver.get().finishGotAlbum(album);
				return true;
			}
		} 
		
		if (isReceiverExist()) receiver.get().refreshGrid();
		
		// An album without an id is reported finished at once, with no request.
		if (album.id == null || album.id .isEmpty()){
			if (isReceiverExist()) receiver.get().finishGotAlbum(album);
			return false;
		}

		if (cachedPhotos == null) cachedPhotos = new HashMap<>();
        // Clears the cache for every album, not just this one, before reloading.
        cachedPhotos.clear();
        
		if (photos == null) photos = new ArrayList<>();
		photos.clear();
		
 		loadAllPhotos(new LoadPhotoListener() {
			@Override
			public void onGetCommonPagePhotos(GraphResponse getPhotosResponse, Album album) {
				parsePhotos(album, getPhotosResponse);
			}

			@Override
			public void onGetPhotoComplete(Album album) {
				HashMap<String, Object> map = new HashMap<>();
				// If the album is known to have no photos, a null album is sent; otherwise the
				// album itself. For example, an album whose pages yielded three photos has
				// _hasPhotos true and is passed through.
				map.put("album", album != null && !album._hasPhotos ? null : album);
				map.put("photo", null);
				sHandler.sendMessage(sHandler.obtainMessage(0, map));
			}
		}, album);

		return false;
	}
	
	/**
	 * Builds a Photo from each item of one page and posts it via sHandler, then rebuilds the cache
	 * entry from every photo collected for the album so far. A missing "data" array or a missing
	 * "id" or "images" in an item throws JSONException, which ends parsing of the rest of the page
	 * and skips the cache update.
	 */
	private void parsePhotos(final Album album, GraphResponse response) {
		try {
			if (response.getJSONObject() == null) return;

			JSONArray array = response.getJSONObject().getJSONArray("data");

			for (int i=0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);

				Photo photo = new Photo();
				photo.from = Source.Facebook;
				photo.id = item.getString("id");

				// A missing "name" leaves photo.name null, and the format filter still runs.
				try {
					photo.name = item.optString("name", null);

					String fullPath = item.optString("picture");
					// The PNG flag is taken from the "picture" URL text, not from the chosen image
					// URL.
					photo.isPNG = fullPath.contains(".png") || fullPath.contains(".PNG");
					// skip formats that are not accepted
					if ((isNoHEIC() && (fullPath.contains(".heic") || fullPath.contains(".heif"))) || (isNoPNG() && photo.isPNG)) {
						continue;
					}
				} catch (Exception e) {
				}

				FBPhoto fbPhoto = getSourceURLFromFacebookImages(item.getJSONArray("images"));
				photo.lowResPath = fbPhoto.path;
				photo.path = fbPhoto.path;
				photo.mimeType = MimeTypeUtil.getMimeTypeUri(photo.path);
				// From here on the id is the image URL. That URL is also the key in cachedPhotos;
				// the likesMap lookup below uses the Graph object id.
				photo.id = photo.path;
				photo.width = fbPhoto.width;
				photo.height = fbPhoto.height;
				// The thumbnail prefers the item's "source" URL and falls back to "picture".
				if (item.has("source")) {
					photo.thumbPath = item.optString("source");
				} else {
					photo.thumbPath = item.optString("picture");
				}

				photos.add(photo);

				// The Z pattern accepts numeric offsets such as +0000.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

				// optString never returns null, so the empty-string test is what filters out a
				// missing created_time.
				if (item.optString("created_time") != null && !"".equals(item.optString("created_time"))) {
					try {
						if (df.parse(item.optString("created_time")) == null) photo.timestamp = 0;
						else photo.timestamp = df.parse(item.getString("created_time")).getTime();
						photo.takenTime = photo.timestamp;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// When present and positive, updated_time replaces created_time as takenTime.
				if (!TextUtils.isEmpty(item.optString("updated_time"))) {
					try {
						if (df.parse(item.optString("updated_time")) == null) photo.latestmodifieditemstamp = 0;
						else photo.latestmodifieditemstamp = df.parse(item.getString("updated_time")).getTime();
						if (photo.latestmodifieditemstamp > 0)
							photo.takenTime = photo.latestmodifieditemstamp;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// Looked up by the Graph object id in the item, because photo.id now holds the
				// URL; photos with no entry get 0.
				photo.likesCount = likesMap.get(item.optString("id")) == null ? 0 : likesMap.get(item.optString("id"));
				photo.comment = photo.name;
				if (item.optJSONObject("place") != null) {
					JSONObject locationJso = item.optJSONObject("place").optJSONObject("location");
					if (locationJso != null) {
						photo.location = locationJso.optString("city");
					}
				}

				HashMap<String, Object> map = new HashMap<>();
				map.put("album", album);
				map.put("photo", photo);
				sHandler.sendMessage(sHandler.obtainMessage(0, map));
			}

			LinkedHashMap<String, Photo> photosAlbum = new LinkedHashMap<>();

			// Because photos spans all pages loaded so far, the map covers the whole album; photos
			// with the same URL collapse into one entry.
			for (int i = 0; i < photos.size(); i++) {
				photosAlbum.put(photos.get(i).id, photos.get(i));
			}

			album._hasPhotos = photos.size() > 0;
			// Replaces the count from the album listing with the number of photos actually
			// collected.
			album.count = photos.size();

			// With no photos, a message whose album and photo are both null is sent; the receiver
			// still gets gotPhoto and finishGotAlbum with nulls.
			if (!album._hasPhotos) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("album", null);
				map.put("photo", null);
				sHandler.sendMessage(sHandler.obtainMessage(0, map));
			}

			cachedPhotos.put(album.id, photosAlbum);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Album getRootAlbum() {
		Album album = new Album();
		album.from = Source.Facebook;
		album.id = album.from.getTitle();
		album.name = AppController.getInstance().appContext.getString(R.string.FB_PHOTOS_OF_YOU);
		return album;
	}

	/**
	 * Orders images by ascending pixel area. Example: 720x480 (345600) against 130x130 (16900)
	 * returns 1, so the smaller image sorts first.
	 */
	public static class JsonComparator implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject jso1, JSONObject jso2) {
			int size1 = jso1.optInt("width") * jso1.optInt("height");
			int size2 = jso2.optInt("width") * jso2.optInt("height");

			if (size1 > size2) {
				return 1;
			} else {
				return -1;
			}
		}

		private JsonComparator() {}
	}

	/**
	 * Keeps the image with the largest longer side; the >= comparison lets a later entry win a
	 * tie. Example: longer sides 720, 960 and 960 select the third entry. An empty array returns
	 * null.
	 */
	private FBPhoto getSourceURLFromFacebookImages(JSONArray images) {
		FBPhoto photo = null;
		try {
			int size = 0;

			for (int x = 0; x < images.length(); x += 1) {
				JSONObject image = images.getJSONObject(x);
				int w = image.optInt("width");
				int h = image.optInt("height");
				int s = Math.max(w, h);
				if (s >= size) {
					size = s;
					photo = new FBPhoto();
					photo.path = image.optString("source");
					photo.width = w;
					photo.height = h;
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return photo;
	}

	/**
	 * Sorts ascending by area and returns the "source" of the first, smallest, image; an empty
	 * array or any exception yields an empty string.
	 */
	private String sortJsonArrayByResolution(JSONArray array) {
		try {
			ArrayList<JSONObject> jsonValues = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				jsonValues.add(array.optJSONObject(i));
			}
			Collections.sort(jsonValues, new JsonComparator());

			if (jsonValues.size() > 0) {
				return jsonValues.get(0).optString("source");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * This only reads the current token and, unlike didLogin, does not check its permissions.
	 */
	public static boolean getSignStatus() {
		boolean signStatus =  AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getPermissions().contains(requiredPermission) && !AccessToken.getCurrentAccessToken().isExpired();
		return signStatus;
	}
	
	@Override
	public boolean didLogin() {
		boolean login = AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().containsAll(requiredPermission) && !AccessToken.getCurrentAccessToken().isExpired();
		return login;
	}
	

	@Override
	public String getLoginURL() {
		if(mContext==null){
			Logger.e(TAG,"mContext == null");
			return "";
		}
		LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, requiredPermission);
        return "";
	}

	@Override
	public boolean enumAlbumsWithoutNotification() {
		return false;
	}

	@Override
	public void pageFinished(String url) {

	}

	/**
	 * callbackManager is public so the host activity can pass its activity results to it, which is
	 * how the SDK reports login results to the callback below.
	 */
	public void init(Context context, Bundle savedInstanceState){
		mContext = context;
		mSavedInstanceState = savedInstanceState;

		// init facebook SDK
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// If a permission is missing, the first time login is asked for again; on
						// the next such result loginFailed is reported.
						if(!AccessToken.getCurrentAccessToken().getPermissions().containsAll(requiredPermission)) {
							if(mPermissionTry<1){
								mPermissionTry++;
								LoginManager.getInstance().logInWithReadPermissions((Activity) mContext,requiredPermission);
							}else{
								if (isReceiverExist()) receiver.get().loginFailed();
							}
						}else{
							uploadFacebookEmail();
							AppUserIdCache userIdCache = AppUserIdCache.shareInstance();
							try {
								// When a cached app user id exists, the "FB_AppUserID" preference
								// is written as null and an event is logged; otherwise the id is
								// fetched on a new background thread.
								if (AppUserIdCache.hasAppUserId()) {
									SecurePrefs.instance().putString("FB_AppUserID", null);
									Logger.event("Action", "FB User ID");
								} else {
									new Thread(new FetchAppUserId(userIdCache)).start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							registerTokenForFacebook();
							if (isReceiverExist()) receiver.get().loginSuccess();
						}
					}

					@Override
					public void onCancel() {
						if (isReceiverExist()) receiver.get().loginFailed();
					}

					@Override
					public void onError(FacebookException error) {
						if(error!=null)
							CompatToast.makeText(mContext, error.getMessage()!=null?error.getMessage():error.toString(), Toast.LENGTH_SHORT).show();
						if (isReceiverExist()) receiver.get().loginFailed();
					}
				});

		// An existing token is refreshed in the background when init runs.
		if (AccessToken.getCurrentAccessToken() != null) {
			AccessToken.refreshCurrentAccessTokenAsync();
		}

	}

	/**
	 * Sends an asynchronous me request for the email field.
	 */
	private void uploadFacebookEmail(){
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "email");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	public static void registerTokenForFacebook() {

	}
	
	public static void refreshFacebookToken(){
		AccessToken.refreshCurrentAccessTokenAsync();
	}
	
	public static void signout() {
		LoginManager.getInstance().logOut();
	}
	
	@Override
	public void release(){
		super.release();
		mContext = null;
	}
}
