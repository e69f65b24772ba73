package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnoro.jallator.Cart;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.core3.AppState;
import app.garlevel.GarleVelHelper;
import app.upload.ImageUploadManager;
import app.upload.SelectedPhoto;

import java.util.ArrayList;

/**
 * Uploads the photos of the app's cart. The upload progress screen sends what the cart still
 * lacks and then goes on to the cart and the order.
 */
public final class CartUploader {

    public static void showUploadProgress(Activity activity) {
        activity.startActivity(new Intent(activity, FBYUploadingProgressActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    public static void showUploadProgress(Activity activity, boolean fromCheckout) {
        showUploadProgress(activity);
    }

    public static void showUploadProgress(Activity activity, boolean fromCheckout, boolean fromGarleVel, boolean silent) {
        showUploadProgress(activity);
    }

    /**
     * The saved cart was restored: its photos are queued for upload in the background.
     */
    public static void uploadAppCart(Context context) {
        ImageUploadManager.addTaskList(context, Cart.getUploadPhotoList());
    }

    /**
     * The server no longer holds the cart's photos: every item is marked not uploaded and the
     * upload starts again.
     */
    public static void reUploadAppCart(Activity activity, boolean retrying, boolean silent) {
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            item.uploadInfo.uploadCompleted = false;
            Cart.getInstance().saveItemCache(item);
        }
        showUploadProgress(activity, retrying, false, silent);
    }

    /**
     * The step after the shipping address, also taken from the before-checkout deals: an address
     * that lacks name, street, city or zip code is asked for again; otherwise the photos go up and
     * the cart opens.
     */
    public static void validateBeforeShoppingCartForBC(Activity activity, ShippingAddress address) {
        if (address == null || !address.isValid()) {
            AccountManager.getAddressBook().showAddressSelection(activity, true);
            return;
        }
        showUploadProgress(activity, true);
    }

    /**
     * The server lost a My Deals cart (e.g. the holiday card cart got a new id): the photos of that
     * category that are not up are queued again.
     */
    public static void reUploadGarlevelCart(Activity activity, String category) {
        ArrayList<SelectedPhoto> photos = new ArrayList<SelectedPhoto>();
        for (Object photo : GarleVelHelper.getUploadPhotos()) {
            if (category.equals(((SelectedPhoto) photo).getCategory())) {
                photos.add((SelectedPhoto) photo);
            }
        }
        ImageUploadManager.addTaskList(activity, photos);
    }

    public static void addTask(Context context, SelectedPhoto photo) {

        ImageUploadManager.addTask(context, photo);
    }

    public static void cancelTask(String uploadId) {
        ImageUploadManager.cancelTask(AppState.getApplication(), uploadId);
    }

    public static void cancelAllTask() {
        ImageUploadManager.cancelAllTask(AppState.getApplication());
    }
}
