/*
 * A value record of a photo's uri, deleted and modified flags, and last-modified time.
 */
package app.product;

import androidx.activity.h_2;
import androidx.annotation.NonNull;

import java.util.Objects;

import text.MessageBuilder;

public final class CheckPhoto {
    public boolean deleted;
    public boolean modified;
    public long lastModifiedTime = 0;
    public String uri = null;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != CheckPhoto.class) {
            return false;
        }
        CheckPhoto checkPhoto = (CheckPhoto) o;
        // All four fields must match, and the class must be exactly CheckPhoto. hashCode hashes
        // the same four fields, so equal objects hash alike.
        return this.deleted == checkPhoto.deleted && this.modified == checkPhoto.modified && this.lastModifiedTime == checkPhoto.lastModifiedTime && Objects.equals(this.uri, checkPhoto.uri);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.uri, Boolean.valueOf(this.deleted), Boolean.valueOf(this.modified), Long.valueOf(this.lastModifiedTime));
    }

    @Override
    @NonNull
    public final String toString() {
        // The output labels use isDelete and isModified for the deleted and modified fields.
        StringBuilder builder = MessageBuilder.newBuilder("CheckPhoto{uri='");
        h_2.p(builder, this.uri, '\'', ", isDelete=");
        builder.append(this.deleted);
        builder.append(", isModified=");
        builder.append(this.modified);
        builder.append(", lastModifiedTime=");
        builder.append(this.lastModifiedTime);
        builder.append('}');
        return builder.toString();
    }
}
