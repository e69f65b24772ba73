/*
 * Turns a photo chosen in the shared photo picker into a cart item for one magnet slot, then has
 * the owning fragment redraw that slot. photoSelected builds the item, stores it in the upsell
 * manager under the slot's cartKey and queues its upload. pickerDismissed reads that same key back
 * to decide whether to reload the slot. getPreviewPhotoIdList reports the photos already in the
 * upsell cart. Most other callbacks are fixed answers or empty.
 */
package com.zalrolix.screens.garlevel.upsell.product;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.upload.ImageUploadManager;

import app.context.AppController;
import app.core3.AppState;
import app.photoedit.PhotoEditState;
import app.ui3.AnalyticsHelper;
import analytics.AnalyticsTracker;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;

import app.upsell4.UpsellManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class MagnetPhotoPickerListener implements SelectPhotoPicker.SelectPhotoPickerListener
{
	  /**
	   * Fragment that owns the slot; photoWillSelect, photoSelected, pickerDismissed and
	   * getPreviewList all go through it.
	   */
	  public final MagnetFragment magnetFragment;
	  /**
	   * Slot being filled; its cartKey is the key under which the new item is stored and later
	   * looked up.
	   */
	  public final MagnetFragment.PhotoSlot itemSlot;

	  public MagnetPhotoPickerListener(MagnetFragment fragment, MagnetFragment.PhotoSlot slot)
	  {
	    this.magnetFragment = fragment;
	    this.itemSlot = slot;
	  }

	  @Override
	  public final void pickerDismissed(Context context)
	  {
	    // The picker listener is unregistered on every dismissal, before any early return, so
	    // later picker events no longer reach this object.
	    SelectPhotoPicker.removeSelectPhotoPickerListener();

	    // If no item is stored under the slot key, nothing was picked for this slot and the slot
	    // is left as it is.
	    if (UpsellManager.getInstance().getCartItem(this.itemSlot.cartKey) == null) {
	      return;
	    }

	    if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
	      PhotoEditState.getInstance().imageMeta = null;
	    }

	    if (this.magnetFragment.getActivity() != null) {
	      // The reload only runs while the fragment is attached to an activity.
	      this.magnetFragment.loadMagnetPhoto(this.itemSlot, true);
	    }
	  }

	  @Override
	  public final SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed()
	  {
	    return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
	  }

	  @Override
	  public final void pickerCancelled()
	  {
	  }

	  @Override
	  public final SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams)
	  {
	    // The fragment decides whether the photo can be used; the empty string is passed as its
	    // second argument.
	    return this.magnetFragment.getSelectPhotoWarning(photo, "", this);
	  }

	  @Override
	  public final void photoSelected(String previewUrl, Photo photo, Album album, WDFaceResult faceResult, boolean skipQueue)
	  {
	    this.magnetFragment.currentPhoto = photo;
	    AnalyticsHelper.getInstance().logPhotoSelected();
	    MDCart.MDCartItem item;
	    if (photo.from == Source.Local)
	    {
	      item = MDCart.getInstance().addPhotoItemFromSource(photo.path, null, photo.path, photo);
	      item.refreshUpsellInfo();

	      UpsellManager.getInstance().putCartItem(item, this.itemSlot.cartKey);
	    }
	    else
	    {
	      if (photo.from == Source.JallaTor) {
	        item = MDCart.getInstance().addJallaTorItem(photo.path, photo.lowResPath, photo);
	      } else {
	        // Dropbox sources get no fallback path; every other non-local source passes
	        // photo.pathFallBack.
	        item = photo.from != Source.Dropbox && photo.from != Source.DropboxListAll ? MDCart.getInstance().addPhotoItemFromSource(photo.path, photo.pathFallBack, photo.lowResPath, photo) : MDCart.getInstance().addPhotoItemFromSource(photo.path, null, photo.lowResPath, photo);
	      }
	      // Remote items also get the picker's preview URL as thumbnail, the photo name as
	      // originalPath and the photo id.
	      item.thumbnailPath = previewUrl;
	      item.originalPath = photo.name;
	      item.setPhotoId(photo.id, true);
	      item.refreshUpsellInfo();
	      UpsellManager.getInstance().putCartItem(item, this.itemSlot.cartKey);
	    }

	    // The upload is queued for both local and remote photos, after the item is stored under
	    // the slot key.
	    ImageUploadManager.addTask(AppState.getApplication(), item.buildUploadTask());

	    if (faceResult != null) {
	      MDBaseUpsellFragment.applyFaceDetection(item, faceResult);

	      if (AppController.getInstance().imageLoader != null) {
	        Photo target = this.magnetFragment.currentPhoto;
	        AnalyticsTracker.getsInstance().trackFaceResult(faceResult, target);
	        // The face result is applied again to the item stored under the slot key, which
	        // photoSelected has just put there.
	        UpsellManager.getInstance().getCartItem(this.itemSlot.cartKey).applyFaceResult(faceResult);
	      }
	    }
	  }

	  @Override
	  public final void photoUnselected(Photo photo)
	  {
	  }

	  @Override
	  public final void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource)
	  {
	  }

	  @Override
	  public final void showSaveOrderDialog(Activity activity)
	  {
	  }

	  @Override
	  public final boolean enterMultiTilesWorkflow()
	  {
	    return false;
	  }

	  @Override
	  public final HashMap<String, String> getDialogMessages()
	  {
	    return null;
	  }

	  @Override
	  public final void ProcessingNextOperation(Fragment fragment)
	  {
	    if (fragment != null)
	      ((SelectPhotoMainFragment)fragment).onNextPressedDefault();
	  }

	  @Override
	  public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int count)
	  {
	    return "";
	  }

	  @Override
	  public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
	    // Only the product type with ordinal 20 gets a preview list; for every other type this
	    // returns null.
	    if (UpsellManager.getInstance().currentUpsell.productType.ordinal() != 20) {
	      return null;
	    }

	    ArrayList<UniquePhotoId> res = new ArrayList<UniquePhotoId>();
	    for (MDCart.MDCartItem item : UpsellManager.getInstance().getCartItems()) {
	      if (item == null) {
	        continue;
	      }

	      UniquePhotoId photoId = item.toUniquePhotoId();
	      if (!photoId.isEmpty()) {
	        // Duplicates are dropped by equals, so one photo used by several cart items appears
	        // once, in cart order.
	        if (!res.contains(photoId))
	          res.add(photoId);
	      }
	    }

	    return res;
	  }

	  @Override
	  public final ArrayList<String> getPreviewList()
	  {
	    return this.magnetFragment.getPreviewList();
	  }
}
