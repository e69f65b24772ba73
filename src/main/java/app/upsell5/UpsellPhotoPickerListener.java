/*
 * Picker listener for a single upsell photo slot. It takes previews and selection checks from the
 * fragment, adds a chosen photo to the cart, and on dismissal reloads the slot's image view inside
 * its container. The container, image view and layout params given to the constructor are used
 * only in that reload. Several picker events are ignored or get fixed answers.
 */
package app.upsell5;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.views.ImageTouchView;

import app.upsell4.UpsellManager;
import app.photoedit.PhotoEditState;
import app.ui3.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class UpsellPhotoPickerListener implements SelectPhotoPicker.SelectPhotoPickerListener {

    public UpsellPhotoPickerListener(MDBaseUpsellFragment fragment, ViewGroup container, ImageTouchView imageView, ViewGroup.LayoutParams layoutParams) {
        this.fragment = fragment;
        this.container = container;
        this.imageView = imageView;
        this.layoutParams = layoutParams;
    }

    public final MDBaseUpsellFragment fragment;
    public final ViewGroup container;
    public final ImageTouchView imageView;
    public final ViewGroup.LayoutParams layoutParams;

    @Override
    public void showSaveOrderDialog(Activity activity) {
        // not implemented
    }

    @Override
    public ArrayList<String> getPreviewList() {
        return fragment.getPreviewList();
    }

    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        return fragment.getSelectedPhotoIds();
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams) {
        // The selection check gets no item id, only the photo and this listener.
        return fragment.getSelectPhotoWarning(photo, "", UpsellPhotoPickerListener.this);
    }

    @Override
    public void photoSelected(String s, Photo photo, Album album, WDFaceResult wdFaceResult, boolean b) {
        // The photo is stored on the fragment before logging and the cart update.
        fragment.currentPhoto = photo;

        // Analytics
        AnalyticsHelper.getInstance().logPhotoSelected();

        // Set photo result into the cart item
        fragment.addPhotoToCart(wdFaceResult, photo, s);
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

        // Unregistering happens first, so it still occurs when the early return below skips the
        // reload.
        SelectPhotoPicker.removeSelectPhotoPickerListener();

        // Without a current cart item there is nothing to reload, and imageMeta is left alone.
        if (UpsellManager.getInstance().getCurrentCartItem() == null) return;

        // In deluxe deeplink mode, the stored image metadata is cleared before the slot reloads.
        if (PhotoEditState.getInstance().isDeeplinkDeluxe()) {
            PhotoEditState.getInstance().imageMeta = null;
        }

        // A detached fragment has no views to load into, so reloading and onImageChanged are
        // skipped.
        if (fragment.getActivity() != null) {
            // The progress view with id loading2 is looked up inside the container and passed
            // along with the layout params and a true flag. onImageChanged runs once this call
            // returns.
            fragment.loadPhotoIntoSlot(container,
                    imageView,
                    container.findViewById(R.id.loading2),
                    layoutParams,
                    true);

            fragment.onImageChanged(imageView);
        }

    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        // Never blocks dismissal.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity sender, Source source) {
        // not implemented
    }

    @Override
    public void ProcessingNextOperation(Fragment currentFragment) {
        // A null fragment is ignored. Otherwise its default Next action runs, which needs it to be
        // a SelectPhotoMainFragment.
        if (currentFragment != null) {
            SelectPhotoMainFragment fragment = (SelectPhotoMainFragment) currentFragment;
            fragment.onNextPressedDefault();
        }
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int i) {
        return "";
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
