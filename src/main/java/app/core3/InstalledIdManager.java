/*
 * Finds, creates and stores the client id for this install. getInstalledId looks first at an
 * in-memory copy, then at secure preferences, then, below Android 10, at a JSON file on external
 * storage. If none of these holds an id, it makes a new UUID, which can be derived from the
 * Android ID. Every write goes through writeInstalledId, which saves to preferences and clears the
 * in-memory copy. For some apps a partner content provider can replace the id, and
 * checkOldIdExisted can adopt the file id and report the change to the server.
 */
package app.core3;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.display.ScreenUtils;
import app.log.Logger;
import app.product.ProductType;
import app.security.prefs.JsonFileReader;

public final class InstalledIdManager {
    /**
     * In-memory copy of the id. Null or empty means the next getInstalledId call rebuilds it from
     * storage.
     */
    public static String installedId;
    /**
     * Once true, getInstalledId stops querying the partner provider for the rest of the process.
     */
    public static boolean clientIdFromProvider = false;

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getInstalledIdFilePath() {
        int ordinal = AppState.getAppName().ordinal();
        String separator = File.separator;
        StringBuilder sb = new StringBuilder();
        sb.append(getExternalStoragePath());
        sb.append(separator);
        // Picks the file by the enum ordinal of the app, so reordering ProductType changes which
        // file each app reads. Ordinal 2, for example, gives <external storage>/.fp/.info.pg,
        // while ordinal 5 and any ordinal above 7 fall to the default.
        switch (ordinal) {
            case 0:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.fc");
                return sb.toString();
            case 1:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.ink");
                return sb.toString();
            case 2:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.pg");
                return sb.toString();
            case 3:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.txt");
                return sb.toString();
            case 4:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.pb");
                return sb.toString();
            case 6:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.et");
                return sb.toString();
            case 7:
                sb.append(".fp");
                sb.append(separator);
                sb.append(".info.fg");
                return sb.toString();
            default:
                // Other apps keep the id file in a folder named after the app code.
                sb.append(".");
                sb.append(AppState.getAppName().code);
                sb.append(separator);
                sb.append(".info.txt");
                return sb.toString();
        }
    }

    // Reads the client id published by the partner app's content provider.
    public static synchronized String checkIfJallaTorDeviceIdExisted() {
        String authority = "com.alnoro.jallator";
        String path = "user_info";
        if (AppState.getAppName() == ProductType.FPCards) {
            authority = "com.zalrolix.fpuk";
        } else if (AppState.getAppName() == ProductType.InkCards || AppState.getAppName() == ProductType.Postagram) {
            authority = "com.alnoro.jallator.customerInfoProvider";
            path = "customer_info";
        }
        Uri uri = Uri.parse(String.format("content://%s/%s/0", new Object[]{authority, path}));
        Cursor cursor = null;
        try {
            // Null is returned when the provider gives no cursor, no rows or no client_id column,
            // or throws. The finally block closes the cursor on every path.
            cursor = AppState.getApplication().getContentResolver().query(uri, new String[]{null}, null, new String[0], null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("client_id");
                if (columnIndex >= 0) {
                    clientIdFromProvider = true;
                    return cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String checkOldIdExisted() {
        // From Android 10 the external id file is not read, so there is nothing to restore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        String savedId = AppPreferences.instance().getString("client_id", null);
        boolean fromPartners = AppPreferences.instance().getBoolean("client_id_from_partners", false);
        String fileId = null;
        boolean useAndroidId = false;
        try {
            JSONObject json = JsonFileReader.getJSONFormFile(getInstalledIdFilePath());
            if (json == null || !json.has("client_id")) {
                fileId = null;
            } else {
                fileId = json.optString("client_id");
            }
            if (json != null && json.has("client_id")) {
                // The default passed for a missing use_android_id is true, and a true value blocks
                // the restore below.
                useAndroidId = JsonUtil.optBoolean(json, "use_android_id", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores only when all of these hold: the saved id did not come from partners, the file
        // says no Android ID was used, and both ids exist and differ ignoring case. The file id
        // becomes the saved id, and restoreDeviceId is requested with the old and new ids. The
        // request runs asynchronously and its result is only logged, so fileId is returned without
        // waiting.
        if (!fromPartners && !useAndroidId && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(savedId) && !fileId.equalsIgnoreCase(savedId)) {
            writeInstalledId(fileId);
            ApiClient.request(ApiClient.getService(FPApiStores.class).restoreDeviceId(savedId, fileId), new ApiObserver() {
                @Override
                public final void onFailure(String message) {
                    Logger.d("restoreDeviceId", message);
                }

                @Override
                public final void onSuccess(Object result) {
                    JSONObject object = (JSONObject) result;
                    Logger.d("restoreDeviceId", object == null ? "" : object.toString());
                }

                @Override
                public final void onFinish() {
                }
            });
            return fileId;
        }
        return null;
    }

    public static synchronized String getInstalledId() {
        if (TextUtils.isEmpty(installedId)) {
            String id = AppPreferences.instance().getString("client_id", null);
            // An id read from the file is only cached in memory here; it is not copied into
            // preferences.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && TextUtils.isEmpty(id)) {
                try {
                    JSONObject json = JsonFileReader.getJSONFormFile(getInstalledIdFilePath());
                    if (json != null && json.has("client_id")) {
                        id = json.optString("client_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString().toUpperCase(Locale.US);
                if (AppPreferences.instance().getBoolean("use_android_id", true)) {
                    String androidID = ScreenUtils.getAndroidID(AppState.getApplication());
                    if (!TextUtils.isEmpty(androidID)) {
                        // A name-based UUID built from the Android ID bytes, so the same Android
                        // ID always yields the same id. Without an Android ID, the random UUID
                        // above is kept.
                        id = UUID.nameUUIDFromBytes(androidID.getBytes()).toString().toUpperCase(Locale.US);
                    }
                }
                writeInstalledId(id);
            }
            // Must come after writeInstalledId, which resets installedId to null.
            installedId = id;
        }
        // For SA apps the provider is asked on every call until it has once returned a client_id.
        // A non-empty provider id that differs from the current one replaces the stored id.
        if (AppState.isSAApp() && !clientIdFromProvider) {
            StringBuilder sb = new StringBuilder();
            sb.append("1 getInstalledId ---> installedId = ");
            sb.append(installedId);
            Logger.d("SA_Devid", sb.toString());
            String providerId = checkIfJallaTorDeviceIdExisted();
            if (!TextUtils.isEmpty(providerId) && !providerId.equalsIgnoreCase(installedId)) {
                writeInstalledId(providerId);
                installedId = providerId;
                return providerId;
            }
        }
        return installedId;
    }

    public static synchronized void notUseAndroidId() {
        // Only affects ids generated later in getInstalledId; an id already stored is kept.
        AppPreferences.instance().putBoolean("use_android_id", false);
    }

    public static synchronized void writeInstalledId(String id, boolean fromPartners) {
        AppPreferences.instance().putString("client_id", id);
        AppPreferences.instance().putBoolean("client_id_from_partners", fromPartners);
        // Clearing the cache makes the next getInstalledId reload the id from preferences.
        installedId = null;
    }

    public static synchronized void writeInstalledId(String id) {
        writeInstalledId(id, false);
    }
}
