/*
 * Dialog click handler that abandons the add/remove-page edits. It puts the arrange fragment's
 * backup book back as the current book, serializes it with toJson, closes the dialog and ends the
 * activity without setting a result.
 */
package calendar.addpage.listeners;

import android.content.DialogInterface;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;

public final class CancelAddRemovePageListener
    implements DialogInterface.OnClickListener {

  public final CALAddRemovePageActivity activity;

  public CancelAddRemovePageListener(CALAddRemovePageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // discard the changes
    CALArrangePageFragment fragment = activity.arrangeFragment;
    // Nothing is restored when the fragment or its backup is null, but the dialog still closes and
    // the activity still finishes.
    if (fragment != null && fragment.ixriTraBackup != null) {
      BookManager.getInstance().setCurrentBook(fragment.ixriTraBackup);
      BookManager.getInstance().currentBook.toJson();
    }
    dialog.cancel();
    activity.finish();
  }
}
