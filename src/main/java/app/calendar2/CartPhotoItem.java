/*
 * Holds one cart photo's metadata and saves it as a JSON object in internal storage, under the
 * name getPhotoItemFileName builds from ixritraId and itemId. loadFromStorage reads such a file
 * back into the fields, fixes image sizes for old book versions, and then fills the face fields
 * from the face detection cache, keyed by itemId. saveToStorage writes the fields out again.
 * toCalendarItem turns the record into a SelectedPhoto for upload. getItemIDByPhoto derives the
 * itemId from a Photo.
 */
package app.calendar2;

import android.graphics.PointF;
import android.text.TextUtils;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import apiclient.ApiClient;
import app.config.LogUtil;
import app.config.ViewUtils;
import app.core3.AppState;
import app.display.FileUtils2;
import app.facedata.FaceDataSaver;
import app.facedata.base.FaceDetectionManager;
import app.log.HashUtils;
import app.security.prefs.JsonFileReader;
import app.upload.SelectedPhoto;

/**
 * Cart photo record kept as a JSON file in internal storage, named from ixritraId and itemId by
 * getPhotoItemFileName.
 */
public final class CartPhotoItem implements Serializable {
	private static final long serialVersionUID = 4590611596963273762L;

	public String ixritraId, ixritraVersion;
	public String itemId;
	public String uploadTime;
	public String cloudId;
	public String comment, location;
	public int likesCount;

	public int clientOrientation = -1;   // -1: unknown
	//facepoint
	public double faceCenterX = -1.0f, faceCenterY = -1.0f;
	/**
	 * face and faces come from the cached face detection result that loadFromStorage finds for
	 * itemId; they stay unchanged when no cached result exists.
	 */
	public WDFace face;
	public List<WDFace> faces;

	public String fileSize, md5;
	public boolean fixedOrientation;
	public String albumName;
	public boolean selected = false;
	public boolean uploadCompleted = false;
	
	/**
	 * All three timestamps start at construction time; loadFromStorage replaces each one that the
	 * file holds.
	 */
	public long timestampCreated, timestampForDownload, timestampForUpload;
	public long latestModified;

	public String selectPhotoTime = "";
	public String guid;
	public String preview = "";
	public String fallbackUri;
	public String thumbnail = "";
	public String uri = "";
	/**
	 * getSource turns a null source back into Local, and saveToStorage writes Local in its place.
	 */
	public Source source = Source.Local;
	/**
	 * saveToStorage writes this only when it is longer than one character, so an index such as "7"
	 * is not persisted.
	 */
	public String cartIndex = "";
	public String photoId = "";
	public String photoName = "";
	public int imageWidth = 0;
	public int imageHeight = 0;
	public int orientation = 0;

	public CartPhotoItem(String ixritraVersion, String ixritraId) {
		timestampCreated = timestampForUpload = timestampForDownload = System.currentTimeMillis();
		selectPhotoTime = String.valueOf(timestampCreated);

		this.ixritraId = ixritraId;
		this.ixritraVersion = ixritraVersion;
	}

	/**
	 * ixritraVersion stays null here, so saveToStorage leaves out photobookversion, and it leaves
	 * out photobookid because the id is empty.
	 */
	public CartPhotoItem(){
		timestampCreated = timestampForUpload = timestampForDownload = System.currentTimeMillis();
		selectPhotoTime = String.valueOf(timestampCreated);
		ixritraId = "";
	}

	/**
	 * Ids starting with "JALLATOR" are returned unhashed. Otherwise the result is a hash of a
	 * key: lowResPath for Dropbox sources, path for others. A non-empty id replaces that key for
	 * the cloud sources listed below. A null photo gives null.
	 */
	public static String getItemIDByPhoto(Photo photo) {
		if (photo == null) return null;

		if (photo.id != null && photo.id.startsWith("JALLATOR")) {
			return photo.id;
		}
		// Dropbox sources hash lowResPath, while every other source hashes path, unless the
		// override below applies.
		String keyString = (photo.from == Source.Dropbox
				|| photo.from == Source.DropboxListAll)
				? photo.lowResPath
				: photo.path;

		if (!TextUtils.isEmpty(photo.id)
				&& (photo.from == Source.OneDrive || photo.from == Source.Dropbox || photo.from == Source.DropboxListAll
                    || photo.from == Source.GoogleDrive || photo.from == Source.JallaTor)) {
			keyString = photo.id;
		}
		return HashUtils.getStringHash(keyString);
	}

	public final String getPreview() {
		return preview;
	}

	public final Source getSource() {
		if (source == null) {
			source = Source.Local;
		}
		return source;
	}

	public final String getThumbnail() {
		return thumbnail;
	}

	/**
	 * The photoId part falls back to uri when photoId is empty.
	 */
	public final UniquePhotoId getUniquePhotoId() {
		return new UniquePhotoId(getSource(), !TextUtils.isEmpty(photoId) ? photoId : uri,
				thumbnail, uri);
	}

	public final String getUri() {
		return uri;
	}

	/**
	 * All three conditions must hold; a completed upload with no guid still counts as not ready.
	 */
	public final boolean isReadyToUpload() {
		return uploadCompleted && !TextUtils.isEmpty(uploadTime) && !TextUtils.isEmpty(guid);
	}

	/**
	 * Returns false when the file gives no JSON or when any read throws. Fields assigned before
	 * the throw keep their new values, so a failed load can leave the object partly updated.
	 */
	public final boolean loadFromStorage(final String itemFileName) {
		JSONObject jsonObject = JsonFileReader.getJSONFormInternalStorage(AppState.getApplication(), itemFileName);
		if (jsonObject == null) return false;
		try {
			if (!jsonObject.isNull("itemID")) itemId = jsonObject.getString("itemID");
			if (!jsonObject.isNull("AlbumName")) albumName = jsonObject.getString("AlbumName");
			if (!jsonObject.isNull("CartIdx")) cartIndex = jsonObject.getString("CartIdx");
			if (!jsonObject.isNull("itemUploadTime")) uploadTime = jsonObject.getString("itemUploadTime");
			if (!jsonObject.isNull("selectPhotoTime")) selectPhotoTime = jsonObject.getString("selectPhotoTime");
			// The timestamps are parsed from text. A non-numeric value throws
			// NumberFormatException, which the catch below turns into false.
			if (!jsonObject.isNull("timestampForDownload")) timestampForDownload = Long.valueOf(jsonObject.getString("timestampForDownload"));
			if (!jsonObject.isNull("timestampForUpload")) timestampForUpload = Long.valueOf(jsonObject.getString("timestampForUpload"));
			if (!jsonObject.isNull("timestampCreated")) timestampCreated = Long.valueOf(jsonObject.getString("timestampCreated"));

			if (!jsonObject.isNull("file_size")) fileSize = jsonObject.optString("file_size");
			if (!jsonObject.isNull("md5")) md5 = jsonObject.optString("md5");
			// timestampCreated and this key are stored as JSON numbers; getString coerces them to
			// text before Long.valueOf parses them.
			if (!jsonObject.isNull("itemstampPhotoLatestModified")) latestModified = Long.valueOf(jsonObject.getString("itemstampPhotoLatestModified"));
			
			if (!jsonObject.isNull("uploadCompleted")) {
				// A file without itemUploadTime leaves uploadTime null unless it was already set,
				// and then uploadCompleted is forced to false whatever the file says.
				uploadCompleted = uploadTime == null ? 
						false : 
							Boolean.valueOf(jsonObject.getString("uploadCompleted"));
			}
			if (!jsonObject.isNull("guid")) {
			    guid = jsonObject.optString("guid");
            }
			// An unknown source name makes Source.valueOf throw, so the whole load returns false.
			if (!jsonObject.isNull("kCartPhotoSource")) source = Source.valueOf(jsonObject.getString("kCartPhotoSource"));
			if (!jsonObject.isNull("uri")) uri = jsonObject.getString("uri");
			if (!jsonObject.isNull("uriFallBack")) fallbackUri = jsonObject.getString("uriFallBack");
			if (!jsonObject.isNull("preview")) preview = jsonObject.getString("preview");
			if (!jsonObject.isNull("thumbnail")) thumbnail = jsonObject.getString("thumbnail");
			if (!jsonObject.isNull("orientation")) orientation = jsonObject.getInt("orientation");
			// A missing client_ori resets the value to -1 rather than keeping the current one.
			if (!jsonObject.isNull("client_ori")) {
				clientOrientation = jsonObject.getInt("client_ori");
			} else {
				clientOrientation = -1;
			}
			fixedOrientation = jsonObject.optBoolean("fixedOrientationIssue", false);
			// The sizes are applied only when both width and height are present.
			if (!jsonObject.isNull("imageWidth") && !jsonObject.isNull("imageHeight")) {
				int leftImageWidth = jsonObject.getInt("imageWidth");
				int leftImageHeight = jsonObject.getInt("imageHeight");
				// The version compared is the one held before this load, because photobookversion
				// is read further down. For versions below 1.4 that are not yet fixed, a
				// quarter-turn orientation swaps the stored sizes: 3000x4000 at orientation 90
				// becomes imageWidth 4000 and imageHeight 3000. The record is then marked fixed so
				// the next save stops a second swap.
				if (ViewUtils.compareBookVersion(ixritraVersion, "1.4") < 0 && !fixedOrientation) {
					if (orientation == 90 || orientation == 270) {
						imageWidth = leftImageHeight;
						imageHeight = leftImageWidth;
					} else {
						imageWidth = leftImageWidth;
						imageHeight = leftImageHeight;
					}
					fixedOrientation = true;
				} else {
					imageWidth = leftImageWidth;
					imageHeight = leftImageHeight;
				}
			}
			if (!jsonObject.isNull("photoid")) photoId = jsonObject.getString("photoid");
			// Records without a photoid use uri instead, the same fallback getUniquePhotoId
			// applies.
			if (TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(uri)) {
				photoId = uri;
			}
			if (!jsonObject.isNull("photo_name")) photoName = jsonObject.optString("photo_name");
			if (!jsonObject.isNull("photobookid")) ixritraId = jsonObject.getString("photobookid");
			if (!jsonObject.isNull("photobookversion")) ixritraVersion = jsonObject.getString("photobookversion");
			if (!jsonObject.isNull("comment")) comment = jsonObject.optString("comment");
			if (!jsonObject.isNull("likesCount")) likesCount = jsonObject.optInt("likesCount");
			if (!jsonObject.isNull("location")) location = jsonObject.optString("location");

			FaceDataSaver.getInstance();
			// This runs only after itemId may have been set from the file above, since the cache
			// is looked up by that id.
			WDFaceResult result = FaceDetectionManager.loadCachedResult(itemId);
			if (null != result) {
				PointF facePoint = result.facePoint;
				faces = result.faces;
				face = result.face;
				if (null != facePoint) {
					faceCenterX = (facePoint.x);
					faceCenterY = (facePoint.y);
				} else {
					// A cached result without a face point resets both centers to -1.
					faceCenterX = faceCenterY = -1.0f;
				}
			}
			
			return true;
		} catch (Exception e) {
			LogUtil.sendExceptionToGA(e);
			return false;
		}
	}

	public final boolean saveToStorage() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("itemID", itemId);
			jsonObject.put("AlbumName", albumName);
			// Calling length() here needs cartIndex to be non-null; otherwise the exception is
			// caught and the save returns false.
			if (cartIndex.length() > 1) jsonObject.put("CartIdx", cartIndex);
			// org.json drops a key whose put value is null, so a null uploadTime is left out and
			// reads back as missing.
			jsonObject.put("itemUploadTime", uploadTime);
			jsonObject.put("selectPhotoTime", selectPhotoTime);
			jsonObject.put("timestampCreated", timestampCreated);

			if (null != fileSize) jsonObject.put("file_size", fileSize);
			if (null != md5) jsonObject.put("md5", md5);
			jsonObject.put("itemstampPhotoLatestModified", latestModified);
			
			// These two timestamps and uploadCompleted are written as strings to match the
			// getString and valueOf parsing in loadFromStorage.
			jsonObject.put("timestampForUpload", String.valueOf(timestampForUpload));
			jsonObject.put("timestampForDownload", String.valueOf(timestampForDownload));

			jsonObject.put("uploadCompleted", String.valueOf(uploadCompleted));
			jsonObject.put("kCartPhotoSource", source != null ? source.name() : Source.Local.name());
			jsonObject.put("uri", uri);
			jsonObject.put("uriFallBack", fallbackUri);
			jsonObject.put("preview", preview);
			jsonObject.put("thumbnail", thumbnail);
			jsonObject.put("imageWidth", imageWidth);
			jsonObject.put("imageHeight", imageHeight);
			jsonObject.put("orientation", orientation);
			jsonObject.put("client_ori", clientOrientation);
			jsonObject.put("photoid", photoId);
			jsonObject.put("photo_name", photoName);
			jsonObject.put("comment", comment);
			jsonObject.put("likesCount", likesCount);
			jsonObject.put("location", location);
			jsonObject.put("fixedOrientationIssue", fixedOrientation);
			if (!TextUtils.isEmpty(ixritraId))
				jsonObject.put("photobookid", ixritraId);
			if (!TextUtils.isEmpty(ixritraVersion))
				jsonObject.put("photobookversion", ixritraVersion);
			if (!TextUtils.isEmpty(guid))
			    jsonObject.put("guid", guid);
			// The file name depends on ixritraId and itemId, so changing either one before saving
			// writes to a different file.
			return JsonFileReader.saveJSONToInternalStorage(
					AppState.getApplication(),
					getPhotoItemFileName(ixritraId, itemId),
					jsonObject);
		} catch (Exception e) {
			LogUtil.sendExceptionToGA(e);
			return false;
		}
	}
	
	/**
	 * The photoId is assigned outside the lock, and only the save runs synchronized on this. A
	 * failed save is only logged, so the new photoId stays in memory.
	 */
	public final void setPhotoIdAndSave(final String photoId) {
		this.photoId = photoId;
		synchronized ( this ) {
			if (!saveToStorage()) {
				LogUtil.error("can't create cart item cache file with carititem:" + uri);
			}
		}
	}

	public final SelectedPhoto toCalendarItem() {
		// Local paths for uri and fallbackUri are converted to URIs, and the item is tagged
		// "calendar" with the OldAPI_Normal server type.
		SelectedPhoto photo = new SelectedPhoto("calendar", ixritraId, itemId, photoId,
				FileUtils2.convertLocalPathToUri(uri), fileSize, md5,
				FileUtils2.convertLocalPathToUri(fallbackUri), source,
				timestampCreated, ApiClient.ServerType.OldAPI_Normal);
		// uploadComplete uses the stricter isReadyToUpload check rather than the bare
		// uploadCompleted flag.
		photo.uploadComplete = isReadyToUpload();
		photo.remoteId = preview;
		photo.serverTimestamp = latestModified;
		photo.mimeType = cloudId;
		photo.clientOrientation = clientOrientation;
		return photo;
	}
	public static String getPhotoItemFileName(final String ixriTraID, final String itemID) {
		// String.format writes null as "null", so ids "b1" and "42" give "photoitem_b1_42", and a
		// null itemId gives "photoitem_b1_null".
		return String.format("photoitem_%s_%s", ixriTraID, itemID);
	}
}
