/*
 * Binds the arrange-pages grid and turns its drag callbacks into book edits. Grid positions map to
 * book pages with an offset: position 0 is a tip cell, the last position is a trash-bin cell, and
 * the others read the current book's page at position minus one. getView chooses between a full
 * bind (on fresh inflation, during a drag, or after smallPhoneMode changes) and the lighter
 * bindItemView. Both use sizes that computeLayoutSizes derives from the width passed to
 * setCellWidth. Page views come from getPageView and are held in a soft-reference LRU cache keyed
 * by page; merges are reported to the fragment listener and reorders and page binds to the message
 * handler.
 */
package com.zalrolix.valrebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.info.CALBackCoverConfig;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPage.PageLayoutMode;
import com.zalrolix.calendar.mode.CALPage.PageType;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.PhotoArrangementPlanner;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALDragGridItemView;
import com.zalrolix.fpuk.R;

import app.click2.IxriTraPageUtils;
import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;
import app.collections.LruCache2;
import app.config.PreferencesManager;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.calendar.drag.DragGridListener;
import app.imageloading2.ImageLoader;
import app.log.Logger;
import app.math.DecimalUtils;
import app.media.AnalyticsTracker;
import app.media.DimensionsRepository;
import app.resources.CurrencyFormatter;
import app.calendar2.PhotoSlot;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/*
 * Grid adapter of the arrange-pages screen: shows the covers and pages of the current photo book
 * and handles reordering and merging of pages by drag and drop.
 */

public final class ValreBexArrangePageAdapter extends BaseAdapter implements DragGridListener {

  /* Constants */
  public static final String TAG=ValreBexArrangePageAdapter.class.getSimpleName();

  /**
   * Computed once when the class loads, from AppState's application, so that application must
   * exist before this adapter is first used. Cell content is narrowed by twice this value, one
   * spacing on each side.
   */
  public static final float PAGE_SPACING=ScreenUtils.dipToPixels(AppState.getApplication(),4.0F);

  /**
   * Top margin of pages and covers, also added into the title offsets and the rear cover's top
   * margin.
   */
  public static final int GRID_MARGIN=ScreenUtils.dipToPixels(AppState.getApplication(),10.0F);

  /**
   * Preview frame of an instant book's back (IxriTra.mergeBitmapWithValreBexForeground), in units
   * of the page's reference size BACK_REF_WIDTH x BACK_REF_HEIGHT.
   */
  public static final int BACK_REF_WIDTH=1000;
  public static final int BACK_REF_HEIGHT=1000;
  public static final int BACK_BG_WIDTH=1060;
  public static final int BACK_BG_HEIGHT=1060;
  public static final int BACK_OFFSET=30;
  public static final int TEXT_OFFSET=30;

  // front cover with spine, reference sizes in px
  public static int spineMarginRef = 35;
  /**
   * Spine margins are scaled and then added to the negative front cover left margin to give
   * spineLeftMargin.
   */
  public static int squareSpineMarginRef = 35;
  public static int frontCoverLeftRef = 75;
  public static int squareFrontCoverLeftRef = 76;
  public static int frontCoverTopRef = 30;
  public static int squareFrontCoverTopRef = 28;
  /**
   * Front cover artwork size in reference pixels; it is wider than the box width, and its scaled
   * left and top offsets become a negative left margin and a reduced top margin, so the artwork
   * extends past the cell.
   */
  public static int frontCoverWidthRef = 507;
  public static int squareFrontCoverWidthRef = 507;
  public static int frontCoverHeightRef = 348;
  public static int squareFrontCoverHeightRef = 442;
  /**
   * Box widths are the scale divisors: coverCellWidth corresponds to this many reference pixels,
   * so a 184 px cell gives a scale of 184 / 385 ≈ 0.478. The square variants apply when the
   * current book is a square calendar.
   */
  public static int frontCoverBoxWidthRef = 385;
  public static int squareFrontCoverBoxWidthRef = 385;

  // front cover without spine
  public static int noSpineLeftOffsetRef = 38;
  public static int noSpineTopOffsetRef = 30;
  public static int insideCoverLeftRef = 39;
  public static int insideCoverTopRef = 28;
  /**
   * Without a spine the width scales by cell width / noSpineBoxWidthRef and the height by cell
   * height / noSpineBoxHeightRef, so the two axes can scale differently.
   */
  public static int noSpineCoverWidthRef = 465;
  public static int noSpineCoverHeightRef = 348;
  public static int noSpineBoxWidthRef = 388;
  public static int noSpineBoxHeightRef = 290;

  // back cover
  public static int backCoverLeftPadding = 30;
  /**
   * Back cover paddings are added to the cell width and height to size the rear cover background;
   * the right padding becomes a negative right margin and the top padding is taken off
   * GRID_MARGIN, so the artwork spills past the cell.
   */
  public static int backCoverTopPadding = 20;
  public static int backCoverRightPadding = 27;
  public static int backCoverBottomPadding = 18;
  /**
   * Added to the scaled page height in pageCellHeight, leaving room for the title under the page.
   */
  public static int pageLabelHeight = 52;

  /* Member Data */
  public Context context;
  /**
   * Receives a what-1002 message after each reorder and a what-2001 message, carrying position,
   * page index and page view, after each page bind.
   */
  public Handler handler;
  public LayoutInflater inflater;

  // 0: off, 1: add, 2: delete, 3: move
  public int addDeleteMode = 0;
  /**
   * Grid position that getView draws INVISIBLE, set by onItemInserted; -1 matches no position, so
   * every cell shows.
   */
  public int selectedIndex=-1;
  /**
   * Set through setDragEnabled; bindBackCover shows the trash-bin area only while it is true.
   */
  public boolean showTrashBin = false;
  /**
   * True between onDragStart and onDragEnd; while set, getView inflates a new item view on every
   * call instead of reusing convertView.
   */
  public boolean mergeInProgress = false;
  /**
   * Picks the 18 dp button size and hides the main tip text. Each holder records the value it was
   * bound with, so getView rebinds fully when it changes.
   */
  public boolean smallPhoneMode=false;

  /**
   * Set true in the constructor; decides between spine and no-spine front cover geometry and
   * artwork, and whether position 1 also shows the spine page view.
   */
  public boolean spineEnabled=true;

  /**
   * Holds at most 30 page views keyed by the page's toString(). Soft references let the VM clear
   * views under memory pressure, in which case getPageView builds a new one.
   */
  public LruCache2<String, SoftReference<CALPageView>> pageViewCache = new LruCache2<String, SoftReference<CALPageView>>(30);
  /**
   * One entry per grid position, so its size is getCount(). It is the caller's list, and
   * getPageView replaces entries with the pages of the views it creates.
   */
  public ArrayList<SoftReference<CALPage>> pages=new ArrayList<SoftReference<CALPage>>();

  /**
   * Declares no methods; doMergePages casts the listener to ValreBexArrangePageFragment to reach
   * onPageMerged.
   */
  public interface ArrangePageListener {
  }

  public ArrangePageListener listener = null;

  // preview config
  public boolean showBorder = true;
  /**
   * Both flags are derived from addDeleteMode by updateModeFlags and passed into every getPageView
   * call.
   */
  public boolean showNumbers = false;

  /**
   * Width of one grid cell in px, set by setCellWidth (less spineOffset on PAD_3x4 screens); while
   * it is not positive, getView returns before its full bind.
   */
  public float cellWidth;
  /**
   * Both rectangles are the cell width less twice PAGE_SPACING by that width times the page ratio;
   * the sizes below are derived from them.
   */
  public RectF cellRect, pageRect;
  /**
   * coverCellWidth is the truncated cellRect width; pageCellHeight adds pageLabelHeight to the
   * scaled page height and takes 4 dp off.
   */
  public int coverCellWidth = 0;
  public int pageCellHeight = 0;
  public int pageTopMargin = 0;
  /**
   * Rear cover background size and offsets, used by bindBackground at position getCount() - 2.
   */
  public int coverWidth = 0, coverHeight = 0;
  public int coverTopMargin = 0, coverRightMargin = 0, coverGravity = Gravity.LEFT | Gravity.TOP;

  // front cover
  public int frontCoverWidth = 0, frontCoverHeight = 0;
  /**
   * Front cover background size and offsets for position 1; spineLeftMargin places the spine page
   * view and is only set in the spine branch.
   */
  public int frontCoverTopMargin = 0, frontCoverLeftMargin = 0, frontCoverGravity = Gravity.LEFT | Gravity.TOP;
  public int spineLeftMargin=0;

  // title
  public int textWidth = 0;
  /**
   * Inner pages use textTopMarginNormal; covers and the first and last cells use
   * textTopMarginEdge.
   */
  public int textTopMarginNormal = 0, textTopMarginEdge = 0, textSideMargin = 0;

  // page cell
  public int pageWidth = 0, pageHeight = 0;
  /**
   * The thumbnail size handed to page view creation equals the page size; both come from cellRect.
   */
  public int thumbWidth = 0, thumbHeight = 0;
  /**
   * Height of pageRect; scaled into the inner pages' top margin in layoutPageView and into the
   * title offset.
   */
  public int pageTopOffset = 0;

  // button
  public int buttonWidth = 0, buttonHeight = 0;
  /**
   * Half sizes used to centre the add/delete button on a page corner.
   */
  public float buttonHalfWidth = 0, buttonHalfHeight = 0;

  // spine offset
  public int spineOffset = 0;

  // display metrics
  public DisplayMetrics displayMetrics;

  /*
   * Constructor
   */
  public ValreBexArrangePageAdapter(Activity context, ArrayList pages, ValreBexArrangePageFragment.MessageHandler aHandler, ArrangePageListener aListener) {
    ScreenUtils.dp2px(3.0F);
    // The caller's list is kept itself, not copied, and getPageView writes into it. context must
    // be a FragmentActivity for bindFrontCover, and listener must be an
    // ValreBexArrangePageFragment for the merge callbacks.
    this.context = context;
    this.pages = pages;
    this.handler = aHandler;
    this.inflater = LayoutInflater.from(context);
    this.listener = aListener;

    // On PAD_3x4 screens spineOffset becomes 37 dp; setCellWidth subtracts it from the cell width
    // and bindAddDeleteButton adds it to the button margins. On other screens it stays 0.
    if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4) {
      spineOffset = ScreenUtils.dipToPixels(AppState.getApplication(),37.0F);
      ScreenUtils.dp2px(5.0F);
    }
    displayMetrics = new DisplayMetrics();
    WindowManager windowManager=(WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    BookManager.getInstance();
    spineEnabled=true;
    // cellWidth is still 0 here, so these sizes come from a negative width and stay provisional
    // until setCellWidth recomputes them.
    computeLayoutSizes();
    updateModeFlags();
  }

  /**
   * smallPhoneBound records the smallPhoneMode value of the last full bind; getView compares it to
   * decide whether a recycled view needs a full rebind.
   */
  public static final class ViewHolder {
    public FrameLayout contentLayout;
    public LinearLayout pageViewLayout;
    public ImageView addAuthorImage;
    public LinearLayout pageViewSpineLayout;
    public ImageView backgroundImage;

    public ImageView addDeleteButton;

    public FrameLayout tipLayout;
    public TextView txtTip;
    public TextView txtTipChangeOrder;
    public LinearLayout tipLinearLayout;

    public FrameLayout trashBinLayout;

    public ImageView warningImage;

    public TextView itemText;

    public boolean smallPhoneBound=false;

  }

  /**
   * Looks up the item's child views once and stores the holder as the view's tag, where getView
   * finds it again when the view is recycled.
   */
  public static ViewHolder createViewHolder(View view) {
    ViewHolder holder = new ViewHolder();

    holder.addDeleteButton = view.findViewById(R.id.button_addordeletepage);
    holder.warningImage = view.findViewById(R.id.design_book_warning);

    ImageView trashBin = view.findViewById(R.id.image_trashbin);
    holder.backgroundImage = view.findViewById(R.id.layout_bg);

    holder.contentLayout = view.findViewById(R.id.layout_content);
    holder.tipLayout = view.findViewById(R.id.layout_tip);
    holder.tipLinearLayout = view.findViewById(R.id.llLayoutTip);
    LinearLayout spineClickArea=view.findViewById(R.id.spine_clickarea);
    holder.trashBinLayout = view.findViewById(R.id.layout_trashbin);

    holder.pageViewLayout = view.findViewById(R.id.item_pageview);
    holder.pageViewSpineLayout = view.findViewById(R.id.item_pageview_spine);

    holder.itemText = view.findViewById(R.id.item_text);
    holder.txtTip = view.findViewById(R.id.txt_tip);
    holder.txtTipChangeOrder = view.findViewById(R.id.txt_tip_changeorder);
    TextView trashBinText = view.findViewById(R.id.item_trashbin_text);

    holder.addAuthorImage =view.findViewById(R.id.ivAddAuthor);

    view.setTag(holder);

    return holder;
  }

  /**
   * Shows exactly the layouts whose flag is true and takes the others out of layout (GONE). The
   * add/delete button is always hidden here; bindAddDeleteButton shows it again, and bringToFront
   * keeps it above the other children.
   */
  public static void setViewVisibility(ViewHolder holder, boolean contentLayoutIn, boolean tipLayoutIn,boolean trashBinLayoutIn) {
    holder.contentLayout.setVisibility(contentLayoutIn ? View.VISIBLE : View.GONE);
    holder.tipLayout.setVisibility(tipLayoutIn ? View.VISIBLE : View.GONE);
    holder.trashBinLayout.setVisibility(trashBinLayoutIn ? View.VISIBLE : View.GONE);

    holder.addDeleteButton.setVisibility(View.GONE);
    holder.addDeleteButton.bringToFront();
  }

  @Override
  public int getViewTypeCount() {
    // Matches the six values 0 to 5 that getItemViewType returns, so the recycler keeps a separate
    // pool for each kind of cell.
    return 6;
  }

  // 4: tip cell, 5: trash bin cell, 1: back cover, 0: front cover, 2: left page, 3: right page
  @Override
  public int getItemViewType(int position) {
    // The checks run in this order, so the edge cells win over parity. Example with getCount() =
    // 10: position 0 → 4, 9 → 5, 8 → 1, 2/4/6 → 2, 1 → 0, and 3/5/7 → 3.
    int type;
    if (position==0) {
      type= 4;
    }else if (position == getCount()-1) {
      type= 5;
    } else if (position==getCount()-2) {
      type= 1;
    }else if (position % 2==0) {
      type= 2;
    }else if(position == 1) {
      type= 0;
    }else {
      type= 3;
    }
    return type;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Example with getCount() = 10: positions 1 to 8 read pages 0 to 7, position 9 also reads page
    // 7, and position 0 keeps index 0.
    int pageIndex=position;
    boolean needRebind=false;

    try {
      // the first cell is the tip cell, the last cell refers two positions back
      if (position == getCount()-1) {
        pageIndex=position-2;
      } else if (pageIndex != 0) {
        pageIndex -= 1;
      }

      // During a drag, convertView is ignored and a new item view is inflated on every call;
      // otherwise one is inflated only when there is nothing to recycle. An inflation failure
      // returns null.
      if (mergeInProgress) {
        needRebind=true;
        convertView = inflater.inflate(R.layout.cal_instant_book_arrangepage_grid_item, parent, false);
      } else if (convertView == null) {
        needRebind=true;
        convertView = inflater.inflate(R.layout.cal_instant_book_arrangepage_grid_item, parent, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    try {
      if (needRebind) {
        // A new view gets a new holder and always takes the full bind below.
        holder = createViewHolder(convertView);
      } else {
        holder = (ViewHolder) convertView.getTag();

        // A recycled view bound under a different smallPhoneMode is rebound fully; otherwise the
        // lighter path here refreshes geometry, background and content and skips the full bind.
        needRebind=holder.smallPhoneBound != smallPhoneMode;

        if (!needRebind) {
          layoutPageView(holder, position);
          bindBackground(holder,position);
          bindItemView(convertView, holder, position, pageIndex);
        }
      }
      // Sizes are unknown until setCellWidth sets a positive width, so new views are returned
      // without the full bind until then.
      if (cellWidth <= 0) return convertView;
      if (needRebind) {
        // Full bind: title and page geometry first, then the background, then the content for the
        // cell's kind.
        bindPageTitle(holder, position);
        layoutPageView(holder, position);

        holder.warningImage.setVisibility(View.GONE);

        Logger.d(TAG, "getView--->count = " + getCount() + ", position = " + position+ ", pageIndex = " + pageIndex + ", ChildCount = " + parent.getChildCount());

        bindBackground(holder, position);

        // Position 0 gets the tip layout (bindFrontCover) and the last position the trash-bin
        // layout (bindBackCover); neither shows a page or an add/delete button.
        if (position == 0) {
          bindFrontCover(holder);

        } else if (position == getCount() - 1) {
          bindBackCover(holder,position);
        } else {

          {
            ((CALDragGridItemView) convertView).setIndex(pageIndex);
            IxriTra currentBook = BookManager.getInstance().currentBook;
            if (currentBook != null) {
              CALPage page = currentBook.getPageAt(pageIndex);
              if (page != null) {
                boolean hasAnyPhotoAdded= page.hasPhotos() ;
                // Support for no-photo templates
                if ((page.isFrontCover() || page.isRearCover())
                    && page.getTemplate() != null
                    && page.getTemplate().hasNoPhotos()) {
                  hasAnyPhotoAdded = false;
                }
                ((CALDragGridItemView) convertView).setHasPhotoAdded(hasAnyPhotoAdded);
                // The slot count is read from the template only when photos count as added, so
                // no-photo covers skip it.
                if ((((CALDragGridItemView) convertView).hasPhotoAdded))
                  ((CALDragGridItemView) convertView).setPhotoSlotCount(page.getTemplate().photoCount);
                ((CALDragGridItemView) convertView).setIsTextOnly(page.isLayoutExtended());
              }
            }
          }

          bindPageView(holder, position, pageIndex);
          bindAddDeleteButton(holder, position);
        }
        // Recording the mode here lets a later reuse of this view skip the full bind while
        // smallPhoneMode stays the same.
        holder.smallPhoneBound=smallPhoneMode;
      }

      // Runs on every call: a page whose textSlotFlag is set has it cleared and notifies its book
      // once, so later binds don't notify again.
      IxriTra pb = BookManager.getInstance().currentBook;
      if (pb != null) {
        CALPage page = pb.getPageAt(pageIndex);
        if (page.textSlotFlag){
          page.textSlotFlag = false;
          page.notifyIxriTraChanged();
        }
      }

      // The cell at selectedIndex keeps its place in the grid but is not drawn; every other cell
      // is made visible, which also restores recycled views.
      if (position==selectedIndex) {
        convertView.setVisibility(View.INVISIBLE);
      } else {
        convertView.setVisibility(View.VISIBLE);
      }

      convertView.getHeight();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  @Override
  public int getCount() {
    // Counts every grid cell, tip and trash-bin cells included, since pages holds one entry per
    // position.
    return pages.size();
  }

  @Override
  public Object getItem(int position) {
    return pages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onDragStart() {
    // Stops view reuse in getView until onDragEnd; a missing current book is only logged here, and
    // the merge code checks for it again.
    mergeInProgress = true;
    if (BookManager.getInstance().currentBook == null) {
      Logger.e(TAG, "mergeItems--->ixriTra==null!");
    }
  }

  @Override
  public void onItemInserted(int pos) {
    // Records the drop position so getView hides that cell, then redraws the grid.
    selectedIndex = pos;
    notifyDataSetChanged();
  }

  @Override
  public void setDragEnabled(boolean show) {
    // Stores whether the trash-bin area shows, then redraws so bindBackCover applies the value to
    // the last cell.
    showTrashBin = show;
    notifyDataSetChanged();
  }

  @Override
  public void onItemSwapped(int from, int to) {
    // pages are only merged when dropped on the front cover
    if (to != 1) return;

    IxriTra pb = BookManager.getInstance().currentBook;
    if (pb == null) {
      Logger.e(TAG, "mergeItems--->ixriTra==null!");
      return;
    }

    // Self-service books are never merged.
    if (pb.selfService) {
      Logger.e(TAG, "mergeItems--->ixriTra isSelfServiceBook!");
      return;
    }

    // Grid positions are one ahead of page indexes, so a drop on position 1 targets page 0.
    final int fromIndex = from - 1;
    final int toIndex = to - 1;

    Logger.d(TAG, "mergeItems--->from = " + fromIndex + ", to = " + toIndex);

    // find page by index
    CALPage targetPage, dragPage;
    targetPage = pb.getPageAt(toIndex);
    dragPage = pb.getPageAt(fromIndex);

    TemplateLayout targetTemplate = targetPage.getTemplate();
    TemplateLayout dragTemplate = dragPage.getTemplate();

    // When either page uses a social-book template, the merge waits for OK in a dialog; Cancel
    // only closes the dialog and leaves both pages as they are.
    boolean selfServiceWarning = (targetTemplate.isSocialBook() || dragTemplate.isSocialBook());
    if (selfServiceWarning) {
      // ask before merging pages of a social book
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MERGE_PAGES))
          .setMessage(CurrencyFormatter.getString(R.string.cal_TXT_MSG_MERGE_PAGES))
          .setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              doMergePages(fromIndex, toIndex);
            }
          }).setNegativeButton(R.string.cal_TXT_CANCEL, new DismissClickListener());
      builder.show();
    } else {
      doMergePages(fromIndex, toIndex);
    }
  }

  public final void doMergePages(int from, int to) {
    // from and to are page indexes, not grid positions. The drag page's content goes into the
    // target page, and the drag page is then removed from the book.
    IxriTra pb = BookManager.getInstance().currentBook;
    if (pb == null) {
      Logger.e(TAG, "mergeItems--->ixriTra==null!");
      return;
    }

    Logger.d(TAG, "mergeItems--->from = " + from + ", to = " + to);

    // find page by index
    CALPage targetPage, dragPage;
    targetPage = pb.getPageAt(to);
    dragPage = pb.getPageAt(from);

    TemplateLayout targetTemplate = targetPage.getTemplate();
    TemplateLayout dragTemplate = dragPage.getTemplate();

    // move the photo of dragPage to targetPage; covers keep their cover template
    if (targetPage.pageType == PageType.CoverFront || targetPage.pageType == PageType.CoverRear) {
      String pageCaption;
      ArrayList<PhotoSlot> targetTemplateSlots = targetTemplate.getPhotoSlots(targetPage.layoutMode);
      if (targetTemplate.hasNoPhotos()) {
        // no-photo template: use the first slot of a default template
        if (targetPage.pageType == PageType.CoverFront) {
          LayoutTemplateManager templateManager = LayoutTemplateManager.getInstance();
          pageCaption = (templateManager.getDefaultPageTemplate(pb.type).getPhotoSlots(PageLayoutMode.ModeEnlarge).get(0)).caption;
        } else if (targetPage.pageType == PageType.CoverRear) {
          LayoutTemplateManager templateManager = LayoutTemplateManager.getInstance();
          pageCaption = (templateManager.getDefaultSquareTemplate(pb.type).getPhotoSlots(PageLayoutMode.ModeEnlarge).get(0)).caption;
        } else {
          pageCaption = null;
        }
      } else {
        // A cover template without slots can't take the photo: the case is sent to analytics with
        // both templates and layout modes, and the merge stops before either page changes.
        if (targetTemplateSlots == null || targetTemplateSlots.size() <= 0) {
          try {
            String reportString = String.format(Locale.getDefault(), "index:old=%d,new=%d, template:old=%s,drag=%s, layoutmode:page=%s,drag=%s",
                from, to,
                targetTemplate.getIdentifier(), dragTemplate.getIdentifier(),
                targetPage.layoutMode, dragPage.layoutMode);
            AnalyticsTracker.sendEvent(AppState.getApplication(), "Merge pages",
                "doMergePages--->photoSlots null!",
                reportString
                    + ", book=" + pb.bookUuid
                    + ", " + ServerUrls.getInstallID(), 1L);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return;
        }
        pageCaption = null;
      }

      // Only the first photo of the drag page is moved; a drag page without photos is still
      // removed below.
      if (dragPage.photos.size() > 0) {
        CALPhoto dragPhoto = dragPage.photos.get(0);
        // Because && binds tighter than ||, the first target slot's caption is used whenever the
        // target template has slots; the default template's caption is used only when there are
        // none and that caption is not empty.
        if (targetTemplateSlots != null && targetTemplateSlots.size() > 0
            || TextUtils.isEmpty(pageCaption)) {    // always use the first photo slot
          dragPhoto.slot = targetTemplateSlots.get(0).caption;
        } else {
          dragPhoto.slot = pageCaption;
        }

        // The photo object itself moves to the target, with its slot replaced and imageMeta
        // cleared.
        dragPhoto.imageMeta = null;
        targetPage.addPhoto(dragPhoto);

        // Edit info for the new slot is built from the item's id and pixel size, and only when
        // findItem() returns an item.
        if (dragPhoto.findItem() != null) {
          targetPage.initPhotoEditInfo(dragPhoto.slot, dragPhoto, new CALPhotoEditHelperBase.SizeSpec(dragPhoto.findItem().itemId, dragPhoto.findItem().imageWidth, dragPhoto.findItem().imageHeight));
        }
      }

      // The drag page is removed only after its photo has moved; the target then notifies its book
      // before the listener hears of the merge with the target's page type.
      pb.removePage(dragPage);

      targetPage.notifyIxriTraChanged();

      // listener must be an ValreBexArrangePageFragment, or this cast throws.
      if (listener != null) {
        ((ValreBexArrangePageFragment)listener).onPageMerged(from, to, targetPage.pageType);
      }
    } else {
      // Inner pages: the planner is asked for an arrangement of dragPage onto targetPage, and when
      // one with a layout exists, applyPhotos on the same planner instance applies it.
      boolean selfServiceWarning = (targetTemplate.isSocialBook() || dragTemplate.isSocialBook());

      PhotoArrangementPlanner planner = new PhotoArrangementPlanner();
      // A null arrangement skips the photo step only for a page without photos. An arrangement
      // without a layout returns before any page is removed.
      PhotoArrangementPlanner.Arrangement appliedArrangement = planner.findBestArrangement(dragPage, targetPage);
      if (appliedArrangement == null && dragPage.photos.size() > 0) {
        Logger.e(TAG, "mergeItems--->appliedArrangement==null");
        return;
      }

      // --- Take care of photos of old layout ---
      if (appliedArrangement != null) {
        TemplateLayout newLayout = appliedArrangement.layout;
        if (newLayout == null) {
          Logger.e(TAG, "changeLayoutByRemoveImage--->newTemplate==null");
          return;
        }
        Logger.d(TAG, "changeLayoutByRemoveImage--->old template = " + targetTemplate.getIdentifier()
            + ", new template = " + newLayout.getIdentifier());

        planner.applyPhotos();
      }

      // For social-book merges that leave more than one slot, the CP layout modes fall back to
      // their plain counterparts and captions are cleared; other modes are left as they are.
      if (selfServiceWarning
          && targetPage.getPhotoSlots() != null
          && targetPage.getPhotoSlots().size() > 1) {
        // reset layout mode
        PageLayoutMode layoutMode = targetPage.layoutMode;
        if (layoutMode == PageLayoutMode.ModeDefaultCP) {
          targetPage.setLayoutModeInternal(PageLayoutMode.ModeDefault);
        } else if (layoutMode == PageLayoutMode.ModeEnlargeCP) {
          targetPage.setLayoutModeInternal(PageLayoutMode.ModeEnlarge);
        }

        targetPage.clearCaptions();
      }

      // Unlike the cover branch, the listener hears of the merge before the target notifies its
      // book, always with PageType.Page, and the change is then recorded for undo under the target
      // index.
      pb.removePage(dragPage);

      if (listener != null) {
        ((ValreBexArrangePageFragment)listener).onPageMerged(from, to, PageType.Page);
      }

      targetPage.notifyIxriTraChanged();

      UndoRedoManager.recordChange(to);
    }
  }

  @Override
  public void onDragEnd() {
    // Lets getView reuse views again.
    mergeInProgress = false;
  }

  @Override
  public int getColumnCount() { return thumbWidth; }

  @Override
  public void onItemMoved(int startPosition, int endPosition) {
    // drop the cached page views of all moved positions
    int minIndex = Math.min(startPosition, endPosition);
    int maxIndex = Math.max(startPosition, endPosition);
    // getPageView may build and cache a view just so its page can be found; that entry is then
    // dropped as well.
    for (int i = minIndex; i <= maxIndex; i++) {
      CALPageView pageView = getPageView(i, showNumbers, showBorder, false);
      if (pageView.getWDPage() != null) pageViewCache.remove(pageView.getWDPage().toString());
    }

    // Example: a move from position 5 to 3 first clears the cached views of positions 3, 4 and 5,
    // then becomes movePage(4, 2).
    startPosition -= 1;
    endPosition -= 1;
    Logger.e(TAG, "reorderItems--->from = " + startPosition + ", to = " + endPosition);
    IxriTraPageUtils.instance().movePage(startPosition, endPosition);

    // The book edit is broadcast before the handler gets message 1002 with both arguments 0; a
    // failure to send is only logged.
    BookManager.getInstance().broadcastBookEdited();

    try {
      Message msg = Message.obtain(handler, 1002, 0, 0);
      handler.sendMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final String getPageTitle(int position) {
    // Positions 2 and getCount() - 3 get the inside label; any other position gets the page label
    // plus position - 2, so position 5 reads as the page label followed by 3.
    String pageTitle;
    if (position==2 || position == getCount()-3) {
      pageTitle=context.getText(R.string.cal_TXT_PAGE_INSIDE).toString();
    } else {
      pageTitle=context.getText(R.string.cal_TXT_PAGE) + " " + (position - 2);
    }
    return pageTitle;
  }

  /**
   * Returns the page view of a grid position, creating and caching it when needed.
   * Position 1001 stands for the spine, which shows a copy of the first page.
   */
  public final CALPageView getPageView(int position, boolean showNumbers, boolean showBorder, boolean isForEditView) {
    // Same position-to-index mapping as getView; for the spine position 1001 the result is
    // replaced by 1001 % 1001 = 0, so the spine is built from page 0.
    int pageIndex=position;
    if (pageIndex == getCount()-1) {
      pageIndex = position - 2;
    } else if (pageIndex != 0) {
      pageIndex = position - 1;
    }

    CALPage p;
    if (position == 1001) {
      pageIndex = position % 1001;
      p = IxriTraPageUtils.instance().getPage(pageIndex).copyPage();
    } else {
      p = IxriTraPageUtils.instance().getPage(pageIndex);
    }

    SoftReference<CALPageView> pageViewRef = null;
    CALPageView createdView = null;
    CALPageView cachedPageView = null;
    final CALPageView.ViewCallback pageViewListener;
    final CALPageView.PageFlags pageFlags;

    {
      // A cached view is used only if its soft reference has not been cleared; an exception during
      // lookup counts as a miss.
      if (pageViewCache != null && pageViewCache.size() > 0) {
        try {
          pageViewRef = pageViewCache.get(p.toString());
          if (pageViewRef != null)
            cachedPageView = pageViewRef.get();
        }catch(Exception e){
          e.printStackTrace();
          cachedPageView = null;
        }
      }

      // On a miss a new view is built with a callback and flags; a hit returns the cached view
      // unchanged and leaves pages as it is.
      if (cachedPageView == null) {
        Logger.d("WREN-3644", "getView--->getPageViewByIndex New, " + position);
        pageViewListener = new CALPageView.ViewCallback() {
          @Override
          public void onPageAttached(CALPageView pageView) {
            // On attach, pages that can refresh or have a raster enabled and whose captions can't
            // be edited get the raster colour chosen for cover pages.
            if (pageView.getWDPage() != null
                && (pageView.getWDPage().canRefreshRaster() || pageView.getWDPage().hasAnyRasterEnabled())
                && !pageView.getWDPage().canEditCaptions()) {
              CALPageView.getProperRasterColorForCoverPage(pageView,pageView.getWDPage());
            }

            if (pageView.hasLowResPhotoSlot()) {
              ViewGroup pageViewContainer = (ViewGroup) pageView.getParent();
              if (pageViewContainer != null) {
                ViewGroup pageViewItem = (ViewGroup) pageViewContainer.getParent();
                if (pageViewItem != null && pageViewItem.findViewById(R.id.design_book_warning) != null) {
                  ImageView warningIcon = pageViewItem.findViewById(R.id.design_book_warning);
                  ViewGroup homeRootLL = pageViewItem.findViewById(R.id.item_pageview);
                }
              }
            }

          }

          @Override
          public void onPageDetached(CALPageView pageView) {

          }

          @Override
          public void onAttach2() {

          }

          @Override
          public void onDetach2() {

          }

        };

        // New views are locked, follow the given border flag, and are marked dirty when the page
        // is a cover page.
        pageFlags = new CALPageView.PageFlags();
        pageFlags.isLocked=true;
        pageFlags.showBorder = showBorder;
        pageFlags.isDirty =  (p !=null&&(p.isCoverPage() ));
        // For the edit view (the spine) the view is built from p through IxriTraPageUtils and
        // marked ready; otherwise the page at pageIndex builds its own view at thumbnail size.
        if(isForEditView){
          pageFlags.isReady=true;
          cachedPageView = IxriTraPageUtils.instance().createPageViewForPage(context, p ,thumbWidth,thumbHeight,pageViewListener,pageFlags);
        }
        else {
          CALPage page = IxriTraPageUtils.instance().getPage(pageIndex);
          if (page != null && context != null) {
            createdView = page.createPageView(context, thumbWidth, thumbHeight, pageViewListener, pageFlags);
          } else {
            Logger.e("k", "getViewByIndex--->page==null!");
          }
          cachedPageView = createdView;
        }

        if (addDeleteMode != 0) {
          cachedPageView.isLoaded = false;
        } else {
          cachedPageView.isLoaded = true;
        }

        cachedPageView.isLoaded=showNumbers;
        CALPage wdPage= cachedPageView.getWDPage();

        // The spine is cached under its copied page and leaves pages untouched; any other position
        // also stores the view's page in pages at that position.
        if(position == 1001){
          pageViewCache.put(p.toString(), new SoftReference<CALPageView>(cachedPageView));
        } else {
          pages.set(position,new SoftReference<CALPage>(wdPage));
          pageViewCache.put(wdPage.toString(), new SoftReference<CALPageView>(cachedPageView));
        }
      }
    }

    return cachedPageView;
  }

  /**
   * Called once from the constructor; the flags follow addDeleteMode only when this runs again.
   */
  public final void updateModeFlags() {
    // numbers and borders are only shown in move mode
    if (addDeleteMode == 1 || addDeleteMode == 2) {
      showNumbers = false;
      showBorder = false;
    } else if (addDeleteMode == 3) {
      showNumbers = true;
      showBorder = true;
    } else {
      showNumbers = false;
      showBorder = false;
    }
  }

  public final void computeLayoutSizes() {

    // Example: cellWidth 200 px with PAGE_SPACING 8 px (4 dp at density 2) gives 184 px; a page
    // ratio of 1.4 makes the page 257.6 px tall.
    float sCellWidth = (this.cellWidth - PAGE_SPACING * 2);

    DimensionsRepository.getInstance();
    float height = DimensionsRepository.getPageRatio() * sCellWidth;

    int bleedOffset = CALPageView.bleedOffsetX;

    RectF frame = new RectF(0, 0, sCellWidth, height);
    this.cellRect = new RectF(frame.left, frame.top, frame.right, frame.bottom);
    this.pageRect = new RectF(0, 0, sCellWidth , height);

    // Without a current book the dimensions go back to defaults; the ratio is read again below, so
    // the sizes from here on use the default ratio while cellRect keeps the one read above.
    IxriTra pb = BookManager.getInstance().currentBook;
    if (pb == null) {
      DimensionsRepository.resetToDefault();
    }

    coverCellWidth = (int)cellRect.width();
    float pageRatio = DimensionsRepository.getPageRatio();
    // Continuing the example with a 52 px label and 4 dp = 8 px: (int)(184 × 1.4) + 52 − 8 = 257 +
    // 44 = 301.
    pageCellHeight = (int) (coverCellWidth * pageRatio)+ pageLabelHeight - ScreenUtils.dipToPixels(4.0F);
    pageTopMargin = GRID_MARGIN;
    // Rear cover: the background is 57 px wider and 38 px taller than the page, shifted 27 px past
    // the right edge and placed 20 px above GRID_MARGIN.
    coverWidth = (int)(cellRect.width() + backCoverLeftPadding + backCoverRightPadding);

    {
      coverHeight = (int)(cellRect.width() * pageRatio + backCoverTopPadding + backCoverBottomPadding);
      coverRightMargin = (int) (backCoverRightPadding * -1.0F);
      coverTopMargin = (int) (GRID_MARGIN - (float) backCoverTopPadding);
      coverGravity = Gravity.RIGHT|Gravity.TOP;
    }

    // inside cover, scaled from the reference artwork
    if (spineEnabled) {
      IxriTra book = BookManager.getInstance().currentBook;
      if (book != null && book.isSquareCalendar()) {
        // Square books scale by coverCellWidth / 385 as well; only the height loses 1 dp, and the
        // reference top and left offsets differ slightly.
        float ratio = (float) coverCellWidth / squareFrontCoverBoxWidthRef;
        frontCoverWidth = (int) (squareFrontCoverWidthRef * ratio);
        frontCoverHeight = (int) (squareFrontCoverHeightRef * ratio - ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F));
        frontCoverTopMargin = (int) (GRID_MARGIN - squareFrontCoverTopRef * ratio);
        frontCoverLeftMargin = (int) (squareFrontCoverLeftRef * ratio) * -1;
        frontCoverGravity = Gravity.LEFT | Gravity.TOP;
        spineLeftMargin = (int) (squareSpineMarginRef * ratio + frontCoverLeftMargin);
      } else {
        // Example with coverCellWidth 184: ratio ≈ 0.478, so the artwork is about 242 px wide and
        // 166 px tall before 1 dp comes off each, the left margin is −35, and spineLeftMargin is
        // (int)(16.7 − 35) = −18.
        float ratio = (float) coverCellWidth / frontCoverBoxWidthRef;
        frontCoverWidth = (int) (frontCoverWidthRef * ratio - ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F));
        frontCoverHeight = (int) (frontCoverHeightRef * ratio - ScreenUtils.dipToPixels(AppState.getApplication(), 1.0F));
        frontCoverTopMargin = (int) (GRID_MARGIN - frontCoverTopRef * ratio);
        frontCoverLeftMargin = (int) (frontCoverLeftRef * ratio) * -1;
        frontCoverGravity = Gravity.LEFT | Gravity.TOP;
        spineLeftMargin = (int) (spineMarginRef * ratio + frontCoverLeftMargin);
      }
    } else {
      // Without a spine, width and height scale separately: a 184 px wide cell gives a (int)(465 /
      // 388 × 184) = 220 px wide background.
      float ratio = cellRect.width() / noSpineBoxWidthRef;
      float width = cellRect.width();
      frontCoverWidth = (int) ((float) noSpineCoverWidthRef / noSpineBoxWidthRef * width);
      float coverBoxHeight = cellRect.height();
      frontCoverHeight = (int) ((float) noSpineCoverHeightRef / noSpineBoxHeightRef * coverBoxHeight);
      frontCoverLeftMargin = (int) (noSpineLeftOffsetRef * -1 * ratio);
      frontCoverTopMargin = (int) (GRID_MARGIN - noSpineTopOffsetRef * ratio);
      frontCoverGravity = Gravity.LEFT | Gravity.TOP;
    }
    {
      pageWidth = (int) (cellRect.width() );
      pageHeight = (int) cellRect.height();
    }

    pageTopOffset = (int) pageRect.height();
    // pageBottom is a fixed multiple of the page height, used only in the inner pages' title
    // offset.
    int pageBottom = (int) (pageTopOffset * 1.0245434F);

    // text
    {
      textWidth = (int) (this.cellWidth - PAGE_SPACING * 2);
    }
    textTopMarginNormal = ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F) + (pageBottom + GRID_MARGIN);
    textTopMarginEdge = ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F) + (pageHeight + GRID_MARGIN);
    // About twice PAGE_SPACING after truncation, e.g. 200 − 184 = 16.
    textSideMargin = (int) (this.cellWidth - textWidth);

    thumbWidth = (int) (cellRect.width() );
    thumbHeight = (int) (cellRect.height());

    // Button size follows smallPhoneMode at the time of this call, so a later change of that flag
    // needs another computeLayoutSizes to resize the buttons.
    this.buttonWidth = ScreenUtils.dipToPixels(AppState.getApplication(),smallPhoneMode ? 18.0F : 24.0F);
    this.buttonHeight = ScreenUtils.dipToPixels(AppState.getApplication(),!smallPhoneMode ? 24.0F : 18.0F);
    this.buttonHalfWidth = buttonWidth / 2f;
    this.buttonHalfHeight = buttonHeight / 2f;
  }

  public final void layoutPageView(ViewHolder holder, int position) {
    // page view, relative to index
    View itemPageView= holder.pageViewLayout;
    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) itemPageView.getLayoutParams();

    // Inner pages sit a little lower than covers: their top margin adds pageTopOffset × 19 / 1795
    // to GRID_MARGIN, rounded; e.g. 257 px with a 20 px margin gives round(2.72 + 20) = 23.
    if (position > 1 && position != getCount() - 1 && position != getCount() - 2) {
      float gridMargin = GRID_MARGIN;
      int bleedOffset = CALPageView.bleedOffsetX;
      p.topMargin = DecimalUtils.mathRound2Int(pageTopOffset * 19.0F / 1795.0F + gridMargin);
    } else {
      p.topMargin = GRID_MARGIN;
    }

    p.width = pageWidth;
    if (position != 0 && position != 1 && position != getCount() - 1) {
      p.height = pageHeight;
    } else {
      p.height = pageHeight;
    }
    // Left-hand (even) positions hug the cell's right edge and right-hand (odd) ones its left
    // edge; only the margin on the aligned side is reset.
    if (position % 2 == 0) {
      p.gravity = Gravity.RIGHT;
      p.rightMargin = 0;
    } else if (position % 2 == 1) {
      p.gravity = Gravity.LEFT;
      p.leftMargin = 0;
    }

    ViewGroup contentLayout = holder.contentLayout;
    contentLayout.updateViewLayout(itemPageView, p);

    // spine
    if (position == 1) {
      // Only position 1 touches the spine layout; it is placed at spineLeftMargin with the page
      // size, or hidden when spineEnabled is false.
      if (spineEnabled) {
        View spineLayout = holder.pageViewSpineLayout;
        spineLayout.setVisibility(View.VISIBLE);

        p = (FrameLayout.LayoutParams) spineLayout.getLayoutParams();
        p.topMargin = GRID_MARGIN;
        p.leftMargin = spineLeftMargin;

        p.width = pageWidth;
        p.height = pageHeight;
        p.gravity = Gravity.LEFT;

        contentLayout.updateViewLayout(spineLayout, p);
      } else {
        View spineLayout = holder.pageViewSpineLayout;
        spineLayout.setVisibility(View.GONE);
      }
    }
  }

  public final void bindBackground( ViewHolder holder,int position) {
    ImageView backgroundImage = holder.backgroundImage;
    FrameLayout.LayoutParams p;

    // The tip and trash-bin cells have no background; clearing the bitmap also wipes any image
    // left from a recycled view.
    if (position == 0 || position == getCount()-1) {
      backgroundImage.setImageBitmap(null);
      return;
    }

    // Each case starts from a background the width of the page cell and fills in the rest.
    p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    p.width = coverCellWidth;

    try {
      CALPage page = pages.get(position).get();
      Objects.requireNonNull(page.ixriTra);
    } catch (Exception e) {
      e.printStackTrace();
    }

    BookManager.getInstance();

    {
      // getCount() - 2 is checked before parity, so the rear cover gets its own artwork whichever
      // parity it has.
      if (position == getCount()-2) {
        p.width = coverWidth;
        p.height = coverHeight;
        p.rightMargin = coverRightMargin;
        p.topMargin = coverTopMargin;
        p.gravity = coverGravity;
        backgroundImage.setImageResource(R.drawable.cal_page_cover_rear_bg_75);

      } else if (position % 2 == 0) {
        p.height = pageCellHeight;
        p.topMargin = pageTopMargin;
        p.rightMargin = 0;
        backgroundImage.setImageResource(R.drawable.cal_page_bg_left_75);
        p.gravity = Gravity.RIGHT;
      } else if (position==1 ) {
        // Position 1 uses the front cover geometry from computeLayoutSizes and picks artwork by
        // spine and square format.
        p.width = frontCoverWidth;
        p.height = frontCoverHeight;
        p.leftMargin = frontCoverLeftMargin;
        p.topMargin = frontCoverTopMargin;
        p.gravity = frontCoverGravity;

        if (spineEnabled) {
          IxriTra book = BookManager.getInstance().currentBook;
          if (book != null && book.isSquareCalendar())
            backgroundImage.setImageResource(R.drawable.cal_page_cover_front_bg_withspine_square);
          else
            backgroundImage.setImageResource(R.drawable.cal_page_cover_front_bg_withspine);
        } else
          backgroundImage.setImageResource(R.drawable.cal_page_cover_front_bg);

      } else {
        p.height = pageCellHeight;
        p.topMargin = pageTopMargin;
        p.leftMargin = 0;
        backgroundImage.setImageResource(R.drawable.cal_page_bg_right_75);
        p.gravity = Gravity.LEFT;
      }

      backgroundImage.setLayoutParams(p);
    }
  }

  public final void bindPageTitle(ViewHolder holder,int position) {
    TextView itemText = holder.itemText;
    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) itemText.getLayoutParams();

    // size and margin
    p.width = textWidth;
    // Only inner positions use the normal offset; position 1, getCount() - 2 and the edge cells
    // use the edge offset.
    if (position > 1 && position < getCount()-2) {
      p.topMargin = textTopMarginNormal;
    } else {
      p.topMargin = textTopMarginEdge;
    }

    // tip and trash bin cells only get their position
    if (position == 0 || position == getCount()-1) {
      p.gravity = Gravity.LEFT | Gravity.TOP;
      // On the last cell of an odd count the title keeps a right margin; the first cell, and the
      // last cell of an even count, take the left margin instead.
      if (position != 0 && getCount() % 2 != 0) {
        p.leftMargin = 0;
        p.rightMargin = textSideMargin;
      } else {
        p.leftMargin = textSideMargin;
        p.rightMargin = 0;
      }
      itemText.setLayoutParams(p);
      return;
    }

    // position, left or right
    if (position % 2 == 0) {
      p.rightMargin = 0;
      p.leftMargin = textSideMargin;
      p.gravity = Gravity.RIGHT | Gravity.TOP;
    } else if (position % 2 == 1) {
      p.leftMargin = 0;
      p.rightMargin = textSideMargin;
      p.gravity = Gravity.LEFT | Gravity.TOP;
    }

    // text
    if (position == 1 || position == getCount() - 2) {
      p.gravity = Gravity.LEFT | Gravity.TOP;
      itemText.setGravity(Gravity.LEFT);
      if (position == getCount() - 2) {
        itemText.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_BACK));
      } else {
        IxriTra pb = BookManager.getInstance().currentBook;
        // The front cover shows the book's title when it is set.
        if (pb != null && !TextUtils.isEmpty(pb.title)) {
          itemText.setText(pb.title);
        } else {
          itemText.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
        }
      }
    } else if (position == 2 || position == getCount()-3) {
      // The pages next to the covers use getPageTitle's inside label.
      itemText.setText(getPageTitle(position));
    } else {
      if (position == 0) {
        itemText.setText("");
      } else {
        int pageIndex=position;
        {

          if (pageIndex == getCount()-1) {
            pageIndex = position - 2;
          } else if (pageIndex != 0) {
            pageIndex = position - 1;
          }

          IxriTraPageUtils pageUtils = IxriTraPageUtils.instance();
          CALPage page = pageUtils.getPage( pageIndex );
          // An add-page placeholder shows no title.
          if (page != null && page.pageType == PageType.AddPage) {
            itemText.setText("");
          } else {
            itemText.setText( getPageTitle( position ) );
          }
        }

      }
    }

    itemText.setGravity(Gravity.CENTER);
    itemText.setLayoutParams(p);
    itemText.setVisibility(View.VISIBLE);

    // low resolution warning
    if (holder.warningImage.getVisibility() == View.VISIBLE)
    {
      // The dialog opens only if the warning icon was visible when this bind ran; otherwise the
      // listener is cleared so a recycled view keeps no earlier handler.
      itemText.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          String title = context.getResources().getString(R.string.cal_low_resolution_title);
          String msg = context.getResources().getString(R.string.cal_low_resolution_message);
          builder.setTitle(title)
              .setMessage(msg)
              .setPositiveButton(R.string.cal_TXT_OK, new NoOpClickListener());
          builder.show();
        }
      });
    } else {
      itemText.setOnClickListener(null);
    }

    {
      holder.itemText.bringToFront();
    }
  }

  /* Shows the add or delete button of a page, depending on the mode */
  public final void bindAddDeleteButton(ViewHolder holder, int position) {
    ImageView button = holder.addDeleteButton;
    BitmapDrawable d=null;
    if (addDeleteMode == 0) {
      button.setVisibility(View.GONE);
      return;
    }

    // getPageView may create and cache the view here as well; its page type decides the button.
    CALPageView pageView = getPageView(position, showNumbers, showBorder, false);
    // Back-of-cover and add-page cells never get a button.
    if (pageView.getPageType() == PageType.CoverFrontBack || pageView.getPageType() == PageType.CoverRearBack || pageView.getPageType() == PageType.AddPage) {
      button.setVisibility(View.GONE);
      return;
    }

    button.setVisibility(View.VISIBLE);

    // Add mode: each remaining page gets the add icon and a listener bound to this position.
    if (addDeleteMode == 1) {
      d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cal_ic_action_addpage);
      button.setOnClickListener( new AddPageClickListener(this, position) );
    } else if (addDeleteMode == 2) {
      // Delete mode: the rear cover loses the button when the front cover's template has a rear
      // cover template; covers otherwise show it only when isSpecialPage() is true, and all other
      // pages show it.
      CALPage cover = BookManager.getInstance().currentBook.getFrontCover();
      if(pageView.getPageType() == PageType.CoverRear && cover.getTemplate().hasRearCoverTemplate()) {
        button.setVisibility(View.GONE);
      } else if( pageView.getPageType() == PageType.CoverRear
          || pageView.getPageType() == PageType.CoverFront ) {
        if(pageView.isSpecialPage()){
          button.setVisibility(View.VISIBLE);
        }else {
          button.setVisibility(View.GONE);
        }
      }else {
        button.setVisibility(View.VISIBLE);
      }

      d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cal_ic_action_deletepage);
      button.setOnClickListener( new DeletePageClickListener(this, position) );
    }

    button.setImageDrawable(d);

    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) button.getLayoutParams();
    p.width = buttonWidth;
    p.height = buttonHeight;
    FrameLayout.LayoutParams pageViewParams = (FrameLayout.LayoutParams) holder.pageViewLayout.getLayoutParams();

    // relative to parent
    if (position % 2 == 0) {
      p.gravity = Gravity.LEFT | Gravity.TOP;
      p.leftMargin = (int) (cellWidth - pageViewParams.width - buttonHalfWidth + spineOffset);

      p.topMargin = (int) (pageViewParams.topMargin - buttonHalfHeight);
    } else {
      p.gravity = Gravity.RIGHT | Gravity.TOP;
      p.rightMargin =  (int) (cellWidth - pageViewParams.width - buttonHalfWidth ) + spineOffset;

      p.topMargin = (int) (pageViewParams.topMargin - buttonHalfHeight);
    }

    button.setLayoutParams(p);
  }

  public final void bindItemView(View convertView, ViewHolder holder, int position, int pageIndex) {
    // warning mark
    holder.warningImage.setVisibility(View.GONE);
    int itemViewType= getItemViewType(position);
    // Types 0 to 3 are page cells; type 4 (position 0) gets the tip layout and type 5 (the last
    // position) the trash-bin layout.
    switch (itemViewType){
      case 0:
      case 1:
      case 2:
        bindPageView(holder, position, pageIndex);
        break;
      case 3:
        bindPageView(holder, position, pageIndex);
        break;
      case 4:
        bindFrontCover(holder);
        break;
      case 5:
        bindBackCover(holder,position);
        break;
    }

    // Same drag-item flags as the full bind in getView.
    if (itemViewType != 4 && itemViewType != 5)
    {
      CALDragGridItemView child = (CALDragGridItemView) convertView;
      child.setIndex(pageIndex);
      IxriTra pb = BookManager.getInstance().currentBook;
      if (pb != null) {
        CALPage page = pb.getPageAt(pageIndex);
        if (page != null) {
          boolean hasAnyPhotoAdded= page.hasPhotos() ;
          // Support for no-photo templates
          if ((page.isFrontCover() || page.isRearCover())
              && page.getTemplate() != null
              && page.getTemplate().hasNoPhotos()) {
            hasAnyPhotoAdded = false;
          }
          child.setHasPhotoAdded(hasAnyPhotoAdded);
          if (child.hasPhotoAdded)
            child.setPhotoSlotCount(page.getTemplate().photoCount);
          child.setIsTextOnly(page.isLayoutExtended());
        }
      }
    }

    bindPageTitle(holder, position);

    if (itemViewType != 4 && itemViewType != 5)
      bindAddDeleteButton(holder, position);
  }

  public final void bindFrontCover(ViewHolder holder) {
    FrameLayout.LayoutParams p;

    // Binds the tip cell at position 0 and removes any page view left from recycling.
    setViewVisibility(holder, false, true, false);
    holder.pageViewLayout.removeAllViews();
    {

      View tipLayout = holder.tipLayout;
      View trashBinLayout = holder.trashBinLayout;
      View contentLayout = holder.contentLayout;
      // In off and move modes the tip shows with adaptive right margins, which need context to be
      // a FragmentActivity; non-tablet screens use 10 sp text, small phones hide the main tip, and
      // the change-order tip is always hidden. In add and delete modes the cell is blank but keeps
      // its space (INVISIBLE).
      if (addDeleteMode == 0 || addDeleteMode == 3) {
        p = (FrameLayout.LayoutParams) tipLayout.getLayoutParams();
        p.leftMargin = (int) (PAGE_SPACING * 2);
        tipLayout.setLayoutParams(p);
        tipLayout.setVisibility(View.VISIBLE);

        TextView txtTip = holder.txtTip;
        TextView txtTipChangeOrder = holder.txtTipChangeOrder;
        FrameLayout.LayoutParams tipContainerParams = (FrameLayout.LayoutParams) holder.tipLinearLayout.getLayoutParams();
        LinearLayout.LayoutParams txtTipParams = (LinearLayout.LayoutParams) txtTip.getLayoutParams();
        LinearLayout.LayoutParams txtTipChangeOrderParams = (LinearLayout.LayoutParams) txtTipChangeOrder.getLayoutParams();
        txtTipParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) context, 15.0F);
        txtTipChangeOrderParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) context, 15.0F);
        tipContainerParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) context, 12.0F);
        if (!ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) {
          txtTip.setTextSize(10.0F);
          txtTipChangeOrder.setTextSize(10.0F);
        }
        if (smallPhoneMode) {
          txtTip.setVisibility(View.GONE);
        } else {
          txtTip.setVisibility(View.VISIBLE);
        }
        txtTipChangeOrder.setVisibility(View.GONE);

        trashBinLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
      } else {
        tipLayout.setVisibility(View.INVISIBLE);
        trashBinLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  public final void bindBackCover(ViewHolder holder, int position) {
    FrameLayout.LayoutParams p;
    holder.pageViewLayout.removeAllViews();
    // Binds the trash-bin cell at the last position and removes any page view left from recycling.
    setViewVisibility(holder, false, false, true);
    {

      View tipLayout = holder.tipLayout;
      View trashBinLayout = holder.trashBinLayout;
      View contentLayout = holder.contentLayout;
      // Outside add and delete modes the trash-bin area spans the cell less both spacings, aligns
      // by parity, and shows only while showTrashBin is set; in those modes the cell is blank.
      if (addDeleteMode != 1 && addDeleteMode != 2) {
        p = (FrameLayout.LayoutParams) trashBinLayout.getLayoutParams();
        p.width = (int) (cellWidth - PAGE_SPACING * 2);
        if (position % 2 == 0) {
          p.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
        } else if (position % 2 == 1) {
          p.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        }
        trashBinLayout.setLayoutParams(p);
        if (showTrashBin)
          trashBinLayout.setVisibility(View.VISIBLE);
        else
          trashBinLayout.setVisibility(View.GONE);

        tipLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
      } else {
        tipLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        trashBinLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  public final void bindPageView(ViewHolder holder, int position, int pageIndex) {

    // Position 1 with a spine first fills the spine layout with the spine view (position 1001),
    // backed by that page's background colour.
    if (position == 1 && spineEnabled) {
      LinearLayout pageViewLayout = holder.pageViewSpineLayout;
      pageViewLayout.removeAllViews();

      setViewVisibility(holder, true, false, false);

      // 1001 is the spine, drawn from a copy of the first page
      CALPageView pageView = getPageView(1001, showNumbers, showBorder,true);
      pageViewLayout.setBackgroundColor(pageView.getWDPage().getBackgroundColorValue());

      // A view can have only one parent, and a cached view may still sit in an earlier layout, so
      // it is detached before addView.
      if (pageView.getParent() != null)
        ((ViewGroup) pageView.getParent()).removeView(pageView);
      pageViewLayout.addView(pageView);
      pageViewLayout.setVisibility(View.VISIBLE);
      pageView.refreshPage(pageView.page,false);

      // move bg and text to front to avoid being covered by pageview
      holder.backgroundImage.bringToFront();
      holder.itemText.bringToFront();
    }

    {
      LinearLayout pageViewLayout = holder.pageViewLayout;
      pageViewLayout.removeAllViews();

      setViewVisibility(holder, true, false, false);

      CALPageView pageView = getPageView(position, showNumbers, showBorder,false);

      // The rear cover shows the badge image only when the back cover config has a non-empty
      // getSnipe() value and the rear-cover badge is not yet marked clicked in preferences; every
      // other page hides it.
      if(pageView.getPageType() == PageType.CoverRear){
        CALBackCoverConfig bcc = CalendarConfig.getBackCoverPreference();
        boolean needShowTip = false;
        if(bcc != null && !TextUtils.isEmpty(bcc.getSnipe()) ){
          needShowTip = !PreferencesManager.instance().getBoolean( CALBookSettings.getKeyRearCoverBadgeClicked(), false );
        }
        if(needShowTip){
          ImageLoader.getInstance().displayImage( holder.addAuthorImage, bcc.getSnipe() );
          holder.addAuthorImage.setVisibility(View.VISIBLE);
        }else{
          holder.addAuthorImage.setVisibility(View.GONE);
        }
      }else{
        holder.addAuthorImage.setVisibility(View.GONE);
      }

      // These texts replace the title for add-page and back-of-rear-cover views.
      TextView backOfPageText=holder.itemText;
      if(pageView.getPageType() == PageType.AddPage){
        backOfPageText.setText("");
      }
      else if(pageView.getPageType() == PageType.CoverRearBack){
        backOfPageText.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
      }

      if (pageView.getParent() != null)
        ((ViewGroup) pageView.getParent()).removeView(pageView);
      pageViewLayout.addView(pageView);
      pageViewLayout.setVisibility(View.VISIBLE);

      // The handler is told of each bound page view (what 2001, position, page index, view) before
      // the page is refreshed; a failure to send is only logged.
      try {
        Message msg = Message.obtain(handler, 2001, position,pageIndex, pageView);
        handler.sendMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }

      pageView.refreshPage(pageView.page,false);
    }
  }

  /*
   * Set Cell Width
   */
  public final void setCellWidth(float aCellWidth) {
    Logger.e(TAG, "setCellWidth--->width = " + aCellWidth);
    // The width given is the raw cell width; on PAD_3x4 screens spineOffset is taken off, e.g. 300
    // px less 74 px (37 dp at density 2) leaves 226. Sizes are recomputed at once, but cells
    // already drawn change only when the grid redraws.
    cellWidth = aCellWidth;
    if (ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PAD_3x4)
      cellWidth = cellWidth - spineOffset;

    computeLayoutSizes();
  }

}
