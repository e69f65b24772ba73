/*
 * Adapts the current book's pages to a drag grid: position 0 is an add-page tip cell, the last
 * position is a trash bin, and each position between shows one page, with position 1 as the front
 * cover and the next-to-last as the rear cover. setCellWidth must supply the column width before
 * cells are bound, because computeSizes derives every pixel size from it. getView binds a cached
 * or newly built CALPageView into each cell, and views are cached as soft references keyed by
 * their page's toString. Drag callbacks reorder pages or merge a page dropped onto position 1,
 * then report the change to the book, handler and listener.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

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
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.PhotoArrangementPlanner;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager;
import com.zalrolix.fpuk.R;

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
import app.click2.IxriTraPageUtils;
import app.resources.CurrencyFormatter;
import app.calendar.CalendarConfig;
import app.calendar.ServerUrls;
import app.calendar2.PhotoSlot;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as its own DragGridListener: the drag callbacks further down override that interface.
 */
public final class ArrangePageAdapter
        extends BaseAdapter
        implements DragGridListener {
    public static final String TAG = ArrangePageAdapter.class.getSimpleName();
    public Context context;
    public LayoutInflater inflater;
    /**
     * 0 hides the add/delete buttons, 1 shows add buttons and 2 shows delete buttons; modes 1 and
     * 2 also blank the tip and trash cells, while 3 keeps the tip cell as 0 does.
     */
    public int editMode = 0;
    public DisplayMetrics displayMetrics;
    /**
     * Page views held through soft references, keyed by their CALPage's toString and built with a
     * capacity argument of 30. A cleared reference or a missing key makes getPageView build a new
     * view, and onItemMoved evicts the entries for every position a move shifts.
     */
    public LruCache2<String, SoftReference<CALPageView>> pageViewCache = new LruCache2<>(30);
    /**
     * One entry per grid position, the tip and trash cells included, so it lines up with getCount.
     * getPageView overwrites entries with soft references to the pages it builds views for, and
     * updateBackground reads the book back through them.
     */
    public ArrayList<SoftReference<CALPage>> pageRefs = new ArrayList<>();
    /**
     * Horizontal inset on each side of a cell; computeSizes subtracts twice this from cellWidth to
     * get the page width.
     */
    public static final float sideInset = ScreenUtils.dipToPixels(AppState.getApplication(), 15.0F);
    /**
     * Gap above each page container, and the baseline for the background and label top margins.
     */
    public static final int topOffset = ScreenUtils.dipToPixels(AppState.getApplication(), 20.0F);
    public static final int smallMargin = ScreenUtils.dp2px(5.0F);
    /**
     * Cover and page background images are larger than the page they frame: by coverPadding* on
     * each side of a cover (rearCoverBottomOffset below the rear cover), and by pageShadowHeight
     * below an inner page.
     */
    public static final int coverPaddingLeft = ScreenUtils.dp2px(5.0F);
    public static final int coverPaddingRight = ScreenUtils.dp2px(5.0F);
    public static final int coverPaddingTop = ScreenUtils.dp2px(5.0F);
    public static final int coverPaddingBottom = ScreenUtils.dp2px(5.0F);
    public static final int rearCoverBottomOffset = ScreenUtils.dp2px(5.0F);
    public static final int pageShadowHeight = ScreenUtils.dp2px(3.0F);
    /**
     * Cover preview frame (IxriTra.mergeCoverPreview), in units of the cover's reference size
     * REF_WIDTH x REF_HEIGHT: the frame is COVER_WIDTH x COVER_HEIGHT and the cover sits OFFSET_X
     * in and BASE_OFFSET_Y - OFFSET_Y down.
     */
    public static final int REF_WIDTH = 1000;
    public static final int REF_HEIGHT = 1000;
    public static final int COVER_WIDTH = 1060;
    public static final int COVER_HEIGHT = 1060;
    public static final int OFFSET_X = 30;
    public static final int BASE_OFFSET_Y = 0;
    public static final int OFFSET_Y = -30;
    /**
     * These are the values getItemViewType returns; bindItem switches on them, and all four page
     * types end up in bindPageView.
     */
    private static final int ITEM_VIEW_TYPE_PAGE_1 = 0;
    private static final int ITEM_VIEW_TYPE_PAGE_2 = 1;
    private static final int ITEM_VIEW_TYPE_PAGE_L = 2;
    private static final int ITEM_VIEW_TYPE_PAGE_R = 3;
    private static final int ITEM_VIEW_TYPE_ADD_PAGE = 4;
    private static final int ITEM_VIEW_TYPE_TRASH_BIN = 5;
    /**
     * Grid position whose cell getView keeps INVISIBLE; onItemInserted sets it, and -1 hides
     * nothing.
     */
    public int dragPosition = -1;
    /**
     * Read only by bindTrashBin to show or hide the trash cell; setDragEnabled rebinds so the
     * change appears.
     */
    public boolean dragEnabled = false;
    /**
     * While true, getView ignores convertView and inflates and fully binds a new cell every time.
     */
    public boolean dragging = false;
    /**
     * Compared with ViewHolder.compact in getView, so a recycled cell bound under the other value
     * gets a full bind. computeSizes also reads it for the button size, so it must rerun after
     * this changes.
     */
    public boolean compactMode = false;
    /**
     * Taken off cellWidth and added to the button margins on PAD_3x4 screens; 0 on other screens.
     */
    public int padOffset = 0;
    /**
     * Receives message 1002 after a page move, and message 2001 with position, page index and view
     * after each page view is bound.
     */
    public Handler handler;
    public ArrangePageListener listener = null;
    /**
     * Passed to getPageView as editable and isEditMode; set only in the constructor.
     */
    public boolean editableFlag = true;
    public boolean interactiveFlag = true;
    public static int photoWidthA = 35;
    public static int photoWidthB = 35;
    public static int photoHeightA = 28;
    public static int photoHeightB = 28;
    public static int captionMarginA = 12;
    public static int captionMarginB = 13;
    public static int rearHeightA = 75;
    public static int rearMarginA = 30;
    public static int rearMarginB = 28;
    public static int frontWidthA = 507;
    public static int frontWidthB = 507;
    public static int frontWidthC = 348;
    public static int frontWidthD = 442;
    public static int frontHeightA = 385;
    public static int frontHeightB = 385;
    public static float scaleA = (float) photoHeightB / frontHeightB;
    public static float scaleB = (float) photoHeightB / frontHeightB;
    public static int frontLeftOffset = 19;
    public static int frontTopOffset = 38;
    public static int spareA = 19;
    public static int spareB = 18;
    /**
     * Cover backgrounds are larger than the page by Ref/Base, 1170/1132 across and 933/877 down,
     * and shifted by the front offsets scaled by page width over the Base width. computeSizes
     * applies the same front right and top offsets to the rear cover.
     */
    public static int frontWidthRef = 1170;
    public static int frontHeightRef = 933;
    public static int frontWidthBase = 1132;
    public static int frontHeightBase = 877;
    public static int spareC = 19;
    public static int frontTopAdjust = 38;
    public static int frontRightOffset = 19;
    public static int spareD = 18;
    public static int rearWidthRef = 1170;
    public static int rearHeightRef = 933;
    public static int rearWidthBase = 1132;
    public static int rearHeightBase = 877;
    public static int spareE = 19;
    public static int spareF = 19;
    public static int spareG = 19;
    public static int spareH = 19;
    public static int textBaseline = 52;
    /**
     * Pixel sizes below are written only by computeSizes and read while binding. Until
     * setCellWidth runs they derive from a cellWidth of 0, and most of them are then zero or
     * negative.
     */
    public int innerWidth = 0;
    public int innerLeft = 0;
    public int innerRight = 0;
    public int innerHeight = 0;
    public int innerTop = 0;
    public int coverRearWidth = 0;
    public int coverRearHeight = 0;
    public int coverRearTop = 0;
    public int coverRearRight = 0;
    public int coverRearGravity = Gravity.LEFT | Gravity.TOP;
    public int frontWidth = 0;
    public int frontHeight = 0;
    public int frontTop = 0;
    public int frontLeft = 0;
    public int frontGravity = Gravity.LEFT | Gravity.TOP;
    public int textWidth = 0;
    public int textTopInner = 0;
    public int textTopOuter = 0;
    public int textSideMargin = 0;
    public int pageViewWidth = 0;
    public int pageViewHeight = 0;
    public int itemWidth = 0;
    public int itemHeight = 0;
    public int scaledHeight = 0;
    /**
     * Column width in pixels after the PAD_3x4 reduction; getView binds nothing while it is not
     * positive.
     */
    public float cellWidth;
    /**
     * Taller box for inner pages: page width by page height times 2.0091324; its height becomes
     * scaledHeight.
     */
    public RectF scaledRect;
    /**
     * Page box at the cell width less both insets, with its height from the page ratio; covers and
     * page views use this size.
     */
    public RectF pageRect;
    public int buttonWidth = 0;
    public int buttonHeight = 0;
    public float buttonHalfWidth = 0;
    public float buttonHalfHeight = 0;

    /**
     * params becomes pageRefs as it is, so its size sets the number of grid positions, and its
     * elements are expected to be SoftReferences to CALPage. Sizes are computed here while
     * cellWidth is still 0, and setCellWidth recomputes them.
     */
    public ArrangePageAdapter(Activity context, ArrayList params, Handler handlerIn, ArrangePageListener listenerIn) {
        int dragOffset = ScreenUtils.dp2px(3.0F);
        this.context = context;
        this.pageRefs = params;
        this.handler = handlerIn;
        this.inflater = LayoutInflater.from(context);
        this.listener = listenerIn;
        ScreenUtils.ScreenType type = ScreenUtils.checkDeviceType(AppState.getApplication());
        // On PAD_3x4 screens padOffset is set here, and setCellWidth later takes it off the cell
        // width.
        if (type == ScreenUtils.ScreenType.PAD_3x4) {
            this.padOffset = ScreenUtils.dipToPixels(AppState.getApplication(), 37.0F);
            dragOffset = ScreenUtils.dp2px(5.0F);
        }

        this.displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);
        BookManager bookMgr = BookManager.getInstance();
        bookMgr.getClass();
        computeSizes();
        // Modes 1 and 2 turn both flags off, but editMode still holds its initial 0 at this point,
        // so both flags end up true.
        if (this.editMode != 1 && this.editMode != 2) {
            if (this.editMode == 3) {
                this.editableFlag = true;
                this.interactiveFlag = true;
            } else {
                this.editableFlag = true;
                this.interactiveFlag = true;
            }
        } else {
            this.editableFlag = false;
            this.interactiveFlag = false;
        }
    }

    /**
     * Looks up each child once and stores the holder as the view's tag, which getView reads back
     * for recycled cells.
     */
    public static ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.addDeleteButton = v.findViewById(R.id.button_addordeletepage);
        holder.designWarning = v.findViewById(R.id.design_book_warning);
        ImageView imageTrashbin = v.findViewById(R.id.image_trashbin);
        holder.layoutBg = v.findViewById(R.id.layout_bg);
        holder.contentLayout = v.findViewById(R.id.layout_content);
        holder.tipLayout = v.findViewById(R.id.layout_tip);
        holder.tipContainer = v.findViewById(R.id.llLayoutTip);
        holder.spineClickArea = v.findViewById(R.id.spine_clickarea);
        holder.trashBinLayout = v.findViewById(R.id.layout_trashbin);
        holder.pageViewContainer = v.findViewById(R.id.item_pageview);
        holder.pageViewSpine = v.findViewById(R.id.item_pageview_spine);
        holder.itemText = v.findViewById(R.id.item_text);
        holder.tipText = v.findViewById(R.id.txt_tip);
        holder.tipChangeOrderText = v.findViewById(R.id.txt_tip_changeorder);
        TextView itemTrashbinText = v.findViewById(R.id.item_trashbin_text);
        holder.authorIcon = v.findViewById(R.id.ivAddAuthor);
        v.setTag(holder);
        return holder;
    }

    /**
     * Takes a grid position and reads the page at position - 1, so position 0 must not be passed.
     * The result is that page's month in the country locale followed by the year, upper-cased in
     * the same locale; a page without a book uses the current date.
     */
    public String getPageHeaderTitle(int position) {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        CALPage calPage = ixriTra.getPageAt(position - 1);
        calPage.getClass();
        Calendar calendar = Calendar.getInstance();
        if (calPage.ixriTra != null) {
            calendar = calPage.getPageCalendar(calPage.ixriTra.startDate);
        }

        String result = String.format("%s %d", calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, AppState.getCountry().locale), calendar.get(Calendar.YEAR));
        return result == null ? "" : result.toUpperCase(AppState.getCountry().locale);
    }

    /**
     * The type follows the position, not the page content. With count 10, position 0 is type 4
     * (tip), 9 is type 5 (trash), 8 is type 1 (rear cover), 1 is type 0 (front cover), 2, 4 and 6
     * are type 2, and 3, 5 and 7 are type 3. The end positions are checked first, so they win over
     * the parity test.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        } else if (position == this.getCount() - 1) {
            return 5;
        } else if (position == this.getCount() - 2) {
            return 1;
        } else if (position % 2 == 0) {
            return 2;
        } else if (position == 1) {
            return 0;
        } else {
            return 3;
        }
    }

    /**
     * Must cover every value getItemViewType returns, 0 through 5.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Counts the two non-page cells too, so every grid position in this class, 0 and getCount() -
     * 1 included, indexes pageRefs.
     */
    @Override
    public int getCount() {
        return this.pageRefs.size();
    }

    /**
     * Returns the SoftReference held for the position, not the page.
     */
    @Override
    public Object getItem(int position) {
        return this.pageRefs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Binding takes one of two paths. A recycled cell bound in the same compact mode is refreshed
     * in place through updateContainerLayout, updateBackground and bindItem. A new cell, a cell
     * bound in the other compact mode, or any cell during a drag gets the full bind further down.
     * Any exception is printed, and the view is returned as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        int index = position;

        // With count 10, position 0 maps to page index 0, positions 1 through 8 map to indices 0
        // through 7, and the trash bin at 9 maps to 7 as well. The two non-page cells therefore
        // borrow the indices of the front and rear covers.
        try {
            if (position == this.getCount() - 1) {
                index = position - 2;
            } else if (position != 0) {
                index = position - 1;
            }

            // true when the item needs a full bind: a new view or a changed compact mode
            boolean result;
            if (this.dragging) {
                view = this.inflater.inflate(R.layout.cal_wd_arrangepage_grid_item, parent, false);
                holder = createViewHolder(view);
                result = true;
            } else if (convertView == null) {
                view = this.inflater.inflate(R.layout.cal_wd_arrangepage_grid_item, parent, false);
                holder = createViewHolder(view);
                result = true;
            } else {
                holder = (ViewHolder) convertView.getTag();
                result = holder.compact != this.compactMode;
                if (!result) {
                    this.updateContainerLayout(holder, position);
                    this.updateBackground(holder, position);
                    this.bindItem(view, holder, position, index);
                }
            }

            // Nothing is bound until setCellWidth gives a positive width; a new cell is returned
            // unbound in that case.
            if (this.cellWidth > 0.0F) {
                if (result) {
                    this.updateLabel(holder, position);
                    this.updateContainerLayout(holder, position);
                    holder.designWarning.setVisibility(View.GONE);
                    Logger.d(TAG, "getView--->count = " + this.getCount() + ", position = " + position + ", pageIndex = " + index + ", ChildCount = " + parent.getChildCount());

                    this.updateBackground(holder, position);
                    if (position == 0) {
                        this.bindAddPageItem(holder);
                    } else if (position == this.getCount() - 1) {
                        this.bindTrashBin(holder, position);
                    } else {
                        // The cast requires page cells to inflate as CALDragGridItemView.
                        CALDragGridItemView infoView = (CALDragGridItemView) view;
                        infoView.setIndex(index);
                        IxriTra book = BookManager.getInstance().currentBook;
                        if (book != null) {
                            CALPage currentPage = book.getPageAt(index);
                            if (currentPage != null) {
                                boolean hasPhotos = currentPage.hasPhotos();
                                // A cover whose template has no photo slots counts as having no
                                // photo, whatever the page holds; bindItem applies the same rule.
                                boolean hasPhotoAdded = (currentPage.isFrontCover() || currentPage.isRearCover()) && currentPage.getTemplate() != null && currentPage.getTemplate().hasNoPhotos() ? false : hasPhotos;

                                infoView.setHasPhotoAdded(hasPhotoAdded);
                                if (infoView.hasPhotoAdded) {
                                    infoView.setPhotoSlotCount(currentPage.getTemplate().photoCount);
                                }

                                infoView.setIsTextOnly(currentPage.isLayoutExtended());
                            }
                        }

                        this.bindPageView(holder, position, index);
                        this.updateAddDeleteButton(holder, position);
                    }

                    // Recorded only after a full bind, so the next getView in the same compact
                    // mode takes the refresh path.
                    holder.compact = this.compactMode;
                }

                // Runs for every bound cell, including the tip and trash cells through their
                // borrowed indices. A set textSlotFlag is cleared once and the page's observers
                // are notified.
                IxriTra book = BookManager.getInstance().currentBook;
                if (book != null) {
                    CALPage page = book.getPageAt(index);
                    if (page.textSlotFlag) {
                        page.textSlotFlag = false;
                        page.notifyIxriTraChanged();
                    }
                }

                // INVISIBLE rather than GONE keeps the cell's place in the grid.
                if (position == this.dragPosition) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                view.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Rebinding all cells is what shows or hides the trash bin, which bindTrashBin bases on
     * dragEnabled.
     */
    @Override
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        this.notifyDataSetChanged();
    }

    /**
     * Only sets dragging; a missing book is logged and nothing else happens.
     */
    @Override
    public void onDragStart() {
        this.dragging = true;
        IxriTra book = BookManager.getInstance().currentBook;
        if (book == null) {
            Logger.e(TAG, "mergeItems--->ixriTra==null!");
        }
    }

    @Override
    public void onDragEnd() {
        this.dragging = false;
    }

    /**
     * Takes grid positions. Every cached page view from the lower to the higher position is
     * evicted, so those cells rebuild in the new order. For example, a move from 5 to 2 clears
     * positions 2 through 5 and then moves page index 4 to page index 1.
     */
    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        int index = Math.min(fromIndex, toIndex);

        for (int result = Math.max(fromIndex, toIndex); index <= result; ++index) {
            CALPageView pageView = this.getPageView(index, this.editableFlag, this.interactiveFlag, false);
            if (pageView.getWDPage() != null) {
                this.pageViewCache.remove(pageView.getWDPage().toString());
            }
        }

        // Grid positions run one ahead of page indices because of the tip cell at position 0.
        fromIndex -= 1;
        toIndex -= 1;
        Logger.e(TAG, "reorderItems--->from = " + fromIndex + ", to = " + toIndex);
        IxriTraPageUtils.instance().movePage(fromIndex, toIndex);
        BookManager.getInstance().broadcastBookEdited();

        try {
            // Message 1002 tells the host the order changed; a failing send is only printed.
            Message message = Message.obtain(this.handler, 1002, 0, 0);
            this.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a drop onto grid position 1, the front cover cell, merges; other swaps are ignored, and
     * so are books marked selfService. When either page's template is a social-book template, the
     * merge waits for the user to confirm in a dialog, and cancelling just dismisses it.
     */
    @Override
    public void onItemSwapped(int fromIndex, int toIndex) {
        if (toIndex != 1) {
            return;
        }

        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra == null) {
            Logger.e(TAG, "mergeItems--->ixriTra==null!");
            return;
        } else if (ixriTra.selfService) {
            Logger.e(TAG, "mergeItems--->ixriTra isSelfServiceBook!");
            return;
        } else {
            // Converted to page indices and made final so the dialog's click listener can use
            // them.
            final int from = fromIndex - 1;
            final int to = toIndex - 1;
            Logger.d(TAG, "mergeItems--->from = " + from + ", to = " + to);
            CALPage page = ixriTra.getPageAt(to);
            CALPage fromPage = ixriTra.getPageAt(from);
            TemplateLayout toTemplate = page.getTemplate();
            TemplateLayout fromTemplate = fromPage.getTemplate();
            boolean flag = false;
            if (toTemplate.isSocialBook() || fromTemplate.isSocialBook()) {
                flag = true;
            }

            if (!flag) {
                this.mergePages(from, to);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MERGE_PAGES))
                        .setMessage(CurrencyFormatter.getString(R.string.cal_TXT_MSG_MERGE_PAGES))
                        .setPositiveButton(R.string.cal_TXT_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ArrangePageAdapter.this.mergePages(from, to);
                            }
                        }).setNegativeButton(R.string.cal_TXT_CANCEL, new CancelDismissListener());
                builder.show();
            }

        }
    }

    /**
     * Records the position to hide and rebinds all cells so getView applies it.
     */
    @Override
    public void onItemInserted(int dragPosition) {
        this.dragPosition = dragPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return this.itemWidth;
    }

    public boolean isDefaultMode() {
        return this.editMode == 0;
    }

    /**
     * Reads the current book's social flag; false when there is no book.
     */
    public boolean hasSocialBook() {
        boolean result = false;
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra != null) {
            result = ixriTra.social;
        }

        return result;
    }

    /**
     * Entry point for the real sizes: it must run with the grid's column width before cells bind.
     * On PAD_3x4 screens padOffset is taken off first, then computeSizes rederives every pixel
     * size.
     */
    public void setCellWidth(float width) {
        Logger.e(TAG, "setCellWidth--->width = " + width);
        this.cellWidth = width;
        ScreenUtils.ScreenType type = ScreenUtils.checkDeviceType(AppState.getApplication());
        if (type == ScreenUtils.ScreenType.PAD_3x4) {
            this.cellWidth -= (float) this.padOffset;
        }

        this.computeSizes();
    }

    /**
     * Derives all layout sizes from cellWidth. With cellWidth 400 px, sideInset 30 px and
     * topOffset 40 px, the page width is 340 and frontScale is 340/1132 ≈ 0.3004. That gives
     * frontWidth (int)(1170/1132 × 340) = 351, frontLeft (int)(-19 × 0.3004) = -5 and frontTop
     * (int)(40 - 11.41) = 28. The rear cover gets the same width, right offset and top.
     */
    public void computeSizes() {
        float insets = sideInset * 2.0F;
        float width = this.cellWidth - insets;
        DimensionsRepository dm = DimensionsRepository.getInstance();
        dm.getClass();
        float height = DimensionsRepository.getPageRatio() * width;
        dm = DimensionsRepository.getInstance();
        dm.getClass();
        float scaledHeight = DimensionsRepository.getPageRatio() * width;
        int offsetS = CALPageView.bleedOffsetX;
        RectF rect = new RectF(0.0F, 0.0F, width, height);
        this.pageRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        this.scaledRect = new RectF(0.0F, 0.0F, width, scaledHeight * 2.0091324F);
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra == null) {
            DimensionsRepository dbm = DimensionsRepository.getInstance();
            dbm.getClass();
            DimensionsRepository.loadDefaults();
        }

        if (pageRect != null && ixriTra != null) {
            dm = DimensionsRepository.getInstance();
            this.pageRect.width();
            dm.getClass();
        }

        // The inner-page overlay is slightly wider than the page and overhangs it by innerLeft or
        // innerRight. With page width 340 the overlay is (int)352.04 = 352 wide and the overhang
        // is (int)5.72 = 5 px.
        this.innerWidth = (int) (this.pageRect.width() * 1.0353982F);
        this.innerLeft = (int) (this.pageRect.width() * 0.01681416F);
        this.innerRight = (int) (this.pageRect.width() * 0.01681416F);
        dm = DimensionsRepository.getInstance();
        dm.getClass();
        float DMA = DimensionsRepository.getPageRatio();
        // Overlay height follows the overlay width, the page ratio and the tall-page factor
        // 2.0490868.
        this.innerHeight = (int) ((float) this.innerWidth * DMA * 2.0490868F);
        this.innerTop = topOffset;
        float rearScale = this.pageRect.width() / (float) rearWidthBase;
        this.coverRearWidth = (int) (this.pageRect.width() * (float) rearWidthRef / (float) rearWidthBase);
        this.coverRearHeight = (int) (this.pageRect.height() * (float) rearHeightRef / (float) rearHeightBase);
        this.coverRearRight = (int) ((float) frontRightOffset * -1.0F * rearScale);
        this.coverRearTop = (int) ((float) topOffset - (float) frontTopAdjust * rearScale);
        this.coverRearGravity = Gravity.RIGHT | Gravity.TOP;
        float frontScale = this.pageRect.width() / (float) frontWidthBase;
        this.frontWidth = (int) ((float) frontWidthRef / (float) frontWidthBase * this.pageRect.width());
        this.frontHeight = (int) ((float) frontHeightRef / (float) frontHeightBase * this.pageRect.height());
        this.frontLeft = (int) (frontLeftOffset * -1 * frontScale);
        this.frontTop = (int) ((float) topOffset - (float) frontTopOffset * frontScale);
        this.frontGravity = Gravity.LEFT | Gravity.TOP;
        this.pageViewWidth = (int) this.pageRect.width();
        this.pageViewHeight = (int) this.pageRect.height();
        this.scaledHeight = (int) this.scaledRect.height();
        // textTopInner puts inner-page labels 4 dp under a box 1.0198864 times the scaled height;
        // textTopOuter puts cover and edge labels 2 dp under the plain page height.
        int scaledTextHeight = (int) (this.scaledHeight * 1.0198864F);
        this.textWidth = (int) (this.cellWidth - insets);
        this.textTopInner = ScreenUtils.dipToPixels(AppState.getApplication(), 4.0F) + (scaledTextHeight + ArrangePageAdapter.topOffset);
        this.textTopOuter = ScreenUtils.dipToPixels(AppState.getApplication(), 2.0F) + (this.pageViewHeight + ArrangePageAdapter.topOffset);
        // Works out to twice sideInset; updateLabel puts it on the side opposite the label's
        // gravity.
        this.textSideMargin = (int) (this.cellWidth - (float) this.textWidth);
        this.itemWidth = (int) this.pageRect.width();
        this.itemHeight = (int) this.pageRect.height();
        // The button is 18 dp square in compact mode and 24 dp otherwise; the half sizes let
        // updateAddDeleteButton place it half over the page container's top edge.
        this.buttonWidth = ScreenUtils.dipToPixels(AppState.getApplication(), this.compactMode ? 18.0F : 24.0F);
        this.buttonHeight = ScreenUtils.dipToPixels(AppState.getApplication(), this.compactMode ? 18.0F : 24.0F);
        this.buttonHalfWidth = (float) this.buttonWidth / 2.0F;
        this.buttonHalfHeight = (float) this.buttonHeight / 2.0F;
    }

    /**
     * Sizes and aligns the page container. Inner pages (positions 2 through count - 3) sit lower,
     * at scaledHeight × 19/1795 below topOffset, about 49.5 px for scaledHeight 900 and topOffset
     * 40, before DecimalUtils turns it into an int. Positions 0, 1 and the last use the plain page
     * height; all others, the rear cover included, use scaledHeight.
     */
    public void updateContainerLayout(ViewHolder holder, int position) {
        View layout = holder.pageViewContainer;
        FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) layout.getLayoutParams();

        if (position > 1 && position != this.getCount() - 1 && position != this.getCount() - 2) {
            float origin = topOffset;
            int offsetS = CALPageView.bleedOffsetX;
            fl_lp.topMargin = DecimalUtils.mathRound2Int(this.scaledHeight * 19.0F / 1795.0F + origin);
        } else {
            fl_lp.topMargin = topOffset;
        }

        fl_lp.width = this.pageViewWidth;
        if (position != 0 && position != 1 && position != this.getCount() - 1) {
            fl_lp.height = this.scaledHeight;
        } else {
            fl_lp.height = this.pageViewHeight;
        }

        // Even positions align right and odd positions align left, each keeping smallMargin from
        // that edge; only the margin on the aligned side is written.
        if (position % 2 == 0) {
            fl_lp.gravity = Gravity.RIGHT;
            fl_lp.rightMargin = smallMargin;
        } else if (position % 2 == 1) {
            fl_lp.gravity = Gravity.LEFT;
            fl_lp.leftMargin = smallMargin;
        }

        // The params were changed in place, and reapplying them through the parent is what makes
        // them take effect.
        holder.contentLayout.updateViewLayout(layout, fl_lp);
        if (position == 1) {
            holder.pageViewSpine.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the tip cell. In modes other than 0 and 3 it stays blank but keeps its space.
     * Otherwise the tips are shown indented by twice sideInset, with 10 sp text on screens not
     * taken for tablets, and the main tip is dropped in compact mode.
     */
    public void bindAddPageItem(ViewHolder holder) {
        setPanelVisibility(holder, false, true, false);
        holder.pageViewContainer.removeAllViews();
        View LayoutTip = holder.tipLayout;
        View trashLayout = holder.trashBinLayout;
        View contentLayout = holder.contentLayout;
        if (this.editMode != 0 && this.editMode != 3) {
            LayoutTip.setVisibility(View.INVISIBLE);
            trashLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) LayoutTip.getLayoutParams();
            fl_lp.leftMargin = (int) (sideInset * 2.0F);
            LayoutTip.setLayoutParams(fl_lp);
            LayoutTip.setVisibility(View.VISIBLE);
            TextView tips = holder.tipText;
            TextView tipChangeOrder = holder.tipChangeOrderText;
            FrameLayout.LayoutParams tipContainerParams = (FrameLayout.LayoutParams) holder.tipContainer.getLayoutParams();
            LinearLayout.LayoutParams tipParams = (LinearLayout.LayoutParams) tips.getLayoutParams();
            LinearLayout.LayoutParams tipChangeOrderParams = (LinearLayout.LayoutParams) tipChangeOrder.getLayoutParams();
            // The cast requires the context given to the constructor to be a FragmentActivity, not
            // just an Activity.
            tipParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) this.context, 15.0F);
            tipChangeOrderParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) this.context, 15.0F);
            tipContainerParams.rightMargin = ScreenUtils.getAdaptiveSize((FragmentActivity) this.context, 12.0F);
            if (!ScreenUtils.isPossibleTabletDevice(AppState.getApplication())) {
                tips.setTextSize(10.0F);
                tipChangeOrder.setTextSize(10.0F);
            }

            if (this.compactMode) {
                tips.setVisibility(View.GONE);
                tipChangeOrder.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.VISIBLE);
                tipChangeOrder.setVisibility(View.VISIBLE);
            }

            trashLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            holder.spineClickArea.setOnClickListener(null);
        }

    }

    /**
     * The trash cell spans the page width and sits on the side its parity aligns to. It is visible
     * only while dragEnabled is true, and in modes 1 and 2 it stays invisible.
     */
    public void bindTrashBin(ViewHolder holder, int position) {
        holder.pageViewContainer.removeAllViews();
        setPanelVisibility(holder, false, false, true);
        View LayoutTip = holder.tipLayout;
        View trashLayout = holder.trashBinLayout;
        View contentLayout = holder.contentLayout;
        if (this.editMode != 1 && this.editMode != 2) {
            FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) trashLayout.getLayoutParams();
            fl_lp.width = (int) (this.cellWidth - sideInset * 2.0F);
            if (position % 2 == 0) {
                fl_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if (position % 2 == 1) {
                fl_lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }

            trashLayout.setLayoutParams(fl_lp);
            int trashVisibility = this.dragEnabled ? View.VISIBLE : View.GONE;
            trashLayout.setVisibility(trashVisibility);
            LayoutTip.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            LayoutTip.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            trashLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refresh path for recycled cells: binds by view type, then repeats the photo flags, label and
     * add/delete button that getView's full bind sets.
     */
    public void bindItem(View convertView, ViewHolder holder, int position, int i) {
        holder.designWarning.setVisibility(View.GONE);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case ITEM_VIEW_TYPE_PAGE_R:
                bindPageView(holder, position, i);
                break;
            case ITEM_VIEW_TYPE_PAGE_L:
                bindPageView(holder, position, i);
                break;

            case ITEM_VIEW_TYPE_PAGE_1:
                bindPageView(holder, position, i);
                break;
            case ITEM_VIEW_TYPE_PAGE_2:
                bindPageView(holder, position, i);
                break;

            case ITEM_VIEW_TYPE_ADD_PAGE:
                bindAddPageItem(holder);
                break;
            case ITEM_VIEW_TYPE_TRASH_BIN:
                bindTrashBin(holder, position);
                break;
        }

        if (itemViewType != ITEM_VIEW_TYPE_ADD_PAGE && itemViewType != ITEM_VIEW_TYPE_TRASH_BIN) {
            CALDragGridItemView infoView = (CALDragGridItemView) convertView;
            infoView.setIndex(i);
            IxriTra ixriTra = BookManager.getInstance().currentBook;
            if (ixriTra != null) {
                CALPage page = ixriTra.getPageAt(i);
                if (page != null) {
                    boolean flag = page.hasPhotos();

                    if (page.isFrontCover() || page.isRearCover()) {
                        TemplateLayout template = page.getTemplate();
                        if (template != null && template.hasNoPhotos()) {
                            flag = false;
                        }
                    }

                    infoView.setHasPhotoAdded(flag);
                    if (infoView.hasPhotoAdded) {
                        infoView.setPhotoSlotCount(page.getTemplate().photoCount);
                    }

                    infoView.setIsTextOnly(page.isLayoutExtended());
                }
            }
        }

        this.updateLabel(holder, position);
        if (itemViewType != ITEM_VIEW_TYPE_ADD_PAGE && itemViewType != ITEM_VIEW_TYPE_TRASH_BIN) {
            this.updateAddDeleteButton(holder, position);
        }

    }

    /**
     * Places and fills the caption under a cell. Positions 0 and the last get only a margin, on
     * the left when the position is 0 or the count is even. Position 1 shows the front-cover
     * string and count - 2 the back string, and positions 2 and count - 3 always show the month
     * title. Every other position shows the month title unless its page is an AddPage.
     */
    public void updateLabel(ViewHolder holder, int idx) {
        TextView tv = holder.itemText;
        FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fl_lp.width = this.textWidth;
        // Positions 2 through count - 3 use textTopInner; every other position uses textTopOuter.
        fl_lp.topMargin = idx > 1 && idx < this.getCount() - 2 ? this.textTopInner : this.textTopOuter;
        if (idx != 0 && idx != this.getCount() - 1) {
            if (idx % 2 == 0) {
                fl_lp.rightMargin = 0;
                fl_lp.leftMargin = this.textSideMargin;
                fl_lp.gravity = Gravity.RIGHT | Gravity.TOP;
            } else if (idx % 2 == 1) {
                fl_lp.leftMargin = 0;
                fl_lp.rightMargin = this.textSideMargin;
                fl_lp.gravity = Gravity.LEFT | Gravity.TOP;
            }

            if (idx != 1 && idx != this.getCount() - 2) {
                if (idx != 2 && idx != this.getCount() - 3) {
                    if (idx == 0) {
                        tv.setText("");
                    } else {
                        // Maps the grid position to a page index the same way getView does.
                        int pageIndex = idx;
                        if (idx == this.getCount() - 1) {
                            pageIndex = idx - 2;
                        } else if (idx != 0) {
                            pageIndex = idx - 1;
                        }

                        CALPage page = IxriTraPageUtils.instance().getPage(pageIndex);
                        if (page != null && page.pageType == CALPage.PageType.AddPage) {
                            tv.setText("");
                        } else {
                            tv.setText(this.getPageHeaderTitle(idx));
                        }
                    }
                } else {
                    tv.setText(this.getPageHeaderTitle(idx));
                }
            } else {
                fl_lp.gravity = Gravity.LEFT | Gravity.TOP;
                tv.setGravity(Gravity.LEFT);
                if (idx == this.getCount() - 2) {
                    tv.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_BACK));
                } else {
                    tv.setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
                }
            }
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(fl_lp);
            tv.setVisibility(View.VISIBLE);
            // The label offers the low-resolution explanation only when the warning badge is
            // already visible at this point.
            if (holder.designWarning.getVisibility() == View.VISIBLE) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ArrangePageAdapter.this.context);
                        String title = ArrangePageAdapter.this.context.getResources().getString(R.string.cal_low_resolution_title);
                        String msg = ArrangePageAdapter.this.context.getResources().getString(R.string.cal_low_resolution_message);
                        builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.cal_TXT_OK, new ItemTextLowResOkListener());

                        builder.show();
                    }
                });
            } else {
                tv.setOnClickListener(null);
            }

            holder.itemText.bringToFront();
        } else {
            fl_lp.gravity = Gravity.LEFT | Gravity.TOP;
            if (idx == 0 || this.getCount() % 2 == 0) {
                fl_lp.leftMargin = this.textSideMargin;
                fl_lp.rightMargin = 0;
            } else {
                fl_lp.leftMargin = 0;
                fl_lp.rightMargin = this.textSideMargin;
            }

            tv.setLayoutParams(fl_lp);
        }

    }

    /**
     * Picks the frame image drawn behind a page: the rear cover at count - 2, the front cover at
     * position 1, and inner-page overlays elsewhere (right-aligned on even positions, left-aligned
     * on odd ones). The tip and trash cells get no image. Fresh LayoutParams on each call mean no
     * margin from an earlier bind survives recycling.
     */
    public void updateBackground(ViewHolder holder, int idx) {
        ImageView bg = holder.layoutBg;
        if (idx != 0 && idx != this.getCount() - 1) {
            FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            fl_lp.width = this.innerWidth;
            String dimVersion = null;
            String bookName = null;

            // The book is read only for the log line; an empty soft reference or a missing book is
            // printed and ignored.
            try {
                IxriTra book = (this.pageRefs.get(idx).get()).ixriTra;
                dimVersion = book.dimensionVersion;
                bookName = book.title;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.d(TAG, "book name = " + bookName + ", dimensionVersion = " + dimVersion);
            BookManager.getInstance().getClass();
            if (idx == this.getCount() - 2) {
                fl_lp.width = this.coverRearWidth;
                fl_lp.height = this.coverRearHeight;
                fl_lp.rightMargin = this.coverRearRight + smallMargin;
                fl_lp.topMargin = this.coverRearTop;
                fl_lp.gravity = this.coverRearGravity;
                bg.setImageResource(R.drawable.cal_page_cover_rear_bg);
            } else if (idx % 2 == 0) {
                fl_lp.height = this.innerHeight;
                fl_lp.topMargin = this.innerTop;
                // With innerRight 5 and smallMargin 10 the margin is 5, so the overlay overhangs
                // the page container, whose own margin is 10, by 5 px.
                fl_lp.rightMargin = -this.innerRight + smallMargin;
                bg.setImageResource(R.drawable.cal_calendar_page_overlay);
                fl_lp.gravity = Gravity.RIGHT;
            } else if (idx == 1) {
                fl_lp.width = this.frontWidth;
                fl_lp.height = this.frontHeight;
                fl_lp.leftMargin = this.frontLeft + smallMargin;
                fl_lp.topMargin = this.frontTop;
                fl_lp.gravity = this.frontGravity;
                bg.setImageResource(R.drawable.cal_page_cover_front_bg);
            } else {
                fl_lp.height = this.innerHeight;
                fl_lp.topMargin = this.innerTop;
                fl_lp.leftMargin = -this.innerLeft + smallMargin;
                bg.setImageResource(R.drawable.cal_calendar_page_overlay);
                fl_lp.gravity = Gravity.LEFT;
            }

            bg.setLayoutParams(fl_lp);
        } else {
            bg.setImageBitmap(null);
        }

    }

    /**
     * Mode 0 hides the button. In other modes it appears on pages but never on cover backs or
     * AddPage views. Mode 1 shows an add icon. Mode 2 shows a delete icon, hidden for a rear cover
     * when the front cover's template has a rear-cover template and for covers that are not
     * special pages.
     */
    public void updateAddDeleteButton(ViewHolder holder, int position) {
        ImageView button = holder.addDeleteButton;
        if (this.editMode == 0) {
            button.setVisibility(View.GONE);
        } else {
            CALPageView pageView = this.getPageView(position, this.editableFlag, this.interactiveFlag, false);
            if (pageView.getPageType() != CALPage.PageType.CoverFrontBack && pageView.getPageType() != CALPage.PageType.CoverRearBack && pageView.getPageType() != CALPage.PageType.AddPage) {
                button.setVisibility(View.VISIBLE);
                BitmapDrawable bmpDrawable = null;
                // The drawable is cast to BitmapDrawable, so these icons must be bitmap resources.
                if (this.editMode == 1) {
                    bmpDrawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.cal_ic_action_addpage);
                    button.setOnClickListener(new AddPageClickListener(this, position));
                } else if (this.editMode == 2) {
                    CALPage page = BookManager.getInstance().currentBook.getFrontCover();
                    if (pageView.getPageType() == CALPage.PageType.CoverRear && page.getTemplate().hasRearCoverTemplate()) {
                        button.setVisibility(View.GONE);
                    }

                    if ((pageView.getPageType() == CALPage.PageType.CoverRear || pageView.getPageType() == CALPage.PageType.CoverFront) && !pageView.isSpecialPage()) {
                        button.setVisibility(View.GONE);
                    } else if (!(pageView.getPageType() == CALPage.PageType.CoverRear && page.getTemplate().hasRearCoverTemplate())) {
                        button.setVisibility(View.VISIBLE);
                    }

                    bmpDrawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.cal_ic_action_deletepage);
                    button.setOnClickListener(new DeletePageClickListener(this, position));
                }

                button.setImageDrawable(bmpDrawable);
                FrameLayout.LayoutParams fl_lp = (FrameLayout.LayoutParams) button.getLayoutParams();
                fl_lp.width = this.buttonWidth;
                fl_lp.height = this.buttonHeight;
                FrameLayout.LayoutParams pv_lp = (FrameLayout.LayoutParams) holder.pageViewContainer.getLayoutParams();
                // Places the button half over the container's top edge. With cellWidth 400,
                // container width 340, a 48 px button and no padOffset, the left margin is 400 -
                // 340 - 24 = 36, and the top margin is the container's top margin minus 24.
                if (position % 2 == 0) {
                    fl_lp.gravity = Gravity.TOP | Gravity.LEFT;
                    fl_lp.leftMargin = (int) (this.cellWidth - (float) pv_lp.width - this.buttonHalfWidth + (float) this.padOffset);
                    fl_lp.topMargin = (int) ((float) pv_lp.topMargin - this.buttonHalfHeight);
                } else {
                    fl_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    fl_lp.rightMargin = (int) (this.cellWidth - (float) pv_lp.width - this.buttonHalfWidth) + this.padOffset;
                    fl_lp.topMargin = (int) ((float) pv_lp.topMargin - this.buttonHalfHeight);
                }

                button.setLayoutParams(fl_lp);
            } else {
                button.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Puts the page view for the position into the cell, replacing whatever the container held. On
     * the rear cover the back-cover badge image is shown while the preference has a snipe URL and
     * the badge-clicked setting is still false.
     */
    public void bindPageView(ViewHolder holder, int position, int i) {
        LinearLayout innerContainer = holder.pageViewContainer;
        innerContainer.removeAllViews();
        setPanelVisibility(holder, true, false, false);
        CALPageView pageView = this.getPageView(position, this.editableFlag, this.interactiveFlag, false);
        pageView.isPressed = true;
        pageView.addGestureListener(false);
        CALBackCoverConfig config;
        if (pageView.getPageType() == CALPage.PageType.CoverRear) {
            config = CalendarConfig.getBackCoverPreference();
            if (config != null && !TextUtils.isEmpty(config.getSnipe()) && !PreferencesManager.instance().getBoolean(CALBookSettings.getKeyRearCoverBadgeClicked(), false)) {
                ImageLoader.getInstance().displayImage(holder.authorIcon, config.getSnipe());
                holder.authorIcon.setVisibility(View.VISIBLE);
            } else {
                holder.authorIcon.setVisibility(View.GONE);
            }
        } else {
            holder.authorIcon.setVisibility(View.GONE);
        }

        View pageLayout = holder.itemText;
        if (pageView.getPageType() == CALPage.PageType.AddPage) {
            ((TextView) pageLayout).setText("");
        } else if (pageView.getPageType() == CALPage.PageType.CoverRearBack) {
            ((TextView) pageLayout).setText(CurrencyFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
        }

        // A cached view may still sit in another cell, and a view that has a parent cannot be
        // added again, so it is detached first.
        if (pageView.getParent() != null) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }

        innerContainer.addView(pageView);
        innerContainer.setVisibility(View.VISIBLE);

        try {
            // Message 2001 carries the position in arg1, the page index in arg2 and the view as
            // obj.
            Message message = Message.obtain(this.handler, 2001, position, i, pageView);
            this.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pageView.refreshPage(pageView.page, false);
        pageView.refreshMonthView();

        // Positions 0 and the last are skipped; the badge is laid out only when the page view
        // reports a low-resolution photo slot.
        if (position != 0 && position != this.getCount() - 1) {
            CALPageView warningPageView = this.getPageView(position, this.editableFlag, this.interactiveFlag, false);
            ImageView designWarning = holder.designWarning;
            if (warningPageView.hasLowResPhotoSlot()) {
                this.layoutBadge(warningPageView, designWarning, holder.pageViewContainer);
            } else {
                designWarning.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows and positions the low-resolution badge; both callers invoke it only for views with a
     * low-resolution slot. In a book not marked social it is always shown. In a social book it is
     * hidden for a missing page, a page without photos, a social page of type Page, and any cover,
     * cover-back or AddPage.
     */
    public void layoutBadge(CALPageView pageView, ImageView badge, ViewGroup container) {
        pageView.getWDPage();
        boolean condition = true;

        if (this.hasSocialBook()) {
            CALPage page = pageView.getWDPage();
            if (page == null || !page.hasPhotos() || page.pageType == CALPage.PageType.Page && page.isSocialBook() || page.pageType == CALPage.PageType.CoverFront && this.hasSocialBook() || page.pageType == CALPage.PageType.CoverRear && this.hasSocialBook() || page.pageType == CALPage.PageType.CoverFrontBack && this.hasSocialBook() || page.pageType == CALPage.PageType.CoverRearBack && this.hasSocialBook() || page.pageType == CALPage.PageType.AddPage && this.hasSocialBook()) {
                condition = false;
            }

            if (condition) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else {
            badge.setVisibility(View.VISIBLE);
        }

        FrameLayout.LayoutParams pv_lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        FrameLayout.LayoutParams pd_lp;
        // An odd page index plus one means an even page index: those pages take a left margin, the
        // others a right margin. Either way the badge's width is centred in itemWidth, e.g. (340 -
        // 40) / 2 = 150.
        if ((pageView.getPageIndex() + 1) % 2 == 1) {
            pd_lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
            pd_lp.gravity = pv_lp.gravity;
            pd_lp.leftMargin = (int) (((float) this.itemWidth - (float) pd_lp.width) / 2.0F);
            // With itemHeight 460 and a 40 px badge: (460 + 40) / 2 = 250, plus the container's
            // top margin.
            pd_lp.topMargin = (int) (((float) this.itemHeight + (float) pd_lp.height) / 2.0F) + pv_lp.topMargin;
            badge.setLayoutParams(pd_lp);
        } else {
            pd_lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
            pd_lp.gravity = pv_lp.gravity;
            pd_lp.rightMargin = (int) (((float) this.itemWidth - (float) pd_lp.width) / 2.0F);
            pd_lp.topMargin = (int) (((float) this.itemHeight + (float) pd_lp.height) / 2.0F) + pv_lp.topMargin;
            badge.setLayoutParams(pd_lp);
        }

        // Tapping the badge explains low resolution in a dialog whose OK button only closes it.
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ArrangePageAdapter.this.context);
                String title = ArrangePageAdapter.this.context.getResources().getString(R.string.cal_low_resolution_title);
                String msg = ArrangePageAdapter.this.context.getResources().getString(R.string.cal_low_resolution_message);
                builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.cal_TXT_OK, new PageViewLowResOkListener());

                builder.show();
            }
        });
    }

    /**
     * Merges the page at index from into the page at index dragFrom (both page indices) and
     * removes the source page. Ordinary targets take all source photos through
     * PhotoArrangementPlanner; front and rear covers take only the first source photo. A failed
     * plan for a page with photos, a missing layout, or a cover template that has photos yet no
     * slots for its layout mode aborts before anything is removed.
     */
    public void mergePages(int from, int dragFrom) {
        IxriTra ixriTra = BookManager.getInstance().currentBook;
        if (ixriTra == null) {
            Logger.e(TAG, "mergeItems--->ixriTra==null!");
        } else {
            Logger.d(TAG, "mergeItems--->from = " + from + ", to = " + dragFrom);
            CALPage to = ixriTra.getPageAt(dragFrom);
            CALPage fromPage = ixriTra.getPageAt(from);
            boolean isSocialBook = false;
            TemplateLayout toTmpl = to.getTemplate();
            TemplateLayout fromTmpl = fromPage.getTemplate();
            if (to.pageType != CALPage.PageType.CoverFront && to.pageType != CALPage.PageType.CoverRear) {
                if (toTmpl.isSocialBook() || fromTmpl.isSocialBook()) {
                    isSocialBook = true;
                }

                PhotoArrangementPlanner planner = new PhotoArrangementPlanner();
                PhotoArrangementPlanner.Arrangement arrangeResult = planner.findBestArrangement(fromPage, to);
                // An empty source page needs no plan and is simply removed.
                if (arrangeResult == null && fromPage.photos.size() > 0) {
                    Logger.e(TAG, "mergeItems--->arrangeResult==null");
                    return;
                }
                if (arrangeResult != null) {
                    TemplateLayout newTmpl = arrangeResult.layout;
                    if (newTmpl == null) {
                        Logger.e(TAG, "changeLayoutByRemoveImage--->newTemplate==null");
                        return;
                    }

                    Logger.d(TAG, "changeLayoutByRemoveImage--->old template = " + toTmpl.getIdentifier() + ", new template = " + newTmpl.getIdentifier());
                    planner.applyPhotos();
                }

                // In social books, a target left with several slots loses its caption layout: the
                // CP modes switch to their plain counterparts and the captions are cleared.
                if (isSocialBook && to.getPhotoSlots() != null && to.getPhotoSlots().size() > 1) {
                    CALPage.PageLayoutMode pm;
                    pm = to.layoutMode;
                    if (pm == CALPage.PageLayoutMode.ModeDefaultCP) {
                        to.setLayoutModeInternal(CALPage.PageLayoutMode.ModeDefault);
                    } else if (pm == CALPage.PageLayoutMode.ModeEnlargeCP) {
                        to.setLayoutModeInternal(CALPage.PageLayoutMode.ModeEnlarge);
                    }

                    to.clearCaptions();
                }

                ixriTra.removePage(fromPage);
                // The listener must be a CALArrangePageFragment; it is told about the merge as a
                // Page merge.
                if (this.listener != null) {
                    ((CALArrangePageFragment) this.listener).mergeItems(from, dragFrom, CALPage.PageType.Page);
                }

                to.notifyIxriTraChanged();
                UndoRedoManager.recordChange(dragFrom);
            } else {
                ArrayList<PhotoSlot> photoSlots = toTmpl.getPhotoSlots(to.layoutMode);
                String defaultSlot = null;
                // Templates without photo slots borrow the caption of the first enlarged slot from
                // the book type's default page template (front cover) or default square template
                // (rear cover).
                if (toTmpl.hasNoPhotos()) {
                    CALPage.PageType pageType = to.pageType;
                    if (pageType == CALPage.PageType.CoverFront) {
                        defaultSlot = (LayoutTemplateManager.getInstance().getDefaultPageTemplate(ixriTra.type).getPhotoSlots(CALPage.PageLayoutMode.ModeEnlarge).get(0)).caption;
                    } else if (pageType == CALPage.PageType.CoverRear) {
                        defaultSlot = (LayoutTemplateManager.getInstance().getDefaultSquareTemplate(ixriTra.type).getPhotoSlots(CALPage.PageLayoutMode.ModeEnlarge).get(0)).caption;
                    }
                } else if (photoSlots == null || photoSlots.size() <= 0) {
                    // Missing slots are reported to analytics with both indices, templates and
                    // layout modes, and the merge stops with the source page kept.
                    try {
                        String info = String.format(Locale.getDefault(), "index:old=%d,new=%d, template:old=%s,drag=%s, layoutmode:page=%s,drag=%s", from, dragFrom, toTmpl.getIdentifier(), fromTmpl.getIdentifier(), to.layoutMode, fromPage.layoutMode);
                        AnalyticsTracker.sendEvent(AppState.getApplication(), "Merge pages", "doMergePages--->photoSlots null!", info + ", book=" + ixriTra.bookUuid + ", " + ServerUrls.getInstallID(), 1L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (fromPage.photos.size() > 0) {
                    CALPhoto photo = fromPage.photos.get(0);
                    // The target's first slot is used when it has slots; otherwise the borrowed
                    // default slot is used.
                    if (photoSlots != null && photoSlots.size() > 0 || TextUtils.isEmpty(defaultSlot)) {
                        photo.slot = photoSlots.get(0).caption;
                    } else {
                        photo.slot = defaultSlot;
                    }

                    // The image metadata is cleared so it is rebuilt for the new slot from the
                    // item's image size.
                    photo.imageMeta = null;
                    to.addPhoto(photo);
                    // Edit info is initialised only when the photo's item can be found, using its
                    // id and image size.
                    if (photo.findItem() != null) {
                        to.initPhotoEditInfo(photo.slot, photo, new CALPhotoEditHelperBase.SizeSpec(photo.findItem().itemId, photo.findItem().imageWidth, photo.findItem().imageHeight));
                    }
                }

                // Source photos after the first are not carried over; they leave with the removed
                // page.
                ixriTra.removePage(fromPage);
                to.notifyIxriTraChanged();
                if (this.listener != null) {
                    ((CALArrangePageFragment) this.listener).mergeItems(from, dragFrom, to.pageType);
                }
            }

        }
    }

    /**
     * Maps the grid position to a page index and returns that page's view from the cache, building
     * and caching one on a miss. Position 1001 reads page index 0 (1001 % 1001) through a copy. On
     * a miss the new view is built from the page at that index, cached under the copy's key, and
     * pageRefs is left alone.
     */
    public CALPageView getPageView(int idx, boolean editable, boolean isEditMode, boolean lock) {
        int pageIdx = idx;
        if (idx == this.getCount() - 1) {
            pageIdx = idx - 2;
        } else if (idx != 0) {
            pageIdx = idx - 1;
        }

        CALPage page;
        if (idx == 1001) {
            pageIdx = idx % 1001;
            page = IxriTraPageUtils.instance().getPage(pageIdx).copyPage();
        } else {
            page = IxriTraPageUtils.instance().getPage(pageIdx);
        }

        CALPageView pageView = null;
        SoftReference<CALPageView> softView;
        if (this.pageViewCache != null && this.pageViewCache.size() > 0) {
            try {
                softView = this.pageViewCache.get(page.toString());
                if (softView != null) {
                    pageView = softView.get();
                } else {
                    pageView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pageView == null) {
            Logger.d("WREN-3644", "getView--->getPageViewByIndex New, " + idx);

            // On attach, a page whose raster can refresh or is enabled, and whose captions cannot
            // be edited, gets a raster colour. A low-resolution page looks up the badge and
            // container in the cell two levels up and lays out the badge.
            CALPageView.ViewCallback listener = new CALPageView.ViewCallback() {
                @Override
                public void onAttach2() {
                }

                @Override
                public void onDetach2() {
                }

                @Override
                public void onPageAttached(CALPageView pageView) {
                    if (pageView.getWDPage() != null && (pageView.getWDPage().canRefreshRaster() || pageView.getWDPage().hasAnyRasterEnabled()) && !pageView.getWDPage().canEditCaptions()) {
                        CALPageView.getProperRasterColorForCoverPage(pageView, pageView.getWDPage());
                    }

                    if (pageView.hasLowResPhotoSlot()) {
                        ViewGroup parent = (ViewGroup) pageView.getParent();
                        if (parent != null) {
                            ViewGroup root = (ViewGroup) parent.getParent();
                            if (root != null && root.findViewById(R.id.design_book_warning) != null) {
                                ImageView badgeImg = root.findViewById(R.id.design_book_warning);
                                ViewGroup pageViewContainer = root.findViewById(R.id.item_pageview);
                                ArrangePageAdapter.this.layoutBadge(pageView, badgeImg, pageViewContainer);
                            }
                        }
                    }

                }

                @Override
                public void onPageDetached(CALPageView pageView) {
                }
            };
            // Views are always locked, bordered only when isEditMode is true, and marked dirty
            // when the page is a cover.
            CALPageView.PageFlags flags = new CALPageView.PageFlags();
            flags.showBorder = isEditMode;
            flags.isLocked = true;
            flags.isDirty = page != null && page.isCoverPage();
            IxriTraPageUtils instance = IxriTraPageUtils.instance();
            Context ctx = this.context;
            int width = this.itemWidth;
            int height = this.itemHeight;
            CALPage viewPage = instance.getPage(pageIdx);
            if (viewPage != null && ctx != null) {
                pageView = viewPage.createPageView(ctx, width, height, listener, flags);
            } else {
                Logger.e("k", "getViewByIndex--->page==null!");
            }

            pageView.isPressed = true;
            pageView.addGestureListener(false);
            // isLoaded is first set from editMode and then overwritten with editable, so editable
            // decides.
            if (this.editMode != 0) {
                pageView.isLoaded = false;
            } else {
                pageView.isLoaded = true;
            }

            pageView.isLoaded = editable;

            CALPage wdPage = pageView.getWDPage();
            // Regular positions store the view's page back into pageRefs, where getItem and
            // updateBackground see it, and key the cache by that page.
            if (idx == 1001) {
                this.pageViewCache.put(page.toString(), new SoftReference<>(pageView));
            } else {
                this.pageRefs.set(idx, new SoftReference<>(wdPage));
                this.pageViewCache.put(wdPage.toString(), new SoftReference<>(pageView));
            }
        }

        return pageView;
    }

    /**
     * Each call shows the panels whose flags are true and hides the rest. The add/delete button is
     * hidden and raised above its siblings so updateAddDeleteButton can reveal it.
     */
    public static void setPanelVisibility(ViewHolder holder, boolean pageContainer, boolean tip, boolean trash) {
        int visibility = pageContainer ? View.VISIBLE : View.GONE;
        holder.contentLayout.setVisibility(visibility);
        visibility = tip ? View.VISIBLE : View.GONE;
        holder.tipLayout.setVisibility(visibility);
        visibility = trash ? View.VISIBLE : View.GONE;
        holder.trashBinLayout.setVisibility(visibility);
        holder.addDeleteButton.setVisibility(View.GONE);
        holder.addDeleteButton.bringToFront();
    }

    /**
     * Child views of one grid cell, stored as the cell's tag by createViewHolder.
     */
    public static final class ViewHolder {
        public LinearLayout pageViewContainer;
        public LinearLayout spineClickArea;
        public LinearLayout pageViewSpine;
        public FrameLayout tipLayout;
        public LinearLayout tipContainer;
        public TextView tipText;
        public TextView tipChangeOrderText;
        public FrameLayout trashBinLayout;
        public FrameLayout contentLayout;
        public ImageView layoutBg;
        public ImageView addDeleteButton;
        public ImageView designWarning;
        public TextView itemText;
        public ImageView authorIcon;
        /**
         * The compact mode the cell was last fully bound in; getView compares it with compactMode.
         */
        public boolean compact = false;
    }

    /**
     * mergePages casts the listener to CALArrangePageFragment.
     */
    public interface ArrangePageListener {
    }
}
