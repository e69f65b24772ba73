/*
 * Handles the feedback screen's attach button: it hides the keyboard, opens the image picker when
 * storage permissions are already granted, and otherwise asks PermissionUtils for the missing
 * permissions with a request code that names the set asked for.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionActivity;

import app.log.PermissionUtils;

public final class FeedbackSubmitClickListener implements View.OnClickListener {
    public final FeedbackQuestionActivity activity;

    public FeedbackSubmitClickListener(FeedbackQuestionActivity feedbackQuestionActivity) {
        this.activity = feedbackQuestionActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        FeedbackQuestionActivity feedbackQuestionActivity = this.activity;
        String[] strArr = FeedbackQuestionActivity.storagePermissions;
        feedbackQuestionActivity.hideKeyboard();
        FeedbackQuestionActivity feedbackQuestionActivity2 = this.activity;
        // With storage granted the picker opens at once and no permission request is made.
        if (PermissionUtils.getInstance().hasAllPermissions(feedbackQuestionActivity2, feedbackQuestionActivity2.storagePermissions)) {
            this.activity.pickImageAttachment();
            return;
        }
        // Storage is missing at this point; if camera is already granted, only the storage set is
        // requested, under code 11.
        if (!PermissionUtils.getInstance().hasAllPermissions(this.activity, this.activity.storagePermissions) && PermissionUtils.getInstance().hasAllPermissions(this.activity, this.activity.cameraPermissions)) {
            FeedbackQuestionActivity feedbackQuestionActivity3 = this.activity;
            PermissionUtils.getInstance().requestPermissionsFromActivity(feedbackQuestionActivity3, feedbackQuestionActivity3.storagePermissions, 11);
            return;
        }
        if (PermissionUtils.getInstance().hasAllPermissions(this.activity, this.activity.storagePermissions) && !PermissionUtils.getInstance().hasAllPermissions(this.activity, this.activity.cameraPermissions)) {
            FeedbackQuestionActivity feedbackQuestionActivity4 = this.activity;
            PermissionUtils.getInstance().requestPermissionsFromActivity(feedbackQuestionActivity4, feedbackQuestionActivity4.cameraPermissions, 12);
        } else {
            FeedbackQuestionActivity feedbackQuestionActivity5 = this.activity;
            // Covers the remaining cases, such as camera and storage both missing, by asking for
            // the combined set under code 13.
            PermissionUtils.getInstance().requestPermissionsFromActivity(feedbackQuestionActivity5, feedbackQuestionActivity5.cameraAndStoragePermissions, 13);
        }
    }
}
