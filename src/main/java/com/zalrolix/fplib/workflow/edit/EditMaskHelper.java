package com.zalrolix.fplib.workflow.edit;

import android.graphics.RectF;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;

/**
 * Lays out the photo of the editor: the slot (contentSize) sits centred in the editor's view
 * (viewSize) and the photo covers it, or shows whole inside it in fit mode or when blank space is
 * allowed. Edit info comes in and goes out relative to that default layout, as a
 * PhotoEditHelperBase.ImageMeta.
 */
public class EditMaskHelper extends TShirtPhotoEditHelper {

    public SizeF viewSize;
    public SizeF contentSize;
    public boolean fitMode = false;
    public boolean enableApplyNoBlank = true;
    /**
     * The file the photo was loaded from.
     */
    public String photoPath;
    private PhotoEditHelperBase.ImageMeta pendingEditInfo;

    public EditMaskHelper() {
    }

    /**
     * The edit to restore; initialize applies it once the sizes are known.
     */
    public void applyPhotoEditInfo(PhotoEditHelperBase.ImageMeta meta) {
        pendingEditInfo = meta;
    }

    /**
     * Needs viewSize, contentSize and the image size. Without edit info the photo gets the default
     * layout.
     */
    public void initialize() {
        canvasSize = viewSize;
        photoSize = contentSize;
        float insetX = (viewSize.width - contentSize.width) / 2f;
        float insetY = (viewSize.height - contentSize.height) / 2f;
        insets = new RectF(insetX, insetY, insetX, insetY);
        if (pendingEditInfo != null) {
            applyMeta(MDPhotoEditHelper.convertEditInfo(pendingEditInfo));
            clampToBounds();
        } else {
            resetMeta();
        }
    }

    @Override
    public FitMode getScaleMode() {
        return fitMode || !enableApplyNoBlank ? FitMode.Fit : FitMode.Fill;
    }

    /**
     * The slot in view coordinates.
     */
    public RectF getMaskFrameRect() {
        return getDisplayRect();
    }

    /**
     * The current edit, relative to the default layout.
     */
    public PhotoEditHelperBase.ImageMeta getPhotoEditInfo() {
        return MDPhotoEditHelper.convertEditInfo(computeRelativeMeta());
    }
}
