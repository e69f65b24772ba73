/*
 * A photo adjustment screen. It reads the slot's image view size, the photo, an optional bleed
 * rectangle and the slot name from the launching intent. Once the root is laid out, it builds an
 * ImageTouchView and loads the photo into it through ImageLoader. Menu actions and image changes
 * reported by the touch view set hasUnsavedChanges. Back, home and the options menu go through
 * confirmExit or saveAndFinish, and saving returns the mask helper's photo edit info and the slot
 * name as RESULT_OK. alignGridToContent fits the border view and the overlay grid to the mask
 * frame.
 */
package com.zalrolix.fplib.workflow.edit;

import app.log.Logger;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import app.common.AppLog;
import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.photoedit.listeners.EasierEditImageListener;
import app.util2.DeviceUtils;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEasierEditBorderView;
import com.zalrolix.fplib.FBYActivity;
import com.zalrolix.fplib.FPLibManager;
import app.context.StringResources;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fplib.workflow.MenuBar.MenuBarViews.WDEditPhotoMenuView;
import com.zalrolix.fpuk.R;

import app.imageloading2.DisplayOptions;

public class WDEditEasierActivity extends FBYActivity implements com.zalrolix.views.ImageTouchView.ImageChangeListener, WDEditPhotoMenuView.MenuListener {

    /**
     * Both sizes are computed once, when the class loads, from FPLibManager's app context. That
     * context must already be set before this class is first touched.
     */
    public static final float handleSize = ScreenUtils.dipToPixels(FPLibManager.getInstance().appContext, 25f);
    public static final float gridGap = ScreenUtils.dipToPixels(FPLibManager.getInstance().appContext, 4f);

    /**
     * Used for remote paths. previewOptions is identical except that it has no fade-in, and it is
     * used for local paths.
     */
    public final DisplayOptions editOptions;
    public final DisplayOptions previewOptions;
    public boolean hasUnsavedChanges = false;
    public int touchMode = 0;

    public int imageViewWidth;
    public int imageViewHeight;
    public float viewWidth;
    public float viewHeight;
    public float contentWidth;
    public float contentHeight;
    public WDPhoto photo;
    public String slotName;

    public FrameLayout contentContainer;
    public CALEasierEditBorderView borderView;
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
     * All zero unless the intent carries a bleeding extra. It is in the caller's image view
     * pixels, and updateLayout scales it into bleedRect.
     */
    public RectF intentBleedRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public RectF bleedRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    public WDEditPhotoMenuView menuView = null;

    public WDEditEasierActivity() {
        DisplayOptions.Builder options = new DisplayOptions.Builder();
        options.loadingResId = 0;
        options.emptyResId = 0;
        options.errorResId = 0;
        options.downsampling = true;
        options.skipCache = true;
        options.fadeIn = true;
        // The exact stretched scale type, which also lifts the 2048 px cap.
        options.priority = 6;
        options.pixelFormat = Bitmap.Config.ARGB_8888;
        options.progressiveDecode = true;
        options.transformType = 3;
        options.repeatCount = -2;
        options.transformation = null;
        options.progressListener = null;
        options.usePreviousDrawable = false;
        // Edit images are cached in memory and on disk, stretched exactly, and EXIF is honoured.
        this.editOptions = options.build();
        // The builder is reused, so the second build differs from the first only in fadeIn.
        options.fadeIn = false;
        this.previewOptions = options.build();
    }

    @Override
    public final void onReplace() {
    }
    @Override
    public final void onHorizontalFlip() {
        // Each menu action does nothing until updateLayout has created the touch view and that
        // view has a mask helper.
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
    public final void onVerticalFlip() {
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            this.imageTouchView.flipBitmapV();
            this.hasUnsavedChanges = true;
        }
    }

    public final void confirmExit() {
        if (this.hasUnsavedChanges) {
            // The dialog is final so that both button lambdas can dismiss it.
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
            // Nothing was changed, so the activity finishes without setting a result.
            finish();
        }
    }

    @Override
    public void imageChanged(View view) {
        // Any change reported by the touch view marks the edit unsaved, so leaving the screen asks
        // first.
        this.hasUnsavedChanges = true;
    }

    public final void saveAndFinish() {
        // Without a touch view or mask helper, it finishes without setting a result, so the caller
        // gets the default cancelled result.
        if (this.imageTouchView != null && this.imageTouchView.getMaskHelper() != null) {
            final Intent intent = new Intent();
            intent.putExtra("photoeditinfo", this.imageTouchView.getMaskHelper().getPhotoEditInfo());
            intent.putExtra("slot_name", this.slotName);
            // This screen always sends both flags as false.
            intent.putExtra("has_replacephoto", false);
            intent.putExtra("has_changed_template", false);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Fits the border to the mask frame and the bleed first. The grid is then placed inside the
     * border's frame rect, inset by half of gridGap on each side. For a frame at left 100 with
     * width 500 and a gridGap of 8 px, the grid is 492 wide with a left margin of 104.
     */
    public final void alignGridToContent(EditMaskHelper helper) {
        final RectF c = helper.getMaskFrameRect();
        this.borderView.setContentRect(c);
        this.borderView.setBleed(this.bleedRect);
        this.borderView.computeBorderRects();
        this.borderView.invalidate();
        this.borderView.bringToFront();
        final RectF frame = this.borderView.getFrameRect();
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (frame.width() - gridGap), (int) (frame.height() - gridGap));
        lp.leftMargin = (int) (frame.left + gridGap / 2.0f);
        lp.topMargin = (int) (frame.top + gridGap / 2.0f);
        lp.gravity = 51;
        this.overlayGrid.setLayoutParams(lp);
        // Brought to front after the border, so the grid draws above it.
        this.overlayGrid.bringToFront();
        this.overlayGrid.invalidate();
    }

    @Override
    public final void onBackPressed() {
        // Back goes through the same unsaved-changes prompt as the menu.
        this.confirmExit();
    }

    /**
     * Runs once the root is laid out. The view takes the root less the menu bar; the slot keeps
     * the caller's image view aspect inside it, handleSize in from each side; the bleed is scaled
     * to slot pixels; and the photo is loaded into a new touch view.
     */
    public final void updateLayout(FrameLayout root) {
        this.viewWidth = root.getWidth();
        // The usable height leaves out the menu bar, and leaves out nothing when there is no menu
        // view.
        this.viewHeight = root.getHeight() - (this.menuView != null ? this.menuView.getMenuTotalHeightInPixels() : 0);
        final float aspectRatio = (float) this.imageViewWidth / this.imageViewHeight;
        // A slot wider than the view in aspect is bound by width, otherwise by height. For
        // example, a 1080x1720 view and a 600x400 slot give 1.5 > 0.63, so with handleSize at 50
        // px the content is 980 wide and about 653 high.
        if (aspectRatio > this.viewWidth / this.viewHeight) {
            this.contentWidth = this.viewWidth - handleSize * 2;
            this.contentHeight = this.contentWidth / aspectRatio;
        } else {
            this.contentHeight = this.viewHeight - handleSize * 2;
            this.contentWidth = this.contentHeight * aspectRatio;
        }
        // Content pixels per slot pixel. In the example this is 980/600, about 1.63, so a bleed
        // edge of 10 becomes about 16.3.
        final float ratio = this.contentWidth / this.imageViewWidth;
        this.bleedRect = new RectF(this.intentBleedRect.left * ratio, this.intentBleedRect.top * ratio,
                this.intentBleedRect.right * ratio, this.intentBleedRect.bottom * ratio);

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) this.viewWidth, (int) this.viewHeight);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // A new touch view is created on each call, and the layout listener makes only one call.
        this.imageTouchView = new ImageTouchView(this);
        this.imageTouchView.setImageChangeListener(this);
        this.imageTouchView.addTouchSupport();
        this.pageViewContainer.addView(this.imageTouchView, lp);

        final String path = this.photo.getImagePath();
        final int baseSize = DeviceUtils.getPhotoBaseSize();
        // The request asks for a square of the device's base size. Local files use previewOptions
        // and others use editOptions, and the listener gets the same layout params.
        ImageLoader.getInstance().loadBitmap(path, new LoadRequest(new ImageSize(baseSize, baseSize), 1),
                FileUtils2.isLocalPath(path) ? this.previewOptions : this.editOptions,
                new EasierEditImageListener(this, lp));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.startOnCreateTrace(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fplib_wd_activity_editeasier);
        this.getSupportActionBar();
        this.setHomeAsUp(R.drawable.cal_ic_action_tick, true);
        this.setTitle(R.string.TITLE_ADJUSTPHOTO);
        final Intent intent = this.getIntent();
        try {
            // Missing sizes read as 0.
            this.imageViewWidth = intent.getIntExtra("imageview_width", 0);
            this.imageViewHeight = intent.getIntExtra("imageview_height", 0);
            this.photo = intent.getParcelableExtra("photo");
            if (intent.hasExtra("bleeding")) {
                // Replaced only when the extra is present, so otherwise the zero rect stays.
                this.intentBleedRect = intent.getParcelableExtra("bleeding");
            }
            this.slotName = intent.getStringExtra("slot_name");
        } catch (Exception t) {
            Logger.e("WDEditEasierActivity", "There is a exception happened on getting page parameters.");
            AppLog.sendExceptionToGA(t, "exception:");
        }
        this.contentContainer = findViewById(R.id.content_container);
        this.borderView = findViewById(R.id.border);
        this.pageViewContainer = findViewById(R.id.pageview_container);
        this.overlayGrid = findViewById(R.id.overlay);
        final FrameLayout root = findViewById(R.id.root_layout);
        // A global layout listener runs after the layout pass, once the views have measured
        // sizes; it removes itself so the photo is laid out once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout(root);
            }
        });
        // Built only once, with default options and this activity as its listener.
        if (this.menuView == null) {
            final WDEditPhotoMenuView.MenuOptions mbConfig = new WDEditPhotoMenuView.MenuOptions();
            this.menuView = WDEditPhotoMenuView.createInstance(this, mbConfig, this);
        }
        this.menuView.show(this, false);
        this.stopOnCreateTrace();
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Done or home saves at once when there are changes, and otherwise confirmExit simply
        // finishes. Any other item goes through confirmExit, which asks first when there are
        // changes.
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
