package app.calendar.editlisteners;

/** A screen that edits captions in place and hosts the keyboard popup (KeyboardPopupWindow.host). */
public interface EditCaptionHost {
}
