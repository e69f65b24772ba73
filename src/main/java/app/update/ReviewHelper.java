/*
 * Requests and launches the Play in-app review flow for an activity. The ReviewManager is created
 * on first use and kept in a static field. When requestReviewFlow completes, the review is
 * launched with the returned ReviewInfo, or the failure is only logged.
 */
package app.update;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.core3.AppState;

public final class ReviewHelper {
    public static ReviewManager reviewManager;

    public static void checkoutAppReview(final Activity activity) {
        // Later calls reuse the stored manager, created from the application context rather than
        // from the activity.
        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(AppState.getApplication());
        }
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public final void onComplete(Task task) {
                ReviewHelper.onReviewFlowRequested(activity, task);
            }
        });
    }

    private static void onReviewFlowRequested(Activity activity, Task task) {
        if (task.isSuccessful()) {
            Log.i("TAG_GOOGLE_REVIEW", "onComplete    TASK_RESULT_OK");
            // getResult is read only after isSuccessful, because only a successful task holds the
            // ReviewInfo.
            reviewManager.launchReviewFlow(activity, (ReviewInfo) task.getResult());
            return;
        }
        // A failed request launches nothing and does not retry.
        Log.i("TAG_GOOGLE_REVIEW", "onComplete    TASK_RESULT_ERROR");
    }
}
