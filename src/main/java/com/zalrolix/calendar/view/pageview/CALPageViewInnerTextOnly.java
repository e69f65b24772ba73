/*
 * Inner page view for text-only pages, a mode chosen when the page can show a dedication. In that
 * mode, refreshLayout skips the base layout and runs internalRefresh. For templates without photos
 * it then lays a full-page thumbnail ImageView from the template under the border image.
 * bringOverlaysToFront keeps the same split, and either path ends by showing the template id.
 */
package com.zalrolix.calendar.view.pageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import calendar.imageload.PageImageListener;

import app.imageloading2.ImageLoader;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.TemplateLayout;

import java.util.List;

import app.calendar2.PhotoSlot;

public class CALPageViewInnerTextOnly extends CALPageViewInner {
    //region Constants
    public static final int defaultMode = 0;
    //endregion

    //region Fields
    /**
     * the background image for Text Only pages.
     */
    public ImageView thumbnailView = null;
    //endregion

    //region Constructors
    public CALPageViewInnerTextOnly(Context context) {
        super(context);
    }

    public CALPageViewInnerTextOnly(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    //region Methods
    @Override
    public final void refreshLayout() {
        // The text-only path depends on page.canShowDedication(); with no page the flag stays
        // false and the base layout runs.
        boolean isTextOnlyLayout = false;
        if (page != null) {
            isTextOnlyLayout = page.canShowDedication();
        }

        if (!isTextOnlyLayout) {
            super.refreshLayout();
        } else {            
            internalRefresh();
            // page is non-null here, since isTextOnlyLayout can only become true after that check.
            TemplateLayout template = this.page.getTemplate();
            if (template.hasNoPhotos()) {
                List<String> zOrder = template.getZOrder(this.page.layoutMode);
                List<PhotoSlot> slots =  page.getPhotoSlots();

                if (zOrder != null && !zOrder.isEmpty() && slots != null && !slots.isEmpty()) {
                    for (String slotName : zOrder) {
                        for(PhotoSlot ps : slots) {
                            if (ps != null && ps.caption != null) {
                                if (ps.caption.equalsIgnoreCase(slotName)) {
                                    break;
                                }
                            }
                        }
                    }
                }

                //draw the backgrounds.
                FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(pageWidth, pageHeight);
                // The thumbnail spans pageWidth by pageHeight from the top-left corner, so it
                // covers the whole page.
                tvLp.leftMargin = 0;
                tvLp.topMargin = 0;

                // An existing thumbnail is only resized and raised. Its image is loaded once, when
                // the view is first created, so this method does not reload it after a template or
                // background change.
                if (thumbnailView != null) {
                    updateViewLayout(thumbnailView, tvLp);
                    thumbnailView.bringToFront();
                } else {
                    thumbnailView = new ImageView(this.getContext());
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                    addView(thumbnailView, tvLp);

                    // On a light background isLightMode is false and thumbnailDark is loaded;
                    // otherwise thumbnailLight is used. If that name is empty, the view is added
                    // with no image.
                    final boolean isLightMode = !page.isLightBackground();
                    if (!TextUtils.isEmpty(isLightMode ? template.thumbnailLight: template.thumbnailDark)) {
                        ImageLoader.getInstance()
                                .displayImageWithListener(defaultDisplayOptions,
                                        new StringBuilder("templatethumbnail:\\")
                                                .append(isLightMode ? template.thumbnailLight : template.thumbnailDark)
                                                .toString(),
                                        thumbnailView,
                                        new PageImageListener(this));
                    }
                }

                // Raising the overlays after the thumbnail leaves the border image on top of it.
                bringOverlaysToFront();
            }
        }

        if (this.page != null && page.getTemplate() != null) {
            showTemplateId(page.getTemplate());
        }
    }
    
    @Override
    public final void bringOverlaysToFront() {
        boolean isTextOnlyLayout = false;
        if (page != null) {
            isTextOnlyLayout = page.canShowDedication();
        }

        // Outside text-only mode the base overlays are raised; in it, only the thumbnail and then
        // the border image are raised, so the border ends on top.
        if (!isTextOnlyLayout) {
            super.bringOverlaysToFront();
        } else if (page != null) {
            if (thumbnailView != null) {
                thumbnailView.bringToFront();
            }

            if (borderImage != null) {
                borderImage.bringToFront();
            }
        }
    }
    //endregion
}
