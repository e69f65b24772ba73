/*
 * Base fragment for the design screens: it opens the single-choice photo picker and writes the
 * chosen photo into the cart entry for templateId. It then queues that photo for upload and
 * refreshes the calling card view. A static helper asks the design-preview API to render caption
 * text for a template's caption slot. Subclasses set templateId before calling selectPhoto, and
 * they override onPhotoSelectDone to react once a photo has been stored.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alnoro.wrenda.commonlibrary.base.BaseFragment;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;

import app.context.StringResources;
import app.core3.AppState;
import app.colors.ColorUtils;
import app.imageloading2.DisplayOptions;
import app.log.Logger;
import app.upload.ImageUploadManager;
import app.upload2.SyleNiaApi;
import apiclient.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MDBaseSyleNiaFragment extends BaseFragment {
    public View rootView;

    /**
     * Cart key that selectPhoto updates. It must be set before a photo is picked, because every
     * cart call in the picker listener uses it.
     */
    public String templateId;

    public final DisplayOptions displayOptions;

    /**
     * Display options are built once per fragment instance: downsampled, faded in, progressively
     * decoded, in full 32-bit colour.
     */
    public MDBaseSyleNiaFragment() {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = 4;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        displayOptions = new DisplayOptions(builder);
    }

    /**
     * The internal updater is cleared first, then the picker opens in single-choice mode. The
     * listener below handles only selection and validation; most of its other callbacks are empty
     * or return null.
     */
    public final void selectPhoto(final CardView refView, final CardView.PhotoRefreshListener listener) {
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        SelectPhotoParams params = new SelectPhotoParams();
        params.fromGarleVel =true;
        SelectPhotoPicker.showForGarleVel(this.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, params, false, false, true, new SelectPhotoPicker.SelectPhotoPickerListener() {

            public void photoSelected(String label, Photo photo, Album myAlbum, WDFaceResult faceInfo, boolean hasLandmarks) {
                // Local photos have no fallback path, and the same local path is passed as the
                // low-res path.
                if (photo.from == Source.Local) {
                    MDSyleNiaCart.CardItem cardItem = MDSyleNiaCart.getInstance().updatePhoto(templateId, photo.path, null, photo.path, photo);
                    cardItem.setEditInfo(null);
                    cardItem.setFaceInfo(faceInfo);
                    ImageUploadManager.addTask(AppState.getApplication(), cardItem.getPhotoItem().toUploadPhoto());
                } else {
                    if (photo.from == Source.OneDrive || photo.from == Source.Dropbox || photo.from == Source.DropboxListAll || photo.from == Source.GoogleDrive) {
                        MDSyleNiaCart.getInstance().getItemByTemplateID(templateId);
                    }
                    MDSyleNiaCart.CardItem cardItem = null;
                    // JallaTor photos go through their own cart call. Dropbox passes no fallback
                    // path, and every other source passes pathFallBack.
                    if (photo.from == Source.JallaTor) {
                        cardItem = MDSyleNiaCart.getInstance().updatePhotoFromJallaTor(templateId, photo.path, null, photo.lowResPath, photo);
                    } else if (photo.from == Source.Dropbox || photo.from == Source.DropboxListAll) {
                        cardItem = MDSyleNiaCart.getInstance().updatePhoto(templateId, photo.path, null, photo.lowResPath,photo);
                    } else if (photo.from == Source.GoogleDrive) {
                        cardItem = MDSyleNiaCart.getInstance().updatePhoto(templateId, photo.path, photo.pathFallBack, photo.lowResPath, photo);
                    } else {
                        cardItem = MDSyleNiaCart.getInstance().updatePhoto(templateId, photo.path, photo.pathFallBack, photo.lowResPath, photo);
                    }
                    // Picker metadata is copied onto the photo item before toUploadPhoto runs, so
                    // the queued upload carries the album label, name, id, orientation and mime
                    // type.
                    MDSyleNiaCart.PhotoItem photoItem = cardItem.getPhotoItem();
                    photoItem.albumname = label;
                    photoItem.itemName = photo.name;
                    photoItem.photoid = photo.id;
                    photoItem.tag_orientation = photo.tag_orientation;
                    photoItem.mimeType = photo.mimeType;
                    cardItem.getPhotoItemId();
                    cardItem.setEditInfo(null);
                    cardItem.setFaceInfo(faceInfo);
                    ImageUploadManager.addTask(AppState.getApplication(), photoItem.toUploadPhoto());
                }
                // With a null refView only the cart and the upload queue change, and no view is
                // refreshed.
                if (refView != null) {
                    refView.refreshPhoto(true, listener);
                }
                // Subclass hook, called after the cart has been updated and any refresh has been
                // requested.
                onPhotoSelectDone();
            }

            public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params) {
                // Any object whose runtime class name ends in "Album" is refused, so only single
                // photos can be chosen.
                if (photo != null && photo.getClass().getName().endsWith("Album")) {
                    return SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT;
                }

                if (!TextUtils.isEmpty(photo.size)) {
                    // files larger than 50 MB are rejected
                    if (Long.valueOf(photo.size) > 52428800L) {
                        // The refusal carries a title and a message, so the picker can explain why
                        // the file was rejected.
                        SelectPhotoPicker.PhotoWillSelectReturnType type = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                        String message = StringResources.getString(R.string.TXT_FILE_TOO_LARGE_INFO);
                        type.setDialog(StringResources.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), message);
                        return type;
                    }
                }

                // A photo with an empty size string skips the size check and is accepted.
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            }

            // Dismissal is never blocked.
            public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            }

            // Unregisters the picker listener once the picker has closed, so later picker sessions
            // do not call back into this fragment.
            public void pickerDismissed(Context context) {
                SelectPhotoPicker.removeSelectPhotoPickerListener();
            }

            public boolean enterMultiTilesWorkflow() {
                return false;
            }

            @Override
            public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
                return null;
            }

            public void ProcessingNextOperation(Fragment photofragment) {
            }

            @Override
            public HashMap<String, String> getDialogMessages() {
                return null;
            }

            @Override
            public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mode, int count) {
                return null;
            }

            public void photoUnselected(Photo photo) {

            }

            public void pickerCancelled() {

            }

            public void LaunchLoginViewWithinFlowEvent(Activity activity, Source source) {
            }

            public void showSaveOrderDialog(Activity activity) {
            }

            public ArrayList<String> getPreviewList() {
                return null;
            }
        });

    }

    /**
     * Empty by default. Subclasses override it to update their own UI after a selection.
     */
    public void onPhotoSelectDone() {

    }

    /**
     * Builds the query for a caption render and enqueues getDesignPreview with the caller's
     * callback. The response arrives asynchronously through that callback. If creating the service
     * or enqueuing throws, the trace is printed and the callback is never called.
     */
    public static void getTextImage(String text, int fontsize, int color, int text_width, int text_height, MDSyleNiaTemplate template, SyleNiaApi.ApiCallback callback) {
        HashMap queryItems = template.getSyleNiaTemplateCaptionSlot().getOptionsMap();
        // When the slot supplies an options map, that returned map is used as is, and the entries
        // below are written straight into it. Otherwise a new map is seeded from the slot's align,
        // font, kerning and leading fields.
        if(queryItems != null){
        }else{
            queryItems = new HashMap<>();
            queryItems.put("align", template.getSyleNiaTemplateCaptionSlot().align);
            queryItems.put("font", template.getSyleNiaTemplateCaptionSlot().fontName);
            queryItems.put("kerning", template.getSyleNiaTemplateCaptionSlot().kerning);
            queryItems.put("leading", template.getSyleNiaTemplateCaptionSlot().leading);
        }
        // These four keys are always set last, so they override any same-named options from the
        // slot. Colour goes as a hex string, size as a decimal string, and rotate through string
        // concatenation.
        queryItems.put("text",MDSyleNiaCart.filterText(text));
        queryItems.put("color", ColorUtils.hexStringForColor(color));
        queryItems.put("size", String.valueOf(fontsize));
        queryItems.put("rotate", "" + template.getSyleNiaTemplateCaptionSlot().rotate);

        Logger.d("TextRender", "target width: " + text_width + " target height: " + text_height);
        SyleNiaApi syleNiaApi = SyleNiaApi.getInstance();
        // Adds the session key to the query only when the API holds one.
        syleNiaApi.addSessionKeyIfHave(queryItems);
        try {
            FPApiStores apiStores = ApiClient.getService(com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores.class);
            apiStores.getDesignPreview(queryItems).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The lifecycle overrides below only delegate to the base fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void release() {

    }
}
