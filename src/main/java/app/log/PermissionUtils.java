/*
 * Checks and requests Android runtime permissions, remembering which ones were already asked for.
 * The shared state is a private SharedPreferences file named "permission" holding one true flag
 * per permission string. markPermissionsRequested and the notification path write these flags, and
 * isFirstRequest and requestNotificationPermission read them. The request methods ask directly for
 * any permission never recorded; otherwise they use the rationale check to tell a retryable denial
 * from a permanent one, which may lead to the app's settings screen. The notification request
 * launches its ActivityResultLauncher only while its flag is unset, and otherwise reports through
 * PermissionCallback.
 */
package app.log;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
  Permission handle utility-class.
 */
public final class PermissionUtils {

    /**
        Tag for log messages.
     */
    private static final String TAG = "q";

    /**
        Permission to read images from storage.
     */
    public static final String storagePermission =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_IMAGES
                    : Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
        Check if the permissions upon the app.

        @param permissions: permissions need to check.
        @return : true if the user has granted all permisison. flase otherwise.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true and a null one
        // throws NullPointerException.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one permission has no stored flag, e.g. {CAMERA, RECORD_AUDIO} with only
     * CAMERA stored gives true; null or empty input gives false.
     */
    public static boolean isFirstRequest(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            Logger.e(TAG, "isFirstRequest: permissions == null");
            return false;
        }

        SharedPreferences permissionPrefs = context.getSharedPreferences("permission", Context.MODE_PRIVATE);
        for (String permission : permissions) {
            boolean hasRequest = permissionPrefs.getBoolean(permission, false);
            if (!hasRequest) {
                return true;
            }
        }
        return false;
    }

    /**
         Request permission from a fragment.

         @param fragment: The fragment request for permission.
         @param permissions: The permission need to request.
         @param stay : Whether to open the app settings when the permissions can no longer be requested.
         @param isHighestApiLevel : If true, the permissions are always requested again.
     */
    public static void requestPermissionsFromFragment(final Fragment fragment, String[] permissions, boolean stay, boolean isHighestApiLevel) {
        // A fragment not attached to an activity ends the call with only a log entry, as do null
        // arguments.
        if (fragment == null || fragment.getActivity() == null || permissions == null) {
            Logger.e(TAG, "requestPermissions: permissions == null");
            return;
        }

        // check is first request permission.
        if (isFirstRequest(fragment.getContext(), permissions)) {
            // Request code 1 is fixed here, and the flags are written right after asking, before
            // the user answers.
            fragment.requestPermissions(permissions, 1);
            markPermissionsRequested(fragment.getActivity(), permissions);
        } else if (isHighestApiLevel){
            fragment.requestPermissions(permissions, 1);
            markPermissionsRequested(fragment.getActivity(), permissions);
        }else {
            // check if should show request permission rationale
            boolean denyForever = true;
            // No early exit: one permission that still allows a rationale is enough to re-request
            // the whole set.
            for (String permission : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    denyForever = false;
                }
            }
            // No rationale for any permission after an earlier request is taken as a permanent
            // denial; the app details settings screen opens only when stay is true.
            if (denyForever) {
                // App Settings
                if (stay) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + fragment.getContext().getPackageName());
                    intent.setData(uri);
                    fragment.startActivity(intent);
                }
            } else {
                fragment.requestPermissions(permissions, 1);
                markPermissionsRequested(fragment.getActivity(), permissions);
            }
        }
    }

    /**
         Request permission from an activity.

         @param activity : The activity request for permission.
         @param permissions : permission need to request.
         @param requestCode : request code passed on with the permission request.
     */
    public static void requestPermissionsFromActivity(final BaseActivity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            Logger.e(TAG, "requestPermissions: permission == null");
            return;
        }

        if (isFirstRequest(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            markPermissionsRequested(activity, permissions);
        } else {
            boolean denyForever = true;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    denyForever = false;
                }
            }
            // Unlike the fragment path, a permanent denial always opens the settings screen, and
            // the caller picks the request code.
            if (denyForever) {
                // App Settings
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                markPermissionsRequested(activity, permissions);
            }
        }
    }

    /**
     * Only unset flags are written; commit() is synchronous, so isFirstRequest sees the flag as
     * soon as this returns.
     */
    public static void markPermissionsRequested(FragmentActivity activity, String[] permissions) {
        if (activity == null) {
            Logger.e(TAG, "setPreference: activity == null");
            return;
        }

        SharedPreferences permissionPrefs =  activity.getSharedPreferences("permission", Context.MODE_PRIVATE);
        for (String permission : permissions) {
            boolean hasRequest = permissionPrefs.getBoolean(permission, false);
            if (!hasRequest) {
                permissionPrefs.edit().putBoolean(permission, true).commit();
            }
        }
    }

    /**
     * Created when the class loads; getInstance rebuilds it only if this public field was set to
     * null, and no static method reads it.
     */
    @SuppressWarnings("all")
    public static PermissionUtils instance = new PermissionUtils();


    public static PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * Below Android 13, or with a null activity, it returns without calling callback.
     */
    public static void requestNotificationPermission(AppCompatActivity activity, ActivityResultLauncher<String> permissionLauncher, PermissionCallback callback){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Notification is only need on Android 13 and higher.
            Logger.e(TAG, " Notification is only need on Android 13 and higher");
            return;
        }

        if (activity == null) {
            // context is null.
            Logger.e(TAG, " context is null ");
            return;
        }

        // A granted permission reports onGranted without touching the stored flag.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if(callback != null){
                callback.onGranted();
            }
        }else{
            SharedPreferences permissionPrefs = activity.getSharedPreferences("permission", Context.MODE_PRIVATE);
            boolean isRequestAlready = permissionPrefs.getBoolean(Manifest.permission.POST_NOTIFICATIONS,false);
            // A stored flag means the launcher is never used again and callback gets onDenied
            // instead, so the system dialog is launched at most once while the flag stays set.
            if (isRequestAlready){
                if(callback != null){
                    callback.onDenied();
                }
            }else{
                // request permission.
                if(permissionLauncher != null){
                    // The dialog's answer goes to the launcher's own result callback, not to
                    // callback, and a launch exception is only printed.
                    try {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The flag is stored even if the launcher was null or launch threw.
                permissionPrefs.edit().putBoolean(Manifest.permission.POST_NOTIFICATIONS,true).commit();
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }
}
