package com.zalrolix.fplib.workflow.selectphoto.common;

import androidx.annotation.NonNull;

import java.util.Objects;

import exif.MediaStoreId;

/**
 * Uniquely identifies a photo
 */
public class UniquePhotoId {

    private final Source source;
    private final String photoId;
    private final String thumbnail;
    private final String path;

    public UniquePhotoId(Source source, String photoId, String thumbnail, String path) {
        this.source = source;
        // For local photos, the id and path come from the media store id, and the path argument is
        // ignored. Two store ids with the same media id therefore count as one photo; an id that
        // holds no media id (a camera shot's file path) stays as it is.
        if(source == Source.Local) {
            // extract Media table Id from media store id
            MediaStoreId mediaStoreId = new MediaStoreId(photoId);
            this.photoId = mediaStoreId.mediaId != -1 ? String.valueOf(mediaStoreId.mediaId) : photoId;

            this.path = mediaStoreId.uri;
        }
        else {
            this.photoId = photoId;
            this.path = path;
        }
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UniquePhotoId)) return false;
        UniquePhotoId that = (UniquePhotoId) o;
        // Identity is source plus photo id only. Thumbnail and path are ignored, and hashCode uses
        // the same fields.
        return source == that.source && Objects.equals(photoId, that.photoId);
    }

    public String getPath() { return path; }

    public String getPhotoId() { return photoId; }

    public Source getSource() { return source; }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, photoId);
    }

    public boolean isEmpty() {
        // A null source, a null id or an empty id all count as empty.
        return (source == null || photoId == null) ? true : photoId.isEmpty();
    }

    @Override
    @NonNull
    public String toString() {
        return "UniquePhotoId{" +
                "source=" + source +
                ", photoId='" + photoId + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
