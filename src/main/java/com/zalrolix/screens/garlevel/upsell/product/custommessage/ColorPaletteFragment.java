/*
 * Color page of the customizer pager. onCreate reads the starting text color from the fragment
 * arguments. onCreateView builds the palette and moves its first touch circle onto that color, or
 * hides the circle when the color is not in the palette. CustomizerMenuView.setTextColor later
 * updates textColor and the circle directly. Taps on the palette go to a MultiCallback bound to
 * this fragment.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.display.ScreenUtils;

import com.zalrolix.fpuk.R;
import com.zalrolix.views.ColorPaletteView;

import googlephoto.search.MultiCallback;

public class ColorPaletteFragment extends Fragment {
    public ColorPaletteView colorPaletteView;

    public CustomizerMenuView.CustomizerClickListener customizerClickListener;

    /**
     * Stays 0 when no arguments are given.
     */
    public int textColor;

    public ColorPaletteFragment() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.textColor = bundle.getInt("defTextColor");
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_fragment_color_selection, container, false);
        FrameLayout colorPaletteHolder = view.findViewById(R.id.FrameLayout_Color_Palette_Holder);
        // The listener does nothing, but it makes the holder clickable, so taps on it are consumed
        // instead of reaching views behind it.
        colorPaletteHolder.setOnClickListener(new EmptyClickListener());

        ColorPaletteView.ViewConfig viewConfig = new ColorPaletteView.ViewConfig();
        viewConfig.sideMarginOverride = ScreenUtils.dp2px(12.0f);
        viewConfig.dotGapOverride = ScreenUtils.dp2px(6.0f);
        viewConfig.rowGapOverride = ScreenUtils.dp2px(8.0f);
        viewConfig.scaleFactor = 3.5f;

        this.colorPaletteView = new ColorPaletteView(getContext(), viewConfig);
        colorPaletteHolder.addView(colorPaletteView);

        int defaultColor = this.textColor;
        // -2 means no default text color was given
        if (defaultColor != -2) {
            // A null coordinate means the color is not on the palette.
            ColorPaletteView.DotCoordinate dotCoord = colorPaletteView.findCoordinateByColor(defaultColor);
            if (dotCoord != null) {
                // The first touch circle marks the current color.
                colorPaletteView.getTouchCircleViews().get(0)
                        .animateTo(dotCoord.x, dotCoord.y);
            } else {
                colorPaletteView.getTouchCircleViews().get(0).setVisibility(View.GONE);
            }
        }
        colorPaletteView.setOnColorPaletteClickListener(new MultiCallback(this, 9));
        return view;
    }
}
