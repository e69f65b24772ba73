/*
 * Relays a tap on a circle button to the background menu view that owns it. It first marks that
 * button as the only selected one. Then, if a color listener is registered, it passes the button's
 * background style to that listener.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import app.menu.model.BackgroundStyle;

public final class CALBackgroundColorAndPatternMenuView$ColorButtonClickListener
  implements CALCircleButton.ClickListener
{
  public final CALBackgroundColorAndPatternMenuView menuView;

  /**
   * The constructor takes a CALCoverColorMenuView and stores it in a field typed as the wider
   * CALBackgroundColorAndPatternMenuView.
   */
  public CALBackgroundColorAndPatternMenuView$ColorButtonClickListener(CALCoverColorMenuView paramCALCoverColorMenuView)
  {
    menuView = paramCALCoverColorMenuView;
  }

  @Override
  public final void onClick2(CALCircleButton btn)
  {
    CALBackgroundColorAndPatternMenuView.selectButton(menuView, btn);
    CALBackgroundColorAndPatternMenuView.ColorSelectedListener colorSelectedListener = menuView.colorSelectedListener;
    // The selection is updated even when no listener is set; the null check only skips the
    // notification.
    if (colorSelectedListener != null) {
      BackgroundStyle background = btn.getWDBackground();
      colorSelectedListener.onBackgroundColorSelected(background);
    }
  }
}
