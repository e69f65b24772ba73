/*
 * Builds a horizontally scrolling bar of size tabs, one per filtered size key, separated by
 * transparent gap views and paged by left and right arrow buttons. Unless the instance is one of
 * the two subclasses named in the constructor check, the constructor derives the visible slot
 * count, text size and tab width from screen size, density and system font scale, then creates
 * every tab through createSizeTab. Easel tabs are drawn wider and count as two slots in the paging
 * math used by getVisibleEndIndex, getlastScreenFirstItemIndex, scrollLeft and scrollRight.
 * curItemIndex tracks the leftmost tab the arrows have paged to, and focusItemIndex the selected
 * tab. Tapping a tab refocuses it and notifies the listener, and refreshCartQuantities rewrites
 * quantity labels and accessibility text from a cart item.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import app.photos2.ReattachViewRunnable;
import app.photos2.TouchDispatchListener;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import app.display.ScreenUtils;
import app.strings.MessageStrings;
import text.MessageBuilder;
import app.log.FontCache;
import app.log.Logger;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SizesViewBar extends FrameLayout {
    public static final int DEFAULT_INDEX = 0;
    public LayoutInflater inflater;
    /**
     * Index of the tab drawn as selected; in this class it is set to initialFocus by the
     * constructor and afterwards changed only by setSizeViewFocus.
     */
    public int focusItemIndex;
    public ImageButton leftArrow;
    public ImageButton rightArrow;
    public FixedHorizontalScrollView scrollView;
    /**
     * 1 when the bar is built with isRetro, otherwise 0.
     */
    public int initialFocus;
    public int initialIndex = 0;

    /**
     * One tab per entry of sizeKeys, in the same order, so an index means the same size in
     * sizeViews, sizeKeys, sizeNames and itemEnds.
     */
    public View[] sizeViews;
    public boolean enlargedLayout;
    public LinearLayout sizesBarLayout;
    public FrameLayout containerLayout;
    /**
     * Stays null when the constructor skips setup, which hasRetroItem checks for; the other
     * methods assume it is filled.
     */
    public ArrayList<String> sizeKeys = null;
    public ArrayList<Object> sizeNames = null;
    /**
     * Running sum of spacing and tab widths, added to by each createSizeTab call; it only grows,
     * so tabs must be created once each and in index order for itemEnds to be right.
     */
    public int runningWidth = 0;
    public int itemSpacing = 0;
    public int itemHeight = 0;
    /**
     * Number of standard-width slots across the scroll area; an easel tab uses two. It is a float
     * because it divides pixel widths.
     */
    public float visibleCount = 4;
    public int textSize = 18;
    public int qtyTextSize = 12;
    public Typeface mediumTypeface = null;
    public Typeface regularTypeface = null;
    public SizeSelectListener listener = null;
    public int itemWidth;
    public int tabHeight;
    public double screenInches;
    /**
     * Right edge of each tab along the bar, in pixels, including all spacing before it; the next
     * tab reads it to find its own left offset.
     */
    public int[] itemEnds;

    /**
     * Leftmost tab the bar has been paged or scrolled to by the arrows or scrollToItem.
     */
    public int curItemIndex = 0;
    /**
     * Computed once after the tabs exist; updateArrows treats reaching this index as being on the
     * last page.
     */
    public int lastScreenFirstIndex = 0;
    /**
     * Set to true before each arrow-driven smooth scroll.
     */
    public boolean scrolling = false;
    public float fontScale;

    /**
     * The views of one tab, stored as the tag of the tab root so later methods can recolour and
     * retext a tab without looking up its children again.
     */
    public static final class SizeTabHolder {
        public ViewGroup root;
        public LinearLayout textLayout;
        public SizeTextView sizeText;
        public TextView qtyText;
        public int position;
    }

    public ImageView[] gapViews;
    public ImageView saleBadge;
    /**
     * Reused by getSystemFontScale as a copy of the current resource configuration.
     */
    public Configuration configuration = new Configuration();
    public Context context;

    public interface SizeSelectListener {
        /**
         * Called from the tab click handler with the size key from sizeKeys, not the display name.
         */
        void onSizeSelected(String sizeName);

        void onSizeScrolled(SizesViewBar view, int index);
    }

    public void setType(int type) {
    }

    /**
     * The listener argument is stored as the selection listener, and isRetro picks both the
     * initial focus and which filtered size lists are loaded.
     */
    public SizesViewBar(Context context, SizeBarListener listener, boolean isRetro) {
        super(context);
        this.context = context;

        // SizesViewBarNew and SizesViewBarC set up their own views
        if (!(this instanceof SizesViewBarNew) && !(this instanceof SizesViewBarC)) {
            initialFocus = isRetro ? 1 : 0;
            focusItemIndex = initialFocus;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot true, so the findViewById calls below find the arrows,
            // scroll view and bar layouts inside this view.
            this.inflater.inflate(R.layout.selectsize_sizesbar, this, true);

            // Init font
            if (SizeBarsController.boldTypeface != null) {
                // Typefaces already held by SizeBarsController are preferred; otherwise each one
                // is loaded from a raw font resource through FontCache.
                mediumTypeface = SizeBarsController.boldTypeface;
            } else {
                mediumTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);
            }
            if (SizeBarsController.regularTypeface != null) {
                regularTypeface = SizeBarsController.regularTypeface;
            } else {
                regularTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_regular);
            }

            this.listener = listener;
            // Keys and values are fetched with the same isRetro flag so the two lists line up by
            // index.
            this.sizeKeys = SizeTypesHelper.sharedController().getFilteredSizeNames(isRetro);
            this.sizeNames = SizeTypesHelper.sharedController().getFilteredSizeValues(isRetro);

            this.leftArrow = findViewById(R.id.leftArrow);
            this.leftArrow.setContentDescription(MessageStrings.getInstance().getMessage(R.id.leftArrow));
            this.leftArrow.setOnClickListener(new BarLeftClickListener(this));

            this.rightArrow = findViewById(R.id.rightArrow);
            this.rightArrow.setContentDescription(MessageStrings.getInstance().getMessage(R.id.rightArrow));
            this.rightArrow.setOnClickListener(new BarRightClickListener(this));

            this.scrollView = this.findViewById(R.id.s_layout);
            this.scrollView.setOnEndScrollListener(new ScrollCallback(this));

            enlargedLayout = app.display.ScreenUtils.isPossibleTabletDevice(PurpleRainApp.getLastInstance());
            screenInches = PurpleRainApp.getLastInstance().getScreenDiagonal();
            // The bar starts at the first item, so there is nothing to page back to yet.
            setArrowEnabled(leftArrow, false);

            if (ScreenUtils.isLowResolutionDevice(context)) {
                // May be raised again below for large tablet screens.
                visibleCount = 3;
            }
            // Compute text size
            if (screenInches < 4) {
                // Example: a 3.5 inch screen 320 pixels wide gives 16, any screen of 4 inches or
                // more gives 19, and a font scale of 1.2 then lowers 19 to 16.
                textSize = 18;
                if (ScreenUtils.getScreenWidth(context) <= 320) {
                    textSize -= 2;
                }
            } else {
                textSize = 19;
            }

            // Shrink the text for large system font scales
            fontScale = getSystemFontScale();
            // Thresholds are tested from largest down, so only one reduction applies.
            if (fontScale >= 1.3f) {
                textSize -= 4;
            } else if (fontScale >= 1.2f) {
                textSize -= 3;
            } else if (fontScale >= 1.1f) {
                textSize -= 2;
            }

            // Example: an 8.5 inch tablet gets 7 slots and text 2 points smaller; a 6 inch tablet
            // gets 5 slots only when the screen is wider than 720 pixels.
            if (enlargedLayout) {
                if (screenInches >= 9) {
                    visibleCount = 8;
                    textSize -= 2;
                } else if (screenInches >= 8) {
                    visibleCount = 7;
                    textSize -= 2;
                } else if (screenInches >= 7) {
                    visibleCount = 6;
                    textSize -= 2;
                } else if (screenInches >= 6 && ScreenUtils.getScreenWidth(context) > 720) {
                    visibleCount = 5;
                    textSize -= 2;
                }
            }

            // Counts each key as one slot, so easel tabs are not doubled here.
            if (this.sizeKeys.size() <= visibleCount) {
                setArrowEnabled(rightArrow, false);
            }

            // Compute the size of labels based on the number of sizes
            int scrollsize = ScreenUtils.getScreenWidth(context) - (int) (26 * getResources().getDisplayMetrics().density) * 2;
            int gapWidth = (int) (1 * getResources().getDisplayMetrics().density + 0.5);
            // Example at density 3 on a 1080 pixel wide screen: scrollsize is 1080 - 78 * 2 = 924,
            // the gap is 3, and with 4 slots the width is (924 - 3 * 5) / 4 = 227 after
            // truncation.
            this.itemWidth = (int) ((scrollsize - gapWidth * (visibleCount + 1)) / visibleCount);
            // Tabs are 50dp tall, while the gap views use the 30dp itemHeight.
            this.tabHeight = (int) (50 * (getResources().getDisplayMetrics().density));
            this.sizeViews = new View[sizeKeys.size()];
            this.sizesBarLayout = findViewById(R.id.sizesBar_layout);
            this.containerLayout = findViewById(R.id.container_size_bar);

            itemSpacing = (int) (1 * getResources().getDisplayMetrics().density + 0.5);
            itemHeight = (int) (30 * getResources().getDisplayMetrics().density);

            // One more gap than tabs: the bar's children run gap, tab, gap, tab, ..., gap, and
            // each gap is fully transparent.
            this.gapViews = new ImageView[sizeKeys.size() + 1];
            this.gapViews[0] = new ImageView(context);
            this.gapViews[0].setBackgroundColor(Color.argb(0, 255, 255, 255));
            this.gapViews[0].setLayoutParams(new LinearLayout.LayoutParams(itemSpacing, itemHeight));
            this.sizesBarLayout.addView(this.gapViews[0]);

            // Allocated before the loop because each createSizeTab call writes its own entry and
            // reads the previous one.
            itemEnds = new int[sizeKeys.size()];
            for (int i = 0; i < sizeKeys.size(); i++) {
                this.sizeViews[i] = createSizeTab(i);
                this.sizesBarLayout.addView(this.sizeViews[i]);

                this.gapViews[i + 1] = new ImageView(context);
                this.gapViews[i + 1].setBackgroundColor(Color.argb(0, 255, 255, 255));
                this.gapViews[i + 1].setLayoutParams(new LinearLayout.LayoutParams(itemSpacing, itemHeight));
                this.sizesBarLayout.addView(this.gapViews[i + 1]);
            }
            // Must run after all tabs are created, since it walks sizeViews.
            lastScreenFirstIndex = getlastScreenFirstItemIndex();
        }
    }

    /**
     * Reads the string in groups of four characters, parses each group as a hexadecimal number and
     * appends the char with that code, so "00410042" yields "AB". A trailing group shorter than
     * four is dropped, empty input returns null, and a non-hex group throws NumberFormatException.
     */
    public static String UnicodeToString(String str) {
        String result = null;
        String key = null;
        for (int i = 0; i < str.length(); i++) {
            if (null == key) {
                key = String.valueOf(str.charAt(i));
            } else {
                key = MessageBuilder.of(key).append(str.charAt(i)).toString();
            }
            if (i % 4 == 3) {
                if (null != key) {
                    if (null == result) {
                        result = String.valueOf((char) (Integer.valueOf(key, 16).intValue()));
                    } else {
                        result = MessageBuilder.of(result).append(String.valueOf((char) (Integer.valueOf(key, 16).intValue()))).toString();
                    }
                }
                key = null;
            }
        }

        return result;
    }

    /**
     * Accumulates slots from start, two per easel and one otherwise; when the total first passes
     * visibleCount it returns start + 2 if it overshot by exactly two, else start + 1. Example
     * with 4 slots and keys easel, normal, normal, easel: totals 2, 3, 4, 6, so start + 2 is
     * returned.
     */
    public int getVisibleEndIndex(int start) {
        int count = 0;
        for (int i = start; i < sizeViews.length; i++) {
            // Stops with -1 once more than visibleCount items have been examined without
            // overflowing.
            if (i - start > visibleCount - 1) return -1;

            String sizetypeMainKey = null;
            sizetypeMainKey = sizeKeys.get(i);
            if (null != sizetypeMainKey && UpsellSizeCatalog.isEaselType(sizetypeMainKey)) {
                count += 2;
            } else {
                count++;
            }
            if (count > visibleCount) {
                if ((float) count == (visibleCount + 2)) {
                    return start + 2;
                } else {
                    return start + 1;
                }
            }
        }
        return -1;
    }

    /**
     * @return 返回屏幕里是否有大尺寸, return -2 means error.
     */
    public int findBigItemInScreen(int leftindex) {
        // 检查屏幕里有没有easel大尺寸
        for (int i = 0; i < visibleCount; i++) {
            // Scans exactly visibleCount positions from leftindex and returns the first easel
            // index, or -1 if none; -2 is returned, after logging, when the window runs past the
            // last key before any easel is found.
            int itemindex = leftindex + i;

            if (itemindex >= sizeKeys.size()) {
                Logger.e("test", "IsBigItemInScreen--->error!");
                return -2;
            }

            String sizetypeMainKey = null;
            sizetypeMainKey = sizeKeys.get(itemindex);

            if (null != sizetypeMainKey) {
                if (UpsellSizeCatalog.isEaselType(sizetypeMainKey)) {
                    return itemindex;
                }
            }
        }
        return -1;
    }

    /**
     * 判断当前item是否为easel尺寸
     */
    public boolean isEaselItem(int index) {
        // Out-of-range indexes and null keys are logged and treated as not easel.
        if (index < 0 || index >= sizeKeys.size()) {
            Logger.e("test", "IsEaselItem--->error! index is wrong");
            return false;
        } else {
            String sizetypeMainKey = sizeKeys.get(index);
            if (null == sizetypeMainKey) {
                Logger.e("test", "IsEaselItem--->error! sizetypeMainKey==null");
                return false;
            } else {
                return UpsellSizeCatalog.isEaselType(sizetypeMainKey);
            }
        }
    }

    /**
     * When isLabelShow is true, nothing happens unless the context is a SelectSizeActivity with
     * showRetroSale set, and the badge is then tinted.
     */
    public final void showSaleBadge(boolean isLabelShow, SizeTextView sizeText, LinearLayout.LayoutParams parm, int leftMargin) {
        if (isLabelShow) {
            if (getContext() instanceof SelectSizeActivity) {
                if (!((SelectSizeActivity) getContext()).showRetroSale) return;
            } else {
                return;
            }
        }
        // One ImageView is reused for every call, so a later call replaces the layout params and
        // tint set by an earlier one.
        if (saleBadge == null) {
            saleBadge = new ImageView(getContext());
        }
        saleBadge.setImageResource(R.drawable.icon_sale);
        if (isLabelShow) {
            saleBadge.setColorFilter(getResources().getColor(R.color.color_ff0054));
        }
        // Compute the sale badge's left margin
        FrameLayout.LayoutParams lparm = new FrameLayout.LayoutParams(ScreenUtils.dp2px(8), ScreenUtils.dp2px(8));
        int badgeSize = ScreenUtils.dp2px(8);
        // Centres the badge vertically within the top 60% of the tab, then adds the text padding.
        // Example: with a 150 pixel tab and a 24 pixel badge, (90 - 24) / 2 = 33 plus the padding.
        lparm.topMargin = (int) ((this.tabHeight * 0.6f - badgeSize) / 2.0f) + sizeText.getPaddingTop();
        Rect strBounds = new Rect();
        sizeText.getPaint().getTextBounds("" + sizeText.getText(), 0, sizeText.getText().length(), strBounds);
        Rect strBoundsNew = new Rect();
        StringBuilder strF = new StringBuilder("" + sizeText.getText());
        if (strF.length() >= 1) {
            strF.insert(1, " ");
        }
        sizeText.getPaint().getTextBounds(strF.toString(), 0, strF.toString().length(), strBoundsNew);
        // Measuring the text again with a space inserted after its first character gives the width
        // of one space; the badge is placed one badge width and one space to the left of the
        // centred text, shifted by the tab's offset. Example: tab 227, text 100, space 8, badge
        // 24, offset 460 gives (int)(63.5 - 8 - 24) + 460 = 491.
        lparm.leftMargin = (int) ((parm.width - strBounds.width()) / 2.0f - (strBoundsNew.width() - strBounds.width()) - ScreenUtils.dp2px(8)) + leftMargin;
        lparm.gravity = Gravity.TOP | Gravity.LEFT;
        saleBadge.setLayoutParams(lparm);
        saleBadge.setVisibility(View.VISIBLE);

        // Posted to the container's message queue, so it runs after the current call returns.
        this.containerLayout.post(new ReattachViewRunnable(this, lparm));
    }

    public void updateArrows(int index) {
        // Branches are tested in order, so at curItemIndex 0 the right arrow is enabled whatever
        // the index argument is.
        if (curItemIndex == 0) {
            // the sizebar view at the first page
            setArrowEnabled(this.leftArrow, false);
            setArrowEnabled(this.rightArrow, true);
        } else if (curItemIndex == sizeViews.length - 1 || lastScreenFirstIndex == index) {
            // the sizebar at the last page
            setArrowEnabled(this.leftArrow, true);
            setArrowEnabled(this.rightArrow, false);
        } else if (curItemIndex > 0 && curItemIndex < sizeViews.length - 1) {
            // the sizebar at the middle pages and not at the last page
            setArrowEnabled(this.leftArrow, true);
            setArrowEnabled(this.rightArrow, true);
        }
    }

    /**
     * Enable or disable an arrow, dimming it when disabled
     */
    @SuppressLint("NewApi")
    public void setArrowEnabled(ImageButton arrow, Boolean enable) {
        // Unboxes the Boolean, so a null argument throws NullPointerException; disabled arrows are
        // drawn at alpha 125 out of 255.
        if (enable) {
            arrow.setImageAlpha(255);
            arrow.setEnabled(true);
        } else {
            arrow.setImageAlpha(125);
            arrow.setEnabled(false);
        }
    }

    /**
     * Compute the counts in the cart of a particular cart item for the given size type, and returns a string to indicate the counts on the bar
     */
    public String getQtyText(Cart.CartItem item, String sizeName) {
        // A null item gives null, which clears the quantity text; otherwise the localized quantity
        // label, a space and the item's count for this size.
        if (null == item) return null;

        int count = 0;
        count += item.getSizeCount(sizeName);
        String qtyStr = LocaleHelper.getString(R.string.TXT_QTY) + " " + count;

        return qtyStr;
    }

    /**
     * Get the first easel item index, if it does not exist, returns -1
     */
    public int getFirstEaselIndex() {
        // Bounded by sizeViews.length but reads sizeKeys; the constructor gives both the same
        // length.
        for (int i = 0; i < sizeViews.length; i++) {
            String sizetypeMainKey = sizeKeys.get(i);
            if (null != sizetypeMainKey && UpsellSizeCatalog.isEaselType(sizetypeMainKey))
                return i;
        }
        return -1;
    }

    /**
     * Get the first visible index
     *
     * @return the visible size index
     */
    public int getFirstVisibleIndex() {
        // Returns the first tab whose left edge is at or right of the current scroll offset, and 0
        // if none is or the scroll view is missing.
        for (int i = 0; i < sizeViews.length; i++) {
            View item = sizeViews[i];
            if (null != item && null != scrollView) {
                int itemLeft = item.getLeft() - scrollView.getScrollX();
                // the view's left edge is on the screen
                if (itemLeft >= 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    public ImageButton getLeftArrow() {
        return this.leftArrow;
    }

    public ImageButton getRightArrow() {
        return this.rightArrow;
    }

    public View[] getSizeViews() {
        return this.sizeViews;
    }

    public float getSystemFontScale() {
        float fontscale = 1.0f;
        try {
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            // Copies the live configuration into the reused field; any exception leaves the scale
            // at 1.0.
            this.configuration.updateFrom(config);
            fontscale = this.configuration.fontScale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontscale;
    }

    /**
     * @return 屏幕中最左一个的index
     */
    public int getcurItemIndex() {
        return curItemIndex;
    }

    public int getfocusItemIndex() {
        return focusItemIndex;
    }

    /**
     * Walks back from the last key adding slots; an exact fill returns that index, while an easel
     * that would overflow returns the index after it. Example with 4 slots and keys ending easel,
     * normal, normal, normal: totals 1, 2, 3, then 5, so the first of the last three is returned.
     * If all keys fill fewer slots, 0 is returned.
     */
    public int getlastScreenFirstItemIndex() {
        int lastpageleft = 0;
        int count = 0;
        for (int i = sizeViews.length - 1; i >= 0; i--) {
            String sizetypeMainKey = null;
            sizetypeMainKey = sizeKeys.get(i);
            if (null != sizetypeMainKey && UpsellSizeCatalog.isEaselType(sizetypeMainKey)) {
                count += 2;
            } else {
                count++;
            }
            if (count == visibleCount) {
                lastpageleft = i;
                break;
            }
            if (count > visibleCount) {
                lastpageleft = i + 1;
                break;
            }
        }
        return lastpageleft;
    }

    public float getsizeCountInOneScreen() {
        return visibleCount;
    }

    public void setcurItemIndex(int index) {
        this.curItemIndex = index;
    }

    public final boolean hasRetroItem() {
        // sizeKeys stays null when the constructor skips its setup, so there is nothing to check.
        if (sizeKeys == null) return false;

        for (String sizeKey : sizeKeys) {
            if (UpsellSizeCatalog.isRetroType(sizeKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps without animation, unlike the arrows, and sets curItemIndex and the arrows at the same
     * time.
     */
    public void scrollToItem(final int index) {
        Runnable runnable = new Runnable() {
            public void run() {
                setcurItemIndex(index);
                scrollView.scrollTo(sizeViews[index].getLeft(), 0);
                updateArrows(index);
            }
        };

        // Bound to the calling thread's Looper, so this must be called on a thread that has one;
        // getLeft is read 100 ms later, not at call time.
        Handler handler = new Handler();
        // Delay the operation 100ms
        handler.postDelayed(runnable, 100);
    }

    public View createSizeTab(final int index) {
        View currentTab = null;
        SizeTabHolder tabHolder = new SizeTabHolder();

        // Inflated without a parent, so the root's layout params are set by hand below.
        currentTab = this.inflater.inflate(R.layout.size_tab_item, null, true);
        tabHolder.position = index;
        tabHolder.root = currentTab.findViewById(R.id.root_size_tab_item);
        tabHolder.textLayout = currentTab.findViewById(R.id.layout_text);
        tabHolder.sizeText = currentTab.findViewById(R.id.text_size);
        tabHolder.qtyText = currentTab.findViewById(R.id.text_qty);

        tabHolder.sizeText.setSingleLine();
        tabHolder.sizeText.setTextSize(this.textSize);
        // Lowered by the same font-scale steps as textSize, so both labels on a tab shrink
        // together.
        int textSizeTemp = this.qtyTextSize;
        if (fontScale >= 1.3f) {
            textSizeTemp = this.qtyTextSize - 4;
        } else if (fontScale >= 1.2f) {
            textSizeTemp = this.qtyTextSize - 3;
        } else if (fontScale >= 1.1f) {
            textSizeTemp = this.qtyTextSize - 2;
        }
        tabHolder.qtyText.setTextSize(textSizeTemp);

        if (this.mediumTypeface != null) {
            tabHolder.sizeText.setTypeface(this.mediumTypeface);
        }
        if (this.regularTypeface != null) {
            tabHolder.qtyText.setTypeface(this.regularTypeface);
        }

        int itemWidth = this.itemWidth;
        int itemHeight = this.tabHeight;
        LinearLayout.LayoutParams parm;
        String sizeKey = sizeKeys.get(index);
        // Easel and wallet tabs get their own width and margins; all other keys use the standard
        // itemWidth.
        if (null != sizeKey && (UpsellSizeCatalog.isEaselType(sizeKey) || UpsellSizeCatalog.isWalletType(sizeKey))) {
            if (UpsellSizeCatalog.isEaselType(sizeKey)) {
                // Example: a 227 pixel tab becomes 340 for an easel, and 306 for a wallet in the
                // FR locale only.
                itemWidth = (int) (this.itemWidth * 1.5);
            } else if (UpsellSizeCatalog.isWalletType(sizeKey)) {
                if (LocaleHelper.isFR()) {
                    itemWidth = (int) (this.itemWidth * 1.35);
                }
            }

            tabHolder.sizeText.setWidth(itemWidth);
            tabHolder.sizeText.setHeight(itemHeight);
            tabHolder.qtyText.setWidth(itemWidth);
            tabHolder.qtyText.setHeight(itemHeight);
            MarginLayoutParams mlParams = new MarginLayoutParams(itemWidth, itemHeight);
            mlParams.width = itemWidth;

            tabHolder.root.setLayoutParams(mlParams);
            if (screenInches < 4) {
                parm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                parm.leftMargin = 0;
                parm.rightMargin = 0;
                tabHolder.textLayout.setLayoutParams(parm);
            } else if (LocaleHelper.isDE() || LocaleHelper.isAT()) {
                tabHolder.root.setPadding((int) (3 * getResources().getDisplayMetrics().density), 0, (int) (3 * getResources().getDisplayMetrics().density), 0);
            } else if (LocaleHelper.isDE()) {
                tabHolder.root.setPadding((int) (5 * getResources().getDisplayMetrics().density), 0, (int) (5 * getResources().getDisplayMetrics().density), 0);
            }
            parm = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

            // These top margins are raw pixel counts, chosen by density bucket.
            if (getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                parm.topMargin = 7;
            } else if (getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_360) {
                parm.topMargin = 5;
            } else if (getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                parm.topMargin = 2;
            } else {
                parm.topMargin = 0;
            }
            parm.leftMargin = (int) (10 * getResources().getDisplayMetrics().density);
        } else {
            tabHolder.sizeText.setWidth(itemWidth);
            tabHolder.sizeText.setHeight(itemHeight);
            tabHolder.qtyText.setWidth(itemWidth);
            tabHolder.qtyText.setHeight(itemHeight);
            MarginLayoutParams mlParams = new MarginLayoutParams(itemWidth, itemHeight);
            mlParams.width = itemWidth;
            tabHolder.root.setLayoutParams(mlParams);
            parm = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            parm.leftMargin = 0;
            parm.rightMargin = 10;
            tabHolder.textLayout.setLayoutParams(parm);
        }

        // Only the width carries over from the branches above; the text layout's final params use
        // tabHeight as height and default zero margins.
        parm = new LinearLayout.LayoutParams(parm.width, itemHeight);
        tabHolder.textLayout.setLayoutParams(parm);
        currentTab.setTag(tabHolder);
        tabHolder.sizeText.setTag(sizeKey);

        // The display value is cast to String, so every value fetched for a non-special key must
        // be a String.
        String sizeName = (String) this.sizeNames.get(index);
        String msg = "";
        // Easel labels prefer the catalog's short label; without one a dimension label is built,
        // and any easel key other than the two named ones falls back to the 5 by 7 label.
        if (UpsellSizeCatalog.isEaselType(sizeKey)) {
            if (sizeKey.equalsIgnoreCase("easel_8x10")) {
                UpsellSizeCatalog.UpsellSizeDescription upSizeDesc = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
                if (upSizeDesc != null && !TextUtils.isEmpty(upSizeDesc.shortLabel)) {
                    msg = upSizeDesc.shortLabel;
                } else {
                    msg = "8" + ((char) '\u00d7') + "10 " + LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME);
                }
            } else if (sizeKey.equalsIgnoreCase("easel_5x5")) {
                UpsellSizeCatalog.UpsellSizeDescription upSizeDesc = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
                if (upSizeDesc != null && !TextUtils.isEmpty(upSizeDesc.shortLabel)) {
                    msg = upSizeDesc.shortLabel;
                } else {
                    msg = "5" + ((char) '\u00d7') + "5 " + LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME);
                }
            } else {
                UpsellSizeCatalog.UpsellSizeDescription upSizeDesc = SizeTypesHelper.sharedController().findSizeByName(sizeKey);
                if (upSizeDesc != null && !TextUtils.isEmpty(upSizeDesc.shortLabel)) {
                    msg = upSizeDesc.shortLabel;
                } else {
                    msg = "5" + ((char) '\u00d7') + "7 " + LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME);
                }
            }
        } else if (UpsellSizeCatalog.isWalletType(sizeKey)) {
            msg = LocaleHelper.getString(R.string.TXT_SIZETYPE_WALLET);
        } else if (UpsellSizeCatalog.isRetroType(sizeKey)) {
            msg = LocaleHelper.getString(R.string.TXT_SIZETYPE_RETRO);
        } else {
            msg = sizeName;
            // Spaces in ordinary size names are replaced by the single character UnicodeToString
            // builds from the group "2009".
            msg = msg.replace(" ", UnicodeToString("2009"));
        }

        tabHolder.sizeText.setText(msg);
        tabHolder.sizeText.setGravity(Gravity.CENTER);
        // Offset of this tab along the bar: the previous tab's end plus one spacing. Example with
        // spacing 3 and 227 pixel tabs: tab 0 starts at 3 and ends at 230, and tab 1 starts at 233
        // and ends at 460.
        int leftMargin = index > 0 ? this.itemEnds[index - 1] + itemSpacing : 0 + itemSpacing;
        this.runningWidth += itemSpacing;
        // When the 8x10 sale is on, the badge is placed for the 8x10 tab without the tint.
        if (SelectSizeActivity.isShow8x10Sale() && SizeTypesHelper.isSize8x10(sizeKey)) {
            showSaleBadge(false, tabHolder.sizeText, parm, leftMargin);
        }

        // Must follow the leftMargin computation above, which reads itemEnds before this tab's end
        // is recorded.
        this.runningWidth += parm.width;
        this.itemEnds[index] = (this.runningWidth);

        SpannableString spannableString = new SpannableString(tabHolder.sizeText.getText());
        tabHolder.sizeText.setText(spannableString);
        currentTab.setOnTouchListener(new TouchDispatchListener(this, 0));
        currentTab.setOnClickListener(view -> {
            int selectedIndex = index;
            // Taps on the tab that is already focused are ignored, so the listener is not notified
            // twice for the same size.
            if (index != focusItemIndex) {
                //选择尺寸
                setSizeViewFocus(index);
                if (listener != null) {
                    listener.onSizeSelected(sizeKeys.get(selectedIndex));
                }
            }
        });

        // Retro tabs get the tinted badge only when the hosting SelectSizeActivity has
        // showRetroSale set.
        if (UpsellSizeCatalog.isRetroType(sizeKey) && (getContext() instanceof SelectSizeActivity) && ((SelectSizeActivity) getContext()).showRetroSale) {
            showSaleBadge(true, tabHolder.sizeText, parm, leftMargin);
        }

        return currentTab;
    }

    /**
     * Scroll the size bar to the left
     */
    public void scrollLeft() {
        // Steps back one item; if the new window holds an easel after its first position, steps
        // back once more so the wide tab fits. Example with 4 slots: from index 3 to 2, and with
        // an easel at index 4 on to 1.
        if (this.curItemIndex > 0) {
            this.curItemIndex -= 1;

            int temp = findBigItemInScreen(curItemIndex);
            // When the extra step is impossible at index 0, or the window check fails, the method
            // returns after curItemIndex has already been decremented and without scrolling.
            if (temp > 0) {
                //检查屏幕里有没有大尺寸
                if (curItemIndex > 0) {
                    curItemIndex -= 1;
                } else {
                    //有大尺寸ddoNothing
                    return;
                }
            } else if (temp == -2) {
                Logger.e("test", "onClickLeftArrow--->error!");
                return;
            }

            this.scrolling = true;
            this.scrollView.smoothScrollTo(sizeViews[curItemIndex].getLeft(), 0);
            this.updateArrows(curItemIndex);
        }
    }

    /**
     * Scroll the size bar to the right
     */
    public void scrollRight() {
        // Steps forward one item and, like scrollLeft, one more when an easel lies in the new
        // window after its first position.
        if (this.curItemIndex < this.sizeViews.length - 1) {
            this.curItemIndex += 1;

            // Example with 6 keys and 4 slots but no easel: moving to index 3 makes the window
            // reach index 6, so -2 is returned and the bar does not scroll.
            int temp = findBigItemInScreen(curItemIndex);
            if (temp > 0) {
                //检查屏幕里有没有大尺寸
                if (curItemIndex < sizeViews.length - 1) {
                    curItemIndex += 1;
                } else {
                    //有大尺寸ddoNothing
                    return;
                }
            } else if (temp == -2) {
                Logger.e("test", "onClickRightArrow--->error!");
                return;
            }

            this.scrolling = true;
            this.scrollView.smoothScrollTo(sizeViews[curItemIndex].getLeft(), 0);
            this.updateArrows(curItemIndex);
        }
    }

    /**
     * Change the size and qty text's color based on the touch action: highlighted while touching,
     * white for the focused size and gray for the others otherwise
     */
    public void updateTabTouchColor(MotionEvent ev, int index) {
        // Set touch color to the text
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            ((SizeTabHolder) this.sizeViews[index].getTag()).sizeText.setTextColor(0xFF5BD6D6);
            ((SizeTabHolder) this.sizeViews[index].getTag()).qtyText.setTextColor(0xFF5BD6D6);
        } else {
            // Any action other than down or move, such as up or cancel, restores the same two
            // colours setSizeViewFocus uses, keyed on focusItemIndex.
            if (focusItemIndex == index) {
                ((SizeTabHolder) this.sizeViews[index].getTag()).sizeText.setTextColor(0xFFFFFFFF);
                ((SizeTabHolder) this.sizeViews[index].getTag()).qtyText.setTextColor(0xFFFFFFFF);
            } else {
                ((SizeTabHolder) this.sizeViews[index].getTag()).sizeText.setTextColor(0xFFBFFFFF);
                ((SizeTabHolder) this.sizeViews[index].getTag()).qtyText.setTextColor(0xFFBFFFFF);
            }
        }
    }

    /**
     * Same as refreshCartQuantities with scrolling to the last selected size turned on.
     */
    public void refreshCart(Cart.CartItem item) {
        refreshCartQuantities(item, true);
    }

    public void refreshCartQuantities(Cart.CartItem item, boolean scrollToLastSizeSelected) {
        for (int i = 0; i < sizeKeys.size(); i++) {
            // If the last size selected, scroll to the item
            if (scrollToLastSizeSelected && item != null && item.lastSelectSize != null && item.lastSelectSize.compareToIgnoreCase(sizeKeys.get(i)) == 0) {
                // Matching ignores case; each match posts its own delayed scroll, so the last
                // matching index is scrolled to last.
                scrollToItem(i);
            }

            // Set size qty
            String conLable = getQtyText(item, sizeKeys.get(i));
            // Relies on the SizeTabHolder tag set in createSizeTab; a null item leaves both the
            // quantity text and its description null.
            SizeTabHolder holdView = (SizeTabHolder) this.sizeViews[i].getTag();
            holdView.qtyText.setText(conLable);

            String contentDescription = null;
            TextView textView = holdView.qtyText;
            String sizeKey = sizeKeys.get(i);
            if (item != null) {
                String sizeName = sizeKey;
                int count = 0;
                count += item.getSizeCount(sizeName);
                String conFocused = "";
                // Index of the first matching size, 0 when none matches
                int sizeIndex = 0;
                // Finds the first key equal to this one ignoring case, which is i unless keys
                // repeat.
                for (int j = 0; j < sizeKeys.size(); j++) {
                    if (sizeKeys.get(j).equalsIgnoreCase(sizeName)) {
                        sizeIndex = j;
                        break;
                    }
                }
                // The selected label is appended only for the focused tab, after the localized
                // comma text.
                if (sizeIndex == getfocusItemIndex()) {
                    conFocused = LocaleHelper.getString(R.string.TXT_SELECTED);
                }
                contentDescription = LocaleHelper.getString(R.string.TXT_QUANTITY) + " " + count + LocaleHelper.getString(R.string.TXT_BUTTON_COMMA) + conFocused;
            }
            textView.setContentDescription(contentDescription);
        }
    }

    /**
     * Set the focus size view, which means when the qty number changed in someone of the size views,
     * this view should also changed. Reset other size views' text back to gray
     *
     * @param index the set focus size index
     */
    public void setSizeViewFocus(int index) {
        // An index outside the tabs turns every tab to the unfocused colour and leaves
        // focusItemIndex unchanged.
        for (int i = 0; i < sizeViews.length; i++) {
            if (i == index) {
                ((SizeTabHolder) this.sizeViews[i].getTag()).sizeText.setTextColor(0xFFFFFFFF);
                ((SizeTabHolder) this.sizeViews[i].getTag()).qtyText.setTextColor(0xFFFFFFFF);
                focusItemIndex = i;
            } else {
                ((SizeTabHolder) this.sizeViews[i].getTag()).sizeText.setTextColor(0xFFBFFFFF);
                ((SizeTabHolder) this.sizeViews[i].getTag()).qtyText.setTextColor(0xFFBFFFFF);
            }
        }
    }
}
