/*
 * Lets a caller reset a component and ask whether it is enabled.
 */
package app.ui.callbacks;

public interface StateListener {

  void reset();
  boolean isEnabled();
}
