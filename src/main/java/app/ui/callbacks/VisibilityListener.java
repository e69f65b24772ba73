/*
 * Tells a listener when something is hidden or shown.
 */
package app.ui.callbacks;

public interface VisibilityListener {

  void onHide();
  void onShow();
}
