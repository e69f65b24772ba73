/*
 * Builds a vertical banner from a JSON configuration. setBanner picks the item array for the
 * device type, sets the background, and turns each item into a child: a colored bar for type
 * "line", otherwise a text block that holds either the whole content or a row of slices described
 * by "parts". Most sizes pass through ScreenScale. The first item's top margin and the last text
 * item's bottom margin go on this view's own layout params, and firstTopMargin is applied again in
 * onAttachedToWindow. readDouble and readString read each property from the item, with a second
 * object as fallback, and text containing a word in linkWords gets a span that opens a dialog with
 * the config's "info" text.
 */
package com.zalrolix.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import com.zalrolix.fpuk.R;
import app.colors.ColorUtils;
import app.core3.AppState;
import app.display.ScreenUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveBannerView extends LinearLayout {

    public JSONObject bannerConfig;
    public JSONArray deviceItems;
    public JSONArray activeItems;

    /**
     * Scaled top margin of the first item, kept so onAttachedToWindow can apply it once this view
     * has layout params.
     */
    public double firstTopMargin = 0;

    /**
     * Words that turn text into a tap target; init resets the list to the single marker character.
     */
    public ArrayList linkWords = new ArrayList();

    public LiveBannerView(Context context) {
        super(context);
        init();
    }

    public LiveBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        linkWords.clear();
        linkWords.add("ⓘ");
    }

    public final void setBanner(JSONObject bannerObject) {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setPadding(0, 0, 0, 0);
        try {
            //Get banners based on devices:
            if (bannerObject != null) {
                bannerConfig = bannerObject;
                // Ordinal 0 reads "ipad", 2 reads "s8", and any other value reads "normal"; a
                // missing key yields null and then no children.
                int deviceType = ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal();

                switch (deviceType) {
                    case 0:
                        deviceItems = bannerObject.optJSONArray("ipad");
                        break;
                    case 2:
                        deviceItems = bannerObject.optJSONArray("s8");
                        break;
                    default:
                        deviceItems = bannerObject.optJSONArray("normal");
                }
            }
            // activeItems is the same array as deviceItems, so mObj and anotherObj below are the
            // same item. With a null bannerObject, deviceItems keeps the array from an earlier
            // call.
            activeItems = deviceItems;

        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // Children are rebuilt from scratch on every call.
        this.removeAllViews();

        if (bannerObject != null) {
            //Determine background color:
            JSONObject bg = bannerObject.optJSONObject("background");
            if (bg != null) {
                // An empty or missing color leaves the background transparent; without a
                // "background" object it stays transparent from the reset above.
                String bgStr = bg.optString("color");
                if (!TextUtils.isEmpty(bgStr)) {
                    int bgColor = ColorUtils.colorWithHexString(bgStr);
                    this.setBackgroundColor(bgColor);
                } else {
                    this.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        int len = 0;
        if (activeItems != null) {
            len = activeItems.length();
        }

        for (int i = 0; i < len; i++) {
            JSONObject mObj = null;
            // The length checks guard the lookups; an entry that is not an object yields null and
            // is skipped.
            if (activeItems != null && activeItems.length() > i) {
                mObj = activeItems.optJSONObject(i);
            }
            JSONObject anotherObj = null;
            if (deviceItems != null && deviceItems.length() > i) {
                anotherObj = deviceItems.optJSONObject(i);
            }
            if (mObj != null) {
                String type = mObj.optString("type");
                LinearLayout.LayoutParams params;
                // For bars, the width and top margin go through ScreenScale, while the height is in
                // dp.
                if ("line".equalsIgnoreCase(type)) {
                    TextView horLine = new TextView(getContext());
                    horLine.setText(null);
                    String color = readString(mObj, anotherObj, "color");
                    try {
                        horLine.setBackgroundColor(ColorUtils.colorWithHexString(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Width is scaled and height is converted from dp; for example, a height of 2
                    // becomes 2 dp in pixels.
                    params = new LinearLayout.LayoutParams(0, 0);
                    params.width = (int) ScreenScale.getSizeAfterScale(readDouble(mObj, anotherObj, "width"));
                    double h = readDouble(mObj, anotherObj, "height");
                    params.height = ScreenUtils.dipToPixels(AppState.getApplication(), (float) h);
                    double tm = readDouble(mObj, anotherObj, "top_margin");
                    tm = ScreenScale.getSizeAfterScale(tm);

                    // The first item's top margin is not put on the child. It is stored and
                    // applied to this view's own margin, now if params exist and in
                    // onAttachedToWindow.
                    if (i == 0) {
                        firstTopMargin = tm;
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        if (lp instanceof MarginLayoutParams) {
                            ((MarginLayoutParams) lp).topMargin = (int) tm;
                            this.requestLayout();
                        }
                    } else {
                        params.topMargin = (int) tm;
                    }
                    // Bars are centered horizontally within the vertical layout.
                    params.gravity = Gravity.CENTER;
                    addView(horLine, params);
                } else {
                    String content = readString(mObj, anotherObj, "content");
                    FrameLayout textContainer = new FrameLayout(getContext());
                    // Each part's text_range slices the content; for content "Save 20% now", a
                    // range with start 5 and length 3 yields "20%". Each slice becomes its own
                    // text view in a centered horizontal row, styled from the part.
                    JSONArray parts = mObj.optJSONArray("parts");
                    if (parts != null && parts.length() > 0) {
                        LinearLayout partsContainer = new LinearLayout(getContext());
                        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        partsContainer.setLayoutParams(containerParams);
                        partsContainer.setOrientation(LinearLayout.HORIZONTAL);
                        textContainer.addView(partsContainer);
                        ((FrameLayout.LayoutParams) partsContainer.getLayoutParams()).gravity = Gravity.CENTER;
                        for (int j = 0; j < parts.length(); j++) {
                            try {
                                int s = parts.getJSONObject(j).optJSONObject("text_range").optInt("start");
                                int l = parts.getJSONObject(j).optJSONObject("text_range").optInt("length");
                                String partContent = content.substring(s, (s + l));
                                addTextView(partsContainer, parts.getJSONObject(j), anotherObj, partContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Without parts, the whole content becomes one text view styled from the
                        // item.
                        addTextView(textContainer, mObj, anotherObj, content);
                    }

                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        // topPadding is set only when the first item is text, and bottomPadding
                        // only when the last item is. Neither is reset, so in other cases the
                        // values from an earlier call remain.
                        topPadding = (int) ScreenScale.getSizeAfterScale(readDouble(mObj, anotherObj, "top_padding"));
                    }

                    {
                        double tm = readDouble(mObj, anotherObj, "top_margin");

                        // Only the first item's value is scaled; later items use the number as
                        // read.
                        if (i == 0) {
                            try {
                                tm = ScreenScale.getSizeAfterScale(tm);
                                firstTopMargin = tm;
                                // A cast failure here is caught and logged, and onAttachedToWindow
                                // applies firstTopMargin again later.
                                MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
                                if (mlp != null) {
                                    mlp.topMargin = (int) tm;
                                    this.requestLayout();
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            params.topMargin = (int) tm;
                        }
                    }

                    {
                        double bm = readDouble(mObj, anotherObj, "bottom_margin");

                        // The last item's bottom margin goes on this view, scaled; earlier items
                        // keep it on their own container, unscaled.
                        if (i == (len - 1)) {
                            try {
                                bm = ScreenScale.getSizeAfterScale(bm);
                                MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
                                if (mlp != null) {
                                    mlp.bottomMargin = (int) bm;
                                    this.requestLayout();
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            params.bottomMargin = (int) bm;
                        }
                    }

                    if (i == (len - 1)) {
                        bottomPadding = (int) ScreenScale.getSizeAfterScale(readDouble(mObj, anotherObj, "bottom_padding"));
                    }

                    params.gravity = Gravity.CENTER;
                    addView(textContainer, params);
                }
            }
        }

        // Padding is applied after all children are built, so it reflects the first and last
        // items.
        this.setPadding(0, topPadding, 0, bottomPadding);
        this.invalidate();
    }

    public int topPadding = 0;
    public int bottomPadding = 0;

    /**
     * Builds one styled, centered TextView for content and appends it to parentView; mobileObj
     * supplies any property missing from mObj.
     */
    public final void addTextView(ViewGroup parentView, JSONObject mObj, JSONObject mobileObj, String content) {
        TextView tv = new TextView(getContext());
        tv.setText(content);

        String font = readString(mObj, mobileObj, "font");
        if (!TextUtils.isEmpty(font)) {
            Typeface fontType = null;
            try {
                // Fonts load from assets under fonts/; a failed load keeps the default typeface.
                fontType = Typeface.createFromAsset(this.getResources().getAssets(), String.format("fonts/%s", font));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fontType != null) {
                tv.setTypeface(fontType);
            }
        }

        double spacing = readDouble(mObj, mobileObj, "spacing");
        // Letter spacing is used as given, in ems, and line_height is added as extra pixels
        // between lines with a multiplier of 1.
        tv.setLetterSpacing((float) spacing);
        double lineHeight = readDouble(mObj, mobileObj, "line_height");
        tv.setLineSpacing((float) lineHeight, 1.0f);

        double size = readDouble(mObj, mobileObj, "size");
        // A size of 0 or less, including a missing one, keeps the default text size.
        if (size > 0) {
            size = ScreenScale.getSizeAfterScale(size);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
        }

        String color = readString(mObj, mobileObj, "color");
        String align = readString(mObj, mobileObj, "align");

        if (!TextUtils.isEmpty(color)) {
            try {
                tv.setTextColor(ColorUtils.colorWithHexString(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        double lines = readDouble(mObj, mobileObj, "lines");
        // Auto-sizing applies only with a line limit and both bounds positive, stepping 1 px
        // between the scaled bounds.
        if (lines > 0) {
            tv.setMaxLines((int) lines);

            double autoSizeMax = readDouble(mObj, mobileObj, "autoSizeMaxTextSize");
            double autoSizeMin = readDouble(mObj, mobileObj, "autoSizeMinTextSize");
            if (autoSizeMin > 0 && autoSizeMax > 0) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv,
                        (int) ScreenScale.getSizeAfterScale(autoSizeMin),
                        (int) ScreenScale.getSizeAfterScale(autoSizeMax),
                        1, TypedValue.COMPLEX_UNIT_PX);
            }
        }

        // add a link span
        tv.setGravity(Gravity.CENTER);
        applyLinkSpan(tv, content, color);

        parentView.addView(tv);
        // Vertical alignment only matters in a horizontal parts row. LinearLayout gives the child
        // its own LayoutParams on addView, so the cast holds, and "top" also adds a 3 dp top
        // margin.
        if (parentView instanceof LinearLayout) {
            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) tv.getLayoutParams();
            if (Objects.equals(align, "top")) {
                pm.gravity = Gravity.TOP;
                pm.topMargin = ScreenUtils.dipToPixels(3.0F);
            } else if (Objects.equals(align, "bottom")) {
                pm.gravity = Gravity.BOTTOM;
            } else {
                pm.gravity = Gravity.CENTER_VERTICAL;
            }
        }
    }

    /**
     * Returns the item's number, else the fallback's, else 0; a missing or non-numeric value
     * counts as NaN. A null json returns 0 without consulting the fallback.
     */
    public static double readDouble(JSONObject json, JSONObject mobileJSON, String propName) {
        double value = 0;
        if (json != null) {
            value = json.optDouble(propName);
            if (Double.isNaN(value) && mobileJSON != null) {
                value = mobileJSON.optDouble(propName);
            }
        }
        if (Double.isNaN(value)) {
            value = 0;
        }
        return value;
    }

    /**
     * Uses the fallback only when the item's value is empty or missing. The result may be null,
     * and is null whenever json is null.
     */
    public static String readString(JSONObject json, JSONObject mobileJSON, String propName) {
        String value = null;
        if (json != null) {
            value = json.optString(propName, null);
            if (TextUtils.isEmpty(value) && mobileJSON != null) {
                value = mobileJSON.optString(propName, null);
            }
        }
        return value;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // When the params are missing or are not MarginLayoutParams, the exception is caught
            // and logged and no margin is set.
            MarginLayoutParams mlp = (MarginLayoutParams)getLayoutParams();
            mlp.topMargin = (int) firstTopMargin;
            this.requestLayout();
            this.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the marker word in content tappable and recolors it; content without any link word is
     * left as it is.
     */
    public void applyLinkSpan(TextView textView, String content, String textColor) {
        String linkWord = null;

        // If several words match, the last one in the list wins.
        for (String s: (ArrayList<String>)linkWords) {
            if (content != null && content.contains(s)) {
                linkWord = s;
            }
        }

        if (TextUtils.isEmpty(linkWord)) {
            return;
        }

        if (content.contains(linkWord)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
            // A transparent highlight keeps the tap from flashing a background.
            textView.setHighlightColor(getResources().getColor(android.R.color.transparent, null));

            ClickableSpan clickToShowMore = new ClickableSpan() {
                @Override
                public void onClick( @NonNull  View widget) {
                    textView.setHighlightColor(getResources().getColor(android.R.color.transparent, null));
                    new AlertDialog.Builder(getContext()).setMessage(bannerConfig.optString("info"))
                    .setPositiveButton(R.string.ok, null).create().show();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            try {
                // len is the whole text length, so len + 2 always exceeds content.length() and
                // both spans run to the end of the text. The click span starts two characters
                // before the word when possible. For "Terms apply ⓘ" (length 13, marker at index
                // 12), the click span covers 10..13 and the color span covers 12..13.
                int len = spannableString.length();
                int s = content.indexOf(linkWord);

                spannableString.setSpan(clickToShowMore, s - 2 < 0 ? s : s - 2, len + 2 > content.length() ? len : len + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ColorUtils.colorWithHexString(textColor)), s, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
