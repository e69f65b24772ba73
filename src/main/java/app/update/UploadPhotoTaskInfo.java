package app.update;

import android.app.Activity;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import apiclient.ApiClient;

/**
 * Asks the shop server whether and how to prompt for the Play update that was found.
 */
public final class UploadPhotoTaskInfo {

    /**
     * The server's upgrade_dialog answer decides the flow in UpdateCheckCallback. The calling
     * package is not sent: the upgrade call takes no fields.
     */
    public static void checkAppUpdate(String callingPackage, AppUpdateInfo appUpdateInfo, Activity activity) {
        ApiClient.request(ApiClient.getService(FPApiStores.class).getAppUpdateInfo(), new UpdateCheckCallback(appUpdateInfo, activity));
    }
}
