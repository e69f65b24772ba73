/*
 * Shows an acceptance control whose label marks the terms and privacy substrings with an
 * underline, a color and a click handler that opens them in a web view activity. inflateLayout
 * picks a switch or checkbox layout from a styled attribute, sets that label and waits for the
 * first layout with a nonzero width. Then it adds an info image beside the label's second line
 * that opens an explanatory dialog. Through addClickableOverlay it also places transparent buttons
 * over the terms and privacy words. The layout listener then removes itself, so these views are
 * added once.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.ApiUrls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.account.callbacks.TermsPrivacyClickListener;
import app.log.Logger;
import app.styles.Styleables;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.webpage.WebPageHelper;

import com.zalrolix.fpuk.R;

/**
 * Checkbox with "I accept terms and policy" message and clickable "terms" and "policy" links.
 */
public class PrivacyAndTermsView extends FrameLayout {
    /**
     * In every layout this is the view with id chkAcceptPolicy.
     */
    public TextView termsTextView;


    public PrivacyAndTermsView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    public PrivacyAndTermsView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
    }

    public final void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleables.privacyAndTermsView, 0, 0);
        // Reads only the first attribute of the styleable; when it is absent, type stays 0 and the
        // default checkbox layout is used.
        int type = 0;
        if (attributes.hasValue(0)) {
            type = attributes.getInt(0, 0);
        }
        attributes.recycle();

        // Values 1 and 3 inflate the two switch layouts, 3 being the _de one. Value 2 and any
        // other value inflate the checkbox layout, where the label view is itself the checkbox.
        switch (type) {
        case 1:
            layoutInflater.inflate(R.layout.switch_privacy_and_terms, this);
            termsTextView = findViewById(R.id.chkAcceptPolicy);
            CompoundButton switchCompoundButton = findViewById(R.id.switch_accept_policy);
            break;
        case 3:
            layoutInflater.inflate(R.layout.switch_privacy_and_terms_de, this);
            termsTextView = findViewById(R.id.chkAcceptPolicy);
            CompoundButton dswitchCompoundButton = findViewById(R.id.switch_accept_policy);
            break;
        case 2:
            layoutInflater.inflate(R.layout.checkbox_privacy_and_terms, this);
            CompoundButton compoundButton = (CompoundButton) (termsTextView = findViewById(R.id.chkAcceptPolicy));
            break;
        default:
            layoutInflater.inflate(R.layout.checkbox_privacy_and_terms, this);
            termsTextView = findViewById(R.id.chkAcceptPolicy);
            break;
        }

        // The spans are set before the first layout, so that pass measures the final text.
        termsTextView.setText(getTermsClickableSpan());
        termsTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Passes before the label has a width are skipped, and the listener stays
                // registered until one gets through.
                if (termsTextView.getWidth() <= 0) {
                    return;
                }
                if (getContext() == null) {
                    Logger.e("PrivacyAndTermsCheckbox", "onGlobalLayout: context is null");
                    return;
                }
                Rect rect = new Rect();
                // Line index 1 is the label's second line; its bounds size and place the info
                // image and are reused for the overlays.
                termsTextView.getLineBounds(1, rect);

                ImageView binfoButton = new ImageView(getContext());
                binfoButton.setImageResource(R.drawable.info);

                int buttonSize = rect.height();

                Layout layout = termsTextView.getLayout();
                float startLineLeft = layout.getPrimaryHorizontal(0);
                // The cast applies before doubling, so x positions 0 and 12 give lineEnd 24.
                int lineEnd = (int)(layout.getPrimaryHorizontal(1) - startLineLeft) * 2;

                // With a line height of 40 and lineEnd 24, the view is 80 by 112. The padding
                // below leaves a 32 by 32 image inside a larger touch area.
                int layoutWidth = (int)(2 * lineEnd + 0.8f * rect.height());
                int layoutHeight = (int)(2 * buttonSize + 0.8f * rect.height());

                // Aligns the image's right edge with the line's right edge. With rect.right 600
                // and a label left of 16, the margin is 616 - 56 = 560, and the image spans 584 to
                // 616.
                int leftMargin = (int)(rect.right + termsTextView.getLeft() - (lineEnd + 0.8f * rect.height()));

                float yPadding = 0.2f * rect.height();
                // With line height 40, the margin is 8, or 56 when isDE or isAT is true. It is
                // measured from this view's top, not from rect.top.
                int topMargin = (LocaleHelper.isDE() || LocaleHelper.isAT()
                                  ? (int)(yPadding * 2 + 2 * buttonSize - buttonSize)
                                  : (int)(yPadding + rect.height() - buttonSize));

                FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                buttonLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                buttonLayoutParams.leftMargin = leftMargin;
                buttonLayoutParams.topMargin = topMargin;
                binfoButton.setPadding(lineEnd, buttonSize, lineEnd, buttonSize);
                addView(binfoButton, buttonLayoutParams);

                binfoButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getContext() == null) {
                            Logger.e("PrivacyAndTermsCheckbox", "onClick: context is null");
                            return;
                        }
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.TXT_EMAIL).setMessage(R.string.TXT_PRIVACY_MSG)
                                .setPositiveButton(R.string.TXT_DISMISS, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
                // These calls overwrite rect.left and rect.right, so the info image must be placed
                // before them; each finds its title within the string the label shows.
                addClickableOverlay(PrivacyAndTermsView.this, rect, LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS), LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE), termsTextView, PrivacyAndTermsView.this);
                addClickableOverlay(PrivacyAndTermsView.this, rect, LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY), LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE), termsTextView, PrivacyAndTermsView.this);

                // Removing the listener keeps later layout passes from adding the image and
                // buttons again.
                termsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * put a button above textView in overlay with the exact size of given title string to handle click event on term or privacy policy
     *
     * @param self       the view whose context creates the button and which handles the click
     * @param bounds     rect defining textView base text line bounds; its left and right are updated to the title's position
     * @param title      a substring from 'text', defining the button title to be added
     * @param text       full text of textView
     * @param textView   a text view on which the overlay should be added
     * @param overlay    the overlay ViewGroup the button is added to
     */
    public static void addClickableOverlay(final PrivacyAndTermsView self, Rect bounds, String title, String text, TextView textView, PrivacyAndTermsView overlay) {

        // title is expected to occur in text. Its character range is mapped to x positions on the
        // label's layout, so the label must already be laid out.
        Layout layout = textView.getLayout();
        double stringStart = text.indexOf(title);
        double stringEnd = title.length() + stringStart;

        double buttonLeft = layout.getPrimaryHorizontal((int) stringStart);
        double buttonRight = layout.getPrimaryHorizontal((int) stringEnd);

        // Converts to this view's coordinates by adding the label's left edge and compound
        // padding; titles at x 100 and 220 give a button 120 wide.
        bounds.left = (int)(textView.getLeft() + buttonLeft + textView.getCompoundPaddingLeft());
        bounds.right = (int)(bounds.left + buttonRight - buttonLeft);

        Button clickButton = new Button(self.getContext());
        clickButton.setOnClickListener(new TermsPrivacyClickListener(self, title));
        clickButton.setBackgroundResource(R.color.transparent);

        int viewWidth = (int)(buttonRight - buttonLeft);
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(viewWidth, bounds.height() * 2);
        buttonLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        buttonLayoutParams.leftMargin = bounds.left;
        // The button is twice the line height and starts half a line above the line top, so it is
        // centred on the line. For example, top 40 and height 40 give a margin of 20 and a span of
        // 20 to 100.
        buttonLayoutParams.topMargin = (int)(bounds.top - bounds.height() / 2f);
        overlay.addView(clickButton, buttonLayoutParams);
    }

    private SpannableString getTermsClickableSpan() {
        String accepted_terms = LocaleHelper.getString(R.string.TXT_TERMS_AND_PRIVACY_DECLARE);
        SpannableString ss = new SpannableString(accepted_terms);
        try {
            // Both ranges are searched in the same string that is displayed, so the indexes match
            // the label text.
            int startIndex = accepted_terms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS));
            int endIndex = startIndex + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_TERMS).length();
            ss.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan termsSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (getContext() != null && getContext() instanceof Activity) {
                        // The terms page opens with a different title string when isUS is true.
                        if (LocaleHelper.isUS()) {
                            ActivityMenus.StartCommonWebViewActivity((Activity)getContext(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TERMS_SETTING));
                        } else {
                            ActivityMenus.StartCommonWebViewActivity((Activity)getContext(), WebPageHelper.termsPageUrl(), LocaleHelper.getString(R.string.TXT_TAB_TERMS));
                        }
                    }
                }
            };
            ss.setSpan(termsSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = accepted_terms.indexOf(LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY));
            endIndex = startIndex + LocaleHelper.getString(R.string.TXT_CREATE_ACCOUNT_PRIVACY).length();
            ss.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (getContext() != null && getContext() instanceof Activity) {
                        ActivityMenus.StartCommonWebViewActivity((Activity)getContext(), ApiUrls.urlForStaticPage("privacy_policy.php"), LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
                    }
                }
            };
            ss.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ss;
    }
}
