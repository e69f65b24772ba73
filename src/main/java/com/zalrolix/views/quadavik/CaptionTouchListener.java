/*
 * Turns a tap on a caption's text into a slot selection on the owning QuadaVik, reporting the
 * caption's slot id to the view's listener when one is set.
 */
package com.zalrolix.views.quadavik;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.views.TextTouchView;

public final class CaptionTouchListener implements TextTouchView.TapListener {

  public final QuadaVik view;
  public final DynamicCaption caption;

  public CaptionTouchListener(QuadaVik view, DynamicCaption caption) {
    this.view = view;
    this.caption = caption;
  }

  @Override
  public void onContentClick() {
    // With no listener attached the tap is dropped silently.
    if (view.listener != null) {
      view.listener.onSlotSelected(view, caption.getSlotId());
    }
  }

  @Override
  public void onDeleteClick() {

  }
}
