/*
 * Dialog click handler that accepts the add/remove-page edits by reporting RESULT_OK and finishing
 * the activity, leaving the current book as edited.
 */
package calendar.addpage.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;

public final class ConfirmAddRemovePageListener
    implements DialogInterface.OnClickListener {

  public final CALAddRemovePageActivity activity;

  public ConfirmAddRemovePageListener(CALAddRemovePageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The result has to be set before finish() so that the launching screen receives it.
    activity.setResult(Activity.RESULT_OK);
    activity.finish();
  }
}
