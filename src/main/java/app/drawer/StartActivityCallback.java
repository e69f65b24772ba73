/*
 * Holds a StartActivity reference as an ActivityCallback and declares no methods of its own.
 */
package app.drawer;

import app.context.ActivityCallback;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

public final class StartActivityCallback implements ActivityCallback {
  public final StartActivity activity;

  public StartActivityCallback(StartActivity activity) {
    this.activity = activity;
  }
}
