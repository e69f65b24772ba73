/*
 * Lets the user adjust one photo in one slot of a calendar page, then either write the result back
 * into the current book or restore the page as it was. onCreate reads the page index, photo, bleed
 * rect, slot name and source view size from the intent, and snapshots the page. It defers sizing
 * until the first global layout, when updateLayout computes the on-screen page and content boxes.
 * updateImageTouchView then loads the preview into a CALImageTouchView, wraps it in a
 * PhotoEditHelper2, and draws the border, grid, overlays and low-resolution badge. Menu and
 * gesture callbacks set hasChanges, which decides whether leaving saves, prompts or just finishes.
 * Photo replacement round-trips through CALReplacePhotoActivity under request code 1005.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.h_2;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.upload.ImageUploadManager;
import app.resources.CurrencyFormatter;
import app.media.DimensionsRepository;
import app.imageedit.PhotoEditHelper2;
import app.core3.AppState;
import app.config.ViewUtils;
import app.display.ScreenUtils;
import app.display.FileUtils2;
import app.log.Logger;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.calendar2.SlotRect;
import app.click2.IxriTraPageUtils;
import app.calendar.editlisteners.ImageViewLoadListener;
import app.calendar.editlisteners.PageImageTouchListener;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.changelayout.PageLayoutChanger;
import com.zalrolix.calendar.workflow.pages.designphotobook.MenuViewStack;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.edit.CALOverlayGridView;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CALEditEasierActivity extends CALActivity
        implements CALImageTouchView.ImageChangeListener,
        CALEditPhotoMenuView.EditPhotoListener, CALImageTouchView.OnImageTappedListener
{
    /**
     * Horizontal or vertical margin, in pixels, kept on each side of the content box by
     * updateLayout. It is set once in the static block from 25 dp.
     */
    public static final float BORDER_PADDING;
    /**
     * Pixel amount by which layoutOverlay shrinks the grid and overlay views inside the border's
     * frame rect. Half is applied on each side, so they stay centred; it is set from 4 dp in the
     * static block.
     */
    public static final float GRID_INSET;
    public Album latestAlbum;
    public Source latestSource;
    public ImageView lowResolutionWarningView;
    public float mPageHeight;
    public float mPageWidth;
    public float mScreenHeight;
    public float mScreenWidth;
    /**
     * Set by every edit callback, by onEditFinished and by a successful replace. It is never
     * cleared. When it is false, back and the tick simply finish; when true, back prompts and the
     * tick saves.
     */
    public boolean hasChanges;
    public DisplayMetrics metrics;
    /**
     * Bleed rect received from the caller, at the scale of imageViewWidth. updateLayout rescales
     * it into currentBleeding; it is null when the extra is absent.
     */
    public RectF bleeding;
    public FrameLayout contentContainer;
    public FrameLayout pageViewContainer;
    public CALEasierEditBorderView borderView;
    public CALImageTouchView imageTouchView;
    /**
     * The bleed rect rescaled to contentWidth, recomputed on every updateLayout. It is handed to
     * each PhotoEditHelper2 as viewRect and to the border view as its bleed.
     */
    public RectF currentBleeding;
    /**
     * Maps a cover layer's layerName to its darkened overlay ImageView. It is filled only for
     * templateType 3 in onCreate, and layoutOverlay sizes and shows these views.
     */
    public HashMap thumbnailViews;
    /**
     * Size of the caller's image view, taken from intent extras that default to 0. Their ratio
     * fixes the aspect of the content box, and the width sets the bleed scale.
     */
    public int imageViewHeight;
    public int imageViewWidth;
    /**
     * Index of the edited page in the current book; -1 means none. onCreate finishes on -1, and
     * saveAndFinish then finishes without setting a result.
     */
    public int pageIndex;
    /**
     * The photo shown in the touch view. onActivityResult swaps in a newly built CALPhoto after a
     * replacement.
     */
    public CALPhoto selectedPhoto;
    /**
     * Slot name from the intent. It is used to look up the PhotoSlot for the resolution check, and
     * is sent to the replace screen and back in the result.
     */
    public String slotName;
    /**
     * On-screen size of the page content in pixels, computed by updateLayout. It becomes each
     * PhotoEditHelper2's displaySize.
     */
    public float contentHeight;
    public float contentWidth;
    /**
     * The live page object from the current book; edits go straight into it.
     */
    public CALPage page;
    /**
     * Deep copy of the page taken in onCreate before any edit. The "don't save" button puts it
     * back into the book in place of page.
     */
    public CALPage originalPage;
    /**
     * Toolbar height, refreshed on each updateLayout. It is subtracted from the page height and
     * used as the content container's top margin.
     */
    public int mHeightActionBar;
    /**
     * Read only once, on the first updateLayout where it is still 0, and subtracted only in
     * portrait.
     */
    public int mStatusBarHeight;
    public CALOverlayGridView overlayGridView;
    public CALEditPhotoMenuView menuView;
    /**
     * True once a replacement photo has been accepted. saveAndFinish then also returns latestAlbum
     * and latestSource.
     */
    public boolean hasReplacedPhoto;
    /**
     * Options for network previews: priority 5 with fade-in. updateImageTouchView picks this or
     * localDisplayOptions by whether the preview path is local.
     */
    public final DisplayOptions remoteDisplayOptions;
    /**
     * Options for the cover-layer overlay images loaded in onCreate, at priority 2 with no
     * fade-in.
     */
    public final DisplayOptions thumbnailDisplayOptions;
    /**
     * Options for previews on local storage, at priority 3 with no fade-in.
     */
    public final DisplayOptions localDisplayOptions;

    /**
     * Sets the defaults the lifecycle relies on, notably pageIndex -1 and no touch view, menu or
     * grid yet. It then builds the three DisplayOptions, reusing one builder variable. Each block
     * assigns all six builder fields before its DisplayOptions is constructed.
     */
    public CALEditEasierActivity()
    {
        hasChanges = false;
        page = null;
        originalPage = null;
        pageIndex = -1;
        mHeightActionBar = 0;
        mStatusBarHeight = 0;
        overlayGridView = null;
        menuView = null;
        hasReplacedPhoto = false;

        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = true;
        builder.skipCache = true;
        builder.progressiveDecode = true;
        builder.priority = 5;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        remoteDisplayOptions = new DisplayOptions(builder);

        builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = false;
        builder.skipCache = true;
        builder.progressiveDecode = true;
        builder.priority = 2;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        thumbnailDisplayOptions = new DisplayOptions(builder);

        builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.fadeIn = false;
        builder.skipCache = true;
        builder.progressiveDecode = true;
        builder.priority = 3;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        localDisplayOptions = new DisplayOptions(builder);
    }

    @Override
    public final void onBackPressed()
    {
        // Back always goes through the discard check, so unsaved edits always produce the save
        // prompt instead of being dropped.
        confirmDiscardChanges();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            Logger.d("CALEditEasierActivity", "onConfigurationChanged--->Landscape!");
        else
            Logger.d("CALEditEasierActivity", "onConfigurationChanged--->portrait!");
        // Rotation changes the screen size, so the page box, content box, bleed and touch view are
        // all recomputed.
        updateLayout();
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.cal_wd_activity_editeasier);
        getSupportActionBar();
        IxriTraPageUtils.instance();
        metrics = new DisplayMetrics();
        ((WindowManager)getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        int i = metrics.widthPixels;
        setHomeAsUp(R.drawable.cal_ic_action_tick, true);
        setTitle(R.string.cal_TITLE_ADJUSTPHOTO);

        Intent intent = getIntent();
        try
        {
            // The intent must carry page_index; without it, or without a current book, the
            // activity finishes before any view work.
            pageIndex = intent.getIntExtra("page_index", -1);
            if(pageIndex == -1) {
                finish();
                return;
            }
            else
            {
                if(BookManager.getInstance().currentBook == null)
                {
                    finish();
                    return;
                }

                page = BookManager.getInstance().currentBook.getPageAt(pageIndex);
                // Snapshot taken before anything changes page, so "don't save" can restore the
                // exact prior state.
                originalPage = page.copyPage();
                imageViewWidth = intent.getIntExtra("imageview_width", 0);
                imageViewHeight = intent.getIntExtra("imageview_height", 0);
                intent.getIntExtra("pageview_width", 0);
                intent.getIntExtra("pageview_height", 0);
                selectedPhoto = intent.getParcelableExtra("photo");
                bleeding = intent.getParcelableExtra("bleeding");
                slotName = intent.getStringExtra("slot_name");
                // The parcelled photo is linked to the live page, and the page to the current
                // book, so later lookups such as findItem resolve against the book.
                selectedPhoto.page = page;
                selectedPhoto.page.setIxriTra(BookManager.getInstance().currentBook);
            }
        }
        catch(Exception e)
        {
            // Failures while reading the extras are only logged; onCreate then carries on to the
            // view setup.
            Logger.e("CALEditEasierActivity", "There is a exception happened on getting page parameters.");
            e.printStackTrace();
        }

        contentContainer = findViewById(R.id.content_container);
        borderView = findViewById(R.id.border);
        pageViewContainer = findViewById(R.id.pageview_container);
        overlayGridView = findViewById(R.id.overlay);
        FrameLayout rootLayout = findViewById(R.id.root_layout);
        // One-shot listener: it unregisters itself before calling updateLayout, so sizing runs
        // once at the first layout, when view sizes are real. Later size changes come through
        // onConfigurationChanged instead.
        ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout()
            {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout();
            }
        };
        TemplateLayout templatelayout = page.getTemplate();
        List cals = templatelayout.getPngSlots(page.layoutMode);
        // Only templateType 3 gets cover-layer overlays; for every other type thumbnailViews stays
        // null and layoutOverlay skips the overlay step.
        boolean isBack = templatelayout.templateType == 3;
        if(isBack)
        {
            if(thumbnailViews == null)
                thumbnailViews = new HashMap();
            Iterator itr = cals.iterator();
            do
            {
                if(!itr.hasNext())
                {
                    break;
                }
                CALBookCoverLayers CALBookCoverLayer = (CALBookCoverLayers)itr.next();
                // Only layers with a back image get an overlay view. It starts GONE and is
                // shown by layoutOverlay once the frame rect is known. Gravity 51 is TOP|LEFT.
                if(!TextUtils.isEmpty(CALBookCoverLayer.backPng))
                {
                    ImageView im = new ImageView(this);
                    im.setVisibility(View.GONE);
                    im.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    contentContainer.addView(im, lp);
                    if(!TextUtils.isEmpty(CALBookCoverLayer.frontPng))
                    {
                        // Overlay images load as a square 1.5 times the screen's shorter side. For
                        // example, a 1080-pixel shorter side gives 1620 by 1620.
                        int shorterDimen = (int)((float)ViewUtils.getScreenShorterSideSize() * 1.5F);
                        ImageSize thumbnailSize = new ImageSize(shorterDimen, shorterDimen);
                        ImageViewLoadListener listener = new ImageViewLoadListener(im);
                        MDResourceHelper instance = MDResourceHelper.getInstance();
                        // The frontPng name, prefixed with the templatethumbnail scheme string, is
                        // the key MDResourceHelper resolves.
                        String url = (new StringBuilder("templatethumbnail:\\")).append(CALBookCoverLayer.frontPng).toString();
                        instance.loadIntoView(im, thumbnailDisplayOptions, listener, thumbnailSize, url);
                    }
                    // A MULTIPLY filter with opaque black turns every pixel black but keeps the
                    // image's own alpha, so the layer becomes a black silhouette. Alpha 0.5019608
                    // is 128/255, which draws that silhouette at half opacity.
                    im.setColorFilter(getResources().getColor(R.color.clrBlack), android.graphics.PorterDuff.Mode.MULTIPLY);
                    im.setAlpha(0.5019608F);
                    // Keyed by layerName. If two layers share a name, the map keeps only the later
                    // view, although both stay in contentContainer.
                    thumbnailViews.put(CALBookCoverLayer.layerName, im);
                }
            } while(true);
        }
        // Seeds the album and source passed to the replace screen. An album without an id is
        // dropped, but its source is still kept.
        Album photofromto = BaseGalleryProvider.getLatestAlbum();
        latestAlbum = photofromto;
        if(photofromto != null)
        {
            latestSource = photofromto.from;
            if(photofromto.id == null)
                latestAlbum = null;
        }
        // Registered last, so all views and thumbnailViews exist by the time updateLayout runs.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
        // The photo menu is created only once per activity instance and shown without animation.
        if(menuView == null)
            menuView = CALEditPhotoMenuView.createInstance(this, this);
        MenuViewStack.MenuEntry entry = new MenuViewStack.MenuEntry();
        entry.type = 1;
        entry.view = menuView;
        menuView.show(this, false);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // The tick or home item saves when there are edits; otherwise it goes through
        // onBackPressed, which simply finishes because hasChanges is false. Any other item asks to
        // discard. The method always returns true.
        if(menuitem.getItemId() == R.string.cal_done_legal || menuitem.getItemId() == android.R.id.home)
            if(hasChanges)
                saveAndFinish();
            else
                onBackPressed();
        else
            confirmDiscardChanges();
        super.onOptionsItemSelected(menuitem);
        return true;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    /**
     * With edits, shows a dialog: -1 (BUTTON_POSITIVE) saves, and -2 (BUTTON_NEGATIVE) restores
     * originalPage. Without edits it just finishes. Cancelling the dialog without a button leaves
     * the activity open.
     */
    public final void confirmDiscardChanges()
    {
        if(hasChanges)
        {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            AlertDialog alert = alertDialog.create();
            alert.setTitle(CurrencyFormatter.getString(R.string.cal_DLG_TITLE_UNSAVED_CHANGES));
            alert.setMessage(CurrencyFormatter.getString(R.string.cal_DLG_TXT_ALERTTOSAVE));
            alert.setButton(-1, CurrencyFormatter.getString(R.string.cal_BTN_SAVE), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    saveAndFinish();
                    dialoginterface.cancel();
                }
            });
            alert.setButton(-2, CurrencyFormatter.getString(R.string.cal_BTN_DONOT_SAVE), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialoginterface, int i)
                {
                    // The restore mirrors saveAndFinish's write-back on the snapshot: rebind it to
                    // the book, attach its photos, replace the page at pageIndex, make it active
                    // and serialise the book.
                    if(originalPage != null && BookManager.getInstance().currentBook != null)
                    {
                        originalPage.setIxriTra(BookManager.getInstance().currentBook);
                        originalPage.attachPhotos();
                        BookManager.getInstance().currentBook.replacePage(originalPage, pageIndex);
                        BookManager.getInstance().currentBook.activePage = originalPage;
                        BookManager.getInstance().currentBook.toJson();
                    }
                    finish();
                    dialoginterface.cancel();
                }
            });
            alert.show();
        } else
        {
            finish();
        }
    }

    public final void saveAndFinish()
    {
        // A missing mask helper means the preview never finished loading and there is no edit
        // state to save. In that case the activity finishes with no result.
        if(imageTouchView == null || imageTouchView.getMaskHelper() == null || pageIndex == -1)
        {
            finish();
        } else
        {
            Intent intent = new Intent();
            // The normalized edit meta goes back to the caller, together with the slot name and
            // replacement flags; has_changed_template is always false here.
            intent.putExtra("photoeditinfo", imageTouchView.getMaskHelper().getNormalizedMeta());
            intent.putExtra("slot_name", slotName);
            intent.putExtra("has_replacephoto", hasReplacedPhoto);
            intent.putExtra("has_changed_template", false);
            if(hasReplacedPhoto)
            {
                intent.putExtra("latestAlbum", latestAlbum);
                intent.putExtra("latestSource", latestSource);
            }
            // The meta is written into the page's photo for that slot before the page is
            // re-attached and put into the book, so the serialised book holds the new crop.
            CALPhoto photo = page.findPhotoBySlot(selectedPhoto.slot);
            if(imageTouchView.getMaskHelper() != null && photo != null)
                photo.setImageMeta(imageTouchView.getMaskHelper().getNormalizedMeta());
            page.setIxriTra(BookManager.getInstance().currentBook);
            page.attachPhotos();
            BookManager.getInstance().currentBook.replacePage(page, pageIndex);
            BookManager.getInstance().currentBook.activePage = page;
            BookManager.getInstance().currentBook.toJson();
            // -1 is RESULT_OK, so the caller only sees a result on this save path.
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final void onReplace()
    {
        if(page == null)
        {
            Logger.e("CALEditEasierActivity", "onReplacePhoto: mPage == null");
            return;
        }
        // The page's layout is applied before handing over, then the replace screen is opened in
        // single, half-screen mode with replacemode 3. The current album and source go with it,
        // and so does the slot size when the slot exists. The outcome arrives in onActivityResult
        // under request code 1005.
        PageLayoutChanger instance = PageLayoutChanger.instance();
        CALPage calpage = page;
        int i = pageIndex;
        instance.applyLayout(calpage, i);
        Intent intent = new Intent(this, CALReplacePhotoActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        intent.putExtra("selectedphotoname", slotName);
        intent.putExtra("page_index", pageIndex);
        intent.putExtra("layoutmode", page.layoutMode.layoutKey);
        intent.putExtra("latestAlbum", latestAlbum);
        intent.putExtra("latestSource", latestSource);
        intent.putExtra("replacemode", 3);
        SlotRect wdphotoslot = page.getPhotoSlot(slotName);
        if(wdphotoslot != null)
        {
            intent.putExtra("slot_width", wdphotoslot.width);
            intent.putExtra("slot_height", wdphotoslot.height);
        }
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
    }

    @Override
    public final void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Only an OK result for request 1005 is handled. hasChanges is set before the null check,
        // so an OK without data still counts as a change.
        if(i == 1005 && j == -1)
        {
            hasChanges = true;
            if(intent == null)
                return;
            PhotoSlot photoslot = (PhotoSlot)intent.getSerializableExtra("photoslot");
            Photo fotoflow = (Photo)intent.getSerializableExtra("photo");
            String s = intent.getStringExtra("albumName");
            if(intent.getExtras().containsKey("latestAlbum"))
                latestAlbum = (Album)intent.getExtras().get("latestAlbum");
            if(intent.getExtras().containsKey("latestSource"))
                latestSource = (Source)intent.getExtras().get("latestSource");
            if(page != null)
            {
                CALPhoto wdphoto = new CALPhoto();
                wdphoto.useFaceInfo = true;
                CALImageTouchView edittouchview = imageTouchView;
                String photoSlotName = null;
                // When the returned slot has a caption, the touch view's mask helper and bitmap
                // are cleared. That forces updateImageTouchView down the fresh-load branch for the
                // new photo.
                if(photoslot != null)
                {
                    photoSlotName = photoslot.caption;
                    if(!TextUtils.isEmpty(photoSlotName) && edittouchview != null)
                    {
                        edittouchview.maskHelper = null;
                        edittouchview.setImageBitmap(null);
                    }
                }

                // The slot comes from the caption when there is one. Otherwise it takes the next
                // free index: with photoCount 3 and 1 photo, it uses the caption of slot 1. If the
                // template has no free slot, the slot stays unset.
                if(photoSlotName != null && photoSlotName.length() != 0)
                    wdphoto.slot = photoSlotName;
                else if(page.getTemplate().photoCount > page.photos.size())
                    wdphoto.slot = (page.getTemplate().getPhotoSlots(page.layoutMode).get(page.photos.size())).caption;
                if(photoSlotName != null && photoSlotName.length() != 0)
                    page.removePhotoAndReport(page.findPhotoBySlot(photoSlotName));
                // Registers the new photo in the book as a cart item, gives the CALPhoto that
                // item's id and queues the item for upload.
                CartPhotoItem photocartitem = page.ixriTra.addPhotoWithSource(wdphoto, s, fotoflow);
                wdphoto.setPhotoId(photocartitem.itemId);
                ImageUploadManager.addTask(this, photocartitem.toCalendarItem());
                WDFaceResult photofaceresult = intent.getParcelableExtra("faceResult");
                // Face data from the picker is copied only where none is set yet, on both the cart
                // item and the photo.
                if(photocartitem.face == null && photofaceresult != null)
                {
                    photocartitem.face = photofaceresult.face;
                    PointF pointf = photofaceresult.facePoint;
                    photocartitem.faceCenterX = pointf.x;
                    photocartitem.faceCenterY = pointf.y;
                }
                if(wdphoto.face == null && photofaceresult != null)
                {
                    wdphoto.face = photofaceresult.face;
                    wdphoto.position = photofaceresult.facePoint;
                }
                page.addPhoto(wdphoto);
                page.profilePhoto = wdphoto;
                Logger.d("face_detect", (new StringBuilder("onActivityResult--->faceResult = ")).append(photocartitem.face).toString());
                // Edit info for the slot starts from the original photo's pixel size, not the
                // preview's.
                page.initPhotoEditInfo(wdphoto.slot, wdphoto, new CALPhotoEditHelperBase.SizeSpec(photocartitem.itemId, fotoflow.width, fotoflow.height));
                page.notifyIxriTraChanged();
                selectedPhoto = wdphoto;
                hasReplacedPhoto = true;
                // The page is updated before the view refresh, so the reload reads the new
                // selectedPhoto.
                updateImageTouchView();
            }
        }
        // 0 is RESULT_CANCELED. For any request code, the latest album and source are re-read the
        // same way as in onCreate.
        if(j == 0)
        {
            Album currentAlbum = BaseGalleryProvider.getLatestAlbum();
            latestAlbum = currentAlbum;
            if(currentAlbum != null)
            {
                latestSource = latestAlbum.from;
                if(latestAlbum.id == null)
                    latestAlbum = null;
            }
        }
    }

    @Override
    public final void onFilter()
    {
        // Edits apply only once a mask helper exists, that is after the preview has loaded.
        // Otherwise the tap is ignored and hasChanges stays as it was.
        if(imageTouchView != null && imageTouchView.getMaskHelper() != null)
        {
            imageTouchView.filterEffectBitmap();
            hasChanges = true;
        }
    }

    @Override
    public final void onFlipHorizontal()
    {
        // Same guard as onFilter: no mask helper, no flip and no change recorded.
        if(imageTouchView != null && imageTouchView.getMaskHelper() != null)
        {
            imageTouchView.flipBitmapH();
            hasChanges = true;
        }
    }

    @Override
    public final void onFlipVertical()
    {
        // Same guard as onFilter: no mask helper, no flip and no change recorded.
        if(imageTouchView != null && imageTouchView.getMaskHelper() != null)
        {
            imageTouchView.flipBitmapV();
            hasChanges = true;
        }
    }

    @Override
    public final void onRotate()
    {
        // Same guard as onFilter; this calls rotateRCCW90 once per tap.
        if(imageTouchView != null && imageTouchView.getMaskHelper() != null)
        {
            imageTouchView.rotateRCCW90();
            hasChanges = true;
        }
    }

    /**
     * Decides whether to show the low-resolution badge for the given slot. The meta comes from the
     * live mask helper, or from the photo's stored imageMeta when no helper exists yet. The check
     * is skipped for Dropbox items, for items with no positive pixel size, or when the helper or
     * slot is missing. CALPageView.isLowResolution makes the call, using the slot scaled to real
     * dimensions and the current zoom and fit mode.
     */
    public final void updateLowResolutionWarning(PhotoSlot slot)
    {
        boolean isLowResolution = false;
        if(imageTouchView != null)
        {
            PhotoEditHelper2 mask = imageTouchView.getMaskHelper();
            CALPhotoEditHelperBase.ImageMeta meta;
            if(mask != null)
            {
                // A helper without sizeSpec has no known bitmap size, so its meta is treated as
                // unavailable and no badge is shown.
                meta = mask.getNormalizedMeta();
                if(mask.sizeSpec == null)
                    meta = null;
            } else
            {
                meta = selectedPhoto.imageMeta;
            }
            if(meta != null)
            {
                CartPhotoItem photoItem = selectedPhoto.findItem();
                if(photoItem == null || photoItem.getSource() == Source.Dropbox)
                    photoItem = null;
                if(photoItem != null && photoItem.imageWidth > 0 && photoItem.imageHeight > 0)
                {
                    // rotated by about 90 or 270 degrees
                    boolean isRotated = meta.rotate > 89F && meta.rotate <= 91F || meta.rotate > 269F && meta.rotate < 271F;
                    if(photoItem.imageWidth < 1 || photoItem.imageHeight < 1 || mask == null || slot == null)
                        isLowResolution = false;
                    else
                    {
                        // The slot size is scaled by the repository's width and height factors to
                        // give the frame rect the resolution test measures against.
                        float frameWidth = slot.width * DimensionsRepository.getInstance().getWidthScale();
                        float frameHeight = slot.height * DimensionsRepository.getInstance().getHeightScale();
                        Source photosource = photoItem.getSource();
                        int photoWidth = photoItem.imageWidth;
                        int photoHeight = photoItem.imageHeight;
                        float zoom = meta.zoom;
                        CALPhotoEditHelperBase.FitMode fitMode = mask.currentScaleOption();
                        RectF frameRect = new RectF(0.0F, 0.0F, frameWidth, frameHeight);
                        isLowResolution = CALPageView.isLowResolution(photosource, photoWidth, photoHeight, zoom, isRotated, fitMode, frameRect);
                    }
                }
            }
        }
        if(isLowResolution)
        {
            if(imageTouchView == null)
                return;
            RectF rect = imageTouchView.getMaskHelper().getViewRect();
            // The badge is 30 dp square, placed in the bottom-right corner of the image's view
            // rect with a 4 dp gap. For example, with rect.right 900, a 90-pixel badge and a
            // 12-pixel gap, leftMargin is 798.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtils.dipToPixels(AppState.getApplication(), 30F), ScreenUtils.dipToPixels(AppState.getApplication(), 30F));
            lp.leftMargin = (int)((rect.right - (float)lp.width) - ScreenUtils.dipToPixels(AppState.getApplication(), 4F));
            lp.topMargin = (int)((rect.bottom - (float)lp.height) - ScreenUtils.dipToPixels(AppState.getApplication(), 4F));
            // The first call adds the badge to pageViewContainer; later calls only move it.
            if(lowResolutionWarningView != null)
            {
                pageViewContainer.updateViewLayout(lowResolutionWarningView, lp);
            } else
            {
                lowResolutionWarningView = new ImageView(this);
                pageViewContainer.addView(lowResolutionWarningView, lp);
            }
            lowResolutionWarningView.setPadding(ScreenUtils.dipToPixels(AppState.getApplication(), 2F), ScreenUtils.dipToPixels(AppState.getApplication(), 2F), ScreenUtils.dipToPixels(AppState.getApplication(), 2F), ScreenUtils.dipToPixels(AppState.getApplication(), 2F));
            lowResolutionWarningView.setVisibility(View.VISIBLE);
            lowResolutionWarningView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            lowResolutionWarningView.setImageResource(R.drawable.cal_btn_low_resolution_warn);
            // Tapping the badge opens an explanation dialog whose OK button only dismisses it.
            lowResolutionWarningView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CALEditEasierActivity.this);
                    String title = CurrencyFormatter.getString(R.string.cal_low_resolution_title);
                    String message = CurrencyFormatter.getString(R.string.cal_low_resolution_message);
                    builder.setTitle(title).setMessage(message).setPositiveButton(R.string.cal_TXT_OK, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
                    builder.show();
                }
            });
            // Raised above the touch view, which shares the same container.
            lowResolutionWarningView.bringToFront();
            lowResolutionWarningView.invalidate();
            return;
        } else
        {
            // The view is kept for reuse rather than removed.
            if(lowResolutionWarningView != null)
                lowResolutionWarningView.setVisibility(View.GONE);
            return;
        }
    }

    static 
    {
        // Computed once, from AppState.getApplication(), when the class first loads, so the
        // application object must already exist by then.
        BORDER_PADDING = ScreenUtils.dipToPixels(AppState.getApplication(), 25F);
        GRID_INSET = ScreenUtils.dipToPixels(AppState.getApplication(), 4F);
    }

    @Override
    public final void onEditFinished() {
        // The end of a gesture marks the edit and re-runs the resolution check, since zoom changes
        // the effective resolution.
        hasChanges = true;
        updateLowResolutionWarning(page.getPhotoSlot(slotName));
    }

    /**
     * Sizes the border to the helper's view rect and bleed, then fits the grid and cover overlays
     * to the border's frame rect, inset by GRID_INSET. For example, a frame from (100,200) to
     * (700,1000) with a 12-pixel inset gives a 588 by 788 grid at (106,206). All overlays share
     * one layout params object, and the bringToFront order leaves the overlays topmost.
     */
    public final void layoutOverlay(PhotoEditHelper2 photoedithelper) {
        RectF rectf = photoedithelper.getViewRect();
        borderView.setContentRect(rectf);
        borderView.setBleed(currentBleeding);
        borderView.computeBorderRects();
        borderView.invalidate();
        borderView.bringToFront();
        RectF frameRect = borderView.getFrameRect();
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams((int)(frameRect.width() - GRID_INSET), (int)(frameRect.height() - GRID_INSET));
        layoutparams.leftMargin = (int)(frameRect.left + GRID_INSET / 2.0F);
        layoutparams.topMargin = (int)(GRID_INSET / 2.0F + frameRect.top);
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        overlayGridView.setLayoutParams(layoutparams);
        overlayGridView.bringToFront();
        overlayGridView.invalidate();
        if(thumbnailViews != null && thumbnailViews.size() > 0) {
            for(Map.Entry entry : (Set<Map.Entry>)thumbnailViews.entrySet()) {
                if(entry.getValue() != null) {
                    ImageView value = (ImageView)entry.getValue();
                    value.setLayoutParams(layoutparams);
                    value.setVisibility(View.VISIBLE);
                    value.bringToFront();
                }
            }
        }
    }

    /**
     * Places the touch view over the whole page box, creating it once; on creation,
     * pageViewContainer is emptied first. Without a mask helper the preview is loaded and a new
     * helper is built from the photo's stored meta. Otherwise a new helper is rebuilt from the
     * current helper's normalized meta, which keeps edits across layout changes without reloading
     * the bitmap.
     */
    public final void updateImageTouchView() {
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams((int)mPageWidth, (int)mPageHeight);
        layoutparams.leftMargin = 0;
        layoutparams.topMargin = 0;
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        if(imageTouchView == null) {
            imageTouchView = new CALImageTouchView(this);
            imageTouchView.setWDPage(page);
            if(pageViewContainer.getChildCount() > 0)
                pageViewContainer.removeAllViews();
            pageViewContainer.addView(imageTouchView, layoutparams);
            imageTouchView.setChangeCoverModeListener(new PageImageTouchListener(page, imageTouchView));
            imageTouchView.setTouchListener(new EditEasierTouchCallback(this));
        } else {
            pageViewContainer.updateViewLayout(imageTouchView, layoutparams);
        }
        if(imageTouchView.getMaskHelper() == null) {
            imageTouchView.setPhoto(selectedPhoto);
            imageTouchView.gestureEnabled = true;
            imageTouchView.setOnImageTappedListener(this);
            imageTouchView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            imageTouchView.setOnTouchListener(imageTouchView.touchListener);
            imageTouchView.setImageChangeListener(this);
            // The preview is requested at 1000 by 1000.
            LoadRequest loadrequest = new LoadRequest(new ImageSize(1000, 1000), h_2.c(imageTouchView));
            // Without a cart item there is no preview path, so the view stays empty and the edit
            // callbacks stay inert.
            if(selectedPhoto.findItem() == null) {
                Logger.e("CALEditEasierActivity", "updateImageTouchView: selected photo == null");
                return;
            }
            boolean flag = FileUtils2.isLocalPath(selectedPhoto.findItem().preview);
            ImageLoader.getInstance().loadBitmap(selectedPhoto.findItem().preview, loadrequest, flag ? localDisplayOptions : remoteDisplayOptions, new ImageLoadListener() {
                @Override
                public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    CALImageTouchView calimagetouchview = imageTouchView;
                    calimagetouchview.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                    PhotoSlot photoslot = calimagetouchview.getPhotoSlot();
                    PhotoEditHelper2 photoedithelper = new PhotoEditHelper2();
                    photoedithelper.page = page;
                    photoedithelper.sourceSize = new SizeF(mPageWidth, mPageHeight);
                    photoedithelper.viewRect = currentBleeding;
                    photoedithelper.displaySize = new SizeF(contentWidth, contentHeight);
                    photoedithelper.meta.frameW = 0.0F;
                    photoedithelper.getViewRect();
                    float frameW = photoedithelper.meta.frameW;
                    CALPhoto wdphoto = selectedPhoto;
                    calimagetouchview.setImageBitmap(bitmap);
                    if(bitmap != null)
                        photoedithelper.setBitmapInfo(new CALPhotoEditHelperBase.SizeSpec(wdphoto.photoId, bitmap.getWidth(), bitmap.getHeight()));
                    photoedithelper.tag = wdphoto.findItem().preview;
                    // setFitInitForCover runs both before and after applyMeta, so a cover's stored
                    // fitInit is the value in force when adjustMetaToFrame runs.
                    setFitInitForCover(photoslot, wdphoto, photoedithelper);
                    if(wdphoto.useFaceInfo) {
                        photoedithelper.applyMeta(wdphoto.imageMeta);
                    } else {
                        photoedithelper.applyMeta(wdphoto.imageMeta);
                    }
                    setFitInitForCover(photoslot, wdphoto, photoedithelper);
                    photoedithelper.adjustMetaToFrame();
                    // The finished helper is installed, then the border, grid and badge are
                    // positioned from its view rect.
                    calimagetouchview.setInitialMaskHelper(photoedithelper);
                    layoutOverlay(photoedithelper);
                    updateLowResolutionWarning(page.getPhotoSlot(slotName));
                }

                @Override
                public final void onLoadingFailed(String s, View view, FailReason failreason) {
                    super.onLoadingFailed(s, view, null);
                }

                // While the image is not yet in MATRIX mode, a placeholder icon is shown instead.
                // Its width is the smaller of half the layout height and its intrinsic width, and
                // its height keeps the icon's aspect. For example, with a layout height of 1200
                // and an 800 by 400 icon, the bounds are 600 by 300.
                @Override
                public final void onLoadingStarted(String s, View view) {
                    super.onLoadingStarted(s, view);
                    if(imageTouchView.getScaleType() != android.widget.ImageView.ScaleType.MATRIX) {
                        Drawable drawable = getResources().getDrawable(R.drawable.cal_ic_action_load_photo_green);
                        Rect rect = new Rect();
                        int i = layoutparams.height;
                        int k = i / 2;
                        if(k > drawable.getIntrinsicWidth())
                            i = drawable.getIntrinsicWidth();
                        else
                            i = k;
                        rect.right = i;
                        rect.bottom = i * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        drawable.setBounds(rect);
                        imageTouchView.setImageDrawable(drawable);
                    }
                }

            });
        } else {
            CALImageTouchView calimagetouchview = imageTouchView;
            PhotoEditHelper2 photoedithelper2 = calimagetouchview.getMaskHelper();
            if(photoedithelper2 != null) {
                PhotoSlot photoslot = calimagetouchview.getPhotoSlot();
                PhotoEditHelper2 photoedithelper3 = new PhotoEditHelper2();
                photoedithelper3.page = page;
                photoedithelper3.sourceSize = new SizeF(mPageWidth, mPageHeight);
                photoedithelper3.viewRect = currentBleeding;
                photoedithelper3.displaySize = new SizeF(contentWidth, contentHeight);
                photoedithelper3.meta.frameW = 0.0F;
                photoedithelper3.getViewRect();
                float frameW = photoedithelper3.meta.frameW;
                CALPhoto photo = selectedPhoto;
                // The old helper's sizeSpec is reused, because the bitmap in the view is
                // unchanged.
                photoedithelper3.setBitmapInfo(photoedithelper2.sizeSpec);
                photoedithelper3.tag = photo.findItem().preview;
                setFitInitForCover(photoslot, photo, photoedithelper3);
                if(photo.useFaceInfo) {
                    photoedithelper3.applyMeta(photoedithelper2.getNormalizedMeta());
                } else {
                    photoedithelper3.applyMeta(photoedithelper2.getNormalizedMeta());
                }
                setFitInitForCover(photoslot, photo, photoedithelper3);
                photoedithelper3.adjustMetaToFrame();
                calimagetouchview.setInitialMaskHelper(photoedithelper3);
                layoutOverlay(photoedithelper3);
            }
            updateLowResolutionWarning(page.getPhotoSlot(slotName));
        }
    }

    /**
     * Recomputes the page box and content box from the current screen and toolbar. In portrait it
     * also subtracts the status bar, and 60 dp is reserved below in both orientations. Content
     * fits to width when the source aspect is wider than the page box, otherwise to height, with
     * BORDER_PADDING on each side. For example, on a 1080 by 1920 portrait screen with a 60-pixel
     * status bar, a 140-pixel toolbar and 60 dp = 180 pixels, mPageHeight is 1540. An 800 by 600
     * source (ratio 1.333) is wider than 0.70, so with a 75-pixel padding the content is 930 by
     * 697.5.
     */
    public final void updateLayout() {
        mHeightActionBar = getmToolbarHeight();
        Logger.d("CALEditEasierActivity", (new StringBuilder("updateLayout--->heightActionBar = ")).append(mHeightActionBar).toString());
        WindowManager windowmanager = (WindowManager)getSystemService("window");

        mScreenWidth = windowmanager.getDefaultDisplay().getWidth();
        mScreenHeight = windowmanager.getDefaultDisplay().getHeight();
        mPageWidth = mScreenWidth;
        mPageHeight = 0F;
        contentWidth = 0.0F;
        contentHeight = 0.0F;
        if(mStatusBarHeight <= 0)
            mStatusBarHeight = ScreenUtils.getStatusHeight(this);
        int i = CALEditPhotoMenuView.INDEX_NONE;
        i = ScreenUtils.dipToPixels(AppState.getApplication(), 60);
        float f = (float)imageViewWidth / (float)imageViewHeight;
        RectF rectf;
        if(mScreenWidth > mScreenHeight) {
            // landscape: the status bar is not subtracted
            mPageHeight = mScreenHeight - (float)mHeightActionBar - (float)i;
            if(f > mPageWidth / mPageHeight) {
                contentWidth = mScreenWidth - 2.0F * BORDER_PADDING;
                contentHeight = contentWidth / f;
            } else {
                contentHeight = mPageHeight - 2.0F * BORDER_PADDING;
                contentWidth = contentHeight * f;
            }
        } else {
            mPageHeight = mScreenHeight - (float)mStatusBarHeight - (float)mHeightActionBar - (float)i;
            if(f > mPageWidth / mPageHeight) {
                contentWidth = mScreenWidth - 2.0F * BORDER_PADDING;
                contentHeight = contentWidth / f;
            } else {
                contentHeight = mPageHeight - 2.0F * BORDER_PADDING;
                contentWidth = contentHeight * f;
            }
        }
        if(bleeding == null) {
            Logger.e("CALEditEasierActivity", "generateCurrentBleeding--->old_bleeding==null!");
            rectf = null;
        } else {
            // The bleed scales by the same factor as the content width. Continuing the example,
            // 930/800 = 1.1625, so a left bleed of 20 becomes 23.25.
            float scale = contentWidth / (float)imageViewWidth;
            rectf = new RectF(bleeding.left * scale, bleeding.top * scale, bleeding.right * scale, bleeding.bottom * scale);
        }
        currentBleeding = rectf;
        // The page width equals the screen width, so the left margin works out to 0. The container
        // sits directly under the toolbar.
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams((int)mPageWidth, (int)mPageHeight);
        layoutparams.leftMargin = (int)((mScreenWidth - mPageWidth) / 2.0F);
        layoutparams.topMargin = mHeightActionBar;
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        contentContainer.setLayoutParams(layoutparams);
        contentContainer.invalidate();
        updateImageTouchView();
    }

    /**
     * Only cover pages (front or rear) with stored meta copy that meta's fitInit into the helper.
     * Other page types leave the helper's fit setting untouched, and a null slot just logs and
     * returns.
     */
    public final void setFitInitForCover(PhotoSlot photoslot, CALPhoto wdphoto, PhotoEditHelper2 photoedithelper) {
        if(photoslot == null) {
            Logger.e("CALEditEasierActivity", "setWDPhotoFitInit--->photoSlot==null!");
            return;
        }
        CALPage.PageType pageType = page.pageType;
        if(pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear)
            if(wdphoto.imageMeta != null)
                photoedithelper.setFitInit(wdphoto.imageMeta.fitInit);
    }



    /** The touch callback of the image view: through it the view shows the grid while touched. */
    public static final class EditEasierTouchCallback implements CALImageTouchView.TouchCallback {
        /**
         * The activity that updateImageTouchView passes in when it installs this callback on the
         * touch view.
         */
        public final CALEditEasierActivity activity;

        public EditEasierTouchCallback(CALEditEasierActivity activity) {
            this.activity = activity;
        }
    }
}
