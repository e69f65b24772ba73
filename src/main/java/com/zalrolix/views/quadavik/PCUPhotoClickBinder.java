package com.zalrolix.views.quadavik;

import android.text.TextUtils;
import android.view.View;

import com.zalrolix.views.ImageTouchView;

import app.callback.CallbackDispatcher;
import app.galnovio.DelayedRunnable;
import app.listeners.PhotoChangeListener;
import app.photos2.DispatchingClickListener;

public final class PCUPhotoClickBinder implements PCUPhotoView.PhotoLoadListener {

  public final QuadaVik view;
  public final QuadaVik.SlotViewParams slotInfo;
  public final String key;

  public PCUPhotoClickBinder(QuadaVik.SlotViewParams params, QuadaVik view, String key) {
    this.view = view;
    this.slotInfo = params;
    this.key = key;
  }

  @Override
  public void onLoadStarted(PCUPhotoView photoView) {

  }

  @Override
  public void onLoadFailed(PCUPhotoView photoView) {

  }

  /**
   * Wires touch and click handling once a photo is set. Runs only for slots that are unlinked or
   * marked userSet.
   */
  @Override
  public void onPhotoSet(PCUPhotoView photoView) {
    // Failures here are printed and swallowed, so the listener setup below always runs.
    try {
      if (!TextUtils.isEmpty(slotInfo.imageUrl)) {
        view.post(new DelayedRunnable(PCUPhotoClickBinder.this, 11));
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    ImageTouchView imageTouchView = photoView.getImageTouchView();
    // Params are looked up again by key. They may differ from the slotInfo captured at
    // construction.
    QuadaVik.SlotViewParams vp = view.getViewParams(key);

    // Gestures need touch enabled and a slot that is not reversed. Click listeners below skip the
    // touchEnabled and reversed checks.
    if (view.touchEnabled && !vp.reversed
        && (TextUtils.isEmpty(vp.linkedSlotId) || vp.userSet)) {

      // config touch listener and handler for photo view widgets.
      imageTouchView.addTouchSupport();
      imageTouchView.multiTouchEnabled = true;
    }

    if (TextUtils.isEmpty(vp.linkedSlotId) || vp.userSet) {
      // set listener for touch view real click event.
      imageTouchView.setOnClickListener(
          new DispatchingClickListener(6, PCUPhotoClickBinder.this, key));

      // set listener for touch view empty slot click event.
      imageTouchView.setImageOnClickListener(
          new CallbackDispatcher(14, PCUPhotoClickBinder.this, key));

      // photo view empty slot listener.
      photoView.setClickListener(new PCUPhotoView.PhotoClickListener() {
        @Override
        public void onPhotoClick(String arg) {
          if (view.listener != null) {
            view.listener.onTextSlotSelected(view, arg);
          }
        }
      });

      // set listener for overlay touch view real click event.
      View overlayView = photoView.overlayTouchView;
      if (overlayView != null) {
        overlayView.setOnClickListener(
            new DispatchingClickListener(6, PCUPhotoClickBinder.this, key));
      }

      // set listener for photo changed event.
      photoView.setPhotoChangedListener(
          new PhotoChangeListener(3, PCUPhotoClickBinder.this, key, vp));

      // snapshot and norriro the image view content.
      if (slotInfo.reversed && !TextUtils.isEmpty(slotInfo.imageUrl) && !slotInfo.reflected) {
        photoView.post(new PhotoSnapshotRunnable(photoView));
      }
    }
  }

}
