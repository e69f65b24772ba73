/*
 * Connects the photo picker to the cart. Selecting a photo adds or finds a cart item and queues
 * its upload, and unselecting a photo removes the item and cancels that upload. The preview
 * methods rebuild their lists from the cart items on every call. Other callbacks open sign-in, the
 * square-upgrade dialog, size selection or a once-per-session saved-order dialog, and several
 * return fixed defaults.
 */
package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.PreUpsellSaveOrderDialog;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.analytics.tracking.LocaleHelper;
import app.analytics4.SquareUpgrade;
import app.common.AppLog;
import app.core.CartUploader;
import app.core3.AppState;
import app.facedata.base.FaceDetectionManager;

public final class PickerFlowListener implements SelectPhotoPicker.SelectPhotoPickerListener {
    /**
     * Set when the saved-order dialog is created and never cleared here, so this listener builds
     * at most one such dialog.
     */
    public PreUpsellSaveOrderDialog saveOrderDialog = null;

    @Override
    public final void pickerDismissed(Context paramContext) {

    }

    @Override
    public final void pickerCancelled() {

    }

    @Override
    public final void LaunchLoginViewWithinFlowEvent(Activity paramActivity, Source paramSource) {
        Bundle localBundle = new Bundle();
        localBundle.putInt("SelectPage", 1);
        Intent localIntent = new Intent(paramActivity, SigninActivity.class);
        localIntent.putExtras(localBundle);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 101 marks the sign-in result for the calling activity, and the extras carry
        // SelectPage = 1.
        paramActivity.startActivityForResult(localIntent, 101);
        paramActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    @Override
    public final void ProcessingNextOperation(Fragment paramFragment) {
        // Without an activity there is nowhere to show the dialog, so the call does nothing.
        if ((paramFragment == null) || (paramFragment.getActivity() == null)) {
            return;
        }
        // Size selection continues from the dismiss callback instead of here.
        SquareUpgrade.showSquareUpgradeDialog(paramFragment.getActivity(), new SquareUpgradeListener(paramFragment));
    }

    @Override
    public final void afterSelectNewPhoto(Activity paramActivity, boolean paramBoolean) {
        SquareUpgrade.gotoSelectSize(paramActivity);
    }

    @Override
    public final void clearCart(Activity paramActivity) {
        ((PurpleRainApp) paramActivity.getApplication()).handleCartAction(1);
    }

    @Override
    public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int count) {
        return null;
    }

    @Override
    public final HashMap<String, String> getDialogMessages() {
        return null;
    }

    @Override
    public final ArrayList<String> getPreviewList() {
        // Only items with a non-empty photoId are listed; repeated ids are kept.
        ArrayList<String> previewList = new ArrayList<>();
        List<Cart.CartItem> cartItems = Cart.getInstance().getItems();
        for (Cart.CartItem item : cartItems) {
            String photoId = item.photoId;
            if (!TextUtils.isEmpty(photoId)) {
                previewList.add(photoId);
            }
        }
        return previewList;
    }

    @Override
    public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        // Null items and empty ids are skipped, and an id already in the list is not added again,
        // using UniquePhotoId equality.
        ArrayList<UniquePhotoId> previewList = new ArrayList();
        List<Cart.CartItem> cartItems = Cart.getInstance().getItems();
        for (Cart.CartItem item : cartItems) {
            if (item == null) {
                continue;
            }
            final UniquePhotoId photoId = new UniquePhotoId(item.source, item.photoId, item.preview, item.uri);
            if (!photoId.isEmpty() && !previewList.contains(photoId)) {
                previewList.add(photoId);
            }
        }
        return previewList;
    }

    @Override
    public final void photoSelected(String originalPath, Photo photo, Album album, WDFaceResult wdFaceResult, boolean isFromCamera) {
        Cart.CartItem cartItem = null;
        // Local photos always create a new cart item without looking for an existing one; other
        // sources first reuse an item found by id, then one found by path.
        if (photo.from == Source.Local) {
            cartItem = Cart.getInstance().addPhoto(photo.path, null, photo.path, photo);
            if (cartItem.isSizeNearSquare()) {
                cartItem.quantityRecord = 0;
            }
            CartUploader.addTask(AppState.getApplication(), cartItem.toUploadPhoto());
        } else {
            cartItem = Cart.getInstance().findItemById(photo.id);
            if (cartItem == null) {
                cartItem = Cart.getInstance().findItemByPath(photo.path);
            }
            if (cartItem == null) {
                // JallaTor photos get an item built by hand from the photo's metadata, set to one
                // copy of the first supported size, plus a face-detection request; the other
                // sources are added through addPhoto.
                if (photo.from == Source.JallaTor) {
                    Cart cart = Cart.getInstance();
                    cartItem = cart.findItemById(photo.id);
                    if (cartItem == null) {
                        cartItem = new Cart.CartItem();
                        cartItem.itemId = Cart.CartItem.getItemIDByPhoto(photo);
                        cartItem.photoId = photo.id;
                        cartItem.uri = photo.path;
                        cartItem.uriFallBack = null;
                        cartItem.source = Source.JallaTor;
                        cartItem.preview = photo.lowResPath;
                        Cart.UploadInfo sourceInfo = new Cart.UploadInfo();
                        cartItem.uploadInfo = sourceInfo;
                        sourceInfo.source = Source.JallaTor;
                        sourceInfo.timestampFetched = photo.timestampFetched;
                        cartItem.setSizeCount(1, Cart.getSupportedSizes().get(0), true);
                        cartItem.imageWidth = photo.width;
                        cartItem.imageHeight = photo.height;
                        cartItem.orientation = photo.tag_orientation;
                        cartItem.uniformTypeId = photo.mimeType;
                        cartItem.fileSize = photo.size;
                        cartItem.md5 = photo.checkSum;
                        cart.addItem(cartItem);
                        // quantityRecord is 1 unless the photo is near square or no free copy is
                        // left.
                        if (cart.getFreeRemaining() > 0 && !cartItem.isSizeNearSquare()) {
                            // For example, with 2 free copies left and a 4:3 photo the record is
                            // 1; with 0 copies left it is 0.
                            cartItem.quantityRecord = 1;
                        } else {
                            cartItem.quantityRecord = 0;
                        }
                        // A failed cache write is only logged, and the item stays in the cart.
                        if (!cart.saveItemCache(cartItem)) {
                            AppLog.error("can't create cart item cache file with carititem:" + cartItem.uri);
                        }
                        FaceDetectionManager.getInstance().requestDetection(photo);
                    }
                } else if (photo.from == Source.Dropbox || photo.from == Source.DropboxListAll) {
                    // Dropbox photos are added without a fallback path.
                    cartItem = Cart.getInstance().addPhoto(photo.path, null, photo.lowResPath, photo);
                } else {
                    cartItem = Cart.getInstance().addPhoto(photo.path, photo.pathFallBack, photo.lowResPath, photo);
                }
                // The original path and name are recorded only for items created here, not for
                // items already in the cart.
                cartItem.originalPath = originalPath;
                cartItem.thumbPath = photo.name;
            }
            // Applied to every non-local item, so a reused item that is near square also ends with
            // quantityRecord 0.
            if (cartItem.isSizeNearSquare()) {
                cartItem.quantityRecord = 0;
            }
            // The upload is queued even when the item was already in the cart.
            CartUploader.addTask(AppState.getApplication(), cartItem.toUploadPhoto());
        }
    }

    @Override
    public final void photoUnselected(Photo photo) {
        Cart cart = Cart.getInstance();
        Cart.CartItem cartItem = null;
        // The item is looked up by photo id first, then by path.
        cartItem = Cart.getInstance().findItemByPhotoId(photo.id);
        if (cartItem == null) {
            cartItem = Cart.getInstance().findItemByPath(photo.path);
        }
        if (cartItem != null) {
            // The matched item is removed and its upload is cancelled. Cache deletion and list
            // removal run together under the itemsList lock.
            synchronized (cart.itemsList) {
                cart.deleteItemCache(cartItem.itemId);
                cart.itemsList.remove(cartItem);
            }
            CartUploader.cancelTask(cartItem.toUploadPhoto().getCartItemKey());
        } else if (photo.from == Source.OneDrive || photo.from == Source.Dropbox || photo.from == Source.DropboxListAll || photo.from == Source.GoogleDrive) {
            Cart.CartItem cardItem = Cart.getInstance().findItemByPhotoId(photo.id);
            if (cardItem != null) {
                Cart cInstance = Cart.getInstance();
                Cart.CartItem item = cInstance.findItemByPhotoId(photo.id);
                if (item != null) {
                    synchronized (cInstance.itemsList) {
                        cInstance.deleteItemCache(item.itemId);
                        cInstance.itemsList.remove(item);
                    }
                }
                CartUploader.cancelTask(cardItem.toUploadPhoto().getCartItemKey());
            }
        }
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo paramPhoto, CustomParams paramCustomParams) {

        // Albums cannot be picked as photos.
        if (paramPhoto != null && paramPhoto.isAlbum()) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT;
        }

        // 52428800 bytes is 50 MiB, so a larger size gets the dialog result with a too-large title
        // and message; the size string must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(paramPhoto.size) && Long.valueOf(paramPhoto.size) > 52428800L) {

            final String title = LocaleHelper.getString(R.string.TXT_FILE_TOO_LARGE_TITLE);
            final String messageInfo = LocaleHelper.getString(R.string.TXT_FILE_TOO_LARGE_INFO);

            final SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectReturnType = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
            // The same static instance is returned every time, so the text set here stays on it
            // for later returns.
            photoWillSelectReturnType.setDialog(title, messageInfo);
            return photoWillSelectReturnType;
        }
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public final void showSaveOrderDialog(Activity activity) {
        // The dialog is shown only when a saved cart exists, it has not yet been shown this
        // session and the activity is not finishing. sessionFlag is set first, so later calls in
        // the session skip it even if no dialog is built.
        if (RestoreOrderManager.getInstance().hasSavedCart && !RestoreOrderManager.getInstance().sessionFlag && !activity.isFinishing()) {
            RestoreOrderManager.getInstance().sessionFlag = true;
            if (saveOrderDialog == null) {
                saveOrderDialog = new PreUpsellSaveOrderDialog();
                saveOrderDialog.activity = activity;
                // The cast requires an AppCompatActivity, because the dialog is shown through its
                // support fragment manager.
                saveOrderDialog.show(((AppCompatActivity)activity).getSupportFragmentManager(), "");
            }
        }
    }

    @Override
    public final boolean enterMultiTilesWorkflow() {
        return false;
    }

}
