/*
 * Base screen for choosing a layout for one page of the book held by BookManager. onCreate reads
 * the page index and option flags from the launching Intent and finishes when the index, book or
 * page is missing; in every case it then runs the initData and initUI hooks. initUI records the
 * screen size, sizes the grid columns and calls onLayoutReady, while initData, onLayoutReady and
 * release do nothing here. syncPageLayout adjusts the book's cover background for a chosen layout,
 * and applyPage writes a page back into the book at pageIndex.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.log.Logger;
import app.media.DimensionsRepository;
import app.menu.model.BackgroundStyle;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

public class CALSelectLayoutActivity extends CALActivity {

    public boolean landscape = false;

    /**
     * Screen sides in pixels, set by initUI; unlike landscape, they do not depend on rotation.
     */
    public int screenLongSide = 0;
    public int screenShortSide = 0;
    /**
     * -1 means no index was passed, and onCreate then finishes.
     */
    public int pageIndex = -1;
    public  boolean fromChangeLayout = false; //Detect if the Cover gridview is open from a changelayout dropdown item
    public  boolean needRestoreBackup = false; //Detect if need restore book, when jump to covereditor page from a changelayout dropDown item

    public boolean jumpToEditPage = false;
    public boolean coverMergeMode = false;
    public boolean fromFoilAlert=false;
    public boolean onlyShowFoilCover = false;

    public CALPage currentPage;
    public CALPhoto photo;

    public CALSelectLayoutActivity parentActivity;

    public CALTemplateCategoryView categoryView;
    public PageLayoutChanger.LayoutFilter templateListMode = PageLayoutChanger.LayoutFilter.All;

    /**
     * Nothing in this class assigns layoutAdapter or layouts; initUI attaches whatever
     * layoutAdapter holds when it runs.
     */
    public PageLayoutAdapter layoutAdapter;
    public ArrayList<TemplateLayout> layouts;

    public GridView gridView;

    @Override
    public final void release() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cal_activity_select_cover);
        this.categoryView = findViewById(R.id.templateCategoryView);

        Intent intent = this.getIntent();
        pageIndex = intent.getIntExtra("page_index", -1);
        if (pageIndex == -1) {
            // finish() only schedules closing. onCreate still falls through to initData and initUI
            // below, so on these paths they run with pageIndex -1 or a null book or currentPage.
            this.finish();
            Logger.e("WDSelectLayoutActivity", "onCreate: page index = -1");
        } else if (BookManager.getInstance().currentBook == null) {
            this.finish();
        } else {
            this.fromChangeLayout = intent.getBooleanExtra("FROM_CHANGE_LAYOUT", false);
            this.needRestoreBackup = intent.getBooleanExtra("NEED_RESTORE_BACKUP", false);
            this.currentPage = BookManager.getInstance().currentBook.getPageAt(pageIndex);
            photo = intent.getParcelableExtra("photo");

            // Each flag is read only when its key is present, so a missing extra keeps the field
            // default.
            if(intent.getExtras()!=null){
                if(intent.getExtras().containsKey("jumptoeditpage")) {
                    jumpToEditPage = intent.getBooleanExtra("jumptoeditpage", false);
                }
                if(intent.getExtras().containsKey("iscovermergemode")) {
                    coverMergeMode = intent.getBooleanExtra("iscovermergemode", false);
                }
                if (intent.getExtras().containsKey("isJumpFromFoilAlert")) {
                    fromFoilAlert = intent.getBooleanExtra("isJumpFromFoilAlert", false);
                }
                if (intent.getExtras().containsKey("isOnlyShowFoilCover")) {
                    onlyShowFoilCover = intent.getBooleanExtra("isOnlyShowFoilCover", false);
                }
                if(intent.getExtras().containsKey("coverTemplateListMode")) {
                    // The extra must be a PageLayoutChanger.LayoutFilter. Without it the filter
                    // stays All.
                    templateListMode = (PageLayoutChanger.LayoutFilter)intent.getSerializableExtra("coverTemplateListMode");
                }
            }

            if (this.currentPage == null) {
                this.finish();
            }
        }
        this.initData();
        this.initUI();
    }



    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Clears any existing items before the base builds the menu.
        menu.clear();

        if(this instanceof CALSelectCoverActivity){
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else if (item.getItemId() == 10001) {
            if(this instanceof CALSelectCoverActivity){
                this.getSupportFragmentManager();
            }
        }

        // The base result is ignored, and every item is reported as handled.
        super.onOptionsItemSelected(item);
        return true;
    }

    public void onLayoutReady() {
    }

    /**
     * Acts only when a book is loaded and currentPage is a cover, and then needs a non-null
     * layout. The layout's defaultBgColor is applied while coverColorManual is false. If the
     * layout has no default but currentPage's template had one, the cover colour is reset. When
     * the layout has a non-empty bgColorBlacklist, the page's getBackgroundSetting is pushed to
     * the book if it differs from backgroundColorSetting.
     */
    public final void syncPageLayout(CALPage page, TemplateLayout layout) {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null && currentPage.isCoverPage()) {
            if (layout.defaultBgColor != null && page.ixriTra.coverColorManual == false) {
                book.setCoverBackground(layout.defaultBgColor);
            }

            if (layout.defaultBgColor == null && currentPage.getTemplate() != null && currentPage.getTemplate().defaultBgColor != null && book.coverColorManual == false) {
                book.resetCoverColor();
            }

            if (layout.bgColorBlacklist != null && layout.bgColorBlacklist.size() > 0) {
                BackgroundStyle colorStyle = page.getBackgroundSetting();
                if (page.backgroundColorSetting != null && colorStyle != null && !page.backgroundColorSetting.equals(colorStyle)) {
                    book.setCoverBackground(colorStyle);
                }
            }
        }
    }

    // Puts the page into the current book at pageIndex and makes it the book's selected page
    public final void applyPage(CALPage page) {
        // Needs a current book. broadcastBookEdited comes last, so listeners see the page already
        // replaced and set as active.
        page.setIxriTra(BookManager.getInstance().currentBook);
        page.updateContent();
        BookManager.getInstance().currentBook.replacePage(page, pageIndex);
        BookManager.getInstance().currentBook.activePage = page;
        BookManager.getInstance().broadcastBookEdited();
    }

    public void initData() {
    }

    public void initUI() {
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Orientation and the long and short sides are derived from the display's pixel size.
        if (dm.widthPixels > dm.heightPixels) {
            this.landscape = true;
        } else {
            this.landscape = false;
        }
        if (dm.widthPixels > dm.heightPixels) {
            this.screenLongSide = dm.widthPixels;
            this.screenShortSide = dm.heightPixels;
        } else {
            this.screenLongSide = dm.heightPixels;
            this.screenShortSide = dm.widthPixels;
        }

        gridView = (this.findViewById(R.id.grid));
        gridView.setAdapter(this.layoutAdapter);
        if(gridView!=null){
            gridView.setColumnWidth((int) getColumnWidth());
        }
        this.onLayoutReady();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape changes; the long and short sides from initUI still hold because they do
        // not depend on rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("WDSelectLayoutActivity", "onConfigurationChanged--->Landscape!");
            this.landscape = true;
        } else {
            Logger.d("WDSelectLayoutActivity", "onConfigurationChanged--->portrait!");
            this.landscape = false;
        }

        if(gridView!=null){
            gridView.setColumnWidth((int) getColumnWidth());
        }
    }

    /**
     * Scales one screen side by a fixed ratio. Portrait uses the short side × 348/500, so 1080 px
     * gives 751.68; landscape uses the long side × 525/1334, so 2400 px gives about 944.5.
     */
    public final float getColumnWidth(){
        int DEFAULT_WIDTH = 348;
        int DEFAULT_HEIGHT = 500;

        int LAND_DEFAULT_WIDTH = 525;
        int LAND_DEFAULT_HEIGHT = 1334;

        double ret;
        if (this.landscape) {
            ret = this.screenLongSide * LAND_DEFAULT_WIDTH / (double) LAND_DEFAULT_HEIGHT;
        } else {
            ret = this.screenShortSide * DEFAULT_WIDTH / (double) DEFAULT_HEIGHT;
        }
        return (float) ret;
    }

    /**
     * Multiplies the column width by the DimensionsRepository base grid scale; it dereferences the
     * current book, so one must be loaded.
     */
    public final float getScaledWidth() {
        float columnWidth = getColumnWidth();

        IxriTra ixriTra = BookManager.getInstance().currentBook;
        String dimension = ixriTra.dimensionVersion;
        float baseGridScale = DimensionsRepository.getInstance().getBaseGridScale();
        float scaledWidth = columnWidth * baseGridScale;
        return scaledWidth;
    }

    /**
     * The count comes from the activity's layouts list, and a null list counts as zero.
     */
    public class PageLayoutAdapter extends ArrayAdapter<FrameLayout> {

        public PageLayoutAdapter(Context context) {
            super(context, R.layout.cal_wd_pageview_grid_item);
        }

        @Override
        public int getCount() {
            if (layouts == null) {
                return 0;
            } else {
                return layouts.size();
            }
        }
    }
}
