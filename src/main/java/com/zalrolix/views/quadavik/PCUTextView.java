package com.zalrolix.views.quadavik;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalrolix.handwriting.renderlibrary.view.RSTextView;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.views.TextTouchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import app.autofit.TextFitter;
import app.font2.FontConfig;
import app.template.TextSlot;

/**
 * One caption of a product designer (QuadaVik): a slot-sized frame holding the caption's text view
 * and, when the caption may be moved inside a maximum rect, that rect's border, shown while the
 * text is touched. QuadaVik builds and fills it (addCaptionView).
 */
public class PCUTextView extends FrameLayout {

    /** A tap on the caption's click target. */
    public interface TextTouchListener {
        void onTextClick();
    }

    public int slotWidth;
    public int slotHeight;
    public QuadaVik.PcuFlags pcuFlag;
    public boolean maxRectEnabled = false;
    public ArrayList<FontConfig> fonts;
    public List rsFonts;
    public FontConfig fallbackFont;
    public TextSlot textSlot;
    public DynamicCaption editCaption;
    public TextTouchView textView;
    private RSTextView rsTextView;
    /** Border of the rect the text may move in; shown while the text is touched. */
    public LinearLayout maxRectLayout;
    public View clickTarget;
    public TextTouchView.TapListener captionTouchListener;
    public TextTouchListener textTouchListener;
    /** Hides maxRectLayout again after a touch animation ends (TextAnimationEndListener). */
    public Runnable refreshRunnable;

    public PCUTextView(Context context) {
        super(context);
    }

    public void setPcuFlag(QuadaVik.PcuFlags pcuFlag) {
        this.pcuFlag = pcuFlag;
    }

    public void setFonts(ArrayList<FontConfig> fonts) {
        this.fonts = fonts;
    }

    public void setRsFonts(List rsFonts) {
        this.rsFonts = rsFonts;
        // A product with a RealScript font gets a handwriting view over the caption, hidden until
        // such a font is chosen.
        if (rsTextView == null && rsFonts != null) {
            for (Object font : rsFonts) {
                if (font instanceof FontConfig && ((FontConfig) font).isRealScript()) {
                    rsTextView = new RSTextView(getContext());
                    rsTextView.setVisibility(View.INVISIBLE);
                    addView(rsTextView, new FrameLayout.LayoutParams(slotWidth, slotHeight));
                    break;
                }
            }
        }
    }

    /** The handwriting rendering of the caption; null when the product has no RealScript font. */
    public RSTextView getRsTextView() {
        return rsTextView;
    }

    public DynamicCaption getDynamicCaption() {
        return this.editCaption;
    }

    public TextTouchView getCaptionView() {
        return this.textView;
    }

    /** The caption text view exists and is shown. */
    public boolean isCaptionVisible() {
        return this.textView != null && this.textView.getVisibility() == View.VISIBLE;
    }

    /** The font's own vertical scale, 1 when it has none. */
    public float computeScale(FontConfig font) {
        return font != null && font.scaleY > 0f ? font.scaleY : 1f;
    }

    /** Layout of the max-rect border: the caption's maximum rect inside the slot. */
    public FrameLayout.LayoutParams getCaptionMaxRectLayoutParams() {
        FrameLayout.LayoutParams params;
        if (this.editCaption != null && this.editCaption.clipRect != null) {
            params = new FrameLayout.LayoutParams(Math.round(this.editCaption.clipRect.width()), Math.round(this.editCaption.clipRect.height()));
            params.leftMargin = Math.round(this.editCaption.clipRect.left);
            params.topMargin = Math.round(this.editCaption.clipRect.top);
        } else {
            params = new FrameLayout.LayoutParams(this.slotWidth, this.slotHeight);
        }
        return params;
    }

    /** Layout of a movable text view: the caption's own position and size. */
    public FrameLayout.LayoutParams getTouchTextParams() {
        android.graphics.Point size = this.editCaption.getSize();
        android.graphics.Point position = this.editCaption.getPosition();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
        params.leftMargin = position.x;
        params.topMargin = position.y;
        return params;
    }

    /**
     * Gives the text view the height of lineCount lines and centres it in the slot, or in the
     * max rect; overflowing text keeps the top.
     */
    public void applyLineLayout(int lineCount, boolean overflow, boolean animate) {
        if (this.textView == null || this.editCaption == null || lineCount <= 0) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.textView.getLayoutParams();
        if (params == null) {
            return;
        }
        int lineHeight = Math.round(this.editCaption.getLineHeight() * this.editCaption.getFontSize());
        int height = lineHeight * lineCount + this.textView.getPaddingTop() + this.textView.getPaddingBottom();
        float top = this.editCaption.clipRect != null ? this.editCaption.clipRect.top : 0f;
        float areaHeight = this.editCaption.clipRect != null ? this.editCaption.clipRect.height() : this.slotHeight;
        params.height = height;
        params.topMargin = overflow ? Math.round(top) : Math.round(top + (areaHeight - height) / 2f);
        if (animate) {
            this.textView.animate().translationY(0f).setDuration(150).start();
        }
        this.textView.setLayoutParams(params);
    }

    /** Shows text in the caption's case: textSlot.textMode 1 is upper case, 2 lower case. */
    public String resolveText(String text) {
        if (text == null) {
            return "";
        }
        int mode = this.textSlot == null ? 0 : this.textSlot.textMode;
        if (mode == 1) {
            return text.toUpperCase(Locale.getDefault());
        }
        if (mode == 2) {
            return text.toLowerCase(Locale.getDefault());
        }
        return text;
    }

    /** Sets the text and font of the text view and lays the text out again. */
    public void applyFont(String text, FontConfig font, TextFitter.FitResult fit) {
        if (this.textView == null) {
            return;
        }
        if (font != null) {
            this.textView.setWdFont(font);
            this.textView.setFontLineSpace(font.lineSpacing);
        }
        updateText(text, fit);
    }

    /**
     * Shows text on the lines fit laid it out on (none for a fit on one line), or, without a fit,
     * on the breaks the text view was given; empty text has no breaks.
     */
    public void updateText(String text, TextFitter.FitResult fit) {
        if (this.textView == null) {
            return;
        }
        this.textView.setText(resolveText(text));
        if (fit != null) {
            this.textView.setLineBreaks(fit.lineEnds);
        } else if (TextUtils.isEmpty(text)) {
            this.textView.setLineBreaks(null);
        }
        this.textView.invalidate();
    }

    /** Replaces the caption's text, in the view and in the caption. */
    public void clearText(String text) {
        if (this.textView != null) {
            this.textView.setText(text);
        }
        if (this.editCaption != null) {
            try {
                this.editCaption.setText(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCaptionColor(int color) {
        if (this.textView != null) {
            this.textView.setTextColor(color);
        }
    }

    /** A drag, zoom or rotation of the text started: shows the rect the text may move in. */
    public static void handleTouchStart(PCUTextView view) {
        if (view.refreshRunnable != null) {
            view.removeCallbacks(view.refreshRunnable);
        }
        if (view.maxRectLayout != null) {
            view.maxRectLayout.setAlpha(1f);
            view.maxRectLayout.setVisibility(View.VISIBLE);
        }
    }
}
