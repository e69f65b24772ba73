/*
 * Draws a round colour swatch as the button background, stacked from four layers. From bottom to
 * top these are a transparent padded base, a halo ring in colorPrimary shown only when selected, a
 * solid fill of color, and a thin border ring. The border is shown only while unselected, and only
 * for white or when showUnselectedBorder is set. setSelected rebuilds the whole stack. The three
 * border setters only store their values, so their changes take effect on the next
 * updateBackground or setSelected.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zalrolix.fpuk.R;

import app.core3.AppState;
import app.display.ScreenUtils;

public class WDCircleColorButton extends AppCompatImageButton {
    public int color;
    public boolean selected = false;
    public boolean showUnselectedBorder = false;
    public int unselectedBorderColor = Integer.MIN_VALUE;
    public int unselectedBorderWidth = -1;

    public WDCircleColorButton(Context context, int color) {
        super(context, null);
        this.color = color;
        updateBackground();
    }

    public final void updateBackground() {

        setBackgroundResource(0);


        int padding, width;
        // Size of the selection halo gap around the bubble
        width =  ScreenUtils.dipToPixels(AppState.getApplication(), 6);

        // The halo gap is split between the base and the halo layer. At density 2 the 6dp gap is
        // 12 px, giving 6 px of padding on each layer.
        padding = width / 2;

        Drawable[] layers = new Drawable[4];

        // Under LayerDrawable's default nested padding, each layer's padding insets every layer
        // above it. The halo therefore sits one padding in from the edge, and the fill and border
        // sit two paddings in, which leaves a visible gap between ring and fill.
        ShapeDrawable padded_background = new ShapeDrawable(new ArcShape(0, 360));
        padded_background.setPadding(padding, padding, padding, padding);
        padded_background.getPaint().setColor(Color.TRANSPARENT);
        padded_background.getPaint().setStyle(Paint.Style.FILL);
        layers[0] = padded_background;


        // Selected color halo

        ShapeDrawable selected_halo = new ShapeDrawable(new ArcShape(0, 360));
        selected_halo.setPadding(padding, padding, padding, padding);
        selected_halo.getPaint().setAntiAlias(true);
        // When unselected the halo is still built but painted transparent, so the layer count and
        // the insets stay the same in both states.
        if (selected) {
            selected_halo.getPaint().setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            selected_halo.getPaint().setColor(Color.TRANSPARENT);
        }
        selected_halo.getPaint().setStyle(Paint.Style.STROKE);
        selected_halo.getPaint().setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(),2));

        layers[1] = selected_halo;


        // Configure the solid fill

        ShapeDrawable fill = new ShapeDrawable(new ArcShape(0, 360));
        fill.getPaint().setColor(color);
        fill.getPaint().setStyle(Paint.Style.FILL);


        layers[2] = fill;

        ShapeDrawable stroke = new ShapeDrawable(new ArcShape(0, 360));



        stroke.getPaint().setStyle(Paint.Style.STROKE);
        stroke.getPaint().setAntiAlias(true);

        // A border width of zero or less, including the default -1, falls back to 1dp. A positive
        // value is taken as pixels.
        if (unselectedBorderWidth > 0) {
            stroke.getPaint().setStrokeWidth(unselectedBorderWidth);
        } else {
            stroke.getPaint().setStrokeWidth(ScreenUtils.dp2px(1));
        }

        // A white swatch gets the border even when showUnselectedBorder is false. A selected
        // swatch never shows it, because the halo marks selection instead.
        if (color == Color.WHITE || showUnselectedBorder) {
            if (selected) {
                stroke.getPaint().setColor(Color.TRANSPARENT);
            } else {
                // Integer.MIN_VALUE marks the border colour as unset, and the theme gray is used
                // in its place.
                if (unselectedBorderColor != Integer.MIN_VALUE) {
                    stroke.getPaint().setColor(unselectedBorderColor);
                } else {
                    stroke.getPaint().setColor(getResources().getColor(R.color.gray_colors_dark_border));
                }
            }
        } else {
            stroke.getPaint().setColor(Color.TRANSPARENT);
        }
        layers[3] = stroke;


        // Finally, combine all the layers.
        LayerDrawable bubble = new LayerDrawable(layers);

        setBackground(bubble);

    }

    public int getColor() {
        return color;
    }

    public int getUnselectedBorderColor() {
        return unselectedBorderColor;
    }

    public int getUnselectedBorderWidth() {
        return unselectedBorderWidth;
    }

    @Override
    public void setSelected(boolean isSelected) {
        selected = isSelected;
        updateBackground();
    }

    /**
     * Doesn't redraw. Call setSelected afterwards to apply the change.
     */
    public void setShowUnselectedBorder(boolean showUnselectedBorder) {
        this.showUnselectedBorder = showUnselectedBorder;
    }

    public void setUnselectedBorderColor(int unselectedBorderColor) {
        this.unselectedBorderColor = unselectedBorderColor;
    }

    public void setUnselectedBorderWidth(int unselectedBorderWidth) {
        this.unselectedBorderWidth = unselectedBorderWidth;
    }
}
