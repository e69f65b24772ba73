/*
 * Builds a strip of round colour buttons from an ordered map of colour hex to price string,
 * rebuilding its whole view tree on each populate call. populate clears the button list and
 * children, then stacks an optional description line over two horizontal rows. It fills the first
 * row with up to six buttons and puts the rest in the second. Each button sits in a vertical
 * container with an optional price label under it. Each button is tagged with its hex, gets the
 * caller's click listener and is kept in the list that getColorRoundButtons returns.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.colors.ColorUtils;
import androidx.core.content.ContextCompat;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ColorRoundButtonsView extends LinearLayout {
    /**
     * Refilled on every populate, in the map's iteration order, which for the LinkedHashMap in the
     * param is insertion order.
     */
    public ArrayList<WDCircleColorButton> buttons = new ArrayList<>();
    public LinearLayout rootLayout;
    public LinearLayout firstRow;
    public LinearLayout secondRow;
    public TextView titleView;

    public ColorRoundButtonsView(MDUpsellTemplateActivity activity) {
        super(activity);
    }

    public final void populate(@NonNull Context context, @NonNull ColorButtonsParam buttonsParam) {
        // Clearing both the list and the children first means a repeated populate replaces the
        // buttons rather than appending to them.
        buttons.clear();
        removeAllViews();
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        if (buttonsParam.showDescription) {
            titleView = new TextView(context);
            titleView.setText(R.string.TXT_COLOR_MUG_DESC);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = ScreenUtils.dp2px(2);
            titleView.setLayoutParams(layoutParams);
            titleView.setGravity(Gravity.CENTER);
            rootLayout.addView(titleView);
        }
        firstRow = new LinearLayout(context);
        firstRow.setOrientation(HORIZONTAL);
        secondRow = new LinearLayout(context);
        secondRow.setGravity(Gravity.LEFT);
        secondRow.setOrientation(HORIZONTAL);
        // Both rows get zero height and weight 1, so they split the root's height equally;
        // secondRow is hidden until a seventh colour arrives.
        rootLayout.addView(firstRow, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        rootLayout.addView(secondRow, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The layout is built before this check, so rootLayout, firstRow and secondRow are
        // non-null even when the view ends up hidden.
        if (buttonsParam.pricesByColor == null || buttonsParam.pricesByColor.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        rootLayout.setVisibility(VISIBLE);
        secondRow.setVisibility(GONE);
        for (Map.Entry<String, String> color : buttonsParam.pricesByColor.entrySet()) {
            String colorHex = color.getKey();

            LinearLayout container = new LinearLayout(context);
            container.setGravity(Gravity.CENTER);
            // Each cell is one sixth of the screen width left after 68dp of spacing; e.g. a 1080px
            // screen at density 3 gives (1080 - 204) / 6 = 146px.
            int linearWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(68)) / 6;
            LinearLayout.LayoutParams containerParams;
            LinearLayout.LayoutParams circleParams;
            // Tablets get fixed 60dp circles, PHONE_1x2 screens fill the cell width, and other
            // phones use 90% of it, e.g. 146px becomes 131px.
            if (ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) {
                containerParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                int circleSize = ScreenUtils.dp2px(60);
                circleParams = new LinearLayout.LayoutParams(circleSize, circleSize);
            } else if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2) {
                containerParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                circleParams = new LinearLayout.LayoutParams(linearWidth, linearWidth);
            } else {
                containerParams = new LinearLayout.LayoutParams(linearWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                int circleSize = (int) ((float) linearWidth * 0.9f);
                circleParams = new LinearLayout.LayoutParams(circleSize, circleSize);
            }
            container.setOrientation(VERTICAL);
            container.setTag(colorHex);

            String priceStr = color.getValue();
            AppCompatTextView textView = null;
            // A null or empty price means no label at all, and the container then holds only the
            // button.
            if (!TextUtils.isEmpty(priceStr)) {
                textView = new AppCompatTextView(context);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setMaxLines(1);
                // Uniform autosizing from 8 to 18 sp in 1 sp steps shrinks a one-line price to fit
                // the narrow cell.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 8, 18, 1, TypedValue.COMPLEX_UNIT_SP);
                textView.setGravity(Gravity.CENTER);
                // INVISIBLE rather than GONE keeps the label's space, so every cell with a price
                // keeps the same height while the label is hidden.
                textView.setVisibility(INVISIBLE);
                textView.setLayoutParams(textParams);
                // Every label shares this id, so a label has to be found inside its own container,
                // not across the whole view.
                textView.setId(R.id.tv_price);

                // A price string that is not a number throws NumberFormatException out of
                // populate.
                double colorPrice = Double.parseDouble(priceStr);
                // A zero price shows no surcharge in the two deals workflows. A positive price is
                // shown as "+" followed by the regional format of the amount.
                if (colorPrice == 0) {
                    if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_DEALS ||
                            UpsellManager.getInstance().upsellMode == UpsellWorkflow.DEALS_FROM_DRAWER) {
                        textView.setText("");
                    }
                } else if (colorPrice <= 0) {
                    textView.setText("");
                } else {
                    String formattedPrice = LocaleHelper.getRegionPrice_EffectiveInteger(colorPrice, false);
                    textView.setText("+" + formattedPrice);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.shamrock_black_price));
                }
            }

            // The hex string is both the colour source and the tag on the button and on its
            // container, so a click listener can read the tapped colour from the view's tag.
            WDCircleColorButton roundColorButton = new WDCircleColorButton(getContext(), ColorUtils.colorWithHexString(colorHex));
            roundColorButton.setTag(colorHex);
            roundColorButton.setOnClickListener(buttonsParam.onButtonClick);
            buttons.add(roundColorButton);

            container.addView(roundColorButton, circleParams);
            if (textView != null) {
                container.addView(textView);
            }
            // buttons.size() already counts the current button, so buttons one to six go in the
            // first row and the seventh onward in the second.
            if (buttons.size() < 7) {
                firstRow.addView(container, containerParams);
            } else {
                secondRow.setVisibility(VISIBLE);
                secondRow.addView(container, containerParams);
            }

            // Selection uses an exact, case-sensitive string match, so selectedColor must be
            // spelled exactly like the map key.
            if (TextUtils.equals(colorHex, buttonsParam.selectedColor)) {
                roundColorButton.setSelected(true);
            }
        }

        // One row is centred; with a second row both rows are left-aligned so they start from the
        // same edge.
        if (buttons.size() < 7) {
            firstRow.setGravity(Gravity.CENTER);
        } else {
            firstRow.setGravity(Gravity.LEFT);
        }

        // With only one colour there is nothing to choose, so the rows and title are hidden while
        // this outer view stays VISIBLE.
        if (buttons.size() <= 1) {
            rootLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns the live list, which the next populate clears and refills.
     */
    public List<WDCircleColorButton> getColorRoundButtons() {
        return buttons;
    }

    public ColorRoundButtonsView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ColorRoundButtonsView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * Input to populate; the order of pricesByColor sets the button order, and onButtonClick is
     * shared by every button.
     */
    public static final class ColorButtonsParam {
        // [ColorHex:(String), Price:(String))]
        public LinkedHashMap<String, String> pricesByColor = new LinkedHashMap<>();
        public String selectedColor = "";
        public boolean showDescription = false;
        public OnClickListener onButtonClick;
    }

}
