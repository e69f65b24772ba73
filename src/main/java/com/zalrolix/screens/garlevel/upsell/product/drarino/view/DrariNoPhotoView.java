/*
 * A photo slot view that, after the base bind, puts a DistortFrameLayout holding a plain ImageView
 * at the back of its children. That layer is shaped by the slot's corners and bounds and painted
 * with customDrawable. The drawable may be set before or after bind: bind applies whatever is
 * stored, and setCustomDrawable and updateImage repaint the ImageView once it exists. Editing uses
 * DrariNoFitHelper, and the warning shows only its icon.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.views.quadavik.DistortFrameLayout;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import org.jetbrains.annotations.NotNull;

public class DrariNoPhotoView extends PCUPhotoView {

    public DistortFrameLayout distortLayout;
    public Drawable customDrawable;
    public ImageView imageView;

    public DrariNoPhotoView(Context context) {
        super(context);
    }

    public DrariNoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrariNoPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NotNull
    @Override
    public final MDPhotoEditHelper createEditHelper(QuadaVik.SlotViewParams slotViewParams) {
        return new DrariNoFitHelper(slotViewParams);
    }

    @Override
    public final void bind(Context context, @NonNull QuadaVik.SlotViewParams slotViewParams, @NonNull QuadaVik.SlotViewParams canvasParams,
                     @NonNull QuadaVik.PcuFlags pcuFlag, PCUPhotoView.PhotoLoadListener listener) {
        super.bind(context, slotViewParams, canvasParams, pcuFlag, listener);

        final RectF bounds;
        // An empty bounds rectangle means the slot covers the whole canvas: with a 600 by 400
        // canvas the layer spans (0, 0, 600, 400).
        if (viewParams.bounds.isEmpty()) {
            bounds = new RectF(0, 0, this.canvasParams.width, this.canvasParams.height);
        } else {
            bounds = viewParams.bounds;
        }

        distortLayout = new DistortFrameLayout(getContext());
        final android.widget.FrameLayout.LayoutParams lpFullFillParent =
                new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(getContext());
        // Applies a drawable stored before bind; with none stored the ImageView has no background.
        imageView.setBackground(customDrawable);

        distortLayout.addView(imageView);
        distortLayout.corners = slotViewParams.corners;
        distortLayout.bounds = bounds;
        // Index 0 puts the layer below the views the base bind added, so it is drawn behind them.
        this.addView(distortLayout, 0 /* index*/, lpFullFillParent);
    }

    @Override
    public final void updateImage(QuadaVik.SlotViewParams pcuFlags, boolean norriroSlot, PCUPhotoView.PhotoLoadListener listener) {
        super.updateImage(pcuFlags, norriroSlot, listener);
        // Before bind there is no ImageView yet, and the drawable is applied when bind creates it.
        if (imageView != null) {
            imageView.setBackground(customDrawable);
        }
    }

    @NotNull
    @Override
    public LinearLayout.LayoutParams getLPForAddImageText() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void setPhotoBitmap(Bitmap bitmap) {
        // The base implementation is not called; the bitmap goes straight to the inherited touch
        // view with this slot's params.
        setupTouchView(touchView, bitmap, viewParams);
    }

    @Override
    public final void showWarning(boolean show) {
        super.showWarning(show);
        // Runs after the base method, so each time the warning is updated its text is hidden and
        // its image is replaced by the warning icon.
        warningLayout.findViewById(R.id.warning_view_text).setVisibility(View.GONE);
        ((ImageView) warningLayout.findViewById(R.id.warning_view_image))
                .setImageResource(R.drawable.md_ic_pcu_image_warning);
    }

    /**
     * Called before bind, this only stores the drawable, and bind applies it when it creates the
     * ImageView.
     */
    public void setCustomDrawable(Drawable drawable) {
        this.customDrawable = drawable;
        if (imageView != null) {
            imageView.setBackground(drawable);
        }
    }
}
