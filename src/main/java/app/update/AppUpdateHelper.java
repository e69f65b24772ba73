/*
 * Drives Play in-app updates through static state shared across the app. checkoutUpdate asks the
 * AppUpdateManager for update info and registers the install-state listener. Update info that
 * arrives is passed to UploadPhotoTaskInfo.checkAppUpdate together with the top activity, and a
 * failed request finishes the calling activity. Results of the update flows come back through
 * onUpdateStatusResult. A downloaded update is offered through a snackbar whose action calls
 * completeUpdate.
 */
package app.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fpuk.R;

import app.core3.AppPreferences;
import app.core3.AppState;

import tasks.ResultTask;

public final class AppUpdateHelper {
    /**
     * Time from which the flexible update prompt may show again, in the same units as the server's
     * ts. UpdateCheckCallback sets it, and onUpdateStatusResult saves it when request 100 returns.
     */
    public static long expirationTime = 0L;
    public static AppUpdateManager manager = AppUpdateManagerFactory.create(AppState.getApplication());
    public static final UpdateStateListener stateListener = new UpdateStateListener();

    public static void checkoutUpdate(final Activity activity) {
        Task<AppUpdateInfo> appUpdateInfo = manager.getAppUpdateInfo();
        // The listener is registered before the info arrives, so install-state changes are heard
        // for any flow started from that info.
        manager.registerListener(stateListener);
        appUpdateInfo.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public final void onSuccess(Object obj) {
                AppUpdateHelper.onUpdateAvailable((AppUpdateInfo) obj);
            }
        });
        // The complete listener runs on both outcomes, but only a failure has an effect.
        appUpdateInfo.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                AppUpdateHelper.onUpdateInfoComplete(activity, task);
            }
        });
    }

    public static void completeUpdate() {
        Log.i("AppUpdateHelper", "completeUpdate");
        manager.completeUpdate();
    }

    /**
     * A failure to read update info finishes the activity that was passed to checkoutUpdate.
     */
    private static void onUpdateInfoComplete(Activity activity, Task task) {
        if (task.isSuccessful()) {
            Log.i("AppUpdateHelper", "onComplete    TASK_RESULT_OK");
            return;
        }
        Log.i("AppUpdateHelper", "onComplete    TASK_RESULT_ERROR");
        activity.finish();
    }

    private static void onUpdateAvailable(AppUpdateInfo appUpdateInfo) {
        Activity topActivity = BaseActivity.getLastPossibleActivity();
        // Retries up to six times, 200 ms apart, which is about 1.2 s, until a top activity
        // exists. The thread that delivers the success callback sleeps during these waits.
        for (int i = 0; topActivity == null && i < 6; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            topActivity = BaseActivity.getLastPossibleActivity();
        }
        // A finishing activity is skipped, so nothing is started on a closing screen.
        if (topActivity != null && !topActivity.isFinishing()) {
            UploadPhotoTaskInfo.checkAppUpdate(topActivity.getCallingPackage(), appUpdateInfo, topActivity);
        }
    }

    public static void onUpdateStatusResult(int requestCode, int resultCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("resultCode\u3000");
        sb.append(resultCode);
        Log.i("AppUpdateHelper", sb.toString());
        // Only resultCode 0 is acted on; any other code is just logged.
        if (resultCode != 0) {
            return;
        }
        if (requestCode == 100) {
            // Request 100 is the flexible flow. The expirationTime set in UpdateCheckCallback
            // before that flow started is stored, so the next check compares against it.
            AppPreferences.instance().putLong(expirationTime, "appUpdateExpirationTime");
        } else if (requestCode == 99) {
            // Request 99 is the immediate flow; a ResultTask with argument 2 is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new ResultTask(2));
        }
    }

    public static void popupSnackbarForCompleteUpdate() {
        try {
            // Shows the prompt on the top activity's content view for 6000 ms, with an action that
            // installs the update.
            Snackbar make = Snackbar.make(BaseActivity.getLastPossibleActivity().findViewById(android.R.id.content), R.string.TXT_APP_UPDATE_SNACK_BAR_CONTENT, 6000);
            make.setAction(R.string.TXT_APP_UPDATE_SNACK_BAR_ACTION, new UpdateSnackbarClickListener());
            // The snackbar's text view is looked up by its material id so its line limit can be
            // raised to three.
            View findViewById = make.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (findViewById instanceof TextView) {
                ((TextView) findViewById).setMaxLines(3);
            }
            make.setActionTextColor(BaseActivity.getLastPossibleActivity().getResources().getColor(R.color.colorPrimary));
            make.show();
        } catch (Exception e) {
            // Any exception while building or showing the snackbar is printed, and no prompt is
            // shown.
            e.printStackTrace();
        }
    }
}
