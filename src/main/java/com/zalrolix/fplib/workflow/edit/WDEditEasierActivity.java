package com.zalrolix.fplib.workflow.edit;

import app.log.Logger;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import layoutlisteners.RootLayoutListener;

import com.alnoro.wrenda.commonlibrary.tools.ExceptionLogger;
import com.zalrolix.fplib.FBYActivity;
import com.zalrolix.fplib.FPLibManager;
import app.context.StringResources;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fplib.workflow.MenuBar.MenuBarViews.WDEditPhotoMenuView;
import com.zalrolix.fpuk.R;

import app.imageloading2.DisplayOptions;
import imageloader.ProcessMode;
import imageloader.ScaleType;

import photomenu.PhotoMenuConfig;
import photomenu.PhotoMenuListener;

import slotinfo.SlotInfo;

import uikit.UiUtils;

/**
 * Photo adjust screen. It returns the edit info for one slot to the caller as the activity result.
 */
public class WDEditEasierActivity extends FBYActivity implements ImageChangedListener, PhotoMenuListener {

    /**
     * Both sizes are computed once, when the class loads, from FPLibManager's app context. That
     * context must already be set before this class is first touched.
     */
    public static final float handleSize = UiUtils.dipToPixels(FPLibManager.getInstance().appContext, 25f);
    public static final float gridGap = UiUtils.dipToPixels(FPLibManager.getInstance().appContext, 4f);

    public final DisplayOptions editOptions;
    public final DisplayOptions previewOptions;
    public boolean hasUnsavedChanges = false;
    public int touchMode = 0;

    public int imageViewWidth;
    public int imageViewHeight;
    public WDPhoto photo;
    public String slotName;

    public FrameLayout contentContainer;
    public EasierEditBorderView borderView;
    public FrameLayout pageViewContainer;
    public ImageTouchView imageTouchView;

    public float dragStartX;
    public float dragStartY;
    public float dragLastX;
    public float dragLastY;
    public float pinchStartDistance;
    public float pinchLastDistance;

    public int pendingAction = 0;
    public OverlayGridView overlayGrid = null;
    /**
     * Both rects start empty. intentBleedRect is replaced only when the intent carries "bleeding".
     */
    public RectF intentBleedRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public RectF bleedRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public WDEditPhotoMenuView menuView = null;

    public WDEditEasierActivity() {
        DisplayOptions options;
        {
            options = new DisplayOptions();
            options.loadingImageRes = 0;
            options.emptyUriImageRes = 0;
            options.failImageRes = 0;
            options.resetViewBeforeLoading = false;
            options.cacheInMemory = false;
            options.cacheOnDisk = false;
            options.scaleType = ScaleType.IN_SAMPLE_POWER_OF_2;
        } {
            options.loadingImageRes = 0;
            options.emptyUriImageRes = 0;
            options.failImageRes = 0;
            options.resetViewBeforeLoading = true;
            options.cacheInMemory = true;
            options.cacheOnDisk = true;
            options.scaleType = ScaleType.EXACTLY_STRETCHED;
            options.bitmapConfig = Bitmap.Config.ARGB_8888;
            options.considerExif = true;
            options.quality = 3;
            options.targetSize = -2;
            options.displayer = null;
            options.processMode = ProcessMode.NONE;
            options.preProcessor = null;
            options.isSyncLoading = false;
        }
        // The second block decides the final values. Edit images are cached in memory and on disk,
        // stretched exactly, and EXIF is honoured.
        this.editOptions = options;
        DisplayOptions options2;
        {
            options2 = new DisplayOptions();
            options2.loadingImageRes = 0;
            options2.emptyUriImageRes = 0;
            options2.failImageRes = 0;
            options2.resetViewBeforeLoading = false;
            options2.cacheInMemory = false;
            options2.cacheOnDisk = false;
            options2.scaleType = ScaleType.IN_SAMPLE_POWER_OF_2;
            options2.loadingImageRes = 0;
            options2.emptyUriImageRes = 0;
            options2.failImageRes = 0;
            options2.resetViewBeforeLoading = true;
            options2.cacheInMemory = true;
            options2.cacheOnDisk = false;
            options2.scaleType = ScaleType.EXACTLY_STRETCHED;
            options2.bitmapConfig = Bitmap.Config.ARGB_8888;
            options2.considerExif = true;
            options2.quality = 3;
            options2.targetSize = -2;
            options2.displayer = null;
            options2.processMode = ProcessMode.NONE;
            options2.preProcessor = null;
            options2.isSyncLoading = false;
        }
        // Same as editOptions except that preview images are not cached on disk.
        this.previewOptions = options2;
    }

    @Override
    public final void onReplacePhoto() {
    }
    /**
     * Each edit runs, and marks the photo dirty, only once the image view and its mask helper
     * exist.
     */
    @Override
    public final void onFlipHorizontal() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            this.imageTouchView.flipBitmapH();
            this.hasUnsavedChanges = true;
        }
    }
    @Override
    public final void onRotate() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            this.imageTouchView.rotateRCCW90();
            this.hasUnsavedChanges = true;
        }
    }
    @Override
    public final void onFilter() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            this.imageTouchView.filterEffectBitmap();
            this.hasUnsavedChanges = true;
        }
    }
    @Override
    public final void onFlipVertical() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            this.imageTouchView.flipBitmapV();
            this.hasUnsavedChanges = true;
        }
    }

    /**
     * Prompts only when there are unsaved changes. "Save" goes through saveAndFinish. "Don't save"
     * finishes without setting a result.
     */
    public final void confirmExit() {
        if (this.hasUnsavedChanges) {
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setTitle(StringResources.getString(R.string.DLG_TITLE_UNSAVED_CHANGES));
            dlg.setMessage(StringResources.getString(R.string.DLG_TXT_ALERTTOSAVE));
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, StringResources.getString(R.string.BTN_SAVE),
                    (dialog, which) -> {
                        dlg.dismiss();
                        saveAndFinish();
                    });
            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, StringResources.getString(R.string.BTN_DONOT_SAVE),
                    (dialog, which) -> {
                        dlg.dismiss();
                        finish();
                    });
            dlg.show();
        } else {
            finish();
        }
    }

    @Override
    public void imageChanged(View view) {
        this.hasUnsavedChanges = true;
    }

    /**
     * Returns RESULT_OK (-1) with the edit info and slot name. The replace and template flags are
     * always false here. Without a mask helper it finishes with no result, so the caller gets the
     * default RESULT_CANCELED.
     */
    public final void saveAndFinish() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            final Intent intent = new Intent();
            intent.putExtra("photoeditinfo", this.imageTouchView.getMaskHelper().getPhotoEditInfo());
            intent.putExtra("slot_name", this.slotName);
            intent.putExtra("has_replacephoto", false);
            intent.putExtra("has_changed_template", false);
            setResult(-1, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The border view must update its frame rect before getFrameRect is read. The grid is then
     * inset by half a gap on each side. For example, with an 8 px gap and a frame from 100 to 500,
     * the grid is 392 px wide at leftMargin 104. The casts truncate.
     */
    public final void alignGridToContent(SlotInfo info) {
        final RectF c = info.getContentRect();
        this.borderView.setContentRect(c);
        this.borderView.setBleed(this.bleedRect);
        this.borderView.updateFrameRect();
        this.borderView.invalidate();
        this.borderView.bringToFront();
        final RectF frame = this.borderView.getFrameRect();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (frame.width() - gridGap), (int) (frame.height() - gridGap));
        lp.leftMargin = (int) (frame.left + gridGap / 2.0f);
        lp.topMargin = (int) (frame.top + gridGap / 2.0f);
        // 51 is Gravity.TOP | Gravity.LEFT, so the margins are measured from the top-left corner.
        lp.gravity = 51;
        this.overlayGrid.setLayoutParams(lp);
        this.overlayGrid.bringToFront();
        this.overlayGrid.invalidate();
    }

    @Override
    public final void onBackPressedV2() {
        this.confirmExit();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.startOnCreateTrace(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fplib_wd_activity_editeasier);
        this.getSupportActionBar();
        this.setHomeAsUp(2131231905, true);
        this.setTitle(R.string.TITLE_ADJUSTPHOTO);
        final Intent intent = this.getIntent();
        // If a read throws, the later fields keep their defaults: sizes 0 and a null photo or slot
        // name.
        try {
            this.imageViewWidth = intent.getIntExtra("imageview_width", 0);
            this.imageViewHeight = intent.getIntExtra("imageview_height", 0);
            this.photo = intent.getParcelableExtra("photo");
            if (intent.hasExtra("bleeding")) {
                this.intentBleedRect = intent.getParcelableExtra("bleeding");
            }
            this.slotName = intent.getStringExtra("slot_name");
        } catch (Exception t) {
            Logger.e("WDEditEasierActivity", "There is a exception happened on getting page parameters.");
            ExceptionLogger.logException("exception:", t);
        }
        this.contentContainer = findViewById(R.id.content_container);
        this.borderView = findViewById(R.id.border);
        this.pageViewContainer = findViewById(R.id.pageview_container);
        this.overlayGrid = findViewById(R.id.overlay);
        final FrameLayout root = findViewById(R.id.root_layout);
        final RootLayoutListener layoutTask = new RootLayoutListener(this, 2, root, false);
        // A global layout listener runs after each layout pass, once the views have measured
        // sizes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutTask);
        // The menu is built once and reused.
        if (this.menuView == null) {
            final PhotoMenuConfig mbConfig = new PhotoMenuConfig();
            mbConfig.highlighted = false;
            this.menuView = WDEditPhotoMenuView.createInstance(this, mbConfig, this);
        }
        this.menuView.show(this, null, false, null);
        this.stopOnCreateTrace();
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Done or home saves at once when there are changes and otherwise just finishes. Any other
        // item goes through confirmExit.
        if (item.getItemId() == R.string.TXT_DONE || item.getItemId() == android.R.id.home) {
            if (this.hasUnsavedChanges) {
                this.saveAndFinish();
            } else {
                this.confirmExit();
            }
        } else {
            this.confirmExit();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public final void onResume() {
        this.startOnResumeTrace();
        super.onResume();
        this.stopOnResumeTrace();
    }
    @Override
    public final void onStart() {
        this.startOnStartTrace();
        super.onStart();
        this.stopOnStartTrace();
    }

    @Override
    public final void release() {
    }
}
