/*
 * Builds and drives a horizontally scrolling bar of size tabs. loadSizesForType fetches the size
 * keys and labels for a type, works out how many slots fit on screen and how wide each slot is,
 * then inflates one tab per key with thin spacer views between them. Easel sizes fill two slots,
 * and that rule shapes the scroll, visible-range and last-screen calculations, each of which walks
 * sizeKeys adding 1 or 2 per item against visibleCount. Each tab view carries a SizeTabHolder as
 * its tag, through which touch colouring, focus and quantity updates reach its text views.
 * loadSizesForType must run before the other methods, since they read the sizeViews, sizeKeys and
 * visibleCount it sets.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;

import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import java.util.ArrayList;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import app.display.ScreenUtils;
import app.log.Logger;
import android.view.Gravity;

public class SizesViewBarNew extends SizesViewBar
{
  public SizesViewBarNew(Context context, SizeBarListener listener, boolean isRetro) {
    super(context, listener, isRetro);
  }

  // Decodes groups of four hex digits into the characters they encode.
  public static String UnicodeToString(String genusPositionStr)
  {
    String returnStr = null;
    String tempStr = null;
    for(int i = 0; i < genusPositionStr.length();++i){
      if(tempStr == null){
        tempStr = String.valueOf(genusPositionStr.charAt(i));
      }else{
        tempStr = tempStr + genusPositionStr.charAt(i);
      }
      // A group closes at every fourth character. A six-digit input yields one character and its
      // last two digits are dropped; empty input returns null, and a non-hex group throws
      // NumberFormatException.
      if(i % 4 == 3){
        if(tempStr != null){
          if(returnStr == null){
            returnStr = String.valueOf(((char) Integer.valueOf(tempStr, 16).intValue()));
          }else{
            returnStr = returnStr + String.valueOf(((char) Integer.valueOf(tempStr, 16).intValue()));
          }
        }
        tempStr = null;
      }
    }
    return returnStr;
  }

  @Override
  public int getfocusItemIndex() { return this.focusItemIndex; }
  @Override
  public int getcurItemIndex() { return this.curItemIndex; }
  /**
   * Example: visibleCount 4 and keys [A, B, E, C] with E an easel. C makes 1, E makes 3, B makes
   * 4, which is equal, so the result is 1. When an easel overshoots, that item doesn't fit and i +
   * 1 is returned. With a fractional count such as 2.5, equality never happens and the overshoot
   * branch decides. If the whole list fits, the result is 0. Relies on sizeKeys being as long as
   * sizeViews.
   */
  @Override
  public int getlastScreenFirstItemIndex()
  {
    int lastScreenFirstItemIndex = 0;
    // Easel items take two slots; count slots backwards from the last item.
    float count = 0.0F;
    for (int i = this.sizeViews.length - 1; i >= 0; --i) {
      Object tempSizeKey = this.sizeKeys.get(i);
      if ((tempSizeKey == null) || (!UpsellSizeCatalog.isEaselType((String)tempSizeKey))) {
        count += 1.0F;
      }
      else {
        count += 2.0F;
      }
      if (count == this.visibleCount) {
        lastScreenFirstItemIndex = i;
      } else { if (count <= this.visibleCount)
          continue;
        lastScreenFirstItemIndex = i + 1;
      }
      break;
    }

    return lastScreenFirstItemIndex;
  }

  /**
   * Lowest index whose key is an easel type, or -1 if there is none; null keys are skipped.
   */
  @Override
  public int getFirstEaselIndex() {
    int index = -1;
    for (int i = 0; i < this.sizeViews.length; ++i) {
      Object tempSizeKey = this.sizeKeys.get(i);
      if (tempSizeKey == null)
        continue;
      if (UpsellSizeCatalog.isEaselType((String)tempSizeKey)) {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * Can be fractional after the halving for type 2, for example 2.5.
   */
  @Override
  public float getsizeCountInOneScreen()
  {
    return this.visibleCount;
  }

  @Override
  public float getSystemFontScale() {
    double scale = 1.0D;
    try {
      getResources().getConfiguration();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return (float)scale;
  }

  @Override
  public void setType(int sizeType)
  {
    loadSizesForType(sizeType);
  }

  @Override
  public void setcurItemIndex(int curIndex) {
    this.curItemIndex = curIndex;
  }

  /**
   * Makes the focused tab's texts white and resets every other tab to the unfocused colour. It
   * records focusItemIndex, which updateTabTouchColor uses to restore colours after a touch. An
   * out-of-range index leaves all tabs unfocused and focusItemIndex unchanged.
   */
  @Override
  public void setSizeViewFocus(int focusIndex) {
    for (int i = 0; i < this.sizeViews.length; ++i) {
      if (i == focusIndex) {
        ((SizeTabHolder)this.sizeViews[i].getTag()).sizeText.setTextColor(Color.WHITE);
        ((SizeTabHolder)this.sizeViews[i].getTag()).qtyText.setTextColor(Color.WHITE);
        this.focusItemIndex = i;
      }
      else {
        ((SizeTabHolder)this.sizeViews[i].getTag()).sizeText.setTextColor(-4194305);
        ((SizeTabHolder)this.sizeViews[i].getTag()).qtyText.setTextColor(-4194305);
      }
    }
  }

  public final void loadSizesForType(int type)
  {
    this.textSize = 0;
    // Type 2 sets initialIndex 1. That skips the reset of visibleCount to 4 below, so the value it
    // already holds is kept unless an enlarged-layout branch sets it, and it is then halved.
    if (type == 2)
      this.initialIndex = 1;
    else {
      this.initialIndex = 0;
    }
    // The context must be a SelectSizeActivity or this cast throws. A null cart item means
    // near-square sizes are not offered.
    SelectSizeActivity activity = (SelectSizeActivity)this.context;
    int itemIndex = activity.currentPosition;
    Cart.CartItem item = SelectSizeActivity.getCartItem(itemIndex);
    boolean canSquareSize = false;
    if (item != null)
      canSquareSize = item.isSizeNearSquare();
    this.sizeKeys = SizeTypesHelper.sharedController().getSizeNames(type, canSquareSize);
    ArrayList sizeDescriptions = SizeTypesHelper.sharedController().getSizeDescriptions(type);
    ArrayList sizeNames = new ArrayList();
    for (int i = 0; i < sizeDescriptions.size(); ++i) {
      sizeNames.add(((UpsellSizeCatalog.UpsellSizeDescription)sizeDescriptions.get(i)).stdLabel);
    }
    // createSizeTab reads sizeNames by the same index as sizeKeys, so the two lists must be in the
    // same order and at least as long.
    this.sizeNames = sizeNames;
    if (this.initialIndex == 0)
      this.visibleCount = 4.0F;
    // Enlarged layouts choose slots by physical screen size; for example, 8.5 inches gives 7.
    // Below 6 inches, or from 6 inches at a width of 720 px or less, the earlier value stands.
    // Without the enlarged layout, a non-US locale forces 4 slots.
    if (this.enlargedLayout) {
      if (this.screenInches >= 9.0D) {
        this.visibleCount = 8.0F;
        this.textSize -= 2;
      } else if (this.screenInches >= 8.0D) {
        this.visibleCount = 7.0F;
        this.textSize -= 2;
      } else if (this.screenInches >= 7.0D) {
        this.visibleCount = 6.0F;
        this.textSize -= 2;
      }
      else if ((this.screenInches >= 6.0D) && (ScreenUtils.getScreenWidth(getContext()) > 720)) {
        this.visibleCount = 5.0F;
        this.textSize -= 2;
      }
    } else {
      if (!(LocaleHelper.isUS())) {
        this.visibleCount = 4.0F;
        this.textSize -= 3;
      }
    }
    // Clamps to the key count so the tabs spread over the whole width; for example, 3 keys and 4
    // slots give 3 slots.
    if ((this.initialIndex == 0) && (this.visibleCount > this.sizeKeys.size())) {
      this.visibleCount = this.sizeKeys.size();
    }
    // For example, 5 slots become 2.5, which is then clamped to the key count.
    if (this.initialIndex == 1) {
      this.visibleCount /= 2.0F;
    }
    if((this.initialIndex == 1) &&(this.visibleCount > this.sizeKeys.size()))
    {
      this.visibleCount = this.sizeKeys.size();
    }
    // When every key fits, both arrows are disabled and setArrowEnabled removes them with GONE.
    // Otherwise the bar starts at the left end, so only the right arrow is enabled.
    if (this.sizeKeys.size() <= this.visibleCount) {
      setArrowEnabled(this.leftArrow, Boolean.valueOf(false));
      setArrowEnabled(this.rightArrow, Boolean.valueOf(false));
    } else {
      setArrowEnabled(this.leftArrow, Boolean.valueOf(false));
      setArrowEnabled(this.rightArrow, Boolean.valueOf(true));
    }
    // Slot width is the screen width minus (visibleCount + 1) one-dp gaps, divided by
    // visibleCount. At 1080 px, density 3 and 4 slots, each gap is 3 px, so (1080 − 15) / 4 gives
    // 266.
    if (this.sizeKeys.size() <= this.visibleCount)
    {
      this.itemWidth = ((int)((ScreenUtils.getScreenWidth(getContext()) - (int)(1.0F * getResources().getDisplayMetrics().density + 0.5D) * (this.visibleCount + 1.0F)) / this.visibleCount));
    }
    else
    {
      // With arrows, 26 dp for each arrow is also taken off. The same screen gives (1080 − 156 −
      // 15) / 4 = 227.
      this.itemWidth = ((int)((ScreenUtils.getScreenWidth(getContext()) - (int)(26.0F * getResources().getDisplayMetrics().density) * 2 - (int)(1.0F * getResources().getDisplayMetrics().density + 0.5D) * (this.visibleCount + 1.0F)) / this.visibleCount));
    }
    this.tabHeight = ((int)(50.0F * getResources().getDisplayMetrics().density));

    // Tab i in sizeViews corresponds to key i in sizeKeys; the scroll, focus and refresh code
    // indexes both arrays with the same value.
    this.sizeViews = new View[this.sizeKeys.size()];
    // The layout is looked up on the first call; later calls clear the old tabs so that reloading
    // doesn't duplicate them.
    if (this.sizesBarLayout == null)
      this.sizesBarLayout = (findViewById(R.id.sizesBar_layout));
    else
      this.sizesBarLayout.removeAllViews();
    // One more spacer than tabs: a transparent 1 dp by 30 dp view before the first tab and after
    // each tab. These are the (visibleCount + 1) gaps subtracted in the width formula.
    this.gapViews = new ImageView[this.sizeKeys.size() + 1];
    this.gapViews[0] = new ImageView(this.context);
    this.gapViews[0].setBackgroundColor(Color.argb(0, 255, 255, 255));
    this.gapViews[0].setLayoutParams(new LinearLayout.LayoutParams((int)(1.0F * getResources().getDisplayMetrics().density + 0.5D), (int)(30.0F * getResources().getDisplayMetrics().density)));
    this.sizesBarLayout.addView(this.gapViews[0]);
    for (int i = 0; i < this.sizeKeys.size(); ++i)
    {
      View temp = createSizeTab(i);
      this.sizeViews[i] = temp;
      this.sizesBarLayout.addView(this.sizeViews[i]);
      this.gapViews[(1 + i)] = new ImageView(this.context);
      this.gapViews[(1 + i)].setBackgroundColor(Color.argb(0, 255, 255, 255));
      this.gapViews[(1 + i)].setLayoutParams(new LinearLayout.LayoutParams((int)(1.0F * getResources().getDisplayMetrics().density + 0.5D), (int)(30.0F * getResources().getDisplayMetrics().density)));
      this.sizesBarLayout.addView(this.gapViews[(1 + i)]);
    }
    // Has to run after sizeViews is filled, because getlastScreenFirstItemIndex loops over
    // sizeViews.length.
    this.lastScreenFirstIndex = getlastScreenFirstItemIndex();
  }

  @Override
  public final View createSizeTab(int position)
  {
    // Inflated with a null root, so the layout params are set explicitly below.
    View sizeView = this.inflater.inflate(R.layout.size_tab_item, null, true);
    SizeTabHolder holder = new SizeTabHolder();
    holder.position = position;
    holder.rootLayout = (sizeView.findViewById(R.id.root_size_tab_item));
    holder.textLayout = (sizeView.findViewById(R.id.layout_text));
    holder.sizeText = (sizeView.findViewById(R.id.text_size));
    holder.qtyText = (sizeView.findViewById(R.id.text_qty));
    holder.sizeText.setSingleLine();
    holder.sizeText.setTextSize(this.textSize);
    // The quantity text shrinks as the system font scale grows; for example, a scale of 1.25 gives
    // qtyTextSize − 3.
    int tempTextSizeLeft = this.qtyTextSize;
    if (this.fontScale >= 1.3F)
      tempTextSizeLeft -= 4;
    else if (this.fontScale >= 1.2F)
      tempTextSizeLeft -= 3;
    else if (this.fontScale >= 1.1F)
      tempTextSizeLeft -= 2;
    holder.qtyText.setTextSize(tempTextSizeLeft);

    if (this.mediumTypeface != null)
      holder.sizeText.setTypeface(this.mediumTypeface);
    if (this.regularTypeface != null)
      holder.qtyText.setTypeface(this.regularTypeface);
    Object tempSizeKey = this.sizeKeys.get(position);
    // Easel tabs get double width so that each one fills the two slots the counting code gives it.
    // On screens under 4 inches, their text margins are set to zero.
    if ((tempSizeKey != null) && (UpsellSizeCatalog.isEaselType((String)tempSizeKey)))
    {
      holder.sizeText.setWidth(2 * this.itemWidth);
      holder.sizeText.setHeight(this.tabHeight);
      holder.qtyText.setWidth(2 * this.itemWidth);
      holder.qtyText.setHeight(this.tabHeight);
      LinearLayout.LayoutParams tempRootLayoutParams = new LinearLayout.LayoutParams(2 * this.itemWidth, this.tabHeight);
      tempRootLayoutParams.width = (2 * this.itemWidth);
      holder.rootLayout.setLayoutParams(tempRootLayoutParams);
      if (this.screenInches < 4.0D)
      {
        LinearLayout.LayoutParams tempTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tempTextLayoutParams.leftMargin = 0;
        tempTextLayoutParams.rightMargin = 0;
        holder.textLayout.setLayoutParams(tempTextLayoutParams);
      }
    }
    else
    {
      holder.sizeText.setWidth(this.itemWidth);
      holder.sizeText.setHeight(this.tabHeight);
      holder.qtyText.setWidth(this.itemWidth);
      holder.qtyText.setHeight(this.tabHeight);
      LinearLayout.LayoutParams tempRootLayoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.tabHeight);
      tempRootLayoutParams.width = this.itemWidth;
      holder.rootLayout.setLayoutParams(tempRootLayoutParams);
      LinearLayout.LayoutParams tempTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      tempTextLayoutParams.leftMargin = 0;
      // The right margin steps with densityDpi; for example, 420 dpi gives 13. Below 120 dpi it
      // stays 0.
      if (getResources().getDisplayMetrics().densityDpi >= 480)
        tempTextLayoutParams.rightMargin = 16;
      else if (getResources().getDisplayMetrics().densityDpi >= 360)
        tempTextLayoutParams.rightMargin = 13;
      else if (getResources().getDisplayMetrics().densityDpi >= 240)
        tempTextLayoutParams.rightMargin = 10;
      else if (getResources().getDisplayMetrics().densityDpi >= 120)
        tempTextLayoutParams.rightMargin = 7;
      holder.textLayout.setLayoutParams(tempTextLayoutParams);
    }
    // The holder has to be set as the tag before the listeners below, which read it back through
    // v.getTag().
    sizeView.setTag(holder);


    Object sizeKey = this.sizeKeys.get(position);
    Object sizeNameText = this.sizeNames.get(position);
    // Easel labels come from the catalog entry whose sizeName matches the key ignoring case, not
    // from sizeNames. If no entry matches, sizeDescription stays null and setText throws
    // NullPointerException.
    if (UpsellSizeCatalog.isEaselType((String)sizeKey)) {
      TextView textview = holder.sizeText;
      UpsellSizeCatalog sizeCatalog = SizeTypesHelper.sharedController();
      UpsellSizeCatalog.UpsellSizeDescription sizeDescription = null;
      for(int i=0;i<sizeCatalog.sizes.size();i++)
      {
        UpsellSizeCatalog.UpsellSizeDescription tempDsc = sizeCatalog.sizes.get(i);
        if(tempDsc.sizeName.equalsIgnoreCase((String)sizeKey))
        {
          sizeDescription = tempDsc;
          break;
        }
      }
      textview.setText(sizeDescription.stdLabel);

    } else {
      // Each space in the label is replaced with the character UnicodeToString builds from "2009".
      String tempName = ((String)sizeNameText).replace(" ", UnicodeToString("2009"));
      holder.sizeText.setText(tempName);
    }

    holder.sizeText.setGravity(Gravity.CENTER);
    // Returns false so the click listener still receives the event. The tab is recoloured while
    // pressed and restored when the touch ends.
    sizeView.setOnTouchListener(new View.OnTouchListener()
    {
      SizesViewBarNew.SizeTabHolder holder1;

      public boolean onTouch(View v, MotionEvent event) {
        this.holder1 = ((SizesViewBarNew.SizeTabHolder)v.getTag());
        updateTabTouchColor(event, this.holder1.position);
        return false;
      }
    });
    sizeView.setOnClickListener(new View.OnClickListener()
    {
      SizesViewBarNew.SizeTabHolder holder1;

      // Reports the key at the tab's stored position; nothing is sent when no listener is set.
      public void onClick(View v) {
        if (SizesViewBarNew.this.listener != null) {
          this.holder1 = ((SizesViewBarNew.SizeTabHolder)v.getTag());
          SizesViewBarNew.this.listener.onSizeSelected(SizesViewBarNew.this.sizeKeys.get(this.holder1.position));
        }
      }
    });
    return sizeView;
  }

  /**
   * The scroll runs on a later pass of the calling thread's message loop, not immediately, and new
   * Handler() needs that thread to have a Looper. curItemIndex is not changed, so updateArrows
   * weighs the stored curItemIndex against index.
   */
  @Override
  public final void scrollToItem(int lastBigItemIndex)
  {
    final int index = lastBigItemIndex;
    Runnable runnable = new Runnable()
    {
      public void run() {
        scrollView.scrollTo(sizeViews[index].getLeft(), 0);
        updateArrows(index);
      }
    };

    Handler fastHandler = new Handler();
    fastHandler.post(runnable);
  }

  /**
   * Moves back one item. If an easel lies in the span from the new position, it moves back one
   * more so the wide tab counts as two slots. Example: curItemIndex 3, 4 slots, easel at 4.
   * Checking from 2 finds 4, so the bar scrolls to tab 1. An easel found at index 0 returns 0,
   * which counts as none. A -2 result, or a second step that would pass 0, returns early with
   * curItemIndex already moved back by one.
   */
  @Override
  public final void scrollLeft()
  {
    if (curItemIndex > 0) {
      curItemIndex -= 1;
      int bigItemIndex = findBigItemInScreen(curItemIndex);
      if (bigItemIndex > 0) {
        if (curItemIndex <= 0) {
          return;
        }
        curItemIndex -= 1;
      } else if (bigItemIndex == -2) {
        Logger.e("test", "onClickLeftArrow--->error!");
        return;
      }

      scrolling = true;
      scrollView.smoothScrollTo(sizeViews[curItemIndex].getLeft(), 0);

      updateArrows(curItemIndex);
    }
  }

  /**
   * Checks up to visibleCount keys starting at index, so 2.5 checks three keys. Returns the first
   * easel index found, -2 once the check would pass the last key, or -1 if there is no easel. An
   * easel seen before the overrun is still returned.
   */
  @Override
  public final int findBigItemInScreen(int index)
  {
    for (int i = 0; i < this.visibleCount; ++i) {
      if (i + index >= this.sizeKeys.size()) {
        Logger.e("test", "IsBigItemInScreen--->error!");
        return -2;
      }
      Object sizeKey = this.sizeKeys.get(i + index);
      if ((sizeKey == null) || (!UpsellSizeCatalog.isEaselType((String)sizeKey)))
        continue;
      return i + index;
    }

    return -1;
  }

  /**
   * Mirror of scrollLeft. It moves forward one item, and one more when findBigItemInScreen reports
   * an easel above 0. It returns early, with curItemIndex already advanced, on -2 or when the
   * second step would pass the last tab.
   */
  @Override
  public final void scrollRight()
  {
    if (curItemIndex < this.sizeViews.length - 1) {
      curItemIndex += 1;
      int bigItemIndex = findBigItemInScreen(curItemIndex);
      if (bigItemIndex > 0) {
        if (curItemIndex >= this.sizeViews.length - 1) {
          return;
        }
        curItemIndex += 1;
      } else if (bigItemIndex == -2) {
        Logger.e("test", "onClickRightArrow--->error!");
        return;
      }

      scrolling = true;
      scrollView.smoothScrollTo(sizeViews[curItemIndex].getLeft(), 0);

      updateArrows(curItemIndex);
    }
  }

  /**
   * Rewrites each tab's quantity from cartItem. A null cartItem makes getQtyText return null,
   * which setText shows as empty text.
   */
  @Override
  public final void refreshCart(Cart.CartItem cartItem)
  {
    for (int i = 0; i < this.sizeKeys.size(); ++i)
    {
      String newqty = getQtyText(cartItem, this.sizeKeys.get(i));
      ((SizeTabHolder)this.sizeViews[i].getTag()).qtyText.setText(newqty);
    }
  }

  /**
   * An out-of-range index or a null key is logged and returns false, not thrown.
   */
  @Override
  public final boolean isEaselItem(int index){
    if((index>=0)&&(index<sizeKeys.size())){
      String sizeType = this.sizeKeys.get(index);
      if(sizeType==null){
        Logger.e("test", "IsEaselItem--->error! sizetypeMainKey==null");
        return false;
      }else{
        return UpsellSizeCatalog.isEaselType(sizeType);
      }
    }else{
      Logger.e("test", "IsEaselItem--->error! index is wrong");
      return false;
    }
  }

  // Easel items take two slots; returns the shifted start index once the screen overflows, else -1.
  @Override
  public final int getVisibleEndIndex(int firstPosition){
    int visibleCount=0;
    // Visits at most visibleCount items from firstPosition. Example: visibleCount 4 and [A, B, E,
    // …] from 0 gives tallies 1, 2 and 4, which fit. A plain fourth item makes 5 and returns 1; an
    // easel fourth item makes exactly 6 and returns 2. Returns -1 if the span fits or the list
    // ends first.
    for(int i=firstPosition;(i<sizeViews.length)&&((float)(i-firstPosition)<= this.visibleCount -1) ;i++){
      Object sizeKey = this.sizeKeys.get(i);
      if((sizeKey != null) && UpsellSizeCatalog.isEaselType((String)sizeKey)){
        visibleCount+=2;
      }else{
        visibleCount+=1;
      }
      if(visibleCount<=this.visibleCount){
        continue;
      }else {
        if(visibleCount==this.visibleCount+2){
          return firstPosition+2;
        }else{
          return firstPosition+1;
        }
      }
    }
    return -1;
  }

  /**
   * At curItemIndex 0 only the right arrow is enabled. At the last screen (index equals
   * lastScreenFirstIndex) or at the last item, only the left arrow is enabled; in between, both
   * are. A negative curItemIndex leaves the arrows as they were.
   */
  @Override
  public final void updateArrows(int index){
    if(0==this.curItemIndex){
      setArrowEnabled(this.leftArrow, Boolean.valueOf(false));
      setArrowEnabled(this.rightArrow, Boolean.valueOf(true));
      return;
    }else{
      if ((lastScreenFirstIndex == index)||(this.sizeViews.length-1==this.curItemIndex)) {
        setArrowEnabled(this.leftArrow, Boolean.valueOf(true));
        setArrowEnabled(this.rightArrow, Boolean.valueOf(false));
      }
      else if((curItemIndex>0)&&(curItemIndex<this.sizeViews.length - 1)){
        setArrowEnabled(this.leftArrow, Boolean.valueOf(true));
        setArrowEnabled(this.rightArrow, Boolean.valueOf(true));
      }
    }
  }

  /**
   * Disabled arrows are dimmed to half alpha. INVISIBLE keeps the arrow's space when the list
   * overflows the screen; GONE removes it when everything fits or sizeKeys is not loaded.
   */
  @Override
  public final void setArrowEnabled(ImageButton arrowBtn, Boolean enabled)
  {
    if (enabled.booleanValue()) {
      arrowBtn.setAlpha(1.0F);
      arrowBtn.setEnabled(true);
      arrowBtn.setVisibility(View.VISIBLE);
    } else {
      arrowBtn.setAlpha(0.5F);
      arrowBtn.setEnabled(false);
      if ((this.sizeKeys != null) && (this.visibleCount < this.sizeKeys.size()))
      {
        arrowBtn.setVisibility(View.INVISIBLE);
      }
      else {
        arrowBtn.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Gives the localized quantity label, a space and the count for sizeType; null cartItem gives
   * null.
   */
  @Override
  public final String getQtyText(Cart.CartItem cartItem, String sizeType)
  {
    if (cartItem == null) {
      return null;
    }
    int qty = 0;
    qty = cartItem.getSizeCount(sizeType);

    return LocaleHelper.getString(R.string.TXT_QTY) + " " + qty;
  }

  /**
   * Down and move use the pressed colour. Any other action, such as up or cancel, restores white
   * for the focused tab and the unfocused colour for the rest. Errors such as a bad index are
   * printed and ignored.
   */
  @Override
  public final void updateTabTouchColor(MotionEvent event, int index)
  {
    try {
      if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
        ((SizeTabHolder)this.sizeViews[index].getTag()).sizeText.setTextColor(-10758442);
        ((SizeTabHolder)this.sizeViews[index].getTag()).qtyText.setTextColor(-10758442);
      } else {
        if (this.focusItemIndex == index)
        {
          ((SizeTabHolder)this.sizeViews[index].getTag()).sizeText.setTextColor(Color.WHITE);
          ((SizeTabHolder)this.sizeViews[index].getTag()).qtyText.setTextColor(Color.WHITE);
        }
        else {
          ((SizeTabHolder)this.sizeViews[index].getTag()).sizeText.setTextColor(-4194305);
          ((SizeTabHolder)this.sizeViews[index].getTag()).qtyText.setTextColor(-4194305);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b){
    super.onLayout(changed, l, t, r, b);
    Logger.e("test-535", "onLayout");
  }

  /**
   * Holds one tab's views and its index into sizeKeys. It is stored as the tab view's tag and read
   * by the listeners and the colour updates.
   */
  public static final class SizeTabHolder
  {
    public TextView sizeText;
    public TextView qtyText;
    public int position;
    public LinearLayout rootLayout;
    public LinearLayout textLayout;
  }
}
