/*
 * Wires up a slot's photo view once its photo has been set. It attaches click, empty-slot and
 * photo-changed callbacks keyed by the slot key, and enables touch editing only when the view
 * allows it. When the last slot in the view's order is bound, it signals that the layout is ready.
 */
package com.zalrolix.views.quadavik;

import android.text.TextUtils;

import com.zalrolix.views.ImageTouchView;

import app.callback.CallbackDispatcher;
import app.galnovio.DelayedRunnable;
import app.photos2.DispatchingClickListener;
import app.tasks.CallbackAdapter;

public final class PCUPhotoBindListener implements PCUPhotoView.PhotoLoadListener {

  public final QuadaVik view;
  public final QuadaVik.SlotViewParams slotInfo;
  public final String key;
  public final int index;

  public PCUPhotoBindListener(QuadaVik view, QuadaVik.SlotViewParams params, String key, int i) {
    this.view = view;
    this.slotInfo = params;
    this.key = key;
    this.index = i;
  }

  @Override
  public void onPhotoSet(PCUPhotoView photoView) {
    // Failures while posting the deferred task are printed and swallowed so the listener wiring
    // below still runs.
    try {
      if (!TextUtils.isEmpty(slotInfo.imageUrl)) {
        view.post(new DelayedRunnable(PCUPhotoBindListener.this, 12));
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // photo view empty slot listener.
    photoView.setClickListener(new PCUPhotoView.PhotoClickListener() {
      @Override
      public void onPhotoClick(String arg) {
        if (view.listener != null) {
          view.listener.onTextSlotSelected(view, arg);
        }
      }
    });

    ImageTouchView imageTouchView = photoView.getImageTouchView();
    // Parameters are looked up again by key from the view rather than taken from the captured
    // slotInfo.
    QuadaVik.SlotViewParams vp = view.getViewParams(key);

    // Touch editing needs touch enabled on the view, a slot that is not reversed, and either no
    // linked slot or a slot the user has set.
    if (view.touchEnabled && !vp.reversed
        && (TextUtils.isEmpty(vp.linkedSlotId) || vp.userSet)) {
      // config touch listener and handler for photo view widgets.
      imageTouchView.addTouchSupport();
      imageTouchView.multiTouchEnabled = true;
    }

    if (TextUtils.isEmpty(vp.linkedSlotId) || vp.userSet) {
      // set listener for touch view real click event.
      imageTouchView.setOnClickListener(
          new DispatchingClickListener(7, PCUPhotoBindListener.this, key));

      // set listener for touch view empty slot click event.
      imageTouchView.setImageOnClickListener(
          new CallbackDispatcher(15, PCUPhotoBindListener.this, key));

      // set listener for photo changed event.
      photoView.setPhotoChangedListener(
          new CallbackAdapter(11, PCUPhotoBindListener.this, key));
    }
    // Readiness fires only for the slot whose index is the last position in photoSlotIds, whether
    // or not earlier slots have finished.
    if (index == view.photoSlotIds.size() - 1 && view.listener != null) {
      view.listener.onLayoutReady(view);
    }
  }

  @Override
  public void onLoadStarted(PCUPhotoView view) {

  }

  @Override
  public void onLoadFailed(PCUPhotoView view) {

  }
}
