/*
 * A springboard tile reads its title, icon, subtitle and app name from XML attributes, inflates
 * the item layout into itself and binds those values to the badge, labels and icon. The title text
 * goes into the new-badge label, which alone gets the cached bold typeface. Later calls can change
 * the app name label or the icon's left padding.
 */
package com.alnoro.jallator.workflow.pages.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.log.FontCache;
import app.styles.Styleables;

import com.zalrolix.fpuk.R;

public class SpringBoardItemView extends ConstraintLayout {

    public String title, appName, subtitle;

    public int iconResId;

    public Typeface typeface;

    public AppCompatTextView newBadge;

    public SpringBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = FontCache.getInstance().loadTypeface(R.raw.trade_gothic_lt_pro_bold);

        // Indices must match the attribute order in Styleables.springBoardItemView: 0 title, 1
        // icon, 2 subtitle, 3 app name. Absent strings are null, and an absent icon falls back to
        // ic_jallator.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.springBoardItemView);
        title = typedArray.getString(0);
        appName = typedArray.getString(3);
        subtitle = typedArray.getString(2);
        iconResId = typedArray.getResourceId(1, R.drawable.ic_jallator);

        // Values are already copied into fields, so the array can be recycled before inflation.
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_spring_board_item, this);

        // Asks to fill the parent in both directions; a parent that adds this view with its own
        // layout params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        newBadge = findViewById(R.id.TextView_springboard_new);
        AppCompatTextView appNameLabel = findViewById(R.id.TextView_app_name);
        AppCompatTextView subTitleLabel = findViewById(R.id.TextView_sub_title);
        AppCompatImageView iconImageView = findViewById(R.id.ImageView_springboard_icon);


        newBadge.setTypeface(typeface);
        newBadge.setText(title);
        appNameLabel.setText(appName);
        subTitleLabel.setText(subtitle);
        // A failing icon load is swallowed, so construction still completes without an icon.
        try {
            iconImageView.setImageResource(iconResId);
        } catch (Exception e) {
        }
    }

    public final void setIconPadding(int padding) {
        AppCompatImageView iconImageView = findViewById(R.id.ImageView_springboard_icon);
        if (iconImageView != null) {
            // Sets only the left padding and resets top, right and bottom to 0.
            iconImageView.setPadding(padding, 0, 0, 0);
        }
    }

    public final void setAppName(String name) {
        appName = name;
        AppCompatTextView appNameLabel = findViewById(R.id.TextView_app_name);
        appNameLabel.setText(appName);
    }

}
