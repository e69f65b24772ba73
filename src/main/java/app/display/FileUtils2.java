/*
 * Checks, converts, deletes and copies local files and media. It decides whether a path string is
 * a file path or a content URI with ImageSourceType. Content URIs are resolved by querying the
 * app's ContentResolver for MediaStore's DATA or date_modified column. date_modified is in
 * seconds, so it is multiplied by 1000 before it is compared with millisecond timestamps. Many
 * methods catch exceptions, print them and return a fallback such as false, null, "" or the input
 * path. The single-thread executor runs asynchronous modification checks one at a time.
 */
package app.display;

import app.ui.SpecialEffectsUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

import app.core3.AppState;
import app.imageloading2.ImageSourceType;
import text.MessageBuilder;
import app.product.CheckPhoto;
import okio.BufferedSink;
import okio.Okio;

public final class FileUtils2 {
    /**
     * Shared by isFileModifiedAsync, so queued checks run one after another in submission order,
     * and each consumer is called on this background thread, not the main thread.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void clearFileDir(File dir) {
        File[] files;
        try {
            // Only the contents are removed and dir itself is kept; a missing dir, a non-directory
            // or an empty listing does nothing.
            if (dir.exists() && dir.isDirectory() && (files = dir.listFiles()) != null && files.length != 0) {
                for (File file : files) {
                    if (file != null) {
                        recursionDeleteFile(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paths that are neither file nor content kind, including null or empty ones, return true
     * without any check. A file path that fails MessageBuilder.fileExists falls through and
     * returns false at the next check, because it is not a content path.
     */
    public static boolean exists(String path) {
        if (!isLocalPath(path)) {
            return true;
        }
        if (isFilePath(path) && MessageBuilder.fileExists(path)) {
            return true;
        }
        if (!isContentPath(path)) {
            return false;
        }
        ContentResolver contentResolver = AppState.getApplication().getContentResolver();
        try {
            Cursor cursor = contentResolver.query(Uri.parse(path), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // Column 0 is DATA, the only projected column; a null DATA makes new File
                    // throw, which is rethrown below and caught by the outer catch, giving false.
                    if (cursor.moveToFirst() && new File(cursor.getString(0)).exists()) {
                        cursor.close();
                        return true;
                    }
                } catch (Throwable throwable) {
                    // Closes the cursor before rethrowing and keeps any close failure as a
                    // suppressed exception, as try-with-resources would.
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes the buffer from available(), does a single read and decodes it as UTF-8; an
     * IOException yields null.
     */
    public static String loadJSONFromAsset(String fileName) {
        try {
            InputStream stream = AppState.getApplication().getAssets().open(fileName);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Depth-first: children are deleted before their directory because File.delete does not remove
     * a non-empty directory. A path that is neither a file nor a directory, such as a missing one,
     * is ignored, and delete results are not checked.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null && children.length != 0) {
                for (File child : children) {
                    recursionDeleteFile(child);
                }
                file.delete();
                return;
            }
            file.delete();
        }
    }

    public static boolean isLocalPath(String path) {
        return isFilePath(path) || isContentPath(path);
    }

    /**
     * Null or empty strings return false before ImageSourceType.ofUri is reached.
     */
    public static boolean isFilePath(String path) {
        return !TextUtils.isEmpty(path) && ImageSourceType.ofUri(path) == ImageSourceType.FILE;
    }

    public static boolean isContentPath(String path) {
        return !TextUtils.isEmpty(path) && ImageSourceType.ofUri(path) == ImageSourceType.CONTENT;
    }

    public static void isFileModifiedAsync(String path, long lastModified, Consumer<Boolean> consumer) {
        executor.execute(() -> consumer.accept(isFileModified(path, lastModified)));
    }

    /**
     * Non-local paths count as unchanged. For file paths, File.lastModified returns 0 for a
     * missing file, so a missing file reports modified unless lastModified is 0. An equal file
     * timestamp falls through and returns false, since a file path is not a content path.
     */
    public static boolean isFileModified(String path, long lastModified) {
        if (!isLocalPath(path)) {
            return false;
        }
        if (isFilePath(path) && new File(path).lastModified() != lastModified) {
            return true;
        }
        if (!isContentPath(path)) {
            return false;
        }
        ContentResolver contentResolver = AppState.getApplication().getContentResolver();
        try {
            Cursor cursor = contentResolver.query(Uri.parse(path), new String[]{"date_modified"}, null, null, null);
            if (cursor != null) {
                try {
                    // date_modified is stored in seconds
                    if (cursor.moveToFirst() && cursor.getLong(0) * 1000 != lastModified) {
                        // Example: a stored date_modified of 1234 becomes 1234000 ms, so passing
                        // 1234000 reports unchanged and any other value reports modified.
                        cursor.close();
                        return true;
                    }
                } catch (Throwable throwable) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @NonNull
    public static CheckPhoto getPhotoDataByUri(String uri, long lastModifiedTime) {
        Cursor cursor;
        String[] projection = {"date_modified", MediaStore.MediaColumns.DATA};
        CheckPhoto checkPhoto = new CheckPhoto();
        checkPhoto.lastModifiedTime = lastModifiedTime;
        checkPhoto.uri = uri;
        if (!isContentPath(uri)) {
            return checkPhoto;
        }
        try {
            ContentResolver contentResolver = AppState.getApplication().getContentResolver();
            cursor = contentResolver.query(Uri.parse(uri), projection, null, null, null);
            try {
                int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                if (cursor.moveToFirst()) {
                    // Seconds to milliseconds, so the value matches what callers pass as
                    // lastModifiedTime.
                    long modifiedTime = cursor.getLong(dateColumn) * 1000;
                    checkPhoto.lastModifiedTime = modifiedTime;
                    checkPhoto.modified = modifiedTime != lastModifiedTime;
                    String filePath = cursor.getString(dataColumn);
                    try {
                        // A null DATA makes new File throw; the catch leaves deleted at its
                        // earlier value.
                        checkPhoto.deleted = !new File(filePath).exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkPhoto.deleted = true;
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                }
                throw throwable;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPhoto;
    }

    public static String convertLocalPathToUri(String path) {
        return isLocalPath(path) ? convertFilePathToUri(path) : path;
    }

    public static String convertFilePathToUri(String path) {
        // Null or empty input gives "" rather than null.
        return TextUtils.isEmpty(path) ? "" : path.replace("file://", "");
    }

    public static Uri convertContentPathToUri(String path) {
        return TextUtils.isEmpty(path) ? Uri.EMPTY : Uri.parse(path);
    }

    /**
     * Finds the row in the external images table whose _data equals path and builds a content URI
     * from its _id, e.g. _id 42 gives EXTERNAL_CONTENT_URI followed by "/42". No match or any
     * error returns path as given.
     */
    public static String convertFilePathToMediaStoreUri(String path) {
        try {
            ContentResolver contentResolver = AppState.getApplication().getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // _id is the only projected column, so its index is 0.
                        String mediaUri = Uri.withAppendedPath(uri, "" + cursor.getInt(cursor.getColumnIndex("_id"))).toString();
                        cursor.close();
                        return mediaUri;
                    }
                } catch (Throwable throwable) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Null paths and errors are ignored; File.delete removes a directory only when it is empty.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
    }

    public static File getFileDir(Context context) {
        return context.getFilesDir();
    }

    public static String getFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String addFileHeadForPath(String path) {
        return SpecialEffectsUtils.concatStrings("file://", path);
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static File getExternalCacheDir(Context context) {
        // Returns the internal cache directory from getCacheDir, not Context.getExternalCacheDir.
        return getCacheDir(context);
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    // HEIC/HEIF photos are not rotated by their orientation
    public static boolean isIgnoreOrientationPhoto(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Lower-casing makes "photo.HEIC" match; the test looks only at the suffix, so no dot is
        // required before it.
        String lowerCase = path.toLowerCase();
        return lowerCase.endsWith("heic") || lowerCase.endsWith("heif");
    }

    /**
     * Returns false for a null zip or empty dirPath, or at the first entry that resolves outside
     * dir; entries extracted before that stay on disk. An IOException while writing an entry is
     * printed and the loop goes on, so true means no entry was rejected, not that every write
     * succeeded.
     */
    public static boolean unZipFileToDir(ZipFile zipFile, String dirPath) {
        if (zipFile != null && !TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries != null && entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                try {
                    String canonicalPath = dir.getCanonicalPath();
                    String targetCanonicalPath = target.getCanonicalPath();
                    // Canonical paths resolve ".." and symlinks. Under /data/out, entry "../x"
                    // resolves to /data/x, which matches neither the dir nor "/data/out/" as a
                    // prefix, so extraction stops. The appended separator keeps a sibling such as
                    // /data/outer from passing as a prefix match.
                    if (!targetCanonicalPath.equals(canonicalPath)
                            && !targetCanonicalPath.startsWith(canonicalPath + File.separator)) {
                        throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", targetCanonicalPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Directory entries only create folders and carry no data.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry can come before any entry for its folder, so its parents are
                // created here.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    try {
                        inputStream = zipFile.getInputStream(entry);
                        // new File(dirPath, name) names the same location as target, which was
                        // checked above.
                        outputStream = new FileOutputStream(new File(dirPath, entry.getName()));
                        BufferedSink buffer = Okio.buffer(Okio.sink(outputStream));
                        buffer.writeAll(Okio.source(inputStream));
                        // Flushing pushes Okio's buffer into the FileOutputStream before that
                        // stream is closed below; the BufferedSink itself is not closed.
                        buffer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // closeQuietly ignores null, so a stream that was never opened is skipped.
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                } catch (Throwable throwable) {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                    throw throwable;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the object into a pooled Parcel, rewinds to position 0 so the creator reads from the
     * start, builds a new instance, then recycles the Parcel. Without the rewind, reading would
     * begin at the end of the written data.
     */
    public static <T extends Parcelable> T copy(T parcelable, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Non-content URIs return their string form. Content URIs return DATA from the first row, or
     * "" when the query returns null or anything throws. An empty cursor makes getString throw,
     * which also gives "".
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (!isContentPath(uri.toString())) {
            return uri.toString();
        }
        String path = "";
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                } catch (Throwable throwable) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        throwable.addSuppressed(closeError);
                    }
                    throw throwable;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    // Deep copy through Java serialization
    public static <T extends Serializable> T copySerializable(T serializable) {
        // Writes the whole object graph to a byte array and reads it back as new objects; a
        // non-Serializable member throws NotSerializableException, which yields null. The cast to
        // T is unchecked.
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return (T) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the four streams in order, and the first failure skips the ones after it.
            try {
                byteArrayOutputStream.close();
                objectOutputStream.close();
                byteArrayInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
