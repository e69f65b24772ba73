/*
 * Callbacks from a calendar caption editor to its host for caption, item and title changes,
 * editability, and the dismiss, cancel and confirm actions.
 */
package app.ui.callbacks;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;

import app.caption.CaptionTag;

public interface CalendarEditListener {

  void onCaptionChanged(CALCaption caption, CaptionTag tag);
  void onDismiss();
  void onItemChanged(int newIndex, CALCaptionModel itemChange);
  void onTitleChanged(String caption);

  void setEditable(boolean b);

  void onCancel();

  void onConfirm();
}
