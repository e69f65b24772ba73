/*
 * Runs a horizontally scrolling bar of size tabs, one per entry of the parallel sizeKeys and
 * sizeNames lists, whose views are kept in sizeViews. createSizeTab builds each tab and tags it
 * with a SizeTabHolder; the click listener, setSizeViewFocus and refreshCartQuantities later read
 * that tag. The counting methods treat an easel item as taking two of the visibleCount slots, and
 * getVisibleEndIndex also counts wallet items as two. A click passes the tab's size key to the
 * listener. refreshCartQuantities writes cart counts into every tab and can move the bar to the
 * item's last chosen size through the delayed scrollToItem.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.tracking.LocaleHelper;
import app.log.Logger;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

@SuppressLint({ "NewApi" })
public class SizesViewBarD extends SizesViewBar {

    // Turns a run of 4-digit hex groups (e.g. "2009") into the characters they encode.
    public static String UnicodeToString(String str) {
        char ch;
        String tmp = null;
        String result = null;
        for (int i = 0; i < str.length(); i++) {
            if (tmp == null) {
                tmp = String.valueOf(str.charAt(i));
            } else {
                tmp = tmp + str.charAt(i);
            }
            // A group closes at every fourth character, so eight input characters give two output
            // characters; trailing characters that do not fill a group of four are dropped.
            if (i % 4 == 3) {
                if (tmp != null) {
                    if (result == null) {
                        // Integer.valueOf throws NumberFormatException if a group is not valid
                        // hex.
                        ch = (char) Integer.valueOf(tmp, 16).intValue();
                        result = String.valueOf(ch);
                    } else {
                        result += String.valueOf((char) Integer.valueOf(tmp, 16).intValue());
                    }
                }
                tmp = null;
            }
        }

        // Input shorter than four characters, including an empty string, returns null rather than
        // an empty string.
        return result;
    }

    public SizesViewBarD(Context context, SizeBarListener listener, boolean isRetro) {
        super(context, listener, isRetro);
    }

    @Override
    public int getFirstVisibleIndex() {
        // Returns the first tab whose left edge is at or right of the current scroll offset, so a
        // tab cut off on the left is skipped; falls back to 0 if none qualifies or scrollView is
        // null.
        for (int i = 0; i < sizeViews.length; i++) {
            if (sizeViews[i] != null && scrollView != null && sizeViews[i].getLeft() - scrollView.getScrollX() >= 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public float getsizeCountInOneScreen() {
        return visibleCount;
    }

    @Override
    public int getfocusItemIndex() {
        return focusItemIndex;
    }

    @Override
    public void setcurItemIndex(int index) {
        curItemIndex = index;
    }

    @Override
    public int getcurItemIndex() {
        return curItemIndex;
    }

    @Override
    public ImageButton getLeftArrow() {
        return leftArrow;
    }

    @Override
    public ImageButton getRightArrow() {
        return rightArrow;
    }

    @Override
    public void setSizeViewFocus(int focusIndex) {

        // Every view needs a SizeTabHolder tag from createSizeTab. If focusIndex is out of range,
        // all tabs are drawn unfocused and focusItemIndex keeps its old value.
        for (int i = 0; i < sizeViews.length; i++) {
            // The focused tab gets the highlight colour and bold weight on both texts; every other
            // tab returns to the normal colour and weight.
            if (i == focusIndex) {
                ((SizeTabHolder) (sizeViews[i].getTag())).sizeText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.photo_size_bar_highlight));
                ((SizeTabHolder) (sizeViews[i].getTag())).sizeText.setTypeface(mediumTypeface, Typeface.BOLD);
                ((SizeTabHolder) (sizeViews[i].getTag())).qtyText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.photo_size_bar_highlight));
                ((SizeTabHolder) (sizeViews[i].getTag())).qtyText.setTypeface(regularTypeface, Typeface.BOLD);

                focusItemIndex = i;
            } else {
                ((SizeTabHolder) (sizeViews[i].getTag())).sizeText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.photo_size_bar_text));
                ((SizeTabHolder) (sizeViews[i].getTag())).sizeText.setTypeface(mediumTypeface, Typeface.NORMAL);
                ((SizeTabHolder) (sizeViews[i].getTag())).qtyText.setTextColor(PurpleRainApp.getLastInstance().getResources().getColor(R.color.photo_size_bar_text));
                ((SizeTabHolder) (sizeViews[i].getTag())).qtyText.setTypeface(regularTypeface, Typeface.NORMAL);

            }
        }
    }

    @Override
    public final boolean isEaselItem(int index) {
        // Out-of-range indexes and null keys are logged and treated as not easel, so callers never
        // get an exception from this check.
        if (index >= 0 && index < sizeKeys.size()) {
            String sizeTypeKey = sizeKeys.get(index);
            if (sizeTypeKey == null) {
                Logger.e("test","IsEaselItem--->error! sizetypeMainKey==null");
                return false;
            }
            return UpsellSizeCatalog.isEaselType(sizeTypeKey);
        }
        Logger.e("test","IsEaselItem--->error! index is wrong");
        return false;
    }
    @Override
    public View[] getSizeViews() {
        return sizeViews;
    }
    @Override
    public void setType(int type) {
    }

    @Override
    public float getSystemFontScale() {
        // Copies the current configuration and reads its fontScale; any exception is printed and
        // the default scale of 1.0 is returned.
        try {
            Configuration mCurConfig = new Configuration();
            mCurConfig.updateFrom(getResources().getConfiguration());
            return mCurConfig.fontScale;
        } catch (Exception e) {
            e.printStackTrace();
            return 1.0f;
        }
    }

    @Override
    public int getFirstEaselIndex() {
        // Iterates sizeViews.length entries but reads sizeKeys, so sizeKeys must be at least that
        // long; returns -1 when no key is an easel type.
        for (int i = 0; i < sizeViews.length; i++) {
            String sizeTypeKey = sizeKeys.get(i);
            if (sizeTypeKey != null) {
                if (UpsellSizeCatalog.isEaselType(sizeTypeKey)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getlastScreenFirstItemIndex()
    {
        int count = 0;
        int index = 0;
        // Walks back from the last tab, adding 2 per easel and 1 otherwise, until visibleCount is
        // reached. With visibleCount 4 and keys normal, easel, normal, easel, the counts are 2, 3,
        // 5 at indexes 3, 2, 1; the overshoot gives index 2. An exact hit returns that index, and
        // 0 is returned if the total never reaches visibleCount.
        for (int i = sizeViews.length-1; i >= 0; i--) {
            String sizeTypeKey = sizeKeys.get(i);
            if (sizeTypeKey != null && UpsellSizeCatalog.isEaselType(sizeTypeKey)) {
                count += 2;
            } else {
                count += 1;
            }

            if (count == visibleCount) {
                index = i;
                break;
            } else if (count > visibleCount) {
                index = i + 1;
                break;
            }
        }
        return index;
    }

    @Override
    public final int getVisibleEndIndex(int startIndex) {
        int count = 0;
        // Unlike getlastScreenFirstItemIndex, wallet items also count as two here.
        for (int i = startIndex; i < sizeViews.length; i++) {

            // Stops once more than visibleCount items have been examined from startIndex,
            // returning -1.
            if ( (((float)(i-startIndex)) > visibleCount-1) )  {
                return -1;
            }
            String sizeTypeKey = sizeKeys.get(i);
            if (sizeTypeKey != null && (UpsellSizeCatalog.isEaselType(sizeTypeKey) || UpsellSizeCatalog.isWalletType(sizeTypeKey))) {
                count += 2;
            } else {
                count += 1;
            }

            // On overshoot the result is startIndex plus 2 if the count landed exactly two past
            // visibleCount, otherwise startIndex plus 1. With visibleCount 4 and keys normal,
            // normal, normal, easel from index 0, the count reaches 5 at i = 3, which is one past,
            // so 1 is returned. Not overshooting within the window returns -1.
            if (count > visibleCount)
            {
                if (count == visibleCount + 2) {

                    return (startIndex + 2);
                }
                return (startIndex + 1);
            }

        }

        return -1;
    }
    @Override
    public final int findBigItemInScreen(int startIndex) {
        String sizetypeMainKey;
        int itemIndex;
        // Scans up to visibleCount positions from startIndex. A fractional visibleCount such as
        // 3.5 runs i through 0 to 3. Running past the end of sizeKeys before an easel is found
        // returns -2, and finding none within range returns -1.
        for (int i = 0; i < visibleCount; i++) {
            itemIndex = startIndex + i;
            if (itemIndex >= sizeKeys.size()) {
                Logger.e("test","IsBigItemInScreen--->error!");
                return -2;
            }
            sizetypeMainKey = sizeKeys.get(itemIndex);
            if (sizetypeMainKey != null && UpsellSizeCatalog.isEaselType(sizetypeMainKey))
            {
                return itemIndex;
            }
        }
        return -1;
    }
    public final void setSelectedIndex(int nSelectedindex) {
    }

    @Override
    public final View createSizeTab(final int i) {

        // Each call inflates a fresh view for position i; sizeKeys and sizeNames must already hold
        // an entry at i.
        View sizeView = inflater.inflate(R.layout.size_tab_item_d, null, true);

        final SizeTabHolder sizeViewTag = new SizeTabHolder();
        sizeViewTag.position = i;
        sizeViewTag.root = sizeView.findViewById(R.id.root_size_tab_item);
        sizeViewTag.textLayout = sizeView.findViewById(R.id.layout_text);
        sizeViewTag.sizeText = sizeView.findViewById(R.id.text_size);
        sizeViewTag.qtyText = sizeView.findViewById(R.id.text_qty);
        sizeViewTag.sizeText.setSingleLine();
        sizeViewTag.sizeText.setTextSize(textSize);

        // Larger system font scales shrink the quantity text: by 4 at 1.3 or more, by 3 at 1.2, by
        // 2 at 1.1. For example, qtyTextSize 14 at fontScale 1.25 becomes 11.
        int realQtyTextSize = qtyTextSize;
        if (fontScale >= 1.3f) {
            realQtyTextSize -= 4;
        } else if (fontScale >= 1.2f) {
            realQtyTextSize -= 3;
        } else if (fontScale >= 1.1f) {
            realQtyTextSize -= 2;
        }
        sizeViewTag.qtyText.setTextSize(realQtyTextSize);
        if (mediumTypeface != null)
        {
            sizeViewTag.sizeText.setTypeface(mediumTypeface);
        }
        if (regularTypeface != null)
        {
            sizeViewTag.qtyText.setTypeface(regularTypeface);
        }

        String sizeTypeKey = sizeKeys.get(i);
        // Easel and wallet tabs currently get the same width, height and root layout params as
        // normal tabs; they differ only in the text layout margins set below.
        if ((sizeTypeKey != null) && (UpsellSizeCatalog.isEaselType(sizeTypeKey) || UpsellSizeCatalog.isWalletType(sizeTypeKey))) {
            if (UpsellSizeCatalog.isEaselType(sizeTypeKey)) {

                sizeViewTag.sizeText.setWidth(itemWidth);
                sizeViewTag.sizeText.setHeight(tabHeight);
                sizeViewTag.qtyText.setWidth(itemWidth);
                sizeViewTag.qtyText.setHeight(tabHeight);
                LinearLayout.LayoutParams smallBoxParams = new LinearLayout.LayoutParams(
                        itemWidth, tabHeight);
                smallBoxParams.width = itemWidth;
                sizeViewTag.root.setLayoutParams(smallBoxParams);
            } else if (UpsellSizeCatalog.isWalletType(sizeTypeKey)) {


                sizeViewTag.sizeText.setWidth(itemWidth);
                sizeViewTag.sizeText.setHeight(tabHeight);
                sizeViewTag.qtyText.setWidth(itemWidth);
                sizeViewTag.qtyText.setHeight(tabHeight);
                LinearLayout.LayoutParams smallBoxParams = new LinearLayout.LayoutParams(
                        itemWidth, tabHeight);
                smallBoxParams.width = itemWidth;
                sizeViewTag.root.setLayoutParams(smallBoxParams);
            }

            // On screens under four inches, the text layout's side margins are cleared and applied
            // at once.
            if(screenInches < 4.0) {
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textLayoutParams.leftMargin = 0;
                textLayoutParams.rightMargin = 0;
                sizeViewTag.textLayout.setLayoutParams(textLayoutParams);
            }else{
                if (LocaleHelper.isFR() || LocaleHelper.isDE() || LocaleHelper.isAT()) {  // FR
                } else if (LocaleHelper.isDE()) { // DE
                } else {   // US EN UK
                }

            }

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The top margin is a raw pixel count chosen by density bucket (7, 5, 2 or 0) and is
            // not scaled by density, while the left margin is 10 dp converted to pixels, e.g. 30
            // px at density 3.0.
            if (getResources().getDisplayMetrics().densityDpi >= 480){  // xxhdpi
                textLayoutParams.topMargin = (int)7;

            }else if (getResources().getDisplayMetrics().densityDpi >= 360){

                textLayoutParams.topMargin = (int)5;

            }else if (getResources().getDisplayMetrics().densityDpi >= 240){  // hdpi
                textLayoutParams.topMargin = (int)2;

            }else{
                textLayoutParams.topMargin = (int)(0);

            }
            textLayoutParams.leftMargin = (int)(10 * getResources().getDisplayMetrics().density);
            // Below four inches the cleared margins set above stay.
            if (screenInches >= 4.0) {
                sizeViewTag.textLayout.setLayoutParams(textLayoutParams);
            }
        } else {
            // normal size
            sizeViewTag.sizeText.setWidth(itemWidth);
            sizeViewTag.sizeText.setHeight(tabHeight);
            sizeViewTag.qtyText.setWidth(itemWidth);
            sizeViewTag.qtyText.setHeight(tabHeight);
            LinearLayout.LayoutParams smallBoxParams = new LinearLayout.LayoutParams(
                    itemWidth, tabHeight);
            smallBoxParams.width = itemWidth;
            sizeViewTag.root.setLayoutParams(smallBoxParams);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Normal tabs always get zero side margins on the text layout, regardless of screen
            // size.
            textLayoutParams.leftMargin = 0;
            textLayoutParams.rightMargin = 0;
            sizeViewTag.textLayout.setLayoutParams(textLayoutParams);
        }

        // The click listener, setSizeViewFocus and refreshCartQuantities all read this tag, so every
        // created view must carry it.
        sizeView.setTag(sizeViewTag);

        // Easel tabs show the same mini-name string in every locale branch, and wallet tabs show
        // the wallet string; the size name from sizeNames is used only for other keys, so it must
        // be non-null for those.
        String sizeTypeMainKey = sizeKeys.get(i);
        String sizetypeName = (String) sizeNames.get(i);
        if (UpsellSizeCatalog.isEaselType(sizeTypeMainKey)) {
            if (LocaleHelper.isFR() || LocaleHelper.isDE()|| LocaleHelper.isAT()|| LocaleHelper.isIT()) {  // FR
                sizeViewTag.sizeText.setText(LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME));
            } else if (LocaleHelper.isES()) { // ES
                sizeViewTag.sizeText.setText(LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME));
            } else {   // US EN UK
                sizeViewTag.sizeText.setText(LocaleHelper.getString(R.string.TXT_EASEL_SIZE_MINI_NAME));
            }
        }
        else if(UpsellSizeCatalog.isWalletType(sizeTypeMainKey))
        {
            sizeViewTag.sizeText.setText(LocaleHelper.getString(R.string.TXT_SIZETYPE_WALLET));
        }
        else{
            // Each plain space in the name is replaced by the character UnicodeToString builds
            // from the group "2009".
            String newStr = sizetypeName.replace(" ", UnicodeToString("2009"));
            sizeViewTag.sizeText.setText(newStr);
        }
        sizeViewTag.sizeText.setGravity(Gravity.CENTER);

        sizeView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int tabPosition = ((SizeTabHolder) v.getTag()).position;

                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }

        });

        sizeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing; otherwise the key is looked up by the
                // holder's stored position rather than by the view's current place in the bar.
                if (listener == null) return;
                final SizeTabHolder tag = (SizeTabHolder) v.getTag();
                listener.onSizeSelected(sizeKeys.get(tag.position));
            }
        });

        return sizeView;
    }

    @Override
    public final void updateTabTouchColor(MotionEvent e, int index) {

    }

    @Override
    public final void refreshCart(Cart.CartItem item) {
        refreshCartQuantities(item, true);
    }

    @Override
    public final void refreshCartQuantities(Cart.CartItem item, boolean bScrollToSelectSize) {
        // Iterates sizeKeys while indexing sizeViews, so each view must exist and carry its
        // SizeTabHolder tag.
        for (int i = 0; i < sizeKeys.size(); i++) {
            if (bScrollToSelectSize) {
                // The size match ignores case. If several keys match, each one schedules a scroll,
                // and the last one scheduled runs last.
                if (item != null && item.lastSelectSize != null
                        && item.lastSelectSize.compareToIgnoreCase(sizeKeys.get(i)) == 0) {
                    scrollToItem(i);
                }
            }
            // With a null item, getQtyText returns null and that null is passed to every quantity
            // TextView.
            String qtyText = getQtyText(item, sizeKeys.get(i));
            ((SizeTabHolder) sizeViews[i].getTag()).qtyText.setText(qtyText);
        }
    }

    @Override
    public final String getQtyText(Cart.CartItem item, String sizeKey) {

        if (item == null) {
            return null;
        }
        // The text is the localized quantity label, a space, then the count for that size key,
        // e.g. the label followed by " 3" when the cart holds three of that size.
        int totalCount = 0;
        totalCount += item.getSizeCount(sizeKey);
        return LocaleHelper.getString(R.string.TXT_QTY) + " " + totalCount;
    }

    @Override
    public final void scrollToItem(final int destPos) {


        // Both curItemIndex and the scroll target are set only when the runnable runs, so
        // getcurItemIndex does not change until then and getLeft is read at that later moment.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setcurItemIndex(destPos);
                scrollView.scrollTo(sizeViews[destPos].getLeft(), 0);
            }
        };
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread; the scroll runs 100 ms later on that thread.
        Handler objHandler = new Handler();
        objHandler.postDelayed(r, 100);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
