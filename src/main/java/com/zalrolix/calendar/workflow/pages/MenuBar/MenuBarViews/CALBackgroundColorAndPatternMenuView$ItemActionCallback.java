/*
 * Supplies the bitmap-ready callback attached to every background menu item; onBitmapReady does
 * nothing, so readiness triggers no action.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;

public final class CALBackgroundColorAndPatternMenuView$ItemActionCallback
  implements MenuBackgroundState.BitmapCallback
{
  @Override
  public final void onBitmapReady()
  {
  }
}
