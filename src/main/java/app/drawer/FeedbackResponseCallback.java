/*
 * Handles the server reply to a feedback submission on behalf of FeedbackQuestionActivity. Both
 * outcomes first close the activity's progress dialog and clear its reference; an error shows an
 * error dialog fragment, while a success shows an alert whose OK button either goes back or goes
 * home, depending on how the activity was opened.
 */
package app.drawer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

import app.common.OrderDialogs;
import app.core.ApiClient;

public final class FeedbackResponseCallback extends ApiClient.ApiCallback {
    public final FeedbackQuestionActivity activity;

    public FeedbackResponseCallback(FeedbackQuestionActivity feedbackQuestionActivity) {
        this.activity = feedbackQuestionActivity;
    }

    @Override
    public void onError(JSONObject jSONObject) {
        // Nothing is shown once the activity is finishing, since dialogs should not be attached to
        // a window that is going away.
        if (this.activity.isFinishing()) {
            return;
        }
        Dialog dialog = this.activity.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
        String title = jSONObject.optString("title");
        String message = jSONObject.optString("message");
        // optString gives an empty string for a missing key, so an error without a message shows
        // no dialog; an empty title is passed on as is.
        if (!TextUtils.isEmpty(message)) {
            ErrorDialogFragment.newInstance(title, message).show(this.activity.getSupportFragmentManager(), "ErrorDialogFragment");
        }
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        if (this.activity.isFinishing()) {
            return;
        }
        Dialog dialog = this.activity.progressDialog;
        String message = null;
        if (dialog != null && dialog.isShowing()) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
        // A null reply is allowed here; title and message then fall back to the built-in success
        // texts, as do empty values.
        String title = jSONObject != null ? jSONObject.optString("title") : null;
        if (jSONObject != null) {
            message = jSONObject.optString("message");
        }
        new AlertDialog.Builder(this.activity).setTitle(TextUtils.isEmpty(title) ? this.activity.getString(R.string.TXT_FEEDBACKQUESTION_SUGGESTION_SUSSEEDED_INFO_TITLE) : title).setMessage(TextUtils.isEmpty(message) ? this.activity.getString(R.string.TXT_FEEDBACKQUESTION_SUGGESTION_SUSSEEDED_INFO) : message).setPositiveButton(R.string.TXT_OK, new SuccessDialogClickListener()).create().show();
    }

    public class SuccessDialogClickListener implements DialogInterface.OnClickListener {
        public SuccessDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // A missing intent or a false or absent is_from_selfservice extra means the screen
            // just goes back; only a true flag sends the user home through OrderDialogs.
            if (FeedbackResponseCallback.this.activity.getIntent() == null || !FeedbackResponseCallback.this.activity.getIntent().getBooleanExtra("is_from_selfservice", false)) {
                FeedbackResponseCallback.this.activity.onBackPressed();
                return;
            }
            OrderDialogs.getInstance();
            FeedbackQuestionActivity feedbackQuestionActivity = FeedbackResponseCallback.this.activity;
            OrderDialogs.goHome(feedbackQuestionActivity);
        }
    }


}
