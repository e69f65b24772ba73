/*
 * Connects the photo picker to a design fragment. Preview lists and selection checks come from the
 * fragment, and a chosen photo goes into the cart. When the picker closes, the listener
 * unregisters itself and asks the fragment to place the photo into the template container. Several
 * other picker events are ignored or answered with fixed values.
 */
package app.upsell5;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui3.AnalyticsHelper;

public final class DesignPhotoPickerListener implements SelectPhotoPicker.SelectPhotoPickerListener {

    /**
     * The design fragment is stored through the upsell fragment type it extends. container, tag
     * and callback are held only for pickerDismissed, while itemId is also passed to the selection
     * check.
     */
    public DesignPhotoPickerListener(MDBaseDesignFragment fragment, String itemId, FrameLayout container, String tag, Object callback) {
        this.fragment = fragment;
        this.itemId = itemId;
        this.container = container;
        this.tag = tag;
        this.callback = callback;
    }

    public final MDBaseUpsellFragment fragment;
    public final String itemId;
    public final FrameLayout container;
    public final String tag;
    public final Object callback;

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
        // The fragment decides whether the photo may be chosen for this item, and it receives this
        // listener as well.
        return fragment.getSelectPhotoWarning(photo, itemId, DesignPhotoPickerListener.this);
    }

    @Override
    public void photoSelected(String s, Photo photo, Album album, WDFaceResult wdFaceResult, boolean b) {
        // The photo is stored on the fragment before the analytics event and the cart update run.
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

        // Unregistering comes first, so the template update runs after the picker no longer holds
        // this listener.
        SelectPhotoPicker.removeSelectPhotoPickerListener();
        fragment.addPhotoToTemplate(container, itemId, tag, callback);

    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        // Dismissal is always allowed.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity sender, Source source) {
        // not implemented
    }

    @Override
    public void ProcessingNextOperation(Fragment currentFragment) {
        if (currentFragment != null) {
            // This assumes the picker's current fragment is a SelectPhotoMainFragment; any other
            // type fails the cast.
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
