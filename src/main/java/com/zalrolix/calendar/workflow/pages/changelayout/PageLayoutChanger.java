/*
 * Backs a layout picker that previews one calendar page under many templates, through a single
 * shared instance. applyLayoutWithFilter must run first: it builds a preview copy of the page,
 * records the source page and its photo items, and fills the candidate template list, using
 * loadLayouts for inner pages and filterLayouts for covers. getPageView then builds, or reuses
 * from a weak cache, one view per candidate, calling getPageByTemplate to move the source photos
 * and captions into a fresh page for that template. createLayoutPage is separate and static: it
 * builds the final copy of a page once a template id is chosen, keeping photos, captions and the
 * sentiment choice where it can.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.colors.ColorUtils;
import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.config.LogUtil;
import app.display.FileUtils2;

import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALCaptionModel;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPageCoverFrontTextOnly;
import com.zalrolix.calendar.mode.CALPageCoverRearTextOnly;
import com.zalrolix.calendar.mode.CALPageInnerTextOnly;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.TemplateDatabaseHelper;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.view.pageview.CALPageViewInnerTextOnly;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 用于处理 Layout Change 相关的逻辑
 */
public final class PageLayoutChanger {
    /**
     * layout filter
     */
    public enum LayoutFilter {
        /**
         * No filtering: filterLayouts has no branch for this value, so the list is left as loaded.
         */
        All,
        /**
         * Drops every template for which hasNoPhotos() is true, whatever photos the page holds.
         */
        AllWithoutCaptionOnly,
        /**
         * Keeps only photo-less templates, and only when the page contributed no photo items; a
         * page with photos keeps the full list.
         */
        CaptionOnly,
    }

    /**
     * singleton instance
     */
    public static PageLayoutChanger sInstance;
    /**
     * Keyed by template and holding weak references, so a view the UI has dropped can be
     * collected; an entry whose referent is gone counts as a miss in getPageView. Cleared on every
     * applyLayoutWithFilter call so views built for an earlier page are never reused.
     */
    public HashMap<TemplateLayout, WeakReference<CALPageView>> viewCache = new HashMap<>();
    /**
     * The copy stored by applyLayoutWithFilter. It is the base page handed to getPageByTemplate,
     * and its layout mode drives the queries in loadLayouts, which may also flip that mode.
     */
    public CALPage previewPage = null;

    /**
     * The page whose layout is being changed. getPageView passes it as the source page and
     * refreshes every view against it.
     */
    public CALPage currentPage = null;

    /**
     * Filled from the source page's getPhotoInfos() and read as CartPhotoItem elsewhere. Its size
     * is the photo count used to pick templates; an empty list means a text-only page.
     */
    public ArrayList templatePhotos = new ArrayList();
    /**
     * Filled from the same getPhotoInfos() call pattern as templatePhotos, but by a separate call,
     * so the two lists are distinct objects.
     */
    public ArrayList photoBackup = new ArrayList();

    /**
     * Candidate templates shown by the picker, replaced whole by each load or filter step.
     */
    public ArrayList<TemplateLayout> layouts = new ArrayList<>();

    /**
     * Holds the pageNumber argument of applyLayoutWithFilter.
     */
    public int layoutMode = 0;

    /**
     * Taken from the preview page, so it matches the source page's type; it picks the front-cover,
     * rear-cover or inner-page branch.
     */
    public CALPage.PageType pageType = CALPage.PageType.Page;

    /**
     * Set from loadSocial. It switches loadLayouts to the extra database query and skips the
     * text-only fallback there.
     */
    public boolean socialMode = false;

    /**
     * get singleton instance
     *
     * @return instance
     */
    public static PageLayoutChanger instance() {
        // Created lazily on the first call and kept for the life of the process, so every field
        // below carries over between picker sessions until overwritten.
        if (sInstance == null) {
            sInstance = new PageLayoutChanger();
        }

        return sInstance;
    }

    /**
     * Shorthand for a non-social load with no template filter.
     */
    public final void applyLayout(final CALPage page, final int pageNumber) {
        applyLayoutWithFilter(page, pageNumber, false, PageLayoutChanger.LayoutFilter.All);
    }

    /**
     * Builds the preview page, gathers the source page's photos and loads the candidate templates.
     * All shared fields are reset or overwritten here, so getPageView results are only valid for
     * the page passed in the latest call.
     */
    public final void applyLayoutWithFilter(final CALPage page,
                                            final int pageNumber,
                                            final boolean loadSocial,
                                            PageLayoutChanger.LayoutFilter layoutFilter) {
        socialMode = loadSocial;
        IxriTra book = BookManager.getInstance().currentBook;
        // Without a current book, pages are allocated as rectangle calendars.
        IxriTra.IxriTraType bookType = book != null ? book.type : IxriTra.IxriTraType.RectangleCalendar;
        // A fresh page of the same type, so the source page's own photo and caption lists are left
        // unchanged.
        CALPage previewPage = CALPage.allocWDPageByPageType(page.pageType, bookType);
        previewPage.setIxriTra(page.ixriTra);
        previewPage.setBackgroundColor(page.backgroundColorSetting);
        previewPage.setTemplateAndReset(page.getTemplate());
        previewPage.setLayoutModeInternal(page.layoutMode);
        previewPage.cacheCaptionNormal = page.cacheCaptionNormal;
        previewPage.cacheCaptionSocial = page.cacheCaptionSocial;
        previewPage.notifyIxriTraChanged();
        // The local previewPage hides the field of the same name, so this reads the new page; the
        // field is only set further down.
        this.pageType = previewPage.pageType;

        ArrayList<PhotoSlot> slots = null;
        // A page with no template yields no slots. templatePhotos then stays empty after the clear
        // below, and the page is treated as text-only.
        if (page.getTemplate() != null) {
            // Covers read slots from the template's first supported mode, while inner pages use
            // the page's current mode.
            if (pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear) {
                slots = page.getTemplate().getPhotoSlots(page.getTemplate().supportedModes.get(0));
            } else {
                slots = page.getTemplate().getPhotoSlots(page.layoutMode);
            }
        }

        // re-new cached previewPage
        for (int i = 0; i < page.getSortedCaptions().size(); i ++) {
            // Every caption of the source page is added to the preview, in sorted order.
            previewPage.addCaption(page.getSortedCaptions().get(i));
        }

        // Both caches are emptied before any photo is gathered, so stale entries from an earlier
        // page cannot be mixed in.
        templatePhotos.clear();
        viewCache.clear();
        if (slots != null) {
            // add photo the new page's photos
            ArrayList<CALPhoto> pageList = new ArrayList();
            // Walks the slots in template order and keeps each distinct photo once. A photo that
            // fills two slots is added only for its first slot.
            for (int i = 0; i < slots.size(); i ++) {
                CALPhoto photo = page.findPhotoBySlot(slots.get(i).caption);
                if (photo != null && !pageList.contains(photo)) {
                    pageList.add(photo);
                }
            }
            for (int i = 0; i < pageList.size(); i ++) {
                CALPhoto photo = pageList.get(i);
                // Only the first photo decides the mode: if it is landscape, for example 4000 by
                // 3000, the preview switches to ModeEnlarge; a portrait or square first photo
                // leaves the mode unchanged.
                if (previewPage.photos.size() == 0) {
                    CartPhotoItem item = photo.findItem();
                    if (item != null && item.imageWidth > item.imageHeight) {
                        previewPage.setLayoutModeInternal(CALPage.PageLayoutMode.ModeEnlarge);
                    }
                }
                previewPage.addPhotoIfNew(photo);
                // Repoints the source page's photo objects at the preview page; no copy of the
                // photo is made here.
                photo.page = previewPage;
            }
        }

        this.layoutMode = pageNumber;
        this.currentPage = page;
        // The field gets a copy of the preview, so the local preview built above is not the object
        // later passed to getPageByTemplate.
        this.previewPage = previewPage.copyPage();
        // The photo lists are only refreshed when slots were found; otherwise they stay empty from
        // the clear above.
        if (slots != null) {
            templatePhotos = page.getPhotoInfos();
            photoBackup = page.getPhotoInfos();
        }

        IxriTra currentBook = BookManager.getInstance().currentBook;
        // Despite the name, this is 1 when the current book is a square calendar and 0 otherwise,
        // and it is used as the template-shape argument.
        int isLandscape = currentBook != null && currentBook.isSquareCalendar() ? 1 : 0;

        if (pageType == CALPage.PageType.CoverFront) {
            // front cover
            if (currentBook != null && !TextUtils.isEmpty(currentBook.premadeBookId)) {
                // Books with a premade id take the front-cover template ids (type 1) for this
                // shape from the database helper.
                LayoutTemplateManager mgr = LayoutTemplateManager.getInstance();
                ArrayList<String> ids = mgr.database.getTemplateIdsByTypeAndShape(isLandscape, 1);
                layouts = mgr.getTemplatesByIds(ids);
            } else {
                // Other books read the ids directly. For each templateId the query takes the
                // highest templateVersion among rows with flag 0, then keeps rows that are not
                // manually hidden, whose category is null or neither 1 nor 4, whose type is 1 and
                // whose shape matches, ordered by sortOrder and then templateId.
                LayoutTemplateManager mgr = LayoutTemplateManager.getInstance();
                SQLiteOpenHelper database = mgr.database;
                ArrayList<String> ids = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = database.getReadableDatabase()
                            .rawQuery("SELECT t1.* FROM templatetable t1 INNER JOIN (SELECT templateId AS tid, MAX(templateVersion) AS mv, flag as fg, manual_hide, photoCount FROM templatetable WHERE fg = 0 GROUP BY templateId) t2 ON t1.templateId = t2.tid AND t1.templateVersion = t2.mv AND t1.manual_hide = 0 AND (t1.category IS NULL OR (t1.category <> 1 AND t1.category <> ?)) AND t1.type = ? AND t1.template_shape = ? order by t1.sortOrder ASC, t1.templateId ASC",
                                    new String[]{String.valueOf(4), String.valueOf(1), String.valueOf(isLandscape)});
                    while (cursor.moveToNext()) {
                        // The id is read by column position 2 of templatetable's SELECT *, so this
                        // depends on that table's column order. Null or empty ids are skipped.
                        String id = cursor.getString(2);
                        if (id != null && !id.isEmpty()) {
                            ids.add(id);
                        }
                    }
                    // The order from the SQL is reordered again by the helper's position sort.
                    TemplateDatabaseHelper.sortByPosition(ids);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // If the query throws, the exception is printed and whatever ids were read before
                // the failure are still used. The cursor is always closed in the finally block.
                layouts = mgr.getTemplatesByIds(ids);
            }
            filterLayouts(layoutFilter);
        } else if (pageType == CALPage.PageType.CoverRear) {
            // back cover
            LayoutTemplateManager mgr = LayoutTemplateManager.getInstance();
            // Rear covers use template type 2 for the same shape.
            ArrayList<String> ids = mgr.database.getTemplateIdsByTypeAndShape(isLandscape, 2);
            layouts = mgr.getTemplatesByIds(ids);
            // exclude background template
            for (TemplateLayout t : layouts) {
                // Only the first template whose identifier starts with the "99999" prefix is
                // removed.
                String id = t.getIdentifier();
                if (id != null && id.startsWith("99999")) {
                    // The break right after the removal is what keeps the for-each from hitting a
                    // ConcurrentModificationException on its next step; a second matching template
                    // would stay in the list.
                    layouts.remove(t);
                    break;
                }
            }
            // Inner pages go through loadLayouts, which ignores layoutFilter, so the filter only
            // affects covers.
            filterLayouts(layoutFilter);
        } else {
            // inner pages
            loadLayouts();
        }

    }

    /**
     * Narrows layouts in place by the given filter. CaptionOnly acts only when templatePhotos is
     * empty, and it also turns a null list into an empty one.
     */
    public final void filterLayouts(PageLayoutChanger.LayoutFilter layoutFilter) {
        if (layoutFilter == PageLayoutChanger.LayoutFilter.CaptionOnly) {
            if (templatePhotos.size() == 0) {
                if (layouts != null) {
                    ArrayList<TemplateLayout> filtered = new ArrayList<>();
                    for (TemplateLayout t : layouts) {
                        if (t.hasNoPhotos()) {
                            filtered.add(t);
                        }
                    }
                    layouts = filtered;
                }
                if (layouts == null) {
                    layouts = new ArrayList<>();
                }
            }
        } else if (layoutFilter == PageLayoutChanger.LayoutFilter.AllWithoutCaptionOnly) {
            // Iterates layouts directly, so it expects the list to be non-null here.
            ArrayList<TemplateLayout> filtered = new ArrayList<>();
            for (TemplateLayout t : layouts) {
                if (!t.hasNoPhotos()) {
                    filtered.add(t);
                }
            }
            layouts = filtered;
        }
    }

    /**
     * Loads inner-page candidates by photo count and mode. Social loading adds disabled templates
     * from a direct query, and the non-social text-only case adds a fallback retry and a default
     * template at the front.
     */
    public final void loadLayouts() {
        IxriTra currentBook = BookManager.getInstance().currentBook;
        int isLandscape = currentBook != null && currentBook.isSquareCalendar() ? 1 : 0;

        // 从数据库中获取数据, collage editing && social editing
        if (socialMode) {

            // With no photos, the preview's mode is first converted to its caption-mode form
            // before the lookup.
            this.layouts = LayoutTemplateManager.getInstance().getVisibleTemplates(
                    isLandscape,
                    templatePhotos.size(),
                    templatePhotos.size() == 0 ? CALPage.PageLayoutMode.convertToCaptionMode(previewPage.layoutMode) : previewPage.layoutMode);


            // social editing
            LayoutTemplateManager mgr = LayoutTemplateManager.getInstance();
            // The photo count filters templates in the query below through the HAVING clause on
            // photoCount.
            int size = templatePhotos.size();
            SQLiteOpenHelper database = mgr.database;
            ArrayList<String> ids = new ArrayList<>();
            Cursor cursor = null;
            try {
                // Takes the latest version of each templateId among rows with flag 0 and
                // photoCount equal to the page's photo count, then keeps rows that are not hidden,
                // with a null category or category 3, type 0 and the matching shape.
                cursor = database.getReadableDatabase()
                        .rawQuery("SELECT t1.* FROM templatetable t1 INNER JOIN (SELECT templateId AS tid, MAX(templateVersion) AS mv, flag as fg,manual_hide, photoCount FROM templatetable WHERE fg = 0 GROUP BY templateId HAVING photoCount = ?) t2 ON t1.templateId = t2.tid AND t1.templateVersion = t2.mv AND t1.manual_hide = 0 AND (t1.category IS NULL OR t1.category = ?) AND t1.type = ? AND t1.template_shape = ? order by t1.sortOrder ASC, t1.templateId ASC",
                                new String[]{String.valueOf(size), String.valueOf(3), String.valueOf(0),
                                String.valueOf(isLandscape)});
                while (cursor.moveToNext()) {
                    // As in the cover query, the id comes from column position 2, and empty ids
                    // are skipped.
                    String id = cursor.getString(2);
                    if (id != null && !id.isEmpty()) {
                        ids.add(id);
                    }
                }
                TemplateDatabaseHelper.sortByPosition(ids);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Collects only templates whose enabled flag is false; enabled ones are expected to
            // come from getVisibleTemplates above.
            ArrayList<TemplateLayout> others = new ArrayList<>();
            for (String id : ids) {
                try {
                    // Ids may carry a .json suffix; the cache is keyed by the bare name.
                    String file = id.replace(".json", "");
                    TemplateLayout t = null;
                    // The check, load and read all happen under the manager's lock, so the cache
                    // entry is filled at most once per name even when other threads load templates
                    // too.
                    synchronized (mgr.lock) {
                        if (!mgr.templateCache.containsKey(file)) {
                            // On a cache miss the database copy is preferred. Only when the
                            // database has no copy is the JSON file loaded from the template cache
                            // path, cached and saved back. An exception here skips just this id.
                            TemplateLayout temp = mgr.database.findTemplateByName(file);
                            String filePath = LayoutTemplateManager.getLayoutTemplateCachePath();
                            if (temp == null) {
                                temp = mgr.loadTemplateFile(filePath, file + ".json");
                                mgr.cacheTemplate(temp);
                                mgr.saveTemplate(temp);
                            } else {
                                mgr.cacheTemplate(temp);
                            }
                        }
                        t = mgr.templateCache.get(file);
                    }
                    if (t != null && !t.enabled) {
                        others.add(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ArrayList<TemplateLayout> preloadedLayouts = new ArrayList<>();
            for (int i = 0; i < others.size(); i++) {
                // Of the disabled templates, only those with layoutType 0 are appended, after the
                // visible ones.
                if (others.get(i).layoutType == 0) {
                    preloadedLayouts.add(others.get(i));
                }
            }
            if (preloadedLayouts.size() > 0) {
                this.layouts.addAll(preloadedLayouts);
            }

        } else {
            // The non-social path takes type-0 templates for this shape and photo count, with the
            // same caption-mode conversion for photo-less pages.
            this.layouts = LayoutTemplateManager.getInstance().
                    getTemplatesByType(isLandscape, 0, templatePhotos.size(),
                            templatePhotos.size() == 0 ? CALPage.PageLayoutMode.convertToCaptionMode(previewPage.layoutMode) : previewPage.layoutMode);
        }

        // textOnly mode
        if (templatePhotos.size() == 0 && !socialMode) {
            // If no text-only template exists for the current mode, the preview switches to the
            // opposite mode and the lookup is retried once. This changes previewPage's mode, which
            // later getPageByTemplate calls inherit.
            if (layouts == null || layouts.size() == 0) {
                previewPage.setLayoutModeInternal(CALPage.PageLayoutMode.findOppositeMode(previewPage.layoutMode));
                this.layouts = LayoutTemplateManager.getInstance().getTemplatesByType(isLandscape, 0, templatePhotos.size(), CALPage.PageLayoutMode.convertToCaptionMode(previewPage.layoutMode));
            }

            // The list may still be null after the retry; the default template below needs a list
            // to go into.
            if (layouts == null) {
                layouts = new ArrayList<>();
            }

            // The square-calendar book uses a different default identifier.
            String defaultIdentifier = "3002";
            if (currentBook != null && currentBook.isSquareCalendar())
                defaultIdentifier = "1025";

            // The default template is put first, but only if the manager knows it; an unknown id
            // adds nothing.
            TemplateLayout template = LayoutTemplateManager.getInstance().getTemplate(defaultIdentifier);
            if (template != null) {
                layouts.add(0, template);
            }
        }

        // Runs only for a social current book with exactly one photo. The cast requires
        // templatePhotos to hold CartPhotoItem elements.
        if (currentBook != null && currentBook.social && templatePhotos.size() == 1) { // social mode
            CartPhotoItem photoItem = (CartPhotoItem) templatePhotos.get(0);
        }
    }

    /**
     * Returns the preview view for one template. Views are cached by template even outside list
     * mode, but only list mode reads the cache back. Every result is refreshed against currentPage
     * before it is returned.
     */
    public final CALPageView getPageView(final FragmentActivity activity,
                                         final TemplateLayout template,
                                         final CALPage.PageLayoutMode layoutMode,
                                         final int pageWidth, final int pageHeight,
                                         CALPageView.ViewCallback listener,
                                         boolean listMode, boolean radioMode) {
        CALPageView pageView;
        // A hit needs both a map entry and a live referent; a collected view falls through to
        // building a new one.
        if (listMode && viewCache.containsKey(template) && viewCache.get(template) != null && viewCache.get(template).get() != null) {
            // list mode, use cached view
            pageView = viewCache.get(template).get();
            // The reused view only gets its size, listener and thumbnail flag updated; its page is
            // not rebuilt for the layoutMode argument.
            pageView.setShowThumbnail(radioMode);
            // Text-only inner views get their page's mode switch re-run before the layout refresh.
            if (pageView instanceof CALPageViewInnerTextOnly && pageView.getWDPage() != null) {
                pageView.getWDPage().onModeSwitched(true);
            }
            pageView.setPageSize(pageWidth, pageHeight);
            pageView.listener = listener;
            pageView.refreshLayout();
        } else {
            // Builds the page for this template from the preview page, the source page and the
            // shared photo items.
            CALPage page = getPageByTemplate(previewPage, template, layoutMode, currentPage, templatePhotos);

            CALPage.PageType pageType = page.pageType;
            // Pages that can show a dedication get the text-only view class, whatever their page
            // type.
            pageView = page.canShowDedication() ? CALPageView.allocTextOnlyPageView(activity) : CALPageView.allocPageViewByPageType(activity, pageType);
            pageView.setShowThumbnail(radioMode);
            // The last argument is true when the page's photo count differs from the template's
            // photoCount, for example 3 photos shown on a 2-slot template.
            pageView.setPage(page, pageWidth, pageHeight, listener, false, templatePhotos.size() != template.photoCount);
            // The new view replaces any earlier cache entry for this template.
            viewCache.put(template, new WeakReference<CALPageView>(pageView));
        }
        pageView.refreshPage(currentPage, true);

        return pageView;
    }

    /**
     * Builds a new page for the template and fills its slots. Photos already in the same slot on
     * the source page go first, then photos from the base page, then unused photo items in list
     * order. Captions and the layout mode are then settled from whether each page is social,
     * extended or has photos.
     */
    public static CALPage getPageByTemplate(final CALPage page,
                                            final TemplateLayout template,
                                            final CALPage.PageLayoutMode layoutMode,
                                            final CALPage sourcePage,
                                            final List<CartPhotoItem> photoItems) {
        IxriTra book = BookManager.getInstance().currentBook;
        IxriTra.IxriTraType bookType = book != null ? book.type : IxriTra.IxriTraType.RectangleCalendar;

        CALPage modePage;
        // A photo-less template gives an inner text-only page when the source is an inner page, or
        // when the source is a cover and the template has a dark or light thumbnail. In every
        // other case the page class follows the source page type.
        if (template.hasNoPhotos()) {
            if (sourcePage.pageType == CALPage.PageType.Page || (sourcePage.isCoverPage() && template.hasNoPhotos()
                    && (!TextUtils.isEmpty(template.thumbnailDark) || !TextUtils.isEmpty(template.thumbnailLight)))) {
                modePage = CALPage.allocWDPageInnerTextOnly(sourcePage.pageType, bookType);
            } else {
                modePage = CALPage.allocWDPageByPageType(sourcePage.pageType, bookType);
            }
        } else {
            modePage = CALPage.allocWDPageByPageType(sourcePage.pageType, bookType);
        }

        // The back-reference is weak, so the preview page does not keep the source page alive.
        modePage.sourcePageRef = new WeakReference<>(sourcePage);
        modePage.setIxriTra(sourcePage.ixriTra);
        modePage.setBackgroundColor(sourcePage.backgroundColorSetting);
        modePage.setTemplateAndReset(template);
        // Social templates take the social form of the requested mode. Extended layouts are then
        // converted to caption mode below.
        modePage.setLayoutModeInternal(template.isSocialBook() ? TemplateLayout.convertNormalModeToSocialMode(layoutMode) : layoutMode);
        modePage.cacheCaptionNormal = sourcePage.cacheCaptionNormal;
        modePage.cacheCaptionSocial = sourcePage.cacheCaptionSocial;
        if (modePage.isLayoutExtended()) {
            modePage.setLayoutModeInternal(CALPage.PageLayoutMode.convertToCaptionMode(modePage.layoutMode));
        }

        // The three text-only page classes all get the same mode-switch call; other page classes
        // skip it.
        if (modePage instanceof CALPageInnerTextOnly) {
            modePage.onModeSwitched(true);
        } else if (modePage instanceof CALPageCoverFrontTextOnly) {
            modePage.onModeSwitched(true);
        } else if (modePage instanceof CALPageCoverRearTextOnly) {
            modePage.onModeSwitched(true);
        }

        modePage.notifyIxriTraChanged();
        // Slots come from the final mode chosen above, so the mode conversion must happen before
        // this line.
        ArrayList<PhotoSlot> layoutSlots = template.getPhotoSlots(modePage.layoutMode);
        HashMap<String, CALPhoto> mapping = new HashMap<>();
        ArrayList<String> layoutSlotSelections = new ArrayList<>();
        ArrayList<String> slotSelections = new ArrayList<>();
        ArrayList<String> sourceSlotSelections = new ArrayList<>();
        ArrayList<String> targetPhotoSelections = new ArrayList<>();

        // Every photo item starts as unplaced; placing one removes its id from this list.
        for (int i = 0; i < photoItems.size(); i++) {
            targetPhotoSelections.add(targetPhotoSelections.size(), photoItems.get(i).itemId);
        }

        // slotSelections tracks target slots that are still empty; layoutSlotSelections is the
        // sorted copy walked in the first pass.
        if (layoutSlots != null) {
            // the slots of target template
            for (PhotoSlot slot : layoutSlots) {
                layoutSlotSelections.add(slot.caption);
                slotSelections.add(slot.caption);
            }
        }

        // the slots of source template
        ArrayList<PhotoSlot> beforeLayoutSlots = sourcePage.getTemplate().getPhotoSlots(sourcePage.layoutMode);
        // Kept unsorted and only used to test whether a target slot name also exists on the source
        // template.
        ArrayList<String> preLayoutSlotSelections = new ArrayList<>();
        if (beforeLayoutSlots != null) {
            for (PhotoSlot slot : beforeLayoutSlots) {
                preLayoutSlotSelections.add(slot.caption);
                sourceSlotSelections.add(slot.caption);
            }
        }

        // Sorting makes each pass visit slots in name order, not template order, so for example
        // slot "A" is filled before slot "B" wherever they sit on the template.
        Collections.sort(layoutSlotSelections);
        Collections.sort(slotSelections);
        Collections.sort(sourceSlotSelections);

        // Distinct photo ids on the source page that are still free; an id leaves this list once
        // it is placed.
        ArrayList<String> preSourcePhotoSelections = new ArrayList<>();
        for (CALPhoto photo: sourcePage.photos) {
            if (photo != null) {
                String itemId = photo.photoId;
                if (!preSourcePhotoSelections.contains(itemId)) {
                    preSourcePhotoSelections.add(itemId);
                }
            }
        }

        // Distinct photo ids on the base page that are still free, used when the source slot is
        // empty or already placed, and again in the second pass.
        ArrayList<String> preBaseTargetPhotoSelections = new ArrayList<>();
        for (CALPhoto photo: page.photos) {
            if (photo != null) {
                String itemId = photo.photoId;
                if (!preBaseTargetPhotoSelections.contains(itemId)) {
                    preBaseTargetPhotoSelections.add(itemId);
                }
            }
        }

        // First pass: a slot shared by both templates keeps the source page's photo in it, or
        // failing that the base page's photo in it. Either photo is placed only if its id matches
        // a photo item, ignoring case.
        for (String slot : layoutSlotSelections) {
            if (preLayoutSlotSelections.contains(slot)) {
                CALPhoto photo = sourcePage.findPhotoBySlot(slot);
                String itemId = photo != null ? photo.photoId : "";

                CALPhoto baseTargetPhoto = page.findPhotoBySlot(slot);
                String baseTargetItemId = baseTargetPhoto != null ? baseTargetPhoto.photoId : "";
                // The membership test stops a photo that was already placed in an earlier slot
                // from being placed twice.
                if (photo != null && preSourcePhotoSelections.contains(itemId)) {
                    for (CartPhotoItem item : photoItems) {
                        if (item.itemId.equalsIgnoreCase(itemId)) {
                            targetPhotoSelections.remove(itemId);
                            CALPhoto p = new CALPhoto();
                            p.page = modePage;
                            p.useFaceInfo = true;
                            p.setPhotoId(itemId);
                            p.slot = slot;
                            // The new photo keeps the source photo's image meta and edited flag,
                            // and its edit info is set up from the item's pixel size.
                            p.setImageMeta(sourcePage.findPhotoBySlot(slot).imageMeta);
                            p.imageEdited = photo.imageEdited;
                            modePage.initPhotoEditInfo(slot, p, new CALPhotoEditHelperBase.SizeSpec(item.itemId, item.imageWidth, item.imageHeight));
                            mapping.put(slot, p);
                            // The slot is marked filled and the photo id is removed from every
                            // free list, so the later passes skip both.
                            slotSelections.remove(slot);
                            sourceSlotSelections.remove(slot);
                            if (targetPhotoSelections.contains(itemId)) {
                                targetPhotoSelections.remove(itemId);
                            }
                            if (preSourcePhotoSelections.contains(itemId)) {
                                preSourcePhotoSelections.remove(itemId);
                            }
                            if (preBaseTargetPhotoSelections.contains(itemId)) {
                                preBaseTargetPhotoSelections.remove(itemId);
                            }
                            break;
                        }
                    }
                } else if (baseTargetPhoto != null && preBaseTargetPhotoSelections.contains(baseTargetItemId)) {
                    // Same placement as above, but copying meta and the edited flag from the base
                    // page's photo.
                    for (CartPhotoItem item : photoItems) {
                        if (item.itemId.equalsIgnoreCase(baseTargetItemId)) {
                            targetPhotoSelections.remove(baseTargetItemId);
                            CALPhoto p = new CALPhoto();
                            p.page = modePage;
                            p.useFaceInfo = true;
                            p.setPhotoId(baseTargetItemId);
                            p.slot = slot;
                            p.setImageMeta(baseTargetPhoto.imageMeta);
                            p.imageEdited = baseTargetPhoto.imageEdited;
                            modePage.initPhotoEditInfo(slot, p, new CALPhotoEditHelperBase.SizeSpec(item.itemId, item.imageWidth, item.imageHeight));
                            mapping.put(slot, p);
                            slotSelections.remove(slot);
                            sourceSlotSelections.remove(slot);
                            if (targetPhotoSelections.contains(baseTargetItemId)) {
                                targetPhotoSelections.remove(baseTargetItemId);
                            }
                            if (preSourcePhotoSelections.contains(baseTargetItemId)) {
                                preSourcePhotoSelections.remove(baseTargetItemId);
                            }
                            if (preBaseTargetPhotoSelections.contains(baseTargetItemId)) {
                                preBaseTargetPhotoSelections.remove(baseTargetItemId);
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Example: source slots A and B hold p1 and p2, the target has slots A and C. The first
        // pass puts p1 in A, leaving C empty and p2 free, and the second pass then places p2 in C.
        if (slotSelections.size() != 0) {
            ArrayList<String> handledSelections = new ArrayList<>();
            for (String selection : slotSelections) {
                CALPhoto photo = sourcePage.findPhotoBySlot(selection);
                CALPhoto basePhoto = page.findPhotoBySlot(selection);

                // Second pass: each still-empty slot tries the remaining base-page ids in order.
                // The first id that matches a photo item is placed there and marked used.
                for (String itemId : preBaseTargetPhotoSelections) {
                    if (itemId != null && !itemId.isEmpty()) {
                        Boolean priorData = false;
                        CALPhoto p = new CALPhoto();
                        p.page = modePage;
                        p.useFaceInfo = true;
                        p.setPhotoId(itemId);
                        p.slot = selection;
                        if (photo != null) {
                            p.imageEdited = photo.imageEdited;
                        } else if (basePhoto != null) {
                            p.imageEdited = basePhoto.imageEdited;
                        }
                        // The slot's mapping is written before the photo-item lookup below; a
                        // later id in the loop overwrites it.
                        mapping.put(selection, p);
                        sourceSlotSelections.remove(selection);
                        for (CartPhotoItem photoItem : photoItems) {
                            if (photoItem.itemId.equalsIgnoreCase(itemId)) {
                                priorData = true;
                                targetPhotoSelections.remove(itemId);
                                preBaseTargetPhotoSelections.remove(itemId);
                                modePage.initPhotoEditInfo(selection, p, new CALPhotoEditHelperBase.SizeSpec(photoItem.itemId, photoItem.imageWidth, photoItem.imageHeight));
                                break;
                            }
                        }
                        if (priorData) {
                            if (!handledSelections.contains(selection)) {
                                handledSelections.add(selection);
                            }
                            break;
                        }
                    }
                }
            }

            // Handled slots are removed only after the loop above has finished, because removing
            // them from slotSelections while iterating it would throw
            // ConcurrentModificationException.
            for(String handledSelection: handledSelections) {
                if (slotSelections.contains(handledSelection)) {
                    slotSelections.remove(handledSelection);
                }
            }

            // Third pass: each slot still empty takes the first free photo item in its original
            // order. Once the free list is empty, later slots stay empty.
            for (String selection : slotSelections) {
                if (targetPhotoSelections.size() > 0) {
                    CALPhoto photo = sourcePage.findPhotoBySlot(selection);
                    CALPhoto basePhoto = page.findPhotoBySlot(selection);

                    CartPhotoItem photoItem = null;
                    // The id at the head of the free list picks the item, matched ignoring case.
                    String cartItemId = targetPhotoSelections.get(0);
                    for (CartPhotoItem item : photoItems) {
                        if (item.itemId.compareToIgnoreCase(cartItemId) == 0) {
                            photoItem = item;
                            break;
                        }
                    }
                    CALPhoto p = new CALPhoto();
                    p.page = modePage;
                    p.useFaceInfo = true;
                    // Each placed photo inherits the edited flag of whatever photo the source or
                    // base page had in that slot, with the source taking precedence.
                    p.setPhotoId(photoItem.itemId);
                    p.slot = selection;

                    if (photo != null) {
                        p.imageEdited = photo.imageEdited;
                    } else if(basePhoto != null){
                        p.imageEdited = basePhoto.imageEdited;
                    }
                    modePage.initPhotoEditInfo(selection, p, new CALPhotoEditHelperBase.SizeSpec(photoItem.itemId, photoItem.imageWidth, photoItem.imageHeight));
                    mapping.put(selection, p);
                    targetPhotoSelections.remove(photoItem.itemId);
                }
            }
        }

        // Photos are added in the template's slot order, not the sorted order used for mapping. If
        // the first photo added is landscape, the page switches to ModeEnlarge.
        if (layoutSlots != null) {
            for (int i = 0; i < layoutSlots.size(); i++) {
                if (mapping.containsKey(layoutSlots.get(i).caption)) {
                    CALPhoto photo = mapping.get(layoutSlots.get(i).caption);
                    if (modePage.photos.size() == 0) {
                        CartPhotoItem item = photo.findItem();
                        if (item != null && item.imageWidth > item.imageHeight) {
                            modePage.setLayoutModeInternal(CALPage.PageLayoutMode.ModeEnlarge);
                        }
                    }
                    modePage.addPhotoIfNew(photo);
                    photo.page = modePage;
                }
            }
        }

        // Read after all photos are added; the social caption lookup below uses its first element.
        ArrayList<CartPhotoItem> targetPhotos = modePage.getPhotoInfos();

        // convert caption cache
        ArrayList<CALCaption> targetCaptions = new ArrayList<>();
        // For two non-social pages, the captions copied to the new page are taken from the base
        // page, while the loop count comes from the source page's sorted list.
        if (sourcePage.isSocialBook() == false && modePage.isSocialBook() == false) {
            for (int i = 0; i < sourcePage.getSortedCaptions().size(); i ++) {
                CALCaption caption = page.getSortedCaptions().get(i);
                modePage.addCaption(caption);
                targetCaptions.add(caption);
            }
        } else {
            // Moving from a social source to a non-social target drops every caption, so
            // targetCaptions stays empty and the mode switch further down always runs.
            if (sourcePage.isSocialBook() && !modePage.isSocialBook()) {
                modePage.clearCaptions();
                modePage.notifyIxriTraChanged();
            } else {
                // A social target looks up cached captions for its first photo. These only feed
                // the caption check further down; they are not added to the page here.
                ArrayList<CALCaption> socialCaptions = modePage.getCaptionCacheByPhoto(targetPhotos.get(0));
                if (socialCaptions != null) {
                    targetCaptions.addAll(socialCaptions);
                }
            }
        }

        // From here on, whether the source has photos and whether each page is extended decide
        // whether captions are kept, replaced by defaults or cleared.
        if (sourcePage.hasPhotos()) {
            // This condition reduces to the target being extended, whatever the source is.
            if ((sourcePage.isLayoutExtended() && modePage.isLayoutExtended()) || (!sourcePage.isLayoutExtended() && modePage.isLayoutExtended())) {
                // Caption Only &  Textonly & 文字扩展, 模板切换, 保留之前的文字，优先 Caption only的扩展文字;
                if (sourcePage.isLayoutExtended() && sourcePage.hasCaptions()) {
                    // The source's captions are moved by index onto the target's text slots.
                    // Example: 2 source captions and 3 text slots give the first two slots the old
                    // captions and an empty caption in the third.
                    modePage.clearCaptions();
                    List<CALCaption> captionList = sourcePage.getSortedCaptions();
                    List<CALCaptionModel> captions = modePage.getTemplate().getTextSlots(modePage.layoutMode);

                    for (int i = 0; i < captions.size(); i++) {
                        CALCaptionModel model = captions.get(i);
                        // Text slots beyond the source's captions get empty captions; source
                        // captions beyond the slot count are dropped.
                        if (i >= captionList.size()) {
                            CALCaption caption = new CALCaption(modePage, model);
                            try {
                                caption.setSlot(model.placeholder);
                                caption.setText("");
                                modePage.addCaption(caption);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CALCaption referCaption = captionList.get(i);
                            // A new caption is built from the old caption's data; only its slot
                            // and vertical alignment are changed to fit the new text slot.
                            CALCaption realCaption = new CALCaption(referCaption.captionData);

                            try {
                                realCaption.setSlot(model.placeholder);
                                int verticalAlign = model.verticalAlignment;
                                // The vertical alignment is written only when it differs from the
                                // model's value.
                                if (realCaption.getVerticalAlign() != verticalAlign) {
                                    realCaption.setVerticalAlign(verticalAlign);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            modePage.addCaption(realCaption);
                        }
                    }
                }
                else
                {
                    // An extended target whose source is not extended, or has no captions, gets
                    // template default captions.
                    addDefaultCaptionForTextOnly(modePage, modePage.getTemplate());
                }
            }else if (sourcePage.isLayoutExtended() && !modePage.isLayoutExtended()) {
                // 文字扩展到非文字扩展
                modePage.clearCaptions();
            } else if (!sourcePage.isLayoutExtended() && !modePage.isLayoutExtended()) {
            }
        } else {
            // A photo-less source gets default captions only for an extended inner page or a cover
            // that can show a dedication; any other target is left with no captions.
            if ((modePage.isInnerPage() && modePage.isLayoutExtended()) || (modePage.isCoverPage() && modePage.canShowDedication())) {
                addDefaultCaptionForTextOnly(modePage, modePage.getTemplate());
            } else
            {
                modePage.clearCaptions();
            }
        }

        // without any caption text, switch the layout mode: modes 0-1 to ModeDefault, 2-3 to ModeEnlarge
        if(!modePage.isSocialBook() && !modePage.isLayoutExtended()){
            // Only the captions gathered in targetCaptions are checked, not the captions added by
            // the default or extended branches above.
            boolean hasCaption = false;
            for (CALCaption socialCaption : targetCaptions) {
                if (!TextUtils.isEmpty(socialCaption.getText())) {
                    hasCaption = true;
                    break;
                }
            }

            // Example: a page in a mode of ordinal 3 with no caption text moves to ModeEnlarge.
            // Ordinals other than 0 to 3 keep their mode.
            if (!hasCaption) {
                CALPage.PageLayoutMode currentMode = modePage.layoutMode;
                CALPage.PageLayoutMode newMode = CALPage.PageLayoutMode.ModeEnlarge;
                int ordinal = currentMode.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    newMode = CALPage.PageLayoutMode.ModeDefault;
                } else if (ordinal != 2 && ordinal != 3) {
                    newMode = currentMode;
                }

                modePage.setLayoutModeInternal(newMode);
                modePage.notifyIxriTraChanged();
            }
        }

        // Runs on every path, so listeners see the final photos, captions and mode.
        modePage.notifyIxriTraChanged();
        return modePage;
    }

    /**
     * Replaces the page's captions with one caption per text slot of the current mode. Covers get
     * a styled default caption; other pages get an empty one. A template with no text slots for
     * the mode leaves the page with no captions.
     */
    public static void addDefaultCaptionForTextOnly(CALPage modePage, TemplateLayout template) {
        modePage.clearCaptions();
        List<CALCaptionModel> captions = template.getTextSlots(modePage.layoutMode);

        if (captions == null) {
            return;
        }

        for(int i = 0; i < captions.size(); ++i) {
            CALCaptionModel capModel = captions.get(i);
            if (capModel != null) {
                boolean updated = false;
                // On a page with photos, as soon as modePage.captions holds any entry the slot is
                // marked updated and skipped; the slot comparison result does not affect this.
                if (modePage.photos != null && modePage.photos.size() > 0) {
                    // only the first caption is looked at
                    for (CALCaption caption : modePage.captions) {
                        if (caption != null && caption.getSlot() != null) {
                            caption.getSlot().equalsIgnoreCase(capModel.placeholder);
                        }
                        updated = true;
                        break;
                    }
                }

                if (!updated) {
                    int color;
                    // A cover caption gets its font, slot, small size, default text, color and
                    // alignment from the slot model.
                    if (modePage.isCoverPage()) {
                        CALCaption caption = new CALCaption(modePage);

                        try {
                            caption.setFont(CALCaption.fontNameByNameString(captions.get(i).fontFace));
                            caption.setSlot(captions.get(i).placeholder);
                            caption.setSize(CALCaption.CaptionSize.SMALL);
                            String slot = captions.get(i).placeholder;
                            // The default text is read for the template's first supported mode,
                            // not for the page's current mode.
                            caption.setText(template.getDefaultCaptionText(template.supportedModes.get(0), slot));

                            // The color starts as the page's first caption color for this slot.
                            color = modePage.getFirstCaptionColor(captions.get(i).placeholder);
                            // When the template has raster PNG slots, the color is replaced by the
                            // page's overlapped raster color for the first layer. A missing or bad
                            // entry is caught and the first color is kept.
                            if (template.hasRasterPngSlots(modePage.layoutMode)) {
                                List<CALBookCoverLayers> pngSlotList = template.getPngSlots(modePage.layoutMode);

                                if (pngSlotList != null && pngSlotList.size() > 0) {
                                    try {
                                        // The hex string is looked up by the first PNG layer's
                                        // name.
                                        color = ColorUtils.colorWithHexString(modePage.overlappedRasterColors.get(pngSlotList.get(0).layerName));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            caption.setColor(ColorUtils.hexStringForColor(color));
                            caption.setAlign(captions.get(i).alignment);
                            caption.setVerticalAlign(captions.get(i).verticalAlignment);
                            modePage.addCaption(caption);
                            modePage.notifyIxriTraChanged();
                        } catch (Exception e) {
                            // Any failure while building the cover caption is reported and that
                            // caption is not added; the remaining slots are still processed.
                            LogUtil.sendExceptionToGA(e);
                        }
                    }
                    else{
                        // Caption only
                        CALCaption caption = new CALCaption(modePage, capModel);
                        // Non-cover pages get an empty caption built from the slot model, so the
                        // slot exists but shows no text.
                        try {
                            caption.setSlot(capModel.placeholder);
                            caption.setText("");
                            modePage.addCaption(caption);
                        } catch (JSONException mException) {
                            mException.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a copy of currentPage moved onto the template with this id; currentPage itself is
     * only read. Photos are moved into the new slots, captions are rebuilt slot by slot, and the
     * sentiment is chosen from the book's start year when one matches.
     */
    public static CALPage createLayoutPage(String previewTemplateId, CALPage currentPage, CALPhoto photo) {
        // All later changes go to this copy.
        CALPage currentPageCopy = currentPage.copyPage();
        TemplateLayout newTemplate = LayoutTemplateManager.getInstance().getTemplate(previewTemplateId);
        currentPageCopy.setTemplate(newTemplate);

        // handle new compare current
        CALPage oldPage = currentPage;
        TemplateLayout oldTemplate = oldPage.getTemplate();
        // A cover moved onto a template with a default, non-fixed background gets printedFlag set,
        // unless the book's cover color was chosen by hand.
        if (oldPage.isCoverPage()) {
            if (newTemplate.defaultBgColor != null && !newTemplate.hasFixedBgColor()) {
                if (!oldPage.ixriTra.coverColorManual) {
                    currentPageCopy.printedFlag = true;
                }
            }
        }

        // True when the old page has no template or its identifier differs from the new one.
        boolean newTemplateLayout = !(oldTemplate != null && TextUtils.equals(oldTemplate.getIdentifier(), newTemplate.getIdentifier()));
        if (!newTemplateLayout) {
            // same layout
            currentPageCopy.setLayoutUnlocked(false);
        }
        else
        {
            // change layout, need to handle candidate selection
            currentPageCopy.setLayoutUnlocked(true);

            // When the layout changes and the new template has sentiments, the page's current
            // choice is kept only if one sentiment has that name; otherwise the template's default
            // sentiment is chosen.
            List<LayoutTemplateManager.Sentiment> sentiments = LayoutTemplateManager.getInstance().getSentiments(newTemplate.getIdentifier());
            if (sentiments != null && !sentiments.isEmpty()) {
                String candidateSelection = currentPage.getCandidateSelection();
                boolean hasCandidate = true;
                for (LayoutTemplateManager.Sentiment sentiment : sentiments) {
                    if (TextUtils.equals(sentiment.name, candidateSelection))  {
                        hasCandidate = false;
                    }
                }
                // hasCandidate stays true only when no sentiment name equals the current choice.
                if (hasCandidate) {
                    currentPageCopy.setCandidateSelection(LayoutTemplateManager.getInstance().getDefaultSentiment(newTemplate.getIdentifier()).name);
                }
            }
        }

        // The given photo is copied, so the caller's photo object is never placed on the page.
        CALPhoto targetPhoto = photo != null ? photo.copyPhoto() : null;
        if (targetPhoto == null) {
            // no photo given
            currentPageCopy.setLayoutModeInternal(newTemplate.supportedModes.get(0));
            // The copy's own photo list; the two duplicated lists below track which photos and
            // slots are still free without changing it.
            ArrayList<CALPhoto> oldPhotoList = currentPageCopy.photos;
            ArrayList<PhotoSlot> slots = newTemplate.getPhotoSlots(newTemplate.supportedModes.get(0));
            // A template with no photo slots leaves the photos as they are, except for the clear
            // further down when the template holds no photos.
            if (slots != null && slots.size() > 0) {
                ArrayList<CALPhoto> duplicatedPhotoArray = new ArrayList<CALPhoto>(oldPhotoList);
                ArrayList<PhotoSlot> duplicatedSlotArray = new ArrayList<PhotoSlot>(slots);

                // Slots whose name matches an old photo's slot, ignoring case, keep that photo.
                // Edit info is rebuilt only for photos whose item is found and that were not
                // edited by hand.
                for (PhotoSlot slot : slots) {
                    // find same photo in new template
                    for (CALPhoto p : oldPhotoList) {
                        // When two old photos share a slot name, both are matched to that slot.
                        if (slot.caption.equalsIgnoreCase(p.slot)) {
                            // use same slot's photo
                            p.slot = slot.caption;
                            if (p.findItem() != null && !p.imageEdited) {
                                currentPageCopy.initPhotoEditInfo(p.slot, p, new CALPhotoEditHelperBase.SizeSpec(p.findItem().itemId, p.findItem().imageWidth, p.findItem().imageHeight));
                            }
                            duplicatedPhotoArray.remove(p);
                            duplicatedSlotArray.remove(slot);
                        }
                    }
                }

                // Slots still free then take the leftover photos in their old list order. Photos
                // beyond the slot count keep their old slot value and stay in the page's list.
                for (PhotoSlot slot : duplicatedSlotArray) {
                    // use first photo
                    if (duplicatedPhotoArray.size() > 0) {
                        CALPhoto p = duplicatedPhotoArray.get(0);
                        p.slot = slot.caption;
                        if (p.findItem() != null && !p.imageEdited) {
                            currentPageCopy.initPhotoEditInfo(p.slot, p, new CALPhotoEditHelperBase.SizeSpec(p.findItem().itemId, p.findItem().imageWidth, p.findItem().imageHeight));
                        }
                        duplicatedPhotoArray.remove(0);
                    } else {
                        break;
                    }
                }
            }
        } else {

            // With a photo given, the photo goes into the first slot of the template's first
            // supported mode, after removing any photo already there.
            ArrayList<PhotoSlot> targetPhotoSlots = newTemplate.getPhotoSlots(newTemplate.supportedModes.get(0));
            if (targetPhotoSlots != null && targetPhotoSlots.size() > 0) {
                // A null or empty slot name skips the placement; the photo's edit info may still
                // be set up below.
                String targetSlot = targetPhotoSlots.get(0).caption;
                if (targetSlot != null && !targetSlot.isEmpty()) {
                    CALPhoto photoFound = currentPageCopy.findPhotoBySlot(targetSlot);
                    if (photoFound != null)
                        // current page has photo in that slot
                        currentPageCopy.removePhotoLocally(photoFound);
                    targetPhoto.slot = targetSlot;

                    if (currentPageCopy.photos.size() == 0){
                        CartPhotoItem item = targetPhoto.findItem();
                        if (item != null && item.imageWidth > item.imageHeight) {
                            currentPageCopy.setLayoutModeInternal(CALPage.PageLayoutMode.ModeEnlarge);
                        }
                    }

                    // Added only if the page does not already hold it, and repointed at the copy.
                    currentPageCopy.addPhotoIfNew(targetPhoto);
                    targetPhoto.page = currentPageCopy;
                }
            }

            // The mode is set to the template's first supported mode after the placement above.
            currentPageCopy.setLayoutModeInternal(newTemplate.supportedModes.get(0));
            if (targetPhoto.findItem() != null) {
                currentPageCopy.initPhotoEditInfo(targetPhoto.slot, targetPhoto, new CALPhotoEditHelperBase.SizeSpec(targetPhoto.findItem().itemId, targetPhoto.findItem().imageWidth, targetPhoto.findItem().imageHeight));
            }
        }

        // A template without photos drops every photo from the copy.
        if (newTemplate.hasNoPhotos() && currentPageCopy.photos != null) {
            currentPageCopy.photos.clear();
        }

        // caption related handling
        currentPageCopy.clearCaptions();

        // Recomputed inside the caption loop; the template identifiers are compared with equals,
        // so a null identifier on the old template would throw inside the per-slot try block.
        boolean theSameTemplate = false;

        oldPage = currentPage;
        oldTemplate = oldPage.getTemplate();

        List<CALCaptionModel> newCaptions = newTemplate.getTextSlots(newTemplate.supportedModes.get(0));
        if (newCaptions != null && !newCaptions.isEmpty()) {
            List<CALCaption> oldCaptions = oldPage.getSortedCaptions();


            int oldCaptionIndex = 0;
            // Old captions are used in order. oldCaptionIndex advances only when an old caption is
            // used, so default-text slots do not skip any. Example: slots [emoji-only, title,
            // body] and one old caption c0 on a new template give default text, c0, default text.
            for (int i = 0; i < newCaptions.size(); i++) {
                CALCaptionModel model = newCaptions.get(i);
                try {

                    theSameTemplate = (oldTemplate != null && oldTemplate.getIdentifier().equals(newTemplate.getIdentifier()));
                    CALCaption caption = null;

                    // Emoji-only slots take template default text only when the template changed;
                    // on the same template they reuse old captions like any other slot.
                    if (!theSameTemplate && model.isEmojiOnly()) {
                        // emoji only slot: use the default caption text
                        caption = new CALCaption(currentPageCopy);
                        caption.setSize(CALCaption.CaptionSize.SMALL);
                        String slot = model.placeholder;
                        caption.setText(newTemplate.getDefaultCaptionText(newTemplate.supportedModes.get(0), slot));
                    } else if (oldCaptionIndex >= oldCaptions.size()) {
                        // more text slots than old captions
                        caption = new CALCaption(currentPageCopy);
                        caption.setSize(CALCaption.CaptionSize.SMALL);
                        String slot = model.placeholder;
                        caption.setText(newTemplate.getDefaultCaptionText(newTemplate.supportedModes.get(0), slot));
                    } else {

                        // The old caption is copied through its Parcelable CREATOR, and a new
                        // caption is built from the copy's data so the old page's captions are not
                        // changed.
                        CALCaption referCaption = oldCaptions.get(oldCaptionIndex);
                        CALCaption oldCaption = FileUtils2.copy(referCaption, CALCaption.CREATOR);
                        oldCaption.page = referCaption.page;
                        CALCaption realCaption = new CALCaption(oldCaption.captionData);
                        realCaption.page = oldCaption.page;
                        // A slot whose model is not bold cannot keep manual line breaks, so each
                        // break position is turned into a space and the break list is cleared.
                        if (!model.bold && realCaption.getLinebreaks() != null && realCaption.getLinebreaks().size() > 0) {
                            String text = realCaption.getText();
                            ArrayList<Integer> linebreaks = realCaption.getLinebreaks();
                            StringBuilder replacementStr = new StringBuilder(text);
                            if (linebreaks != null && linebreaks.size() > 0) {
                                for (int i1 = 0; i1 < linebreaks.size(); i1++) {
                                    // Each break value is one past the character replaced.
                                    // Example: text "abcdefgh" with breaks [4] becomes "abc efgh".
                                    // A break value of 0 throws, and the catch below then drops
                                    // this slot's caption.
                                    replacementStr.setCharAt(linebreaks.get(i1)-1, ' ');
                                }
                                text = replacementStr.toString();
                            }
                            realCaption.setText(text);
                            // The flattened text is also written under the "refercontent" key of
                            // the caption data.
                            realCaption.captionData.put("refercontent", text);
                            realCaption.clearLinebreaks();
                        }
                        caption = realCaption;
                        oldCaptionIndex++;
                    }

                    // Font, slot, color and alignment are taken from the new slot model, whichever
                    // branch made the caption.
                    caption.setFont(CALCaption.fontNameByNameString(model.fontFace));
                    caption.setSlot(model.placeholder);

                    // color decided by template raster png slots
                    int color = currentPageCopy.getFirstCaptionColor(model.placeholder);

                    // On a changed template with raster PNG slots, the color comes from the
                    // overlapped raster color of the first PNG layer. If that lookup throws, the
                    // first caption color is kept.
                    theSameTemplate = (oldTemplate != null && oldTemplate.getIdentifier().equals(newTemplate.getIdentifier()));

                    try {
                        if (!theSameTemplate && newTemplate.hasRasterPngSlots(currentPageCopy.layoutMode)) {
                            ArrayList<CALBookCoverLayers> pngSlotList = newTemplate.getRasterPngSlots(currentPageCopy.layoutMode);

                            if (pngSlotList.size() > 0) {
                                color = ColorUtils.colorWithHexString(currentPageCopy.overlappedRasterColors.get(pngSlotList.get(0).layerName));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    caption.setColor(ColorUtils.hexStringForColor(color));
                    caption.setAlign(model.alignment);
                    caption.setVerticalAlign(model.verticalAlignment);
                    // Appended straight to the captions list and repointed at the copy; an
                    // exception anywhere in this slot drops only this slot's caption.
                    currentPageCopy.captions.add(caption);
                    caption.page = currentPageCopy;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Looked up by the same id as the new template.
        ArrayList<LayoutTemplateManager.Sentiment> sentiments = LayoutTemplateManager.getInstance().getSentiments(previewTemplateId);
        // Unlike the rest of this class, this line requires a current book to exist. Every
        // sentiment whose positive year equals the book's start year is applied, so the
        // last match wins.
        CALStartDate date = BookManager.getInstance().currentBook.startDate;
        // With no start date or no sentiments, the choice made earlier in this method stands.
        if (date != null && sentiments != null && sentiments.size() > 0) {
                for (int i = 0; i < sentiments.size(); i ++) {
                    LayoutTemplateManager.Sentiment sentiment = sentiments.get(i);
                    if (sentiment.year > 0) {
                        if (sentiment.year == date.year) {
                            currentPageCopy.setCandidateSelection(sentiment.name);
                        }
                    }
                }
        }

        // Notified once after all photo, caption and sentiment changes, before the copy is
        // returned.
        currentPageCopy.notifyIxriTraChanged();
        return currentPageCopy;
    }
}
