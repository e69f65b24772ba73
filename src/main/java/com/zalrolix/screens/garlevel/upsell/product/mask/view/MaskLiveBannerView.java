/*
 * Turns banner text containing the circled info sign into a tappable, colored tail that opens
 * MaskNoticeDialog. applyLinkSpan overrides the LiveBannerView hook and pads the text with two
 * spaces. It lays a ClickableSpan and a ForegroundColorSpan over the same range, and
 * LinkMovementMethod routes taps to the span.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.view;

import app.colors.ColorUtils;
import app.ui.SpecialEffectsUtils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrolix.views.LiveBannerView;

public class MaskLiveBannerView extends LiveBannerView {

    public MaskLiveBannerView(Context context) {
        super(context);
    }

    public MaskLiveBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskLiveBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void applyLinkSpan(final TextView textView, String text, String colorStr) {
        // Null text, or text without the sign, leaves the TextView's current text as it is.
        if (text != null && text.contains("\u24d8")) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(SpecialEffectsUtils.concatStrings(text, "  "));
            // A transparent highlight keeps the tapped span from flashing a selection color.
            textView.setHighlightColor(getResources().getColor(android.R.color.transparent));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public final void onClick(@NonNull View view) {
                    textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                    // The view's context must be an Activity, or this cast throws
                    // ClassCastException.
                    MaskNoticeDialog maskNoticeDialog = new MaskNoticeDialog(((Activity) getContext()));
                    maskNoticeDialog.setCancelable(true);
                    maskNoticeDialog.show();
                }

                @Override
                public final void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            };

            // Without this movement method, touches never reach the ClickableSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The clickable, colored part starts two characters before the info sign
            int index = text.indexOf("\u24d8") - 2;
            // The range runs to the end of the padded string, so it includes the two added spaces.
            // For "Mask note ⓘ" the sign is at 10, so index is 8, the length is 13, and the span
            // covers "e ⓘ  ". The sign needs at least two characters before it, because a negative
            // start makes setSpan throw.
            spannableString.setSpan(clickableSpan, index, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ColorUtils.colorWithHexString(colorStr)), index, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        }
    }
}
