/*
 * Turns JSON objects into UTF-8 bytes and back for a plain path, the app's private files, backup
 * files in a folder, or one HTTP GET. Every read goes through parse and every write goes through
 * write, and both close the stream they are given. The file methods catch failures, while the HTTP
 * observable passes its errors to the subscriber.
 */
package app.security.prefs;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes JSON objects as UTF-8 files: by path, in the app's private files, and as the
 * calendar's undo backups. Reads give null and writes give false on any failure.
 */
public final class JsonFileReader {

    private JsonFileReader() {
    }

    public static JSONObject getJSONFormFile(String path) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives null. Text that is not a single JSON object does the same.
            return parse(new FileInputStream(path));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Replaces the file, creating its parent folders first. */
    public static boolean saveJSONToFile(String path, JSONObject json) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                // The mkdirs result is not checked; if the folders can't be made, opening the
                // stream throws and the method returns false.
                parent.mkdirs();
            }
            return write(new FileOutputStream(file), json);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A file of the app's private files, by name. */
    public static JSONObject getJSONFormInternalStorage(Context context, String fileName) {
        try {
            return parse(context.openFileInput(fileName));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static boolean saveJSONToInternalStorage(Context context, String fileName, JSONObject json) {
        try {
            // MODE_PRIVATE truncates any existing file of that name, so the whole object replaces
            // it.
            return write(context.openFileOutput(fileName, Context.MODE_PRIVATE), json);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static JSONObject getBackupJSONFromInternalStorage(String path) {
        return getJSONFormFile(path);
    }

    public static boolean saveBackupJSONToInternalStorage(String folder, String fileName, JSONObject json) {
        // The folder and name are joined with the platform separator, so folder "undo" and name
        // "a.json" become "undo/a.json". saveJSONToFile then creates the folder if needed.
        return saveJSONToFile(folder + File.separator + fileName, json);
    }

    /** Deletes the backup folder with everything in it. */
    public static void removeBackupJSONFromInternalStorage(String folder) {
        deleteRecursively(new File(folder));
    }

    /** One GET of the url, parsed as a JSON object, when subscribed. */
    public static Observable<JSONObject> getJsonObservableFromHttp(String url) {
        // Nothing is fetched until subscription, and each subscriber makes its own request;
        // disconnect runs whether parsing succeeds or throws.
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return parse(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        });
    }

    private static JSONObject parse(InputStream in) throws IOException, JSONException {
        // Try-with-resources closes the stream after reading or on failure, so callers hand over
        // ownership of it.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static boolean write(OutputStream out, JSONObject json) throws IOException {
        try (OutputStream output = out) {
            output.write(json.toString().getBytes(StandardCharsets.UTF_8));
            output.flush();
            return true;
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
