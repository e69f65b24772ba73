/*
 * A drawer item view that inflates its layout into itself and fills a title, app name, subtitle
 * and icon from XML attributes. Only the attribute constructor reads the attributes and inflates.
 * With the context-only constructor nothing is inflated and the view fields stay null, which both
 * setters tolerate. The title goes into the "new" text view, whose bold font arrives through an
 * asynchronous font callback.
 */
package com.zalrolix.fp.commonbusiness.springboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import com.zalrolix.fpuk.R;

import app.styles.Styleables;

public class SpringBoardItemView extends FrameLayout {
    public String title;
    public String appName;
    public String subtitle;
    public int iconResId;
    public AppCompatTextView newTextView;
    public ImageView installedIcon;

    public SpringBoardItemView(Context context) {
        super(context);
    }

    public SpringBoardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices follow the order of Styleables.springBoardItemView. Reordering that
        // array silently swaps the fields. A missing string attribute reads as null.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.springBoardItemView);
        title = a.getString(0);
        appName = a.getString(3);
        subtitle = a.getString(2);
        // The literal is the fallback resource id used when attribute 1 is not set.
        iconResId = a.getResourceId(1, 2131231981);
        // Recycled only after all four reads, and the array must not be used after this.
        a.recycle();
        setupViews();
    }

    public final void setupViews() {
        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spring_board_drawer_item, this);
        // Asks to fill the parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        newTextView = findViewById(R.id.TextView_springboard_new);
        TextView appNameTextView = findViewById(R.id.TextView_app_name);
        TextView subtitleTextView = findViewById(R.id.TextView_sub_title);
        AppCompatImageView iconImageView = findViewById(R.id.ImageView_springboard_icon);
        installedIcon = findViewById(R.id.iv_installed);
        // Starts hidden, and a caller can show it through the public field.
        installedIcon.setVisibility(GONE);

        // The typeface is applied from the callback, so it may arrive after the texts are set.
        // Typeface.DEFAULT_BOLD stands in when the font cannot be loaded.
        ResourcesCompat.getFont(getContext(), R.font.trade_gothic_lt_pro_bold, new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(@NonNull Typeface typeface) {
                newTextView.setTypeface(typeface);
            }

            @Override
            public void onFontRetrievalFailed(int reason) {
                newTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }, null);
        newTextView.setText(title);
        appNameTextView.setText(appName);
        subtitleTextView.setText(subtitle);

        // 设置图标
        try {
            // An id that does not resolve throws here, and the view is then left without an icon
            // instead of failing construction.
            iconImageView.setImageResource(iconResId);
        } catch (Exception e) {
        }
    }

    /**
     * Looks the icon view up on each call. Before inflation, or with the context-only constructor,
     * it finds nothing and does nothing.
     */
    public void setSpringBoardIcon(int resId) {
        AppCompatImageView iconImageView = findViewById(R.id.ImageView_springboard_icon);
        if (iconImageView != null) {
            iconImageView.setImageResource(resId);
        }
    }

    /**
     * newTextView is null unless setupViews ran, so this does nothing for a view built with the
     * context-only constructor.
     */
    public void setNewTextVisibility(boolean isVisible) {
        if (newTextView != null) {
            newTextView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
