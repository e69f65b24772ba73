/*
 * Passes the retro option switch state on to the select size screen's retro listener. When the sub
 * view has no listener the change is dropped, and a listener of another type makes the cast throw
 * ClassCastException.
 */
package app.upsell.support;

import android.widget.CompoundButton;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDRetroMenuSubView;

/**
 * Forwards the checked state of a retro menu option to the select size screen.
 */
public final class SelectSizeCheckListener implements CompoundButton.OnCheckedChangeListener {

  public final WDRetroMenuSubView menuSubView;

  public SelectSizeCheckListener(WDRetroMenuSubView subView) {
    this.menuSubView = subView;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    RetroMenuListener retroListener = menuSubView.retroListener;
    if (retroListener != null) {
      ((SelectSizeActivity.RetroMenuListener) retroListener).onOptionChecked(isChecked);
    }
  }
}
