/*
 * Shows a tappable row with a title, a check mark and an info area, built from an inflated
 * binding. bind replaces the children with a fresh inflation and picks the background and mark
 * icon from param.checked. Taps on the row go to the caller's handler, and taps on the info area
 * show the dialog held in param.style.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.binding2.LongTitleCheckBoxBinding;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.views.PhotoMaskDialog;

import app.garlevel.clicks.ClickHandler;

public class LongTitleCheckBoxView extends LinearLayout {
    public static final int DEFAULT_STATE;
    public LongTitleCheckBoxBinding binding;

    static {
        DEFAULT_STATE = 0;
    }

    public LongTitleCheckBoxView(MDUpsellTemplateActivity activity) {
        super(activity);
    }

    /**
     * Each call inflates a new binding and drops the old listeners, so a change of checked state
     * is shown by calling bind again.
     */
    public final void bind(@NonNull CheckBoxParam param) {
        removeAllViews();
        binding = LongTitleCheckBoxBinding.inflate(LayoutInflater.from(getContext()), this, true);

        binding.title.setText(param.title);
        // param.style must be non-null by the time the info area is tapped; a tap shows it.
        binding.infoLayout.setOnClickListener(v -> param.style.show());
        binding.rootLayout.setOnClickListener(param.onClickListener);
        binding.rootLayout.setBackgroundResource(param.checked ? R.drawable.shape_button_stroke_checked : R.drawable.shape_button_stroke_unchecked);
        binding.markImage.setImageResource(param.checked ? R.drawable.ic_checked : R.drawable.ic_not_selected);
    }

    public LongTitleCheckBoxView(Context context, AttributeSet set) {
        super(context, set);
    }

    public LongTitleCheckBoxView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * bind reads the title, checked and the click handler once, while style is read from this
     * object at tap time; later changes to the other fields only show after the next bind.
     */
    public static final class CheckBoxParam {
        public String title = "";
        public String description = "";
        public PhotoMaskDialog style;
        public boolean checked = false;
        public ClickHandler onClickListener;
    }
}
