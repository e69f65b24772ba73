/*
 * Shows one calendar page as an editable preview sized to the screen, and takes photo choices from
 * the picker for it. onCreateView inflates the root view, keeps the activity in activity3 and
 * registers a size observer that calls rebuildPageView again when the orientation flips.
 * rebuildPageView first runs one of the two calculateLayout methods, which write the screen and
 * page size fields. It then builds a new CALPageView from a copy of page and places it over a
 * background inside pageContainer. Picker callbacks add or remove photos and refresh the view. A
 * double tap in layoutMode 0 opens the edit activity with request code 1009, and onActivityResult
 * installs the returned page and rebuilds. The fields page, pageView and the size floats are
 * shared by all of these, so page and pageContainer must be set before rebuildPageView runs.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.click2.PageEventListener;
import app.colors.BitmapUtils;
import app.core3.AppState;
import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.facedata.FaceDataSaver;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.log.Logger;
import app.math.DecimalUtils;
import app.media.DimensionsRepository;
import app.upload.ImageUploadManager;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditEasierActivity;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the picker's updater, so selections from SelectPhotoMainFragment come back here. Only
 * the selection, unselection and will-select callbacks do work.
 */
public class CALCommonPageViewFragment extends CALPageBaseFragment implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    public static final int defaultIndex = 0;
    /**
     * Slot whose image view gets the focus border when layoutMode is 1, 2 or 3.
     */
    public String selectedSlotName;
    public CALDeskRootView rootView;
    public FrameLayout pageContainer;
    public FragmentActivity activity3;
    /**
     * The screen and page sizes from here down to statusBarHeight are in pixels. The
     * calculateLayout methods write them and rebuildPageView reads them.
     */
    public float screenWidth;
    public float screenHeight;
    public float pageWidth;
    public float pageHeight;
    /**
     * Used, rounded, as the top margin of pageContainer. Without the action bar it is
     * pageTopOffset minus a fixed 6.179775 px.
     */
    public float pageTopMargin;
    public float toolbarHeight;
    public float pageTopOffset;
    public float statusBarHeight;
    /**
     * tipText1 is shown only when the page is ready. tipText2 is shown whenever a page view
     * exists.
     */
    public TextView tipText1, tipText2;

    public CALPageView pageView;
    public ImageView editBackground;
    public LinearLayout tipContainer;
    /**
     * Gets onEditFinished when the page view switches into change-layout mode.
     */
    public CALImageTouchView.ImageChangeListener touchListener = null;
    public CALPage page;
    /**
     * Set in onCreateView and compared with isLandscape() in SizeChangeObserver to decide whether
     * a rebuild is needed.
     */
    public boolean isPortrait;
    /**
     * Chooses calculateLayoutWithActionBar (true) or calculateLayoutWithoutActionBar (false).
     */
    public boolean isActionBarMode = false;
    /**
     * 0 gives change-layout editing with rotate, drag and zoom. 1 and 2 focus the selected slot
     * with gestures off, and 2 also uses fixed margins. 3 is like 1 but leaves the view not
     * loaded.
     */
    public int layoutMode = 0;
    public boolean showTips = false;

    /**
     * Returns null until rebuildPageView or onActivityResult has given the fragment a page view.
     */
    public final CALImageTouchView getCurrentImageTouchView() {
        if (pageView != null) {
            return pageView.getM_gesture_imageView();
        } else {
            return null;
        }
    }

    /**
     * Layout is computed before the null check on page, so the size fields are updated even when
     * no view is built. pageContainer must already exist, which means onCreateView has run.
     */
    public final void rebuildPageView() {
        if (isActionBarMode) {
            calculateLayoutWithActionBar();
        } else {
            calculateLayoutWithoutActionBar();
        }

        if (page == null) {
            return;
        }

        // build a fresh page view showing a copy of the current page
        PageLayoutChanger layoutChanger = PageLayoutChanger.instance();
        FragmentPageViewListener copyListener = new FragmentPageViewListener(this);
        // The new view works on the page returned by copyPage. page is then pointed at whatever
        // the view reports, so page and pageView refer to the same object.
        CALPage copiedPage = page.copyPage();
        CALPageView copyPageView = CALPageView.allocPageViewByPageType(getActivity(), copiedPage.pageType);
        copyPageView.setTag(copiedPage);
        copyPageView.setPage(copiedPage, (int) pageWidth, (int) pageHeight, copyListener, false, true);
        copyPageView.setIsChangeLayoutEditMode(layoutChanger.layoutMode != 0);
        pageView = copyPageView;
        page = pageView.getWDPage();

        // Removes the previous page view and background, so repeated rebuilds do not stack views.
        if(pageContainer.getChildCount() > 0)  pageContainer.removeAllViews();

        editBackground = new ImageView(getActivity());
        editBackground.setBackgroundResource(R.drawable.cal_page_edit_bg);
        // The background is about 3% larger than the page and 6 px taller. For example, an
        // 800x1000 page gives a background of (int)823.97 = 823 by (int)1035.96 = 1035.
        int bgWidth = (int) (pageWidth * 1.0299625f);
        int bgHeight = (int) (pageHeight * 1.0299625f + 6);
        FrameLayout.LayoutParams llBgLP = new FrameLayout.LayoutParams(bgWidth, bgHeight);
        llBgLP.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // editBackground was just created and has no parent, so the addView branch is the one
        // taken here.
        if(editBackground.getParent() != null)
            pageContainer.updateViewLayout(editBackground, llBgLP);
        else
            pageContainer.addView(editBackground, llBgLP);

        // In landscape the tips are hidden. In portrait they sit halfway down the space left below
        // the page. For example, with screenHeight 2000, status bar 60, toolbar 150, a 180 px
        // strip, pageHeight 1200 and offset 50, bottomH is 360 and topMargin is 180 + 1200 = 1380.
        if (showTips) {
            if (screenWidth > screenHeight) {
                tipContainer.setVisibility(View.GONE);
            } else {
                tipContainer.setVisibility(View.VISIBLE);
                int shareH = ScreenUtils.dipToPixels(AppState.getApplication(), 60);
                float bottomH = screenHeight - statusBarHeight - toolbarHeight - shareH - pageHeight - pageTopOffset;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tipContainer.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
                params.topMargin = (int)(bottomH/2 + pageHeight);
                tipContainer.setLayoutParams(params);
            }
            if (pageView != null && pageView.isCurrentPageReady()) {
                tipText1.setVisibility(View.VISIBLE);
                tipText2.setVisibility(View.VISIBLE);
            } else if (pageView != null && !pageView.isCurrentPageReady()){
                tipText1.setVisibility(View.GONE);
                tipText2.setVisibility(View.VISIBLE);
            }
        }

        FrameLayout.LayoutParams llLP = new FrameLayout.LayoutParams((int) pageWidth, (int) pageHeight);
        llLP.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        // The shadow offset scales from a 534 px reference width, so pageWidth 1068 gives r = 2
        // and a 12 px top margin. Mode 2 uses a fixed 10 px instead.
        float r = (float)pageWidth / (534.f);
        int shadowTopMargin;
        if(layoutMode == 2) {
            shadowTopMargin = 10;
        } else {
            shadowTopMargin = (int)(r * 6);
        }
        llLP.topMargin = shadowTopMargin;


        pageView.hideOverlay();
        if(layoutMode == 0) {
            // Mode 0 turns on change-layout editing and full gesture control.
            pageView.startChangeLayoutEdit();

            pageView.isLoaded = true;
            pageView.allowRotate = true;
            pageView.allowDrag = true;
            pageView.allowZoom = true;
            pageView.addGestureListener(true);
        } else if(layoutMode == 1 || layoutMode == 2) {
            String slotName = selectedSlotName;
            pageView.setIsChangeLayoutEditMode(false);
            pageView.setIsDrawFocusBorder(true);
            // This assigns the focused image view for the selected slot. The refresh and redraw
            // happen only when that slot exists on the page.
            if ((pageView.focusedImageView = pageView.findImageViewBySlot(slotName)) != null) {
                pageView.updateFocusSlot();
                pageView.invalidate();
            }

            pageView.isLoaded = true;
            pageView.allowRotate = false;
            pageView.allowDrag = false;
            pageView.allowZoom = false;
            pageView.addGestureListener(false);
        } else if(layoutMode == 3) {
            String slotName = selectedSlotName;
            pageView.setIsChangeLayoutEditMode(false);
            pageView.setIsDrawFocusBorder(true);
            if ((pageView.focusedImageView = pageView.findImageViewBySlot(slotName)) != null) {
                pageView.updateFocusSlot();
                pageView.invalidate();
            }

            // Same as modes 1 and 2, except the view is marked as not loaded.
            pageView.isLoaded = false;
            pageView.allowRotate = false;
            pageView.allowDrag = false;
            pageView.allowZoom = false;
            pageView.addGestureListener(false);
        }

        // Clicks and double clicks on the new view go to PageViewEventListener.
        pageView.setIxriTraListener(new PageViewEventListener());
        pageContainer.addView(pageView, llLP);

        // The container takes the background's scaled width and height but not the background's
        // extra 6 px.
        FrameLayout.LayoutParams pageContainerLP = new FrameLayout.LayoutParams((int) (pageWidth * 1.0299625f), (int)(pageHeight * 1.0299625f));
        pageContainerLP.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        pageContainerLP.topMargin = DecimalUtils.mathRound2Int(pageTopMargin);
        pageContainer.setLayoutParams(pageContainerLP);
    }

    /**
     * Reads the toolbar height from the BaseActivity. Any exception, such as the activity not
     * being a BaseActivity, leaves it at 0.
     */
    public final void calculateLayoutWithoutActionBar() {
        toolbarHeight = 0;
        try {
            toolbarHeight = ((BaseActivity) getActivity()).getmToolbarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication gloabalApp = AppState.getApplication();
        int sysSafeMargin = ScreenUtils.dipToPixels(gloabalApp, 60);// 60dp
        // If the fragment is detached it returns before touching the page sizes, so they keep
        // their previous values.
        if (getActivity() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pageWidth = 0;
        pageHeight = 0;
        pageTopOffset = 0;
        // The status bar height is looked up once and then reused from the field.
        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtils.getStatusHeight(getContext());
        }
        // In landscape the canvas is the screen height minus the toolbar and the 60dp margin, and
        // the page fits that height. For example, 1080 - 150 - 180 = 750 gives an offset of 42.8
        // and pageHeight 664.4, and with aspect ratio 1.5 the width is 442.9.
        if (screenWidth > screenHeight) {
            float canvasHeight = screenHeight - toolbarHeight - sysSafeMargin;
            float pageMarginTop = canvasHeight * 0.057077624f;
            pageTopOffset = pageMarginTop;
            pageHeight = canvasHeight - pageTopOffset * 2;
            pageWidth = pageHeight / DimensionsRepository.getInstance().getAspectRatio();
            //center it
            if (layoutMode == 2) {
                pageTopOffset = (canvasHeight - pageHeight) / 2;
            }
            pageTopMargin = pageTopOffset - 6.179775f;
        } else {
            // In portrait the status bar is also removed, and the page fits the width. For
            // example, screen 1080x2000 with status bar 60, toolbar 150 and a 180 px margin gives
            // canvas 1610 and side margin 73.5. That makes pageWidth 933 and, with aspect ratio
            // 1.5, pageHeight about 1399.5.
            float canvasHeight = screenHeight - statusBarHeight - toolbarHeight - sysSafeMargin;
            float pageMarginSides = canvasHeight * 20 / 438f;
            pageWidth = screenWidth - pageMarginSides * 2;
            pageHeight = DimensionsRepository.getInstance().getAspectRatio() * pageWidth;
            // Mode 2 uses a fixed 20 px top offset instead of one scaled from the canvas.
            if (layoutMode != 2) {
                pageTopOffset = canvasHeight * 0.054421768f;
            } else {
                pageTopOffset = 20;
            }
            pageTopMargin = pageTopOffset - 6.179775f;
        }
    }

    /**
     * Reads the theme's actionBarSize through activity3, so onCreateView must have run first. The
     * TypedArray is recycled on both return paths.
     */
    public final void calculateLayoutWithActionBar() {
        TypedArray ta = activity3.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        toolbarHeight = 0;

        try {
            toolbarHeight = ((BaseActivity) getActivity()).getmToolbarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BaseApplication gloabalApp = AppState.getApplication();
        int sysSafeMargin = ScreenUtils.dipToPixels(gloabalApp, 60);// 60dp

        if (getActivity() == null) {
            ta.recycle();
            return;
        }
        WindowManager wm =(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pageWidth = 0;
        pageHeight = 0;
        pageTopOffset = 0;


        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtils.getStatusHeight(getContext());
        }
        if (screenWidth > screenHeight) {
            // In landscape the toolbar height is replaced by the theme's action bar size. The page
            // then fills half of the remaining height, minus two offsets.
            toolbarHeight = (int)ta.getDimension(0, 0);
            float canvasHeight = screenHeight - toolbarHeight;
            float pageMarginTop = (canvasHeight - sysSafeMargin) * 0.027210884f;
            pageTopMargin = pageTopOffset = pageMarginTop;
            pageHeight = canvasHeight/2 - pageTopOffset * 2;
            pageWidth = pageHeight / DimensionsRepository.getInstance().getAspectRatio();
        } else {
            // In portrait the page height is half of the space below the status bar and toolbar,
            // minus two offsets, and the width comes from the aspect ratio. For example, a 2000 px
            // screen with status bar 60, toolbar 150 and a 180 px margin gives offset 87.6,
            // pageHeight 719.8 and, at ratio 1.5, width 479.9.
            float canvasHeightPortrait = (screenHeight - statusBarHeight - toolbarHeight - sysSafeMargin) * 0.054421768f;
            pageHeight = (screenHeight - toolbarHeight - statusBarHeight)/2 - canvasHeightPortrait * 2;
            pageWidth = pageHeight / DimensionsRepository.getInstance().getAspectRatio();
            // Unlike the layout without an action bar, the container margin equals the offset
            // here, with no constant subtracted.
            pageTopMargin = pageTopOffset = canvasHeightPortrait;
        }

        ta.recycle();
    }


    /**
     * Adds the picked photo to the current page. The target slot is the touched slot if one is
     * focused, otherwise the next free template slot. If neither exists, photo.slot stays unset.
     */
    @Override
    public final void internalPhotoSelected(View currentView, String boxname, Photo photoInfo, Album album, WDFaceResult faceRet, boolean isNeedCheckDimension) {
        CALPhoto photo = new CALPhoto();
        String curSlotName = null;
        //保存当前选择的slot name
        CALImageTouchView currentImageTouchView = getCurrentImageTouchView();
        if (currentImageTouchView != null) {
            curSlotName = (String) currentImageTouchView.getTag();
            currentImageTouchView.maskHelper = null;
        }
        // Checked after the touch view lookup, which already handles a missing page view by
        // returning null.
        if (pageView == null) {
            Logger.e("CALCommonPageViewFragment", "internalPhotoSelected: currentpageView = null");
            return;
        }
        page = pageView.getWDPage();
        if (!TextUtils.isEmpty(curSlotName)) {
            photo.slot = curSlotName;
        } else {
            // For example, a template with 3 slots and 1 photo on the page targets the slot at
            // index 1.
            if (page.getTemplate().photoCount > page.photos.size()) {
                photo.slot = (page.getTemplate().getPhotoSlots(page.layoutMode).get(page.photos.size())).caption;
            }
        }
        photo.useFaceInfo = true;
        // Registers the photo with the page's ixriTra, caches its face data, and takes the cart
        // item id as the photo id.
        CartPhotoItem item = page.ixriTra.addPhotoWithSource(photo, boxname, photoInfo);
        FaceDataSaver.getInstance().saveFacesToCache(faceRet, photoInfo);
        photo.setPhotoId(item.itemId);

        // The photo already in the touched slot is removed locally first, so the slot holds only
        // the new photo.
        if (currentImageTouchView != null && currentImageTouchView.getPhotoSlot() != null) {
            //remove the currentImageTouchView's photo if we have one
            String currentPhotoId = currentImageTouchView.getPhotoSlot().caption;
            CALPhoto prevPhoto = page.findPhotoBySlot(currentPhotoId);
            page.removePhotoLocally(prevPhoto);
        }

        //need to switch mode
        if (page.photos.size() == 0) {
            CartPhotoItem pPhotoItem = photo.findItem();
            if (pPhotoItem != null) {
                int w = pPhotoItem.imageWidth;
                int h = pPhotoItem.imageHeight;
                if (w > h) {
                    //-->Enlarge
                    page.setLayoutModeInternal(CALPage.PageLayoutMode.ModeEnlarge);
                }
            }
        }

        page.addPhotoIfNew(photo);
        photo.page = page;

        //保存profile photo
        page.profilePhoto = photo;
        String photoEditSlot = photo.slot;
        // Edit info is started from the picker's reported width and height, keyed by the new item
        // id.
        CALPhotoEditHelperBase.SizeSpec spec = new CALPhotoEditHelperBase.SizeSpec(item.itemId, photoInfo.width, photoInfo.height);
        page.initPhotoEditInfo(photoEditSlot, photo, spec);

        if (isActionBarMode) {
            calculateLayoutWithActionBar();
        } else {
            calculateLayoutWithoutActionBar();
        }
        // Clears the old bitmap in the slot so that refreshLayout does not show it.
        pageView.clearSlotTouchView(curSlotName);//clear bitmap touch's image before refresh
        TemplateLayout currentLayout = page.getTemplate();
        // On a cover whose template overlaps or holds this slot, the caption and raster colors
        // depend on the image. The refresh therefore waits for the thumbnail to load, and it
        // happens only on a successful load.
        if ((page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear)
                && currentLayout != null && (currentLayout.isOverlap || page.isSlotOnTemplate(curSlotName))) {
            final String imgPath = item.thumbnail;
            boolean isLocal = FileUtils2.isLocalPath(imgPath);

            ImageLoader.getInstance().preloadImage(imgPath, null, BitmapUtils.getThumbnailDisplayOptions(isLocal), new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    CALPageView.getProperCaptionColorForCover(pageView, page);
                    CALPageView.getProperRasterColorForCoverPage(pageView, page);

                    pageView.refreshLayout();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, null);
                }
            });
        } else {
            pageView.refreshLayout();
        }
    }

    /**
     * Removes the unselected item from every page of the current book and cancels its upload. An
     * id that the book does not know is ignored.
     */
    @Override
    public final void internalPhotoUnselected(View currentBoxView, String boxname, Photo photoInfo) {
        CartPhotoItem item = BookManager.getInstance().currentBook.findItemById(photoInfo.id);
        if (item != null) {
            BookManager.getInstance().currentBook.removePhotoFromPages(item);
            ImageUploadManager.cancelTask(AppState.getApplication(), item.toCalendarItem().getCartItemKey());
        }
    }

    /**
     * Cover pages answer COVER_CAN_SELECT. Other pages, or no page at all, answer CAN_SELECT.
     */
    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType internalPhotoWillSelect(String areaTag, Photo pickedPhoto, CustomParams customParams) {
        if (page != null) {
            if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                return SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT;
            }
        }
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }


    /**
     * Only double click, page click and edit-mode change do work here.
     */
    public final class PageViewEventListener implements PageEventListener {
        @Override
        public final void onPageDoubleClicked(CALPageView pageView, CALImageTouchView imageView) {
            // In mode 0, a double tap on a slot that holds a photo opens CALEditEasierActivity
            // with a copy of the page and the slot's data. 1009 is the request code that
            // onActivityResult checks for.
            if(layoutMode == 0) {
                if (imageView == null) {
                    Logger.e("CALCommonPageViewFragment", "onPageDoubleClicked--->imageView==null!");
                    return;
                }

                final String selectedPhotoSlotName = (String)imageView.getTag();
                final boolean isSelectedPhotoSlotAdded = CALCommonPageViewFragment.this.pageView.hasPhotoNamed(selectedPhotoSlotName);
                if (!isSelectedPhotoSlotAdded) {
                    Logger.e("CALCommonPageViewFragment", "onPageDoubleClicked--->isSelectedPhotoSlotAdded==false!");
                    return;
                } else {
                    Intent intent = new Intent(getActivity(),CALEditEasierActivity.class);
                    intent.putExtra("page", CALCommonPageViewFragment.this.pageView.getWDPage().copyPage());
                    intent.putExtra("page_index", CALCommonPageViewFragment.this.pageView.getPageIndex());
                    intent.putExtra("slot_name", selectedPhotoSlotName);
                    intent.putExtra("imageview_width", imageView.getWidth());
                    intent.putExtra("imageview_height", imageView.getHeight());
                    // Here pageView is the callback parameter. The fragment's own view is reached
                    // through CALCommonPageViewFragment.this.
                    intent.putExtra("photo", pageView.getWDPage().findPhotoBySlot(selectedPhotoSlotName));
                    intent.putExtra("bleeding", CALCommonPageViewFragment.this.pageView.getSlotRect(selectedPhotoSlotName));
                    getActivity().startActivityForResult(intent,1009);
                    getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
                    return;
                }
            } else {
                // In the other modes, pages in mask mode ignore the double tap, and all others
                // toggle between enlarge and shrink.
                if(pageView.getWDPage() != null && pageView.getWDPage() != null && pageView.getWDPage().isMaskMode()) {
                    Logger.e("CALCommonPageViewFragment", "onPageDoubleClicked: page is mask mode, need not shrink or enlarge");
                    return;
                }

                pageView.toggleEnlargeShrink();
            }
        }

        @Override
        public final boolean onCaptionClicked(CALPageView pageView, CALCaptionModel captionModel) {
            return false;
        }

        @Override
        public final void onSlotSelected(PhotoSlot photoSlot) {

        }

        @Override
        public final void onPageLongPressed(CALPageView pageView, CALImageTouchView imageView) {

        }

        @Override
        public final void onPageChanged(CALPageView pageView) {

        }

        @Override
        public final boolean onSentimentClicked(CALBookCoverLayers overlay) {
            return false;
        }

        @Override
        public final void onEditFinished() {

        }

        @Override
        public final void onPageClicked(CALPageView pageView, View v,
                                   boolean isVideoPhotoCoverClickable, boolean isTouchEventIntercept) {
            // Regular pages and outer covers open the photo picker when editable. Inside-cover
            // types show an alert instead.
            if(pageView.getPageType() == CALPage.PageType.Page
                    || pageView.getPageType() == CALPage.PageType.CoverFront
                    || pageView.getPageType() == CALPage.PageType.CoverRear) {
                if (pageView.editable) {
                    pageView.pickPhoto(v);
                }
            } else if(pageView.getPageType() == CALPage.PageType.CoverFrontBack
                    || pageView.getPageType() == CALPage.PageType.CoverRearBack) {
                new AlertDialog.Builder(CALCommonPageViewFragment.this.getActivity()).setTitle(R.string.cal_TXT_TITLE_ALERTINSIDECOVER)
                        .setMessage(R.string.cal_DLG_TXT_ALERTINSIDECOVER)
                        .setPositiveButton(R.string.cal_TXT_OK, new InsideCoverAlertClickListener())
                        .create()
                        .show();
                return;
            }
        }


        @Override
        public final void onEditStarted() {

        }


        @Override
        public final void onPageIndexChanged(int index) {

        }

        @Override
        public final void onEditModeChanged(boolean isChangeLayoutMode) {
            // Entering change-layout mode ends any touch edit that is in progress.
            if (isChangeLayoutMode) {
                if (touchListener != null) {
                    touchListener.onEditFinished();
                }
            }
        }
    }

    /**
     * Rebuilds only when the orientation flag changes. The rebuild is posted to rootView so it
     * runs after this size callback returns.
     */
    public final class SizeChangeObserver implements CALDeskRootView.SizeChangedObserver {
        @Override
        public final void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
            if (isPortrait == isLandscape()) {
                return;
            }
            isPortrait = isLandscape();
            if (rootView != null) {
                rootView.post(CALCommonPageViewFragment.this::rebuildPageView);
            }
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns null without setting any fields if inflation yields nothing.
        rootView = (CALDeskRootView) inflater.inflate(R.layout.cal_fragment_template_preview, container, false);
        if (rootView == null) {
            return null;
        }
        rootView.setSizeChangedObserver(new SizeChangeObserver());
        // activity3 is needed by isLandscape and calculateLayoutWithActionBar.
        activity3 = getActivity();

        pageContainer = rootView.findViewById(R.id.layout_container);
        ProgressBar loadingView = rootView.findViewById(R.id.loading);

        tipContainer = rootView.findViewById(R.id.container_tip_text);
        tipText1 = rootView.findViewById(R.id.tip_txt1);
        tipText2 = rootView.findViewById(R.id.tip_txt2);

        isPortrait = !isLandscape();

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Compares pixel width with height, so a square display counts as not landscape.
     */
    @Override
    public final boolean isLandscape() {
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) activity3.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int displaywidth = metrics.widthPixels;
        int displayheight = metrics.heightPixels;
        return displaywidth > displayheight;
    }

    /**
     * The remaining picker callbacks do nothing, or return null or false.
     */
    @Override
    public final void onPagesChanged(ArrayList<CALPage> pages) {
    }
    @Override
    public final HashMap<String, String> getDialogMessages() {
        return null;
    }
    @Override
    public final void showSaveOrderDialog(Activity activity) {
    }
    @Override
    public final void cancelled() {
    }
    @Override
    public final SelectPhotoPicker.PhotoWillSelectReturnType willDismissed() {
        return null;
    }
    @Override
    public final void dismissed(Activity activity) {
    }
    @Override
    public final void release() {
    }
    @Override
    public final void ProcessingNextOperation(Fragment f) {
    }
    @Override
    public final ArrayList<String> getPreviewList() {
        return null;
    }
    @Override
    public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        return null;
    }
    @Override
    public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mMode, int allMediumAmount) {
        return null;
    }
    @Override
    public final boolean enterMultiTilesWorkflow() {
        return false;
    }
    @Override
    public final void LaunchLoginViewWithinFlowEvent(Activity activity, Source s) {
    }

    public interface FragmentCallback {
        void onFinished();
    }

    /**
     * Handles the result of the edit activity started with code 1009, where -1 is
     * Activity.RESULT_OK. A replaced page is installed and rebuilt first, and then any photo edit
     * data is applied to its slot.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 1009) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean has_replacephoto = bundle.getBoolean("has_replacephoto");
                    if(has_replacephoto) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            CALPage pageFromDetail = extras.getParcelable("page");
                            if(data.getExtras().containsKey("latestAlbum")) {
                                Album latestAlbum = (Album)data.getExtras().get("latestAlbum");
                            }
                            if(data.getExtras().containsKey("latestSource")) {
                                Source latestSource = (Source)data.getExtras().get("latestSource");
                            }
                            if (pageFromDetail != null && pageView != null) {
                                // The returned page is bound to the current book and its photos
                                // are attached before it is shown.
                                pageFromDetail.setIxriTra(BookManager.getInstance().currentBook);
                                pageFromDetail.attachPhotos();
                                if (data.getBooleanExtra("noCaption", false)) {
                                    pageFromDetail.refreshCaptionsIfNeeded();
                                }
                                pageView.page = pageFromDetail;
                                BookManager.getInstance().currentBook.updateViews();
                                BookManager.getInstance().currentBook.activePage = pageView.getWDPage();
                                // rebuildPageView creates a new view, so the focus-border flag is
                                // saved here and set again afterwards.
                                boolean isDrawFocusBorderd = pageView.drawFocusBorder;
                                this.page = pageFromDetail;
                                pageView = null;
                                rebuildPageView();
                                pageView.setIsDrawFocusBorder(isDrawFocusBorderd);
                            }
                        }
                        //refresh layout
                        if(pageView != null) {
                            pageView.updatePageIndicator();
                            pageView.refreshLayout();
                        }
                    }

                    CALPhotoEditHelperBase.ImageMeta meta = bundle.getParcelable("photoeditinfo");
                    String slotName = bundle.getString("slot_name");
                    if(meta != null && !TextUtils.isEmpty(slotName)) {
                        // Needs pageView to be non-null, and marks the photo in the named slot as
                        // edited with the returned data.
                        CALPhoto photo = pageView.getWDPage().findPhotoBySlot(slotName);
                        if (photo != null) {
                            photo.imageEdited = true;
                            photo.setImageMeta(meta);
                            pageView.refreshLayout();
                        }
                    }
                }
            }
        }
    }
}
