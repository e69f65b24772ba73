/*
 * A serializable record of one photo: its source, paths, sizes from several origins, metadata, and
 * border and selection state. toJSONObject and loadFromJSONObject round-trip a subset of the
 * fields, and copyPhoto chains them to make an independent copy, so any field left out of the JSON
 * returns to its constructor default. Identity for equals and hashCode is only the source plus the
 * id compared without regard to case.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable{

	private static final long serialVersionUID = -7776827869730168244L;

	public static final String MIME_TYPE_PNG = "image/png";
	public static final String MIME_TYPE_HEIF = "image/heif";
	public static final String MIME_TYPE_HEIC = "image/heic";

	public String id;
	public String name;
	public Source from;
	public String path;
	public String pathFallBack;
	public String lowResPath; // low resolution image path
	public String thumbPath; // thumbnail image path

	public int height;
	public int width;

	/**
	 * These size fields default to -1 and are neither written nor read by the JSON methods, so a
	 * copy resets them.
	 */
	public int widthInMediaStore = -1;
	public int heightInMediaStore = -1;
	public int widthInExif = -1;
	public int heightInExif = -1;
	public int widthInFile = -1;
	public int heightInFile = -1;

	/**
	 * Stored in JSON under the key client_ori, and read back with -1 when that key is missing.
	 */
	public int tag_orientation = -1;

	public boolean isSquare;

	public long timestamp;
	public long latestmodifieditemstamp;
	public long takenTime;
	/**
	 * When the file was last changed (ms); keys caches made from the file, such as a trimmed copy.
	 */
	public long lastmodified;

	public int orientation;

	public String checkSum;
	public String size;
	public String comment;
	public int likesCount;
	public String location;

	/**
	 * A missing key loads back as -1, so an unset value survives a round trip.
	 */
	public double eyeCenterX = -1;
	public double eyeCenterY = -1;
	public BorderImageView.BORDER_IMAGE_STATUS currentBorderState;
	public BorderImageView.BORDER_IMAGE_STATUS newBorderStates;
	public String originalPath;
	public boolean isNew;
	public boolean isApplyAll = false;

	public boolean isNorriro = false;
	public boolean isPNG = false;

	// indicate whether the photo can or not be selected
	public boolean canNotSelected = false;

	public boolean blackBarFlag;
	public String blackBarOriginPath;
	public String mimeType;

	public double[] latLong;
	public String dateTime;

	public String dateTitle;
	public String handleTitle;
	public String contributor;
	public String contributorName;
	public String guid;

	public String itemId;

	public String uri = null;

	/**
	 * Set at construction, so a copy made by copyPhoto gets a new fetch time.
	 */
	public long timestampFetched;

	// Default constructor
	public Photo() {
		// Because the border state is not stored in JSON, every copy starts NONE_SELECTED.
		currentBorderState = BorderImageView.BORDER_IMAGE_STATUS.NONE_SELECTED;
		isNew = false;
		timestampFetched = System.currentTimeMillis();
	}

	/**
	 * Check if current photo is a bucket
	 *
	 * @return true if it is
	 */
	public boolean isAlbum() {
		return false;
	}

	/**
	 * Check if current photo is portrait
	 *
	 * @return true if it is
	 */
	public boolean isPortrait() {
		// A square counts as portrait, and so does an unset 0 by 0 size.
		return height >= width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public static Photo copyPhoto(Photo photo) {
		// Fields outside the JSON, such as latLong, uri or currentBorderState, take constructor
		// defaults in the copy.
		return loadFromJSONObject(photo.toJSONObject());
	}

	public JSONObject toJSONObject() {
		// A null String field makes put remove that key, so it loads back as an empty string
		// rather than null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("name", name);
			// The source is stored by its title, or as an empty string when it is null.
			obj.put("from", from != null ? from.getTitle() : "");
			obj.put("path", path);
			obj.put("pathFallBack", pathFallBack);
			obj.put("lowResPath", lowResPath);
			obj.put("thumbPath", thumbPath);
			obj.put("height", height);
			obj.put("width", width);
			obj.put("isSquare", isSquare);
			obj.put("timestamp", timestamp);
			obj.put("takenTime", takenTime);
			obj.put("latestmodifieditemstamp", latestmodifieditemstamp);
			obj.put("orientation", orientation);
			obj.put("checkSum", checkSum);
			obj.put("size", size);
			obj.put("comment", comment);
			obj.put("likesCount", likesCount);
			obj.put("location", location);
			obj.put("eyeCenterX", eyeCenterX);
			obj.put("eyeCenterY", eyeCenterY);
			obj.put("dateTitle", dateTitle);
			obj.put("handleTitle", handleTitle);
			obj.put("client_ori", tag_orientation);
			obj.put("contributor", contributor);
			obj.put("contributorName", contributorName);
			obj.put("isNorriro", isNorriro);
			obj.put("isPNG", isPNG);
			obj.put("mimeType", mimeType);
			obj.put("blackBarFlag", blackBarFlag);
			obj.put("blackBarOriginPath", blackBarOriginPath);
			obj.put("canNotSelected", canNotSelected);
			String thisGuid = guid;
			// The guid key is written only when the guid is non-empty.
			if (!TextUtils.isEmpty(thisGuid)) {
				obj.put("guid", thisGuid);
			}
		} catch (JSONException e) {
			// On failure, the object built up to that point is still returned.
			e.printStackTrace();
		}
		return obj;
	}

	public static Photo loadFromJSONObject(JSONObject obj) {
		// Missing keys give 0, false or an empty string, except the eye center and client_ori,
		// which default to -1.
		Photo photo = new Photo();
		photo.id = obj.optString("id");
		photo.name = obj.optString("name");
		photo.from = Source.getSource(obj.optString("from"));
		photo.path = obj.optString("path");
		photo.pathFallBack = obj.optString("pathFallBack");
		photo.lowResPath = obj.optString("lowResPath");
		photo.thumbPath = obj.optString("thumbPath");
		photo.height = obj.optInt("height");
		photo.width = obj.optInt("width");
		photo.isSquare = obj.optBoolean("isSquare");
		photo.timestamp = obj.optLong("timestamp");
		photo.takenTime = obj.optLong("takenTime");
		photo.latestmodifieditemstamp = obj.optLong("latestmodifieditemstamp");
		photo.orientation = obj.optInt("orientation");
		photo.checkSum = obj.optString("checkSum");
		photo.size = obj.optString("size");
		photo.comment = obj.optString("comment");
		photo.likesCount = obj.optInt("likesCount");
		photo.location = obj.optString("location");
		photo.eyeCenterX = obj.optDouble("eyeCenterX", -1);
		photo.eyeCenterY = obj.optDouble("eyeCenterY", -1);
		photo.dateTitle = obj.optString("dateTitle");
		photo.handleTitle = obj.optString("handleTitle");
		photo.tag_orientation = obj.optInt("client_ori", -1);
		photo.contributor = obj.optString("contributor");
		photo.contributorName = obj.optString("contributorName");
		photo.guid = obj.optString("guid");
		photo.isNorriro = obj.optBoolean("isNorriro");
		photo.isPNG = obj.optBoolean("isPNG");
		photo.mimeType = obj.optString("mimeType");
		photo.blackBarFlag = obj.optBoolean("blackBarFlag");
		photo.blackBarOriginPath = obj.optString("blackBarOriginPath");
        photo.canNotSelected = obj.optBoolean("canNotSelected", false);
		return photo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final Photo photo = (Photo) o;

		// Sources are compared by identity, so the same id from two sources is two different
		// photos.
		if (from != photo.from) {
			return false;
		}
		// Two null ids are equal; a null id never equals a non-null one.
		if (id == null || photo.id == null) {
			return id == photo.id;
		}
		// Ids are compared without regard to case, so ABC and abc are equal.
		return 0 == id.compareToIgnoreCase(photo.id);
	}

	@Override
	public int hashCode() {
		// Lowercasing the id makes ids that differ only in case hash alike, as equals requires.
		final String tempId = id == null ? null : id.toLowerCase();
		return Objects.hash(from, tempId);
	}

	public String getMatchId() {
		if (from != null
				&& (from == Source.OneDrive || from == Source.Dropbox || from == Source.DropboxListAll || from == Source.GoogleDrive || from == Source.JallaTor)) {
			// For these cloud sources an empty id falls back to the path; for every other source
			// the id is returned as is, even when null or empty.
			return TextUtils.isEmpty(id) ? path : id;
		} else {
			return id;
		}
	}

	public UniquePhotoId getUniquePhotoId() {
		// Bundles the source, id, thumbnail path and path into one key object.
		return new UniquePhotoId(from, id, thumbPath, path);
	}
}
