/*
 * Picker listener for dynamic template items. It can gather previews from every photo slot of the
 * item's layout, routes a chosen photo either into a multi-choice placement or into the cart, and
 * hands the result to whichever callback type it holds. The preview methods read the current
 * upsell, the item from DynamicItemManager, its layout from AppSettings, and the cart; selection
 * and dismissal go through the fragment. Several picker events are ignored or get fixed answers.
 */
package app.upsell5;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.upsell4.UpsellManager;
import app.designer.AppSettings;
import app.cart.dynamic.DynamicItemManager;
import app.context.StringResources;
import app.layout3.PhotoSlot;
import app.ui3.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picker listener for dynamic templates. callback is kept as an Object so it can be either a
 * DynamicFragment.PhotoPickListener or a DrariNoFragment.PhotoSelectListener. container is
 * stored as a FrameLayout.
 */
public final class GalnoVioPickerListener implements SelectPhotoPicker.SelectPhotoPickerListener {

    public final MDBaseUpsellFragment fragment;
    public final String itemId;
    public final Object callback;
    public final String tag;
    /**
     * Chooses the placement path in photoSelected and the picker title.
     */
    public final boolean multiChoice;
    public final FrameLayout container;

    /**
     * The callback arrives as a PCUPhotoView.PhotoLoadListener and the container as a QuadaVik,
     * and both are kept under the wider field types. photoSelected later tests the callback
     * against the two listener types with instanceof.
     */
    public GalnoVioPickerListener(MDBaseDesignFragment fragment, String itemId, PCUPhotoView.PhotoLoadListener callback, String tag, boolean multiChoice, QuadaVik container) {
        this.fragment = fragment;
        this.itemId = itemId;
        this.callback = callback;
        this.tag = tag;
        this.multiChoice = multiChoice;
        this.container = container;
    }

    @Override
    public void showSaveOrderDialog(Activity activity) {
        // not implemented
    }

    @Override
    public ArrayList<String> getPreviewList() {

        // take previews from other slots only in case of multi-photos dynamic templates
        if (UpsellManager.getInstance().currentUpsell.productType.ordinal() == 25) {
            ArrayList<String> photoPreviews = new ArrayList<>();

            // check if there multiple photo slots. If yes, take preview images from other slots
            ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
            // The item for itemId is dereferenced directly, so it must exist in
            // DynamicItemManager.
            DynamicItem item = DynamicItemManager.getInstance().getItem(itemId);
            ArrayList<PhotoSlot> slots = AppSettings.getInstance().getLayout(item.templateId, item.layoutId).photoSlots;
            // With SelectPhotoV2 on, one slot is enough; otherwise at least two are needed. Too
            // few slots yields null rather than an empty list.
            boolean hasMultiplePhotoSlot = SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2() ? slots.size() >= 1 : slots.size() > 1;
            if (hasMultiplePhotoSlot) {
                // Slots are walked in layout order, and a slot counts only if it holds a photo
                // whose id finds a cart item.
                for (PhotoSlot slot : slots) {
                    GalnoVio photo = item.findPhotoBySlot(slot.name);
                    if (photo != null && MDCart.getInstance().findItemById(photo.photoId) != null) {
                        cartItems.add(MDCart.getInstance().findItemById(photo.photoId));
                    }
                }
                // Cart items are reduced to distinct non-empty photo ids in first-seen order. For
                // example, slots A, B and C holding cart photos p1, none and p1 give [p1]. When no
                // slot has a cart photo, the list is empty, not null.
                for (MDCart.MDCartItem cartItem : cartItems) {
                    if (cartItem == null) continue;
                    String photoId = cartItem.photoId;
                    if (TextUtils.isEmpty(photoId) || photoPreviews.contains(photoId)) continue;
                    photoPreviews.add(photoId);
                }
                return photoPreviews;
            } else {
                return null;
            }
        } else {
            return fragment.getPreviewList();
        }

    }

    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {

        // take previews from other slots only in case of multi-photos dynamic templates
        if (UpsellManager.getInstance().currentUpsell.productType.ordinal() == 25) {
            ArrayList<UniquePhotoId> photoIdPreviews = new ArrayList<>();

            // check if there multiple photo slots. If yes, take preview images from other slots
            ArrayList<MDCart.MDCartItem> cartItems = new ArrayList<>();
            // Uses the same slot walk as getPreviewList but collects UniquePhotoId values.
            // Duplicates are judged by UniquePhotoId's equals and empty ids by isEmpty.
            DynamicItem item = DynamicItemManager.getInstance().getItem(itemId);
            ArrayList<PhotoSlot> slots = AppSettings.getInstance().getLayout(item.templateId, item.layoutId).photoSlots;
            boolean hasMultiplePhotoSlot = SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2() ? slots.size() >= 1 : slots.size() > 1;
            if (hasMultiplePhotoSlot) {
                for (PhotoSlot slot : slots) {
                    GalnoVio photo = item.findPhotoBySlot(slot.name);
                    if (photo != null && MDCart.getInstance().findItemById(photo.photoId) != null) {
                        cartItems.add(MDCart.getInstance().findItemById(photo.photoId));
                    }
                }
                for (MDCart.MDCartItem cartItem : cartItems) {
                    if (cartItem == null) continue;
                    UniquePhotoId photoId = cartItem.toUniquePhotoId();
                    if (photoId.isEmpty() || photoIdPreviews.contains(photoId)) continue;
                    photoIdPreviews.add(photoId);
                }
                return photoIdPreviews;
            } else {
                return null;
            }
        } else {
            return fragment.getSelectedPhotoIds();
        }

    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams) {
        // The fragment decides the selection rules for this item, with this listener passed in.
        return fragment.getSelectPhotoWarning(photo, itemId, GalnoVioPickerListener.this);
    }

    @Override
    public void photoSelected(String s, Photo photo, Album album, WDFaceResult wdFaceResult, boolean b) {
        fragment.currentPhoto = photo;

        // Analytics
        AnalyticsHelper.getInstance().logPhotoSelected();

        // A PhotoPickListener hears about the pick before either path runs, so in single-choice
        // mode it gets onPhotoSelected and then onAddToCart.
        if(callback instanceof DynamicFragment.PhotoPickListener)
            ((DynamicFragment.PhotoPickListener) callback).onPhotoSelected(fragment.currentPhoto, album, wdFaceResult, tag);

        // Multi-choice routes the photo through addNorriroPhoto. It skips addPhotoToCart
        // and both done callbacks; the callback is passed along instead.
        if(multiChoice){
            fragment.addNorriroPhoto(photo, wdFaceResult, container, itemId, tag, false, callback);
        }else{
            // In single-choice mode, the cart update happens before either callback fires. A
            // DrariNoFragment.PhotoSelectListener is told only here, after the cart holds the
            // photo.
            fragment.addPhotoToCart(wdFaceResult, photo, s);
            if (callback instanceof DynamicFragment.PhotoPickListener) {
                ((DynamicFragment.PhotoPickListener) callback).onAddToCart();
            }
            if (callback instanceof DrariNoFragment.PhotoSelectListener) {
                ((DrariNoFragment.PhotoSelectListener) callback).onPhotoSelected(fragment.currentPhoto, album, wdFaceResult, tag);
            }
        }
    }

    @Override
    public void photoUnselected(Photo photo) {
        // not implemented
    }

    @Override
    public void pickerCancelled() {
        // not implemented
    }

    @Override
    public void pickerDismissed(Context context) {
        // Unregisters before placing into the template, in both modes.
        SelectPhotoPicker.removeSelectPhotoPickerListener();
        fragment.addPhotoToTemplate(container, itemId, tag, callback);
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        // Dismissal is never blocked.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity sender, Source source) {
        // not implemented
    }

    @Override
    public void ProcessingNextOperation(Fragment currentFragment) {
        if (currentFragment != null) {
            // The cast assumes the picker's current fragment is a SelectPhotoMainFragment.
            SelectPhotoMainFragment fragment = (SelectPhotoMainFragment) currentFragment;
            fragment.onNextPressedDefault();
        }
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int numPhotos) {
        // Only a multi-choice listener opened in one of the two single-choice modes shows the
        // localized select-photo title; every other combination gets an empty title.
        if (multiChoice && (pickerMode == SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE || pickerMode == SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE)) {
            return StringResources.getString(R.string.TXT_SELECT_PHOTO);
        } else {
            return "";
        }
    }

    @Override
    public HashMap<String, String> getDialogMessages() {
        return null;
    }

    @Override
    public boolean enterMultiTilesWorkflow() {
        return false;
    }
}
