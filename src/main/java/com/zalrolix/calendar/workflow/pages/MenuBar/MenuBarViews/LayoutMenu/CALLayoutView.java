/*
 * Builds a horizontally scrolling strip with one square thumbnail for each visible template that
 * matches the current book's shape, photoCount and layoutMode. The constructor sets up the
 * scroller and container and fills them straight away. loadTemplates supplies the templates to
 * buildThumbnails, which tags each thumbnail with its template. The click handler reads that tag
 * back, reports the template through menuCallback when that callback is the tab view, and then
 * highlights the tapped thumbnail.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.TemplateLayout;

import java.util.ArrayList;

import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoader;
import app.menu.listeners.LayoutMenuCallback;

/**
 * One page of the layout menu: a horizontal row of thumbnails of the visible templates that hold
 * photoCount photos in the given layout mode. Tapping a thumbnail tells the owning tab view, which
 * reports the new template to its listener and highlights it (selectTemplate).
 */
public class CALLayoutView extends FrameLayout {
    /**
     * Prefixed to a template's thumbnail name to form the key passed to the image loader.
     */
    private static final String THUMBNAIL_SCHEME = "templatethumbnail:\\";

    /** Set by the owning tab view; the tap on a thumbnail is applied through it. */
    public LayoutMenuCallback menuCallback;
    public CALLayoutMenuTabView parentTabView;
    /** One CALLayoutBorderImageView per template, each tagged with its TemplateLayout. */
    public final ArrayList<CALLayoutBorderImageView> borderViews = new ArrayList<>();
    public final CALPage.PageLayoutMode layoutMode;
    public final int photoCount;
    public final LinearLayout container;

    /**
     * One default options object is shared by every thumbnail load.
     */
    private final DisplayOptions displayOptions = new DisplayOptions.Builder().build();

    public CALLayoutView(Context context, CALPage.PageLayoutMode layoutMode, int photoCount) {
        super(context);
        this.layoutMode = layoutMode;
        this.photoCount = photoCount;

        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        scroller.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Runs inside the constructor, so layoutMode and photoCount must already be assigned,
        // because loadTemplates reads both.
        buildThumbnails();
    }

    public void setListener(LayoutMenuCallback callback) {
        this.menuCallback = callback;
    }

    public void setParentTabView(CALLayoutMenuTabView tabView) {
        this.parentTabView = tabView;
    }

    /** The templates offered: visible ones of the book's shape for photoCount photos. */
    protected ArrayList<TemplateLayout> loadTemplates() {
        ArrayList<TemplateLayout> result = new ArrayList<>();
        IxriTra book = BookManager.getInstance().currentBook;
        // The shape argument is 1 for a square calendar and 0 otherwise, which includes the case
        // where there is no current book.
        int shape = book != null && book.isSquareCalendar() ? 1 : 0;
        // With no current book, the manager's default instance is used instead of the one for the
        // book's type.
        LayoutTemplateManager manager = book != null
                ? LayoutTemplateManager.getInstance(book.type) : LayoutTemplateManager.getInstance();
        if (manager == null) {
            return result;
        }
        // The list is raw: a null list, or elements that are not TemplateLayout, are skipped, so
        // the strip can end up empty.
        ArrayList list = manager.getVisibleTemplates(shape, photoCount, layoutMode);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof TemplateLayout) {
                    result.add((TemplateLayout) o);
                }
            }
        }
        return result;
    }

    private void buildThumbnails() {
        // Clearing both the container and borderViews keeps borderViews in step with the
        // container's children and stops a rebuild from adding duplicates.
        container.removeAllViews();
        borderViews.clear();
        Context context = getContext();
        // Each thumbnail is 90dp square with a 6dp margin on every side, so consecutive thumbnails
        // start 102dp apart.
        int size = ScreenUtils.dipToPixels(context, 90);
        int margin = ScreenUtils.dipToPixels(context, 6);
        for (TemplateLayout template : loadTemplates()) {
            CALLayoutBorderImageView thumb = new CALLayoutBorderImageView(context, null);
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setBackgroundColor(Color.WHITE);
            thumb.setTag(template);
            thumb.setCanSelected(true);
            thumb.setFocusEffect(false);
            // The dark thumbnail is preferred and the light one is the fallback. When both are
            // empty, no image is loaded and only the white background shows.
            String name = !TextUtils.isEmpty(template.thumbnailDark) ? template.thumbnailDark : template.thumbnailLight;
            if (!TextUtils.isEmpty(name)) {
                ImageLoader.getInstance().displayImageWithOptions(THUMBNAIL_SCHEME + name, thumb, displayOptions);
            }
            // menuCallback is read when the tap happens, so a listener set through setListener
            // after construction still takes effect.
            thumb.setOnClickListener(this::onThumbnailClicked);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            container.addView(thumb, lp);
            borderViews.add(thumb);
        }
    }

    /** Same effect as LayoutItemClickListener: report the layout, then highlight it. */
    private void onThumbnailClicked(View view) {
        TemplateLayout layout = (TemplateLayout) view.getTag();
        // Reporting needs both a tagged template and a callback that is the tab view. With any
        // other callback the tap reports nothing, but the thumbnail is still highlighted below.
        if (layout != null && menuCallback instanceof CALLayoutMenuTabView) {
            CALLayoutMenuTabView tabView = (CALLayoutMenuTabView) menuCallback;
            if (tabView.layoutChangedListener != null) {
                tabView.layoutChangedListener.onLayoutChanged(layout);
            }
            // Runs after the listener, so the listener sees the new layout before the tab view
            // moves the highlight to its identifier.
            tabView.selectTemplate(layout.getIdentifier());
        }
        // Runs even when the tag is null or the callback is not the tab view.
        if (view instanceof CALLayoutBorderImageView) {
            CALLayoutBorderImageView thumb = (CALLayoutBorderImageView) view;
            thumb.setCanSelected(true);
            thumb.setSelection(true);
        }
    }
}
