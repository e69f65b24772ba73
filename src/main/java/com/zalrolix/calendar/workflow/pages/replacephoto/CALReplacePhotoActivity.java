/*
 * Lets the user replace the photo in one slot of a calendar page. The activity reads the page
 * index and options from the intent that launched it. It shows a page preview above a
 * single-choice photo picker and returns the chosen photo to the caller. There are two pickers: a
 * view-based one when SelectPhotoV2 is enabled and a fragment-based one otherwise. Almost every
 * method branches on that flag to reach whichever picker onCreate built. The activity registers
 * itself as the picker's static InternalSelectPhotoUpdater and clears that registration on
 * selection, back press or destroy.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import androidx.fragment.app.FragmentTransaction;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;
import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.calendar.ServerUrls;
import app.calendar2.CartPhotoItem;
import app.config.LogUtil;
import app.context.AppController;
import app.context.StringResources;
import app.core3.AppState;
import app.log.Logger;
import app.ui.FragmentTransactions;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxThumbnailCacher;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description : 替换图片
 */
public class CALReplacePhotoActivity extends CALActivity implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    /**
     * Index of the page being edited, read from the "page_index" extra. A value of -1 means none
     * was given, and onCreate then finishes at once.
     */
    public int pageIndex = -1;
    /**
     * Page fetched from the current book at pageIndex. It can be null, in which case the preview
     * keeps its default page and the cover check answers CAN_SELECT.
     */
    public CALPage page;

    /**
     * Upper preview of the page; its pageView supplies the photo slot that is returned with the
     * selection.
     */
    public CALCommonPageViewFragment previewFragment;
    /**
     * Picker used only when SelectPhotoV2 is disabled; in V2 mode it is never created and stays
     * null.
     */
    public SelectPhotoMainFragment photoSelectFragment;
    /**
     * Picker used only when SelectPhotoV2 is enabled; it is added to the select frame as a view
     * and observes the activity lifecycle.
     */
    public BaseSelectPhotoView photoSelectView;

    /**
     * Album and source passed in through the intent, handed back to the fragment picker on resume
     * so it reopens at the last place the user browsed.
     */
    public Album latestAlbum;
    public Source latestSource;


    public CALReplacePhotoActivity() {
    }

    /**
     * Unselecting needs no handling because the picker runs in single-choice mode and the activity
     * finishes on the first selection.
     */
    @Override
    public void internalPhotoUnselected(View vSource, String parentName, Photo photo) {

    }

    /**
     * Front and rear cover pages get COVER_CAN_SELECT. Any other page type, or a null page, gets
     * CAN_SELECT.
     */
    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType internalPhotoWillSelect(String parentName, Photo photo, CustomParams customParams) {
        if (this.page != null) {
            CALPage.PageType pageType = this.page.pageType;
            if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                return SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT;
            }
        }

        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }


    /**
     * Picker callback for a chosen photo; it builds the RESULT_OK intent the caller receives and
     * then finishes the activity.
     */
    @Override
    public void internalPhotoSelected(View vSource, String parentName, Photo photo, Album latestAlbum, WDFaceResult faceResult, boolean ignoreBooSeries) {
        // An empty photo id is reported as an analytics event with the install id, cart id and
        // path, but the selection still goes ahead. Any exception while building the report is
        // only printed.
        try {
            if (TextUtils.isEmpty(photo.id)) {
                String message = "account=" + ServerUrls.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId + ", " + photo.path;
                AnalyticsTracker.sendEvent(AppState.getApplication(), "Empty photo id", "WDReplacePhotoActivity", message, 1L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (faceResult != null && faceResult.face != null) {
            Logger.d("face_detect", "internalPhotoSelected--->faceResult = " + faceResult.face.toString());
        }

        Logger.d("face_detect", "internalPhotoSelected--->selectPhoto = " + photo.eyeCenterX + ", " + photo.eyeCenterY);

        AppController.getInstance().enabled = false;
        Intent intent = new Intent();
        CALPageView pageView = this.previewFragment.pageView;
        // The slot comes from the preview's gesture image view. If the page view or that image
        // view does not exist yet, null is stored under "photoslot".
        intent.putExtra("photoslot", pageView != null && pageView.getM_gesture_imageView() != null
                ? pageView.getM_gesture_imageView().getPhotoSlot() : null);
        intent.putExtra("photo", photo);
        intent.putExtra("albumName", parentName);
        intent.putExtra("faceResult", faceResult);
        Source source;
        // Reads the current source from whichever picker onCreate created; it is put into the
        // intent as "latestSource" further down.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            source = photoSelectView.getCurrentSource();
        } else {
            source = photoSelectFragment.getCurrentSource();
        }
        if (null != latestAlbum) {
            intent.putExtra("latestAlbum", latestAlbum);
        }

        // Drops the static updater reference so it no longer points at this finishing activity.
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater != null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }

        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView.setGallerySelectListener(null);
        }
        intent.putExtra("latestSource", source);
        // Lets the active picker store its current page state or latest album before the activity
        // closes.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            if (null != photoSelectView) {
                photoSelectView.savePageState();
            }
        } else {
            if (null != photoSelectFragment) {
                photoSelectFragment.saveLatestAlbum();
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Shuts down the shared Dropbox thumbnail cacher when the picker asks for release.
     */
    @Override
    public void release() {
        DropboxThumbnailCacher.sharedController().ShutDown();
    }

    /**
     * The remaining picker callbacks are not needed in this single-photo flow; they return false
     * or null, or do nothing.
     */
    @Override
    public boolean enterMultiTilesWorkflow() {
        return false;
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType willDismissed() {
        return null;
    }

    @Override
    public void dismissed(Activity from) {

    }

    @Override
    public void cancelled() {

    }

    @Override
    public void showSaveOrderDialog(Activity from) {

    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity from, Source source) {

    }

    @Override
    public void ProcessingNextOperation(Fragment fragment) {

    }

    @Override
    public HashMap<String, String> getDialogMessages() {
        return null;
    }

    /**
     * In V2 mode every result goes to the picker view. In fragment mode, request codes 101 and 3
     * go to the fragment, and every other code goes to the Facebook provider's callback manager. A
     * failed cast or missing provider there is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()){
            photoSelectView.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == 101 || requestCode == 3) {
                photoSelectFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                try {
                    FacebookGalleryProvider facebookProvider = (FacebookGalleryProvider) photoSelectFragment.getProviders().get(Source.Facebook);
                    facebookProvider.callbackManager.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    LogUtil.error(e.toString());
                }
            }
        }
    }

    /**
     * Back closes the activity only when the active picker's goBackIfNeeded returns true;
     * otherwise the press is consumed and the activity stays open. Fragment mode also requires the
     * fragment to be visible. Before closing, the activity sets RESULT_CANCELED and clears the
     * static updater.
     */
    @Override
    public void onBackPressed() {
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            if (photoSelectView != null && photoSelectView.goBackIfNeeded()) {
                setResult(RESULT_CANCELED);
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                photoSelectView.setGallerySelectListener(null);
                super.onBackPressed();
            }
        } else {
            if (photoSelectFragment.isVisible() && photoSelectFragment.goBackIfNeeded()) {
                setResult(RESULT_CANCELED);
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                super.onBackPressed();
            }
        }
    }

    /**
     * Only logs the new orientation; no layout is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Logger.d(CALReplacePhotoActivity.class.getSimpleName(), "onConfigurationChanged--->Landscape!");
        }else {
            Logger.d(CALReplacePhotoActivity.class.getSimpleName(), "onConfigurationChanged--->portrait!");
        }
    }

    /**
     * The preview and the picker are created before the intent is read, because the intent block
     * configures both of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_replace_photo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        setTitle(R.string.cal_TXT_MENU_REPLACEPHOTO);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (this.previewFragment == null) {
            this.previewFragment = new CALCommonPageViewFragment();
        }

        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()){
            // The V2 picker runs in recent mode, while the fragment picker has recent mode turned
            // off.
            this.photoSelectView = new BaseSelectPhotoView(CALReplacePhotoActivity.this, getSupportFragmentManager());
            this.photoSelectView.setRecentMode(true);
        } else {
            if (this.photoSelectFragment == null) {
                this.photoSelectFragment = new SelectPhotoMainFragment();
                this.photoSelectFragment.setRecentMode(false);
            }
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            this.pageIndex = intent.getIntExtra("page_index", -1);
            // Both a page index and a current book are required; otherwise the activity finishes
            // without setting a result.
            if (this.pageIndex != -1 && BookManager.getInstance().currentBook != null) {
                this.page = BookManager.getInstance().currentBook.getPageAt(this.pageIndex);
                if (this.page != null) {
                    // Passes the current book to the page's setIxriTra before the layout mode and
                    // the preview use the page.
                    this.page.setIxriTra(BookManager.getInstance().currentBook);
                }

                // An explicit layout mode from the intent overrides the page's own, followed by
                // notifyIxriTraChanged.
                if (intent.hasExtra("layoutmode")) {
                    String layoutModeStr = intent.getStringExtra("layoutmode");
                    CALPage.PageLayoutMode layoutMode = CALPage.PageLayoutMode.fromString(layoutModeStr);
                    if (this.page != null) {
                        this.page.setLayoutModeInternal(layoutMode);
                        this.page.notifyIxriTraChanged();
                    }
                }

                if (intent.hasExtra("selectedphotoname")) {
                    String selectedslotname = intent.getStringExtra("selectedphotoname");
                    this.previewFragment.selectedSlotName = selectedslotname;
                }

                if (null != intent.getExtras() && intent.getExtras().containsKey("latestAlbum")) {
                    this.latestAlbum = (Album) intent.getExtras().get("latestAlbum");

                }

                if (null != intent.getExtras() && intent.getExtras().containsKey("latestSource")) {
                    this.latestSource = (Source) intent.getExtras().get("latestSource");
                }

                if (this.page != null) {
                    this.previewFragment.page = this.page;
                }
                // Missing "replacemode" defaults to 1 for the preview's layout mode.
                this.previewFragment.layoutMode = intent.getIntExtra("replacemode", 1);

                this.previewFragment.isActionBarMode = true;

                // Both pickers get half-screen, single-select, no-duplicate picking with the given
                // tips. Only V2 also gets the default SKU's key (null when there is no default
                // SKU) and this activity as its gallery listener.
                if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                    photoSelectView.setHalfScreenSelectMode(true);
                    photoSelectView.setSingleSelectMode(true);
                    photoSelectView.setTips(intent.getStringExtra("tips"));
                    CalendarSku sku = CalendarConfig.getDefaultSkus();
                    String skuKey = null != sku ? sku.skuKey : null;
                    photoSelectView.setProductKey(skuKey);
                    photoSelectView.setPickerMode(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE);
                    // Registers this activity as the static updater so internalPhotoSelected and
                    // internalPhotoWillSelect receive the picker's callbacks.
                    SelectPhotoMainFragment.setInternalSelectPhotoUpdater(this);
                    photoSelectView.setGallerySelectListener(this);
                } else {
                    photoSelectFragment.setHalfScreenSelectMode(true);
                    photoSelectFragment.setSingleSelectMode(true);
                    photoSelectFragment.setTips(intent.getStringExtra("tips"));
                    photoSelectFragment.setPickerMode(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE);
                    SelectPhotoMainFragment.setInternalSelectPhotoUpdater(this);
                }
            } else {
                this.finish();
                return;
            }
        }

        // The picker checks resolution before a photo is selected, using the local and online PPI
        // thresholds from CalendarConfig and showing the low-resolution message.
        SelectPhotoMainFragment.ResolutionParam photoResolutionParam = new SelectPhotoMainFragment.ResolutionParam();
        photoResolutionParam.checkLowResolutionBeforeSelect = true;
        photoResolutionParam.message = StringResources.getString(R.string.cal_low_resolution_new_message);
        photoResolutionParam.ppiLocal = CalendarConfig.narmailPhotoPPI();
        photoResolutionParam.ppiOnline = CalendarConfig.onlinePhotoPPI();

        // Slot size is scaled by the screen ratios only when both extras are present. For example,
        // a 100 by 50 slot with ratios 2.0 and 1.5 becomes (200, 75).
        if (intent.hasExtra("slot_width") && intent.hasExtra("slot_height")) {
            float slotWidth = intent.getFloatExtra("slot_width", 0.0F);
            float slotHeight = intent.getFloatExtra("slot_height", 0.0F);
            photoResolutionParam.slotSize = new PointF(DimensionsRepository.getInstance().getWidthRatio() * slotWidth, DimensionsRepository.getInstance().getHeightRatio() * slotHeight);
        }

        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()){
            photoSelectView.setResolutionParam(photoResolutionParam);
        } else {
            photoSelectFragment.setResolutionParam(photoResolutionParam);
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = FragmentTransactions.beginTransaction(fragmentManager, fragmentManager);
        // A fragment already added is just shown; otherwise it is placed into its frame with
        // replace.
        if (this.previewFragment.isAdded()) {
            fragmentTransaction.show(this.previewFragment);
        } else {
            fragmentTransaction.replace(R.id.frame_replace_photo_preview, this.previewFragment, null);
        }

        // The V2 picker is a plain view rather than a fragment. It is added to the frame by hand
        // and opens on the gallery list instead of the camera gallery.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()){
            FrameLayout layout = findViewById(R.id.frame_replace_photo_select);
            layout.addView(photoSelectView);
            getLifecycle().addObserver(photoSelectView);
            boolean isGotoCameraGallery = false;
            BaseGallerysFragment target = BaseGallerysFragment.getFACTORY().createGallerysFragment(isGotoCameraGallery);
            photoSelectView.showGalleries(target);
        } else {
            if (this.photoSelectFragment.isAdded()) {
                fragmentTransaction.show(photoSelectFragment);
            } else {
                fragmentTransaction.replace(R.id.frame_replace_photo_select, this.photoSelectFragment, null);
            }

        }

        // An IllegalStateException from commit, for example after state was saved, is only
        // printed, and the fragments are then not shown.
        try {
            fragmentTransaction.commit();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Up arrow goes through onBackPressed so it follows the same picker-first back rule. Every
     * item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the static updater only while it still points at this instance, so a newer instance's
     * registration is left alone.
     */
    @Override
    public void onDestroy() {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == this) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Taplytics Tracking - Update the screen name to be viewed within Taplytics
        AnalyticsTracker.sendTaplyticsView(this, "DesignBook-ReplacePhoto");

        // The fragment picker reopens at the last source and album. With neither known, it falls
        // back to the local source with no album.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()){
            photoSelectView.setPreviousSourceLocation();
        } else {
            if (null == latestSource && null == latestAlbum) {
                photoSelectFragment.setPreviousSourceLocation(Source.Local, null);
            } else {
                photoSelectFragment.setPreviousSourceLocation(latestSource, latestAlbum);
            }
        }
    }

    /**
     * Collects ids of photos already used in the book, using the uri when the id is empty, and
     * keeps only the first of each. Items (id "a"), (id "", uri "u1"), (id "a") give ["a", "u1"].
     */
    @Override
    public ArrayList<String> getPreviewList() {
        ArrayList<CartPhotoItem> photoItems = BookManager.getInstance().currentBook.collectCartItems();
        ArrayList<String> photoIdList = new ArrayList<>();
        for (int i = 0; i < photoItems.size(); i++) {
            CartPhotoItem photoItem = photoItems.get(i);
            String photoId = photoItem.photoId;
            if (TextUtils.isEmpty(photoId)) {
                if (!photoIdList.contains(photoItem.uri)) {
                    photoIdList.add(photoItem.uri);
                }
            } else {
                if (!photoIdList.contains(photoId)) {
                    photoIdList.add(photoId);
                }
            }
        }
        return photoIdList;
    }

    /**
     * Same collection by UniquePhotoId, skipping empty ids and entries already in the list.
     */
    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        ArrayList<CartPhotoItem> photoItems = BookManager.getInstance().currentBook.collectCartItems();
        ArrayList<UniquePhotoId> photoIdList = new ArrayList<>();
        for (int i = 0; i < photoItems.size(); i++) {
            CartPhotoItem photoItem = photoItems.get(i);
            UniquePhotoId photoId = photoItem.getUniquePhotoId();
            if (!photoId.isEmpty() && !photoIdList.contains(photoId)) {
                photoIdList.add(photoId);
            }
        }
        return photoIdList;
    }

    /**
     * The title is the same single-photo string whatever the picker mode and count.
     */
    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int count) {
        String title = AppState.getResource().getString(R.string.cal_TXT_SELECT_A_PHOTO);
        return title;
    }
}
