/*
 * Holds one calendar or photo-book page and the operations the designer runs on it: choosing a
 * template and layout mode, placing photos in the template's photo slots, keeping one caption per
 * text slot, and picking background and caption colours. Most queries go through getTemplate,
 * which loads and caches the TemplateLayout named by templateName for the book type, and then read
 * the slots of the current layoutMode, so changing either the template or the mode changes what
 * every slot lookup returns. Layout resets, mode switches, background changes and candidate
 * changes end in notifyIxriTraChanged, which saves the owning book only when it is the book being
 * designed. Photos and captions keep a back link to their page, which the JSON constructor sets
 * and attachPhotos restores after a parcel read.
 */
package com.zalrolix.calendar.mode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.calendar.CalendarConfig;
import app.calendar2.CartPhotoItem;
import app.calendar2.FontManager2;
import app.calendar2.PhotoSlot;
import app.calendar2.SlotRect;
import app.colors.ColorUtils;
import app.display.ScreenUtils;
import app.font2.FontConfig;
import app.imageedit.PhotoEditHelper2;
import app.log.Logger;
import app.media.DimensionsRepository;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.menu.model.PatternBackground;
import app.core3.AppState;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.info.CALBackCoverConfig;
import com.zalrolix.calendar.view.CALPageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a calendar or photo book: its template and layout mode, the photos placed in the
 * template's photo slots, the captions of its text slots and its background. The subclasses are
 * the covers, the inner pages and the add-page entry.
 *
 * A page is saved as JSON inside the book file (toJsonObject) and copied through its parcel form
 * (copyPage). Both carry the same state; the page view, the book and the source page are runtime
 * links and are set again by the owner (setIxriTra, attachPhotos).
 */
public abstract class CALPage implements Parcelable {

    /** Page kinds. IxriTra.getPageIndexForType switches on these ordinals. */
    public enum PageType {
        /**
         * The declaration order fixes the ordinals, so new kinds go at the end, or every switch on
         * ordinals must be checked again; saved JSON and parcels use name(), so renaming a
         * constant breaks reading saved books.
         */
        CoverFront, CoverFrontBack, Page, CoverRearBack, CoverRear, AddPage
    }

    /**
     * Layout modes: normal or enlarged (bleed), each without or with a caption. layoutKey is the
     * key of the mode's layout in the template JSON, and the form the mode travels in intents.
     */
    public enum PageLayoutMode {
        /**
         * Captioned and uncaptioned modes come in pairs per size (normal and bleed), which
         * convertToCaptionMode and switchBetweenEnlargeShrink rely on when mapping one mode to its
         * partner.
         */
        ModeDefault("normal_nocap"), ModeDefaultCP("normal_cap"), ModeEnlarge("bleed_nocap"), ModeEnlargeCP("bleed_cap");

        /**
         * Used as the saved JSON value of layout_mode; the parcel form uses name() instead, so
         * both spellings must stay stable.
         */
        public final String layoutKey;

        PageLayoutMode(String layoutKey) {
            this.layoutKey = layoutKey;
        }

        /** The mode whose layoutKey matches, ignoring case; null for an unknown key. */
        public static PageLayoutMode fromString(String key) {
            // A null key skips the loop and yields null, the same as an unknown key; callers keep
            // their current mode when they get null.
            if (key != null) {
                for (PageLayoutMode mode : values()) {
                    // Case is ignored, so "Normal_Cap" and "normal_cap" both give ModeDefaultCP.
                    if (key.equalsIgnoreCase(mode.layoutKey)) {
                        return mode;
                    }
                }
            }
            return null;
        }

        /** The caption variant of the same size. */
        public static PageLayoutMode convertToCaptionMode(PageLayoutMode mode) {
            // Every mode other than the two enlarged ones, and a null mode, maps to ModeDefaultCP;
            // for example ModeEnlarge gives ModeEnlargeCP and ModeDefault gives ModeDefaultCP.
            return mode == ModeEnlarge || mode == ModeEnlargeCP ? ModeEnlargeCP : ModeDefaultCP;
        }

        /** The other size with the same caption setting. */
        public static PageLayoutMode findOppositeMode(PageLayoutMode mode) {
            // Delegates to TemplateLayout, so which mode counts as opposite is decided there.
            return TemplateLayout.findRelevantLayoutModeByEnlargeShrink(mode);
        }
    }

    /**
     * Chooses the subclass in the alloc factories and is written as its name to both JSON and
     * parcel.
     */
    public PageType pageType;
    /**
     * Copied from the book by setIxriTra and the JSON constructor; getTemplate uses it to pick the
     * template manager for this book type.
     */
    public IxriTra.IxriTraType bookType;
    /**
     * Runtime link to the owning book; neither JSON nor parcel carries it, so copyPage and the
     * owners set it again.
     */
    public IxriTra ixriTra;
    /**
     * A fresh random UUID per page object, replaced by the saved page_id when read from full JSON
     * and by the parcelled id when copied, so a copy keeps its source's id.
     */
    public String pageId;
    /**
     * Identifier of the template; getTemplate reloads the cached layout whenever this no longer
     * matches it.
     */
    public String templateName;
    /**
     * Only carried through full JSON here; the code in this class does not read it for layout.
     */
    public String lastTemplate;
    /**
     * Defaults to normal without caption, kept when saved JSON has no known layout_mode.
     */
    public PageLayoutMode layoutMode = PageLayoutMode.ModeDefault;

    /**
     * Each photo's slot field names the photo slot it fills; addPhoto keeps at most one photo per
     * slot name.
     */
    public ArrayList<CALPhoto> photos = new ArrayList<>();
    /**
     * refreshCaptionsIfNeeded keeps exactly one caption per text slot of the current template and
     * mode once it has run.
     */
    public ArrayList<CALCaption> captions = new ArrayList<>();
    /**
     * Saved separately from the captions list, under "dedication", and only when it has caption
     * data.
     */
    public CALCaption dedicationCaption;
    public boolean hasDedication = false;
    /**
     * Saved only in full JSON and in the parcel; removePhotoAndReport clears it when that photo
     * leaves the page.
     */
    public CALPhoto profilePhoto;
    /**
     * Not saved or parcelled; resetContent clears it.
     */
    public CALPhoto currentPhoto;

    /**
     * The page's own background; getBackgroundSetting prefers the book's style over it when the
     * page belongs to a book.
     */
    public BackgroundStyle backgroundColorSetting;
    public boolean bgManuallySet = false;
    public boolean textColorChanged = false;
    public boolean showProfile = false;
    public boolean showLogo = true;
    public boolean logoAligned = false;
    public CALBackCoverConfig backCoverConfig;
    public boolean layoutUnlocked = false;
    public boolean printedFlag = false;
    public boolean hasBleedFlag = false;
    /**
     * Carried through the parcel but not through JSON, so a reloaded book starts with it false.
     */
    public boolean needsReload = false;
    /**
     * Like needsReload, carried by the parcel only.
     */
    public boolean textSlotFlag = false;
    /**
     * Saved only when not empty, so an empty selection reads back as null.
     */
    public String candidateSelection;

    /** Raster colours picked for the slots of an overlapping cover, by slot name. */
    public HashMap<String, String> overlappedRasterColors = new HashMap<>();
    /**
     * Saved only in full JSON.
     */
    public String noCaptionRasterColor;
    /** Caption colours the user picked, by slot name. */
    public HashMap<String, String> selectedCaptionColors = new HashMap<>();
    /** Captions kept per photo item id, so a layout change can bring them back. */
    public HashMap<String, ArrayList<CALCaption>> cacheCaptionNormal = new HashMap<>();
    /**
     * Preferred over cacheCaptionNormal by getCaptionCacheByPhoto when both hold captions for the
     * same item id.
     */
    public HashMap<String, ArrayList<CALCaption>> cacheCaptionSocial = new HashMap<>();
    /** Slot geometry adjusted by the user on multi-slot layouts, by slot name. */
    public HashMap<String, PhotoSlot> adjustedSlots = new HashMap<>();

    /**
     * Not parcelled; copyPage hands the copy the same list object.
     */
    public ArrayList<ICALMonthElement> monthElements;
    public HashMap<String, ArrayList<Integer>> slotIndexMap = new HashMap<>();
    public HashMap<String, Boolean> slotFlagMap = new HashMap<>();

    /**
     * Weak so that the page does not keep a discarded view alive; set only by createPageView, and
     * cleared by invalidate.
     */
    public WeakReference<CALPageView> pageViewRef;
    /**
     * Set by copyPage to the page the copy was made from; weak so the copy does not keep its
     * source alive.
     */
    public WeakReference<CALPage> sourcePageRef;

    /**
     * Cache for getTemplate; cleared by invalidate and refreshLayout, replaced by setTemplate.
     */
    private TemplateLayout template;

    /**
     * Every new page gets a random id; the JSON and parcel paths overwrite it with the saved one.
     */
    public CALPage(PageType pageType) {
        this.pageType = pageType;
        // UUID.randomUUID gives a different id for each page, so two pages built this way never
        // share one.
        this.pageId = UUID.randomUUID().toString();
    }

    public CALPage(JSONObject pageJson, IxriTra book) {
        // A missing page_type reads as Page; a name that is no PageType constant makes valueOf
        // throw IllegalArgumentException and the page is not built.
        this(PageType.valueOf(pageJson.optString("page_type", PageType.Page.name())));
        this.ixriTra = book;
        if (book != null) {
            this.bookType = book.type;
        }
        // Pages saved without full data have no page_id, so they keep the fresh UUID from the
        // chained constructor.
        this.pageId = pageJson.optString("page_id", this.pageId);
        // optString with a null fallback yields null when the key is absent, so getTemplate then
        // returns null.
        this.templateName = pageJson.optString("template_id", null);
        this.lastTemplate = pageJson.optString("last_template", null);
        // A missing layout_mode gives the empty string, which matches no layoutKey, so fromString
        // returns null and the default mode stays.
        PageLayoutMode mode = PageLayoutMode.fromString(pageJson.optString("layout_mode"));
        if (mode != null) {
            this.layoutMode = mode;
        }
        this.backgroundColorSetting = BackgroundStyle.parseString(pageJson.optString("png_color"));
        this.bgManuallySet = pageJson.optBoolean("bg_manually_set");
        this.textColorChanged = pageJson.optBoolean("text_color_changed");
        this.showProfile = pageJson.optBoolean("show_profile");
        // Defaults to true when absent, matching the field's initial value, because the short JSON
        // form always writes it but older data may lack it.
        this.showLogo = pageJson.optBoolean("show_logo", true);
        this.logoAligned = pageJson.optBoolean("logo_aligned");
        this.layoutUnlocked = pageJson.optBoolean("layout_unlocked");
        this.printedFlag = pageJson.optBoolean("printed");
        this.hasBleedFlag = pageJson.optBoolean("bleed");
        this.hasDedication = pageJson.optBoolean("has_dedication");
        this.candidateSelection = pageJson.optString("candidate_selection", null);
        this.noCaptionRasterColor = pageJson.optString("no_caption_raster_color", null);
        // Adds to the maps created with the field, which start empty here, so the page holds
        // exactly the saved entries.
        readStringMap(pageJson.optJSONObject("raster_colors"), this.overlappedRasterColors);
        readStringMap(pageJson.optJSONObject("caption_colors"), this.selectedCaptionColors);

        JSONArray photoArray = pageJson.optJSONArray("photos");
        // The null check is in the loop condition, so a missing photos array simply leaves the
        // list empty.
        for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
            JSONObject photoJson = photoArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than failing the whole page.
            if (photoJson != null) {
                // The page type is passed because photo JSON is read and written per page type, as
                // toJSON in toJsonObject shows.
                CALPhoto photo = new CALPhoto(photoJson, this.pageType);
                // Sets the back link at once, as a parcel read does later through attachPhotos.
                photo.page = this;
                this.photos.add(photo);
            }
        }
        JSONObject profileJson = pageJson.optJSONObject("profile_photo");
        if (profileJson != null) {
            this.profilePhoto = new CALPhoto(profileJson, this.pageType);
            this.profilePhoto.page = this;
        }
        // Captions are read in saved order; the slot-per-caption rule is not enforced until
        // refreshCaptionsIfNeeded runs.
        JSONArray captionArray = pageJson.optJSONArray("captions");
        for (int i = 0; captionArray != null && i < captionArray.length(); i++) {
            JSONObject captionJson = captionArray.optJSONObject(i);
            if (captionJson != null) {
                CALCaption caption = new CALCaption(captionJson);
                caption.page = this;
                this.captions.add(caption);
            }
        }
        // The dedication caption lives apart from the captions list and gets the same back link.
        JSONObject dedicationJson = pageJson.optJSONObject("dedication");
        if (dedicationJson != null) {
            this.dedicationCaption = new CALCaption(dedicationJson);
            this.dedicationCaption.page = this;
        }
    }

    /** The read order matches writeToParcel field for field. */
    public CALPage(Parcel in) {
        // The page type is written as a non-null name, so valueOf here cannot see null from a
        // parcel this class wrote.
        this.pageType = PageType.valueOf(in.readString());
        String type = in.readString();
        // A null string stands for a page that had no book type when it was written.
        this.bookType = type == null ? null : IxriTra.IxriTraType.valueOf(type);
        this.pageId = in.readString();
        this.templateName = in.readString();
        this.lastTemplate = in.readString();
        // Parcels carry the mode by constant name, unlike JSON, which carries its layoutKey.
        this.layoutMode = PageLayoutMode.valueOf(in.readString());
        this.backgroundColorSetting = BackgroundStyle.parseString(in.readString());
        // readBooleanArray needs the array length to match what writeToParcel wrote, so a new flag
        // must be added to both arrays, at the same position.
        boolean[] flags = new boolean[11];
        in.readBooleanArray(flags);
        // Indexes 0 to 10 follow the order of the array literal in writeToParcel.
        this.bgManuallySet = flags[0];
        this.textColorChanged = flags[1];
        this.showProfile = flags[2];
        this.showLogo = flags[3];
        this.logoAligned = flags[4];
        this.layoutUnlocked = flags[5];
        this.printedFlag = flags[6];
        this.hasBleedFlag = flags[7];
        this.hasDedication = flags[8];
        this.needsReload = flags[9];
        this.textSlotFlag = flags[10];
        this.candidateSelection = in.readString();
        this.noCaptionRasterColor = in.readString();
        // Fills the map objects created with the fields; the String class loader is enough because
        // keys and values are strings.
        in.readMap(this.overlappedRasterColors, String.class.getClassLoader());
        in.readMap(this.selectedCaptionColors, String.class.getClassLoader());
        // Reads into the empty list created with the field, so the copy gets the photos in the
        // same order.
        in.readTypedList(this.photos, CALPhoto.CREATOR);
        in.readTypedList(this.captions, CALCaption.CREATOR);
        // May be null, matching a null written by writeParcelable.
        this.profilePhoto = in.readParcelable(CALPhoto.class.getClassLoader());
        // Photos and captions read from the parcel have no page link until this runs.
        attachPhotos();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageType.name());
        // Writes null when the page has no book type; the reading constructor turns that back into
        // null.
        dest.writeString(this.bookType == null ? null : this.bookType.name());
        dest.writeString(this.pageId);
        dest.writeString(this.templateName);
        dest.writeString(this.lastTemplate);
        dest.writeString(this.layoutMode.name());
        // Same textual form as the png_color JSON value, read back through
        // BackgroundStyle.parseString.
        dest.writeString(styleName(this.backgroundColorSetting));
        // The order of this array is the contract with the Parcel constructor's flags indexes.
        dest.writeBooleanArray(new boolean[]{this.bgManuallySet, this.textColorChanged, this.showProfile, this.showLogo,
                this.logoAligned, this.layoutUnlocked, this.printedFlag, this.hasBleedFlag, this.hasDedication,
                this.needsReload, this.textSlotFlag});
        dest.writeString(this.candidateSelection);
        dest.writeString(this.noCaptionRasterColor);
        dest.writeMap(this.overlappedRasterColors);
        dest.writeMap(this.selectedCaptionColors);
        // writeTypedList calls each photo's own writeToParcel, so CALPhoto's CREATOR must read its
        // fields in the same order.
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.captions);
        // The dedication caption, adjusted slots and caption caches are not written, so copyPage
        // leaves them at their initial values in the copy.
        dest.writeParcelable(this.profilePhoto, flags);
    }

    /****************
        Allocation
    ****************/

    public static CALPage allocWDPageByPageType(PageType pageType, IxriTra.IxriTraType bookType) {
        // Builds an empty page of the kind's subclass for a new book; Page gives an inner page.
        switch (pageType) {
            case CoverFront:
                return new CALPageCoverFront(bookType);
            case CoverFrontBack:
                return new CALPageCoverFrontBack(bookType);
            case CoverRearBack:
                return new CALPageCoverRearBack(bookType);
            case CoverRear:
                return new CALPageCoverRear(bookType);
            case AddPage:
                return new CALPageAddPage(bookType);
            case Page:
            default:
                return new CALPageInner(bookType);
        }
    }

    /** The text-only variant of a page kind that has one, otherwise the plain page. */
    public static CALPage allocWDPageInnerTextOnly(PageType pageType, IxriTra.IxriTraType bookType) {
        // Only CoverFront, CoverRear and Page have text-only subclasses; CoverFrontBack,
        // CoverRearBack and AddPage fall through to the plain allocator.
        switch (pageType) {
            case CoverFront:
                return new CALPageCoverFrontTextOnly(bookType);
            case CoverRear:
                return new CALPageCoverRearTextOnly(bookType);
            case Page:
                return new CALPageInnerTextOnly(bookType);
            default:
                return allocWDPageByPageType(pageType, bookType);
        }
    }

    public static CALPage allocWDPageByPageType(JSONObject pageJson, IxriTra book) {
        // Reads the type the same way as the CALPage JSON constructor, so both agree on the Page
        // default and on throwing for an unknown name.
        PageType pageType = PageType.valueOf(pageJson.optString("page_type", PageType.Page.name()));
        CALPage page;
        switch (pageType) {
            case CoverFront:
                page = new CALPageCoverFront(pageJson, book);
                break;
            case CoverFrontBack:
                page = new CALPageCoverFrontBack(pageJson, book);
                break;
            case CoverRearBack:
                page = new CALPageCoverRearBack(pageJson, book);
                break;
            case CoverRear:
                page = new CALPageCoverRear(pageJson, book);
                break;
            case AddPage:
                page = new CALPageAddPage(pageJson, book);
                break;
            case Page:
            default:
                page = new CALPageInner(pageJson, book);
                break;
        }
        // Each branch hands the JSON to the subclass constructor, which chains to
        // CALPage(JSONObject, IxriTra) for the shared fields.
        return page;
    }

    /**
     * A deep copy through the parcel form. The copy shares the book, and remembers this page as
     * its source so the book can still find its page number.
     */
    public CALPage copyPage() {
        // Parcel.obtain takes a parcel from the platform pool; the finally block returns it
        // through recycle even if reading the copy throws.
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the concrete class name before the page's fields, so
            // readParcelable builds the same subclass through that class's CREATOR.
            parcel.writeParcelable(this, 0);
            // The write left the position at the end; without rewinding, the read would start past
            // the data.
            parcel.setDataPosition(0);
            CALPage copy = parcel.readParcelable(getClass().getClassLoader());
            // The book, month elements and source link are not parcelled, so they are set by hand
            // on the copy.
            copy.ixriTra = this.ixriTra;
            copy.monthElements = this.monthElements;
            copy.sourcePageRef = new WeakReference<>(this);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The page as saved. full adds the editor's own state (template history, flags, colour picks)
     * to what the print needs.
     */
    public JSONObject toJsonObject(boolean full) {
        // Each put with a null value leaves the key out, because org.json's put removes the name
        // when given null, so a page without a template saves no template_id.
        JSONObject json = new JSONObject();
        try {
            json.put("page_type", this.pageType.name());
            json.put("template_id", this.templateName);
            // The layoutKey is saved, not the constant name; the JSON constructor reads it back
            // with fromString.
            json.put("layout_mode", this.layoutMode.layoutKey);
            String background = styleName(this.backgroundColorSetting);
            if (background != null) {
                json.put("png_color", background);
            }
            JSONArray photoArray = new JSONArray();
            for (CALPhoto photo : this.photos) {
                // Every photo is written, including ones whose slot the template no longer has.
                photoArray.put(photo.toJSON(this.pageType));
            }
            json.put("photos", photoArray);
            JSONArray captionArray = new JSONArray();
            for (CALCaption caption : this.captions) {
                // Captions without caption data are left out, so reading back can give fewer
                // captions than the page held.
                if (caption != null && caption.captionData != null) {
                    captionArray.put(caption.getJsonWithLinebreaks());
                }
            }
            json.put("captions", captionArray);
            if (this.dedicationCaption != null && this.dedicationCaption.captionData != null) {
                json.put("dedication", this.dedicationCaption.getJsonWithLinebreaks());
            }
            json.put("has_dedication", this.hasDedication);
            json.put("show_profile", this.showProfile);
            json.put("show_logo", this.showLogo);
            json.put("logo_aligned", this.logoAligned);
            // An empty selection is not written, so it reads back as null.
            if (!TextUtils.isEmpty(this.candidateSelection)) {
                json.put("candidate_selection", this.candidateSelection);
            }
            // new JSONObject(Map) builds an object from the map's entries; this one is written in
            // both forms, unlike caption_colors.
            json.put("raster_colors", new JSONObject(this.overlappedRasterColors));
            if (full) {
                // Everything below is editor state; the short form lacks it, so a page read from
                // it gets a new id, no profile photo and false editor flags.
                json.put("page_id", this.pageId);
                json.put("last_template", this.lastTemplate);
                json.put("bg_manually_set", this.bgManuallySet);
                json.put("text_color_changed", this.textColorChanged);
                json.put("layout_unlocked", this.layoutUnlocked);
                json.put("printed", this.printedFlag);
                json.put("bleed", this.hasBleedFlag);
                json.put("no_caption_raster_color", this.noCaptionRasterColor);
                json.put("caption_colors", new JSONObject(this.selectedCaptionColors));
                if (this.profilePhoto != null) {
                    json.put("profile_photo", this.profilePhoto.toJSON(this.pageType));
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the writes where it happened, and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return json;
    }

    /****************
        Book and views
    ****************/

    public void setIxriTra(IxriTra book) {
        // A null book clears the link but leaves bookType as it was.
        this.ixriTra = book;
        if (book != null) {
            // Keeps bookType in step with the book, which changes which template manager
            // getTemplate uses.
            this.bookType = book.type;
        }
    }

    /** Points the photos and captions back at this page, after a copy or a replacement. */
    public void attachPhotos() {
        // Null entries are skipped, so a list with holes does not fail here.
        for (CALPhoto photo : this.photos) {
            if (photo != null) {
                photo.page = this;
            }
        }
        for (CALCaption caption : this.captions) {
            if (caption != null) {
                caption.page = this;
            }
        }
        if (this.profilePhoto != null) {
            this.profilePhoto.page = this;
        }
        if (this.dedicationCaption != null) {
            this.dedicationCaption.page = this;
        }
    }

    /**
     * Saves the book this page belongs to once it is built and being designed (the current book);
     * a book under construction is saved by its constructor. Views are refreshed by whoever edits the page.
     */
    public void notifyIxriTraChanged() {
        // Compares by identity with the manager's current book; pages of any other book, or with
        // no book, are not saved here.
        if (this.ixriTra != null && this.ixriTra == BookManager.getInstance().currentBook) {
            this.ixriTra.saveInBackground();
        }
    }

    /** Drops the cached template and view, so both are built again on next use. */
    public void invalidate() {
        // The next getTemplate loads the layout from the manager again by templateName.
        this.template = null;
        this.pageViewRef = null;
    }

    /** This page's view; thumbnail asks for thumbnails instead of previews. */
    public CALPageView createPageView(Context context, int width, int height, CALPageView.ViewCallback callback, boolean thumbnail) {
        CALPageView.PageFlags flags = new CALPageView.PageFlags();
        // The boolean becomes the single flag of PageFlags and goes through the same path as the
        // flags overload.
        flags.flag = thumbnail;
        return createPageView(context, width, height, callback, flags);
    }

    public CALPageView createPageView(Context context, int width, int height, CALPageView.ViewCallback callback, CALPageView.PageFlags flags) {
        // Subclasses that can show a dedication get the text-only view; every other page gets the
        // view for its page type.
        CALPageView view = canShowDedication() ? CALPageView.allocTextOnlyPageView(context)
                : CALPageView.allocPageViewByPageType(context, this.pageType);
        view.setPageFlags(flags);
        // The view is bound before it is registered as this page's view.
        view.setPage(this, width, height, callback, false, true);
        // Replaces any earlier view link, so only the most recent view built here is this page's
        // view.
        this.pageViewRef = new WeakReference<>(view);
        return view;
    }

    /** A page view that is not registered as this page's view, for previews and thumbnails. */
    public CALPageView createLegacyPageView(Context context, int width, int height, CALPageView.ViewCallback callback, boolean thumbnail) {
        // Unlike createPageView, this ignores canShowDedication and leaves pageViewRef as it was.
        CALPageView view = CALPageView.allocPageViewByPageType(context, this.pageType);
        view.setShowThumbnail(thumbnail);
        view.setPage(this, width, height, callback, false, true);
        return view;
    }

    /****************
        Template and layout
    ****************/

    public TemplateLayout getTemplate() {
        // With no template name there is no template, whatever the cache holds.
        if (TextUtils.isEmpty(this.templateName)) {
            return null;
        }
        // Reloads on an empty cache or a name change; for example after templateName changes from
        // "a" to "b" the cached "a" is replaced by the manager's "b".
        if (this.template == null || !TextUtils.equals(this.template.getIdentifier(), this.templateName)) {
            // Without a book type the default manager is used; with one, the manager for that
            // type, so templates are looked up per book type.
            LayoutTemplateManager manager = this.bookType == null ? LayoutTemplateManager.getInstance()
                    : LayoutTemplateManager.getInstance(this.bookType);
            this.template = manager.getTemplate(this.templateName);
        }
        return this.template;
    }

    public void setTemplate(TemplateLayout layout) {
        this.template = layout;
        // A null layout clears the name too, so getTemplate also returns null afterwards.
        this.templateName = layout == null ? null : layout.getIdentifier();
        if (layout != null) {
            // The mode is fitted to the new template before captions are refreshed, because text
            // slots are read per mode.
            updateModeFromTemplate(layout);
        }
    }

    public void setTemplateAndReset(TemplateLayout layout) {
        setTemplate(layout);
        // Unlike setTemplate alone, this also moves photos onto the new slots and saves.
        resetLayout();
    }

    /** Keeps the layout mode if the template has it, otherwise takes the nearest one it has, and its captions. */
    public void updateModeFromTemplate(TemplateLayout layout) {
        // A template without a list of supported modes keeps the page's mode as it is; captions
        // are refreshed in both cases.
        if (layout != null && layout.supportedModes != null && !layout.supportedModes.isEmpty()) {
            this.layoutMode = layout.resolveLayoutMode(this.layoutMode);
        }
        refreshCaptionsIfNeeded();
    }

    public void setLayoutModeInternal(PageLayoutMode mode) {
        // Sets the mode without fitting it to the template or refreshing captions.
        this.layoutMode = mode;
    }

    /**
     * Moves the photos onto the slots of the current template, in order, and fits them again.
     * Photos beyond the slot count are dropped.
     */
    public void resetLayout() {
        TemplateLayout layout = getTemplate();
        if (layout == null) {
            return;
        }
        // The mode must be settled before the slots are read, since getPhotoSlots depends on it.
        updateModeFromTemplate(layout);
        // Adjusted slots belong to the old layout, so they are dropped before photos are
        // reassigned.
        this.adjustedSlots.clear();
        ArrayList<PhotoSlot> slots = layout.getPhotoSlots(this.layoutMode);
        int slotCount = slots == null ? 0 : slots.size();
        // Removes from the end, so the first photos keep their place; with 3 photos and 2 slots
        // the third is dropped, and with no slots all are dropped.
        while (this.photos.size() > slotCount) {
            this.photos.remove(this.photos.size() - 1);
        }
        for (int i = 0; i < this.photos.size(); i++) {
            CALPhoto photo = this.photos.get(i);
            // Photo i takes slot i's name, so photos are renamed to the new template's slots in
            // order.
            photo.slot = slots.get(i).caption;
            // Clearing the placement makes the next initEditInfo place the photo afresh instead of
            // keeping a placement made for the old slot size.
            photo.imageMeta = null;
            photo.editState = null;
        }
        refreshCaptionsIfNeeded();
        notifyIxriTraChanged();
    }

    /** Reloads the template and keeps each photo whose slot the template still has. */
    public void refreshLayout() {
        // Clearing the cache forces getTemplate to ask the manager again even when the name is
        // unchanged.
        this.template = null;
        TemplateLayout layout = getTemplate();
        if (layout == null) {
            return;
        }
        updateModeFromTemplate(layout);
        Iterator<CALPhoto> iterator = this.photos.iterator();
        while (iterator.hasNext()) {
            CALPhoto photo = iterator.next();
            // getPhotoSlot looks in adjustedSlots first, so a photo whose slot was adjusted is
            // kept even if the reloaded template lacks that slot.
            if (getPhotoSlot(photo.slot) == null) {
                iterator.remove();
            } else {
                // Kept photos lose only their edit state; their saved imageMeta stays, so
                // initPhotoEditInfo can keep the placement.
                photo.editState = null;
            }
        }
        notifyIxriTraChanged();
    }

    public void switchBetweenEnlargeShrink(boolean enlarge) {
        PageLayoutMode target;
        if (enlarge) {
            // Only the size changes and the caption setting is kept: ModeDefaultCP becomes
            // ModeEnlargeCP, ModeDefault becomes ModeEnlarge, and an enlarged mode stays as it is.
            target = this.layoutMode == PageLayoutMode.ModeDefaultCP ? PageLayoutMode.ModeEnlargeCP
                    : this.layoutMode == PageLayoutMode.ModeDefault ? PageLayoutMode.ModeEnlarge : this.layoutMode;
        } else {
            target = this.layoutMode == PageLayoutMode.ModeEnlargeCP ? PageLayoutMode.ModeDefaultCP
                    : this.layoutMode == PageLayoutMode.ModeEnlarge ? PageLayoutMode.ModeDefault : this.layoutMode;
        }
        TemplateLayout layout = getTemplate();
        // A template that lacks the target mode leaves the page untouched; with no template the
        // switch goes ahead.
        if (layout != null && !layout.supportsMode(target)) {
            return;
        }
        this.layoutMode = target;
        // Slot sizes differ between sizes, so user slot changes and edit states are dropped even
        // when the mode was already the target.
        this.adjustedSlots.clear();
        for (CALPhoto photo : this.photos) {
            photo.editState = null;
        }
        notifyIxriTraChanged();
    }

    public void switchToCaptionMode() {
        PageLayoutMode target = PageLayoutMode.convertToCaptionMode(this.layoutMode);
        TemplateLayout layout = getTemplate();
        // The template may turn the wanted mode into another one it has; without a template the
        // wanted mode is taken as is.
        this.layoutMode = layout == null ? target : layout.resolveLayoutMode(target);
        refreshCaptionsIfNeeded();
        notifyIxriTraChanged();
    }

    public boolean isEnlargeMode() {
        return this.layoutMode == PageLayoutMode.ModeEnlarge || this.layoutMode == PageLayoutMode.ModeEnlargeCP;
    }

    public boolean usesEnlargedCaption() {
        return this.layoutMode == PageLayoutMode.ModeEnlargeCP;
    }

    /** A text-only template: it has no photo slots. */
    public boolean isLayoutExtended() {
        TemplateLayout layout = getTemplate();
        return layout != null && layout.hasNoPhotos();
    }

    public boolean isExtendedTemplate() {
        // Subclasses override this; here no page counts as extended.
        return false;
    }

    public boolean hasLayoutExtras() {
        TemplateLayout layout = getTemplate();
        // True when the template defines a default background colour.
        return layout != null && layout.defaultBgColor != null;
    }

    /** Templates of the "mask" kind, whose photos always fill their frame. */
    public boolean isMaskMode() {
        TemplateLayout layout = getTemplate();
        return layout != null && layout.templateType == 3;
    }

    public boolean isSocialBook() {
        TemplateLayout layout = getTemplate();
        return layout != null && layout.isSocialBook();
    }

    public boolean isLayoutUnlocked() {
        return this.layoutUnlocked;
    }

    public void setLayoutUnlocked(boolean layoutUnlocked) {
        this.layoutUnlocked = layoutUnlocked;
    }

    public boolean isPlaceholder() {
        // Subclasses that stand in for a page override this.
        return false;
    }

    /** A single-photo template matching the photo's orientation, for a page built from one photo. */
    public TemplateLayout getNormalTemplateByPhoto(CartPhotoItem photo) {
        if (photo == null) {
            return getTemplate();
        }
        // Only the book type picks the shape value passed to the manager; all other book types
        // pass 0.
        int shape = this.bookType == IxriTra.IxriTraType.RectangleCalendar ? 1 : 0;
        ArrayList<TemplateLayout> layouts = LayoutTemplateManager.getInstance().getTemplatesByType(shape, 0, 1, this.layoutMode);
        // A photo counts as landscape (1) only when wider than tall, so a square photo counts as
        // portrait (0).
        int orientation = photo.imageWidth > photo.imageHeight ? 1 : 0;
        for (TemplateLayout layout : layouts) {
            // A shapeOrientation of -1 matches either orientation, and the first match in the
            // manager's order wins.
            if (layout.shapeOrientation == -1 || layout.shapeOrientation == orientation) {
                return layout;
            }
        }
        // With no orientation match the first template is used; with none at all the page's
        // current template is kept.
        return layouts.isEmpty() ? getTemplate() : layouts.get(0);
    }

    /****************
        Slots
    ****************/

    public ArrayList<PhotoSlot> getPhotoSlots() {
        TemplateLayout layout = getTemplate();
        // Slots of the current mode only; null when there is no template.
        return layout == null ? null : layout.getPhotoSlots(this.layoutMode);
    }

    /** The slot as adjusted by the user if it was, else the template's slot; null if unknown. */
    public PhotoSlot getPhotoSlot(String slotName) {
        if (slotName == null) {
            return null;
        }
        // The user's adjusted slot shadows the template's slot of the same name.
        PhotoSlot adjusted = this.adjustedSlots.get(slotName);
        if (adjusted != null) {
            return adjusted;
        }
        ArrayList<PhotoSlot> slots = getPhotoSlots();
        if (slots != null) {
            for (PhotoSlot slot : slots) {
                // Matches on the slot's caption field, which serves as its name throughout this
                // class.
                if (slotName.equals(slot.caption)) {
                    return slot;
                }
            }
        }
        return null;
    }

    public void storeAdjustedSlot(PhotoSlot slot) {
        if (slot != null) {
            // Stores a new PhotoSlot built from the given one, keyed by its caption, so a later
            // slot with the same name replaces it.
            this.adjustedSlots.put(slot.caption, new PhotoSlot(slot));
        }
    }

    public void clearLayoutSlots() {
        this.adjustedSlots.clear();
    }

    public boolean isMultiSlot() {
        ArrayList<PhotoSlot> slots = getPhotoSlots();
        // Counts the slots of the current mode, not the photos placed.
        return slots != null && slots.size() > 1;
    }

    public boolean isSinglePhotoPage() {
        ArrayList<PhotoSlot> slots = getPhotoSlots();
        return slots != null && slots.size() == 1;
    }

    /** The template's caption slot of that name in the current mode. */
    public CALCaptionModel findTemplateItem(String slotName) {
        TemplateLayout layout = getTemplate();
        if (layout == null || slotName == null) {
            return null;
        }
        ArrayList<CALCaptionModel> textSlots = layout.getTextSlots(this.layoutMode);
        if (textSlots != null) {
            for (CALCaptionModel model : textSlots) {
                // Text slots are matched on their caption field, as photo slots are.
                if (slotName.equals(model.caption)) {
                    return model;
                }
            }
        }
        return null;
    }

    public boolean hasCaptionSlot(String slotName) {
        return findTemplateItem(slotName) != null;
    }

    public CALCaptionModel getDedicationSlot() {
        // A template marks its dedication slot by a text slot named "dedication".
        return findTemplateItem("dedication");
    }

    public boolean isDedicationPage() {
        return getDedicationSlot() != null;
    }

    /** Two-line caption slots hold comments, fitted with the comments paint. */
    public boolean isCommentSlot(String slotName) {
        CALCaptionModel model = findTemplateItem(slotName);
        return model != null && model.lineCount == 2;
    }

    /** Plain caption slots, whose text keeps the caption's own font and size. */
    public boolean isFlaggedSlot(String slotName) {
        CALCaptionModel model = findTemplateItem(slotName);
        return model != null && model.lineCount == 5;
    }

    public boolean isMultiLineCaption() {
        TemplateLayout layout = getTemplate();
        ArrayList<CALCaptionModel> textSlots = layout == null ? null : layout.getTextSlots(this.layoutMode);
        if (textSlots != null) {
            for (CALCaptionModel model : textSlots) {
                // A page counts as multi-line as soon as any text slot of the current mode is
                // bold.
                if (model.bold) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFixedCaptionLayout() {
        // Subclasses override this; here every page keeps a fixed caption layout.
        return true;
    }

    /** A cover photo slot that a caption slot lies on. */
    public boolean isCoverPhotoSlot(String slotName) {
        TemplateLayout layout = getTemplate();
        // Only front and rear covers can have such slots; other pages answer false without looking
        // at the template.
        if (!isCoverPage() || layout == null || slotName == null) {
            return false;
        }
        ArrayList<CALCaptionModel> textSlots = layout.getTextSlots(this.layoutMode);
        if (textSlots != null) {
            for (CALCaptionModel model : textSlots) {
                if (slotName.equals(model.overlapSlotName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A photo slot that one of the template's png layers lies on or is placed by. */
    public boolean isSlotOnTemplate(String slotName) {
        TemplateLayout layout = getTemplate();
        ArrayList<CALBookCoverLayers> pngSlots = layout == null ? null : layout.getPngSlots(this.layoutMode);
        if (pngSlots != null && slotName != null) {
            for (CALBookCoverLayers png : pngSlots) {
                // A slot matches either as the slot a layer overlaps or as the layer's backPng
                // name.
                if (slotName.equals(png.overlapSlotName) || slotName.equals(png.backPng)) {
                    return true;
                }
            }
        }
        return false;
    }

    public CALBookCoverLayers findRasterBySlot(String slotName) {
        TemplateLayout layout = getTemplate();
        if (layout == null || slotName == null) {
            return null;
        }
        // Matches on the layer name, not on the overlapped slot name used by isSlotOnTemplate.
        for (CALBookCoverLayers raster : layout.getRasterPngSlots(this.layoutMode)) {
            if (slotName.equals(raster.layerName)) {
                return raster;
            }
        }
        return null;
    }

    /** The first raster layer that offers candidates (sentiments) to pick from. */
    public CALBookCoverLayers getFirstEnabledRaster() {
        TemplateLayout layout = getTemplate();
        if (layout == null) {
            return null;
        }
        for (CALBookCoverLayers raster : layout.getRasterPngSlots(this.layoutMode)) {
            if (raster.hasLayers()) {
                return raster;
            }
        }
        return null;
    }

    public boolean hasAnyRasterEnabled() {
        TemplateLayout layout = getTemplate();
        return layout != null && layout.hasRasterPngSlots(this.layoutMode);
    }

    /** Captions lie on the photos, so their colour follows what the photos show. */
    public boolean canRefreshRaster() {
        TemplateLayout layout = getTemplate();
        // Needs an overlap template and at least one photo on the page.
        return layout != null && layout.isOverlap && !this.photos.isEmpty();
    }

    public String getCandidateSelection() {
        return this.candidateSelection;
    }

    public void setCandidateSelection(String candidateSelection) {
        this.candidateSelection = candidateSelection;
        // Saves the book through notifyIxriTraChanged, so picking a candidate persists at once.
        notifyIxriTraChanged();
    }

    /****************
        Geometry
    ****************/

    /** Page height over page width for this page's book. */
    public float getLayoutScale() {
        // Pages not yet linked to a book use the book being designed.
        IxriTra book = this.ixriTra != null ? this.ixriTra : BookManager.getInstance().currentBook;
        return DimensionsRepository.getInstance().getHeightRatio(book);
    }

    /**
     * Insets of the visible photo area inside a slot of a page of pageSize. With bleed, a slot
     * edge that lies on the page edge loses the bleed margin that the print trims off.
     */
    public RectF calcPhotoRect(String slotName, SizeF pageSize, boolean bleed) {
        RectF insets = new RectF();
        PhotoSlot slot = getPhotoSlot(slotName);
        // Without bleed, or for an unknown slot, all insets are zero.
        if (slot == null || !bleed) {
            return insets;
        }
        // The same horizontal bleed offset is used for all four edges.
        float offset = CALPageView.bleedOffsetX;
        // Slot coordinates are fractions of the page, so an edge at 0 or 1 touches the page edge;
        // for example x 0 and width 0.5 gives only a left inset.
        if (slot.x <= 0f) {
            insets.left = offset;
        }
        if (slot.y <= 0f) {
            insets.top = offset;
        }
        if (slot.x + slot.width >= 1f) {
            insets.right = offset;
        }
        if (slot.y + slot.height >= 1f) {
            insets.bottom = offset;
        }
        return insets;
    }

    /** A rect in slot pixels mapped to page pixels (400dp wide page). */
    public RectF scaleRectToSlot(RectF rect, CALPage page, String slotName) {
        // A null page measures against this page; another page lets callers measure a slot of that
        // page.
        CALPage owner = page == null ? this : page;
        PhotoSlot slot = owner.getPhotoSlot(slotName);
        // The page is 400dp wide in pixels; with a density of 2 this is 800 pixels.
        float unit = ScreenUtils.dipToPixels(AppState.getApplication(), 400f);
        float pageHeight = unit * owner.getLayoutScale();
        // For example with unit 800, a layout scale of 1.5 (page height 1200), slot x 0.25 and y
        // 0.5, the offset is (200, 600), so a rect (10, 10, 50, 50) maps to (210, 610, 250, 650).
        float x = slot == null ? 0f : slot.x * unit;
        // An unknown slot adds no offset, leaving the rect as given.
        float y = slot == null ? 0f : slot.y * pageHeight;
        return new RectF(x + rect.left, y + rect.top, x + rect.right, y + rect.bottom);
    }

    /**
     * Pans each photo (only onlyPhoto when given) inside its slot so that its faces, in page
     * pixels as scaleRectToSlot gives them, leave the raster areas lying over them, by the
     * shortest shift that keeps them in the slot. adjustMetaToFrame keeps the slot covered, so a
     * shift may come out shorter; the face rects in photoFaceRectMap follow the photo.
     */
    public void avoidFaceOverlap(CALPage page, HashMap<String, ArrayList<RectF>> photoFaceRectMap,
            ArrayList<SlotRect> rasterAreas, CALPhoto onlyPhoto) {
        CALPage owner = page == null ? this : page;
        // With no faces or no raster areas nothing moves.
        if (photoFaceRectMap == null || rasterAreas == null) {
            return;
        }
        float unit = ScreenUtils.dipToPixels(AppState.getApplication(), 400f);
        float pageHeight = unit * owner.getLayoutScale();
        for (CALPhoto photo : owner.photos) {
            ArrayList<RectF> faces = photoFaceRectMap.get(photo.slot);
            PhotoSlot slot = owner.getPhotoSlot(photo.slot);
            // Photos without an edit state are skipped because the shift is applied to the edit
            // state's placement.
            if ((onlyPhoto != null && photo != onlyPhoto) || faces == null || faces.isEmpty()
                    || slot == null || photo.editState == null) {
                continue;
            }
            // The slot in page pixels, the bound the shifted faces must stay inside.
            RectF slotRect = new RectF(slot.x * unit, slot.y * pageHeight,
                    (slot.x + slot.width) * unit, (slot.y + slot.height) * pageHeight);
            for (SlotRect area : rasterAreas) {
                RectF raster = new RectF(area.x * unit, area.y * pageHeight,
                        (area.x + area.width) * unit, (area.y + area.height) * pageHeight);
                // Rebuilt for each raster area from the face rects, which earlier shifts have
                // already moved, so each area sees the faces where they now are.
                RectF faceBounds = new RectF(faces.get(0));
                for (RectF face : faces) {
                    faceBounds.union(face);
                }
                // Faces that do not touch this raster area need no shift for it.
                if (!RectF.intersects(faceBounds, raster)) {
                    continue;
                }
                // shifts that move the faces left, right, up or down clear of the raster area
                float[][] shifts = { { raster.left - faceBounds.right, 0f }, { raster.right - faceBounds.left, 0f },
                        { 0f, raster.top - faceBounds.bottom }, { 0f, raster.bottom - faceBounds.top } };
                float[] best = null;
                // For faces (100, 100, 200, 200) under a raster area (150, 0, 400, 300) the shifts
                // are -50, +300, -200 and +200; the left shift of 50 wins if the slot still holds
                // the moved faces.
                for (float[] shift : shifts) {
                    RectF moved = new RectF(faceBounds);
                    moved.offset(shift[0], shift[1]);
                    // One component of each shift is zero, so the absolute sum is the shift's
                    // length; on a tie the earlier shift stays, as the test is strict.
                    if (slotRect.contains(moved) && (best == null
                            || Math.abs(shift[0] + shift[1]) < Math.abs(best[0] + best[1]))) {
                        best = shift;
                    }
                }
                // If no shift keeps the faces inside the slot, this raster area is left
                // overlapping.
                if (best == null) {
                    continue;
                }
                PhotoEditHelper2 helper = photo.editState;
                float oldX = helper.meta.offsetX;
                float oldY = helper.meta.offsetY;
                helper.meta.offsetX += best[0];
                helper.meta.offsetY += best[1];
                // May clamp the offsets back so the photo still covers the slot, so the real move
                // can be shorter than best.
                helper.adjustMetaToFrame();
                for (RectF face : faces) {
                    // Moves the face rects by the offset actually applied after clamping, not by
                    // best.
                    face.offset(helper.meta.offsetX - oldX, helper.meta.offsetY - oldY);
                }
                // Saves the new placement in normalized form so it survives without the edit
                // state.
                photo.imageMeta = helper.getNormalizedMeta();
            }
        }
    }

    public Calendar getPageCalendar(CALStartDate startDate) {
        // Without a start date the count starts from the current date and time.
        Calendar calendar = startDate == null ? Calendar.getInstance() : startDate.toCalendar();
        if (this.ixriTra != null) {
            // Page number 1 keeps the start month; page 3 adds two months.
            calendar.add(Calendar.MONTH, this.ixriTra.getPageNumber(this) - 1);
        }
        return calendar;
    }

    /****************
        Photos
    ****************/

    public boolean hasPhotos() {
        return !this.photos.isEmpty();
    }

    /** Places the photo in its slot, replacing the photo that was there. */
    public void addPhoto(CALPhoto photo) {
        if (photo == null) {
            return;
        }
        // A photo with a null slot finds no previous photo and is simply added.
        CALPhoto previous = findPhotoBySlot(photo.slot);
        // The identity check keeps a photo that is re-added to its own slot from being removed.
        if (previous != null && previous != photo) {
            this.photos.remove(previous);
        }
        // Prevents the same photo object from appearing twice in the list.
        if (!this.photos.contains(photo)) {
            this.photos.add(photo);
        }
        photo.page = this;
    }

    public void addPhotoIfNew(CALPhoto photo) {
        // Adds only when the photo is not present and its slot is empty, so unlike addPhoto it
        // never replaces.
        if (photo != null && !this.photos.contains(photo) && findPhotoBySlot(photo.slot) == null) {
            addPhoto(photo);
        }
    }

    public CALPhoto findPhotoBySlot(String slotName) {
        if (slotName == null) {
            return null;
        }
        for (CALPhoto photo : this.photos) {
            if (photo != null && slotName.equals(photo.slot)) {
                return photo;
            }
        }
        return null;
    }

    /** Removes the photo without saving, for pages still being edited. */
    public void removePhotoLocally(CALPhoto photo) {
        if (photo != null) {
            // Removes by equals and does not touch profilePhoto.
            this.photos.remove(photo);
        }
    }

    /**
     * Removes the photo and drops it as the profile photo. Its callers save the book once their whole
     * change is made: a save started here ran in the background while a replace added the new photo
     * to the book's items.
     */
    public void removePhotoAndReport(CALPhoto photo) {
        if (photo != null && this.photos.remove(photo)) {
            // Compared by identity: only the very photo object held as profile is cleared.
            if (photo == this.profilePhoto) {
                this.profilePhoto = null;
            }
        }
    }

    public void removePhotoById(String photoId) {
        if (photoId == null) {
            return;
        }
        Iterator<CALPhoto> iterator = this.photos.iterator();
        while (iterator.hasNext()) {
            // Removes every photo with that id, not just the first.
            if (photoId.equals(iterator.next().photoId)) {
                iterator.remove();
            }
        }
    }

    public void clearPhotos() {
        this.photos.clear();
    }

    public ArrayList<CartPhotoItem> getPhotoInfos() {
        ArrayList<CartPhotoItem> items = new ArrayList<>();
        for (CALPhoto photo : this.photos) {
            // Photos whose item cannot be found are left out, so the list can be shorter than
            // photos.
            CartPhotoItem item = photo == null ? null : photo.findItem();
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public void initPhotoEditInfo(String slotName, CALPhoto photo, CALPhotoEditHelperBase.SizeSpec spec) {
        // A photo that already has imageMeta keeps its placement; face centring then does not
        // apply.
        initEditInfo(slotName, photo, spec, photo.useFaceInfo, photo.imageMeta != null);
    }

    /**
     * Builds the photo's edit state for its slot: the slot size on a 400dp wide page, the image
     * size, and the placement. keepMeta keeps the photo's saved placement; otherwise the photo is
     * centred on its face when centerOnFace is set, or placed by default.
     */
    public void initEditInfo(String slotName, CALPhoto photo, CALPhotoEditHelperBase.SizeSpec spec, boolean centerOnFace,
            boolean keepMeta) {
        PhotoSlot slot = getPhotoSlot(slotName);
        // Any missing input is logged and the photo is left without a new edit state.
        if (photo == null || slot == null || spec == null) {
            Logger.e("CALPage", "initEditInfo--->photo, slot or spec is null, slot=" + slotName);
            return;
        }
        // The photo is moved to the named slot before its edit state is built.
        photo.slot = slotName;
        float unit = ScreenUtils.dipToPixels(AppState.getApplication(), 400f);
        float pageHeight = unit * getLayoutScale();
        // Slot fractions times page pixels; with unit 800, page height 1200 and a slot 0.5 wide
        // and 0.25 high, the slot is 400 by 300 pixels.
        SizeF slotSize = new SizeF(slot.width * unit, slot.height * pageHeight);

        PhotoEditHelper2 helper = new PhotoEditHelper2();
        helper.page = this;
        helper.sourceSize = slotSize;
        helper.displaySize = slotSize;
        // Bleed insets apply only in enlarged modes.
        helper.viewRect = calcPhotoRect(slotName, new SizeF(unit, pageHeight), isEnlargeMode());
        helper.setBitmapInfo(spec);
        CartPhotoItem item = photo.findItem();
        if (item != null) {
            // The canvas uses the item's full image size when the item is known, otherwise the
            // size in the spec.
            helper.tag = item.preview;
            helper.canvasSize = new SizeF(item.imageWidth, item.imageHeight);
        } else {
            helper.canvasSize = new SizeF(spec.width, spec.height);
        }
        // The hook runs before the placement is applied, so covers can change the helper's sizes
        // first.
        onPhotoEditInfoReady(slot, photo, helper);
        if (keepMeta && photo.imageMeta != null) {
            helper.applyMeta(photo.imageMeta);
            // A saved placement is fitted to the slot again, since the slot size may have changed
            // since it was saved.
            helper.adjustMetaToFrame();
        } else if (centerOnFace && item != null && item.face != null) {
            helper.centerOnFace(spec.name);
        } else {
            // Applying null meta gives the helper's default placement.
            helper.applyMeta(null);
        }
        // The normalized meta is stored back even when it was just applied, so imageMeta always
        // matches the new edit state.
        photo.imageMeta = helper.getNormalizedMeta();
        photo.editState = helper;
    }

    /** Hook for the covers, called once the edit state of a photo has its sizes. */
    public void onPhotoEditInfoReady(PhotoSlot slot, CALPhoto photo, PhotoEditHelper2 editHelper) {
    }

    /****************
        Captions
    ****************/

    public boolean hasCaptions() {
        return !this.captions.isEmpty();
    }

    public boolean hasCaptionText() {
        for (CALCaption caption : this.captions) {
            // Only captions with non-empty text count; empty placeholder captions made by
            // refreshCaptionsIfNeeded do not.
            if (caption != null && !TextUtils.isEmpty(caption.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Adds the caption, replacing the caption of the same slot. */
    public void addCaption(CALCaption caption) {
        if (caption == null) {
            return;
        }
        // A caption with a null slot matches nothing and is appended, so several such captions can
        // coexist.
        CALCaption previous = findCaptionBySlot(caption.getSlot());
        if (previous != null) {
            this.captions.remove(previous);
        }
        // The back link is set before adding, so the caption can reach its page at once.
        caption.page = this;
        this.captions.add(caption);
    }

    public void clearCaptions() {
        this.captions.clear();
    }

    public CALCaption findCaptionBySlot(String slotName) {
        if (slotName == null) {
            return null;
        }
        for (CALCaption caption : this.captions) {
            if (caption != null && slotName.equals(caption.getSlot())) {
                return caption;
            }
        }
        return null;
    }

    /** The captions ordered by slot name. */
    public ArrayList<CALCaption> getSortedCaptions() {
        ArrayList<CALCaption> sorted = new ArrayList<>();
        for (CALCaption caption : this.captions) {
            if (caption != null) {
                sorted.add(caption);
            }
        }
        // Sorts a new list, so the captions list itself keeps its order.
        Collections.sort(sorted, new CaptionComparator());
        return sorted;
    }

    /** The captions in the order of the template's caption slots; others follow by slot name. */
    public ArrayList<CALCaption> getOrderedCaptions() {
        ArrayList<CALCaption> remaining = getSortedCaptions();
        ArrayList<CALCaption> ordered = new ArrayList<>();
        TemplateLayout layout = getTemplate();
        ArrayList<CALCaptionModel> textSlots = layout == null ? null : layout.getTextSlots(this.layoutMode);
        if (textSlots != null) {
            for (CALCaptionModel model : textSlots) {
                CALCaption caption = findCaptionBySlot(model.caption);
                // remove succeeds only once per caption, so if two text slots share a name the
                // caption is placed only once.
                if (caption != null && remaining.remove(caption)) {
                    ordered.add(caption);
                }
            }
        }
        // Captions of slots the template lacks keep the slot-name order after the template's ones.
        ordered.addAll(remaining);
        return ordered;
    }

    public CALCaption getCaptionAt(int index) {
        ArrayList<CALCaption> sorted = getSortedCaptions();
        // Indexes count in slot-name order; a negative or too large index gives null.
        return index >= 0 && index < sorted.size() ? sorted.get(index) : null;
    }

    /** The first caption whose slot has that line count (2 = comments, 5 = plain caption). */
    public CALCaption getCaptionByType(int lineCount) {
        for (CALCaption caption : getSortedCaptions()) {
            // Captions whose slot is not in the template are skipped.
            CALCaptionModel model = findTemplateItem(caption.getSlot());
            if (model != null && model.lineCount == lineCount) {
                return caption;
            }
        }
        return null;
    }

    public FontConfig getCaptionFont(int index) {
        CALCaption caption = getCaptionAt(index);
        FontConfig font = caption == null ? null : caption.getFont();
        // Falls back to the font named "Hind" when there is no caption or it has no font.
        return font != null ? font : FontManager2.getInstance().findFontByName("Hind");
    }

    public CALCaption getDedicationCaption() {
        return this.dedicationCaption;
    }

    public boolean canShowDedication() {
        return false;
    }

    public void onModeSwitched(boolean enabled) {
    }

    public boolean isEditingEnabled() {
        return false;
    }

    public boolean handleEditClick(FragmentActivity activity) {
        return false;
    }

    public String getDefaultCaptionText(CALCaptionModel model) {
        TemplateLayout layout = getTemplate();
        if (model == null || layout == null) {
            // Without a model or template the default text is empty.
            return "";
        }
        return layout.getDefaultCaptionText(this.layoutMode, model.caption);
    }

    /**
     * Gives each caption slot of the template a caption, and drops the captions of slots the
     * template no longer has.
     */
    public void refreshCaptionsIfNeeded() {
        TemplateLayout layout = getTemplate();
        ArrayList<CALCaptionModel> textSlots = layout == null ? null : layout.getTextSlots(this.layoutMode);
        // Without a template, or without text slots in this mode, the captions are left as they
        // are.
        if (textSlots == null) {
            return;
        }
        Iterator<CALCaption> iterator = this.captions.iterator();
        while (iterator.hasNext()) {
            CALCaption caption = iterator.next();
            // Removal runs first, so a caption of a slot the template no longer has is gone before
            // blanks are added; null entries are removed too.
            if (caption == null || findTemplateItem(caption.getSlot()) == null) {
                iterator.remove();
            }
        }
        // For template slots A and B and captions for B and C: C is removed, B kept, and a blank
        // caption is added for A.
        for (CALCaptionModel model : textSlots) {
            if (findCaptionBySlot(model.caption) == null) {
                CALCaption caption = new CALCaption(this, model);
                // A JSONException from setting slot or text is only logged, and the caption is
                // still added.
                try {
                    caption.setSlot(model.caption);
                    caption.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.captions.add(caption);
            }
        }
    }

    /** Captions kept for a photo item, copied onto this page. */
    public ArrayList<CALCaption> getCaptionCacheByPhoto(CartPhotoItem item) {
        if (item == null) {
            return null;
        }
        // Looked up by the item id; the social cache wins when both have an entry.
        ArrayList<CALCaption> cached = this.cacheCaptionSocial.get(item.itemId);
        if (cached == null) {
            cached = this.cacheCaptionNormal.get(item.itemId);
        }
        if (cached == null) {
            return null;
        }
        ArrayList<CALCaption> result = new ArrayList<>();
        for (CALCaption caption : cached) {
            // New caption objects are built from the cached captions' data and linked to this
            // page, so the cache's own caption objects are not added to the page.
            CALCaption copy = new CALCaption(caption.captionData);
            copy.page = this;
            result.add(copy);
        }
        return result;
    }

    public void putSelectedCaptionColor(String slotName, String color) {
        if (slotName != null) {
            // A null slot name is ignored; a null colour is stored and later treated as no
            // override.
            this.selectedCaptionColors.put(slotName, color);
        }
    }

    public String getSlotColorOverride(String slotName) {
        return slotName == null ? null : this.selectedCaptionColors.get(slotName);
    }

    public void onLayoutChanged(int color, String slotName) {
    }

    public boolean canEditCaptions() {
        return true;
    }

    /** The caption colours that suit the background. Never empty. */
    public int[] getCaptionColors(String slotName) {
        // A pattern background takes the pattern's colour list; otherwise the list is looked up by
        // the background colour's hex form.
        int[] colors = hasBackgroundPattern() ? CalendarConfig.getPatternCatptionColors(getPatternName())
                : CalendarConfig.getCatptionColors(ColorUtils.hexStringForColor(getBackgroundColorValue()));
        // The black fallback keeps index 0 valid for getFirstCaptionColor and
        // refreshCaptionColors.
        if (colors == null || colors.length == 0) {
            colors = new int[]{Color.BLACK};
        }
        return colors;
    }

    public int getFirstCaptionColor(String slotName) {
        return getCaptionColors(slotName)[0];
    }

    /**
     * Gives each caption a colour that suits the background: the slot's override, else its own
     * colour when the background allows it, else the slot's first colour.
     */
    public void refreshCaptionColors() {
        for (CALCaption caption : this.captions) {
            if (caption == null) {
                continue;
            }
            String slotName = caption.getSlot();
            // A user's pick for the slot is applied as is, without checking it against the allowed
            // colours.
            String color = getSlotColorOverride(slotName);
            if (color == null) {
                int[] allowed = getCaptionColors(slotName);
                // The caption's hex colour is parsed with the first allowed colour passed as the
                // default.
                int current = ColorUtils.colorWithHexString(caption.getColor(), allowed[0]);
                boolean allowedColor = false;
                for (int c : allowed) {
                    if (c == current) {
                        allowedColor = true;
                        break;
                    }
                }
                // For allowed colours black and white, a white caption stays white and a red
                // caption becomes black.
                color = ColorUtils.hexStringForColor(allowedColor ? current : getFirstCaptionColor(slotName));
            }
            try {
                // setColor can throw JSONException, which is logged; the loop goes on with the
                // other captions.
                caption.setColor(color);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /****************
        Content
    ****************/

    /** Empties the page: photos, captions, dedication and the user's colour picks. */
    public void resetContent() {
        // Clears content but keeps the template, layout mode, background and flags other than
        // textColorChanged.
        this.photos.clear();
        this.captions.clear();
        this.dedicationCaption = null;
        this.hasDedication = false;
        this.profilePhoto = null;
        this.currentPhoto = null;
        this.adjustedSlots.clear();
        this.overlappedRasterColors.clear();
        this.selectedCaptionColors.clear();
        this.textColorChanged = false;
        this.candidateSelection = null;
    }

    /** Brings the page's photos and captions in line with its template after a layout change. */
    public void updateContent() {
        // Links are restored first, so the captions refreshed next all point at this page.
        attachPhotos();
        refreshCaptionsIfNeeded();
        // Colours are fixed last, after any blank captions have been added, so new captions get
        // suitable colours too.
        refreshCaptionColors();
    }

    /****************
        Kind
    ****************/

    public boolean isCoverPage() {
        // Only the front and rear covers count; the inside covers (CoverFrontBack, CoverRearBack)
        // do not.
        return this.pageType == PageType.CoverFront || this.pageType == PageType.CoverRear;
    }

    /** A cover whose template has photo slots. */
    public boolean isPhotoCover() {
        ArrayList<PhotoSlot> slots = getPhotoSlots();
        // Needs a template with photo slots in the current mode.
        return isCoverPage() && slots != null && !slots.isEmpty();
    }

    public boolean isFrontCover() {
        return this.pageType == PageType.CoverFront;
    }

    public boolean isRearCover() {
        return this.pageType == PageType.CoverRear;
    }

    public boolean isInnerPage() {
        return this.pageType == PageType.Page;
    }

    /****************
        Background
    ****************/

    public void setBackgroundColor(BackgroundStyle style) {
        this.backgroundColorSetting = style;
        // Saves the book at once if it is the current book.
        notifyIxriTraChanged();
    }

    /** The book's style for this kind of page; the page's own style outside a book. */
    public BackgroundStyle getBackgroundSetting() {
        if (this.ixriTra == null) {
            return this.backgroundColorSetting;
        }
        // Covers read the book's cover background, all other pages the book's page background.
        BackgroundStyle style = isCoverPage() ? this.ixriTra.coverBackground : this.ixriTra.backgroundColor;
        return style != null ? style : this.backgroundColorSetting;
    }

    public int getBackgroundColorValue() {
        BackgroundStyle style = this.backgroundColorSetting;
        // Reads the page's own setting, not the book's; a style of type 1 is a HexColor, and any
        // other style or none gives white.
        if (style != null && style.styleType == 1) {
            return ((HexColor) style).getColor();
        }
        return Color.WHITE;
    }

    public String getPatternName() {
        BackgroundStyle style = this.backgroundColorSetting;
        // A style of type 2 is a PatternBackground; any other style gives no pattern name.
        if (style != null && style.styleType == 2) {
            return ((PatternBackground) style).name;
        }
        return null;
    }

    public boolean hasBackgroundPattern() {
        // An empty pattern name counts as no pattern, the same as null.
        return !TextUtils.isEmpty(getPatternName());
    }

    public PatternBackground getBackgroundPattern() {
        return CalendarConfig.getPatternByName(getPatternName());
    }

    public String getPatternImageName() {
        PatternBackground pattern = getBackgroundPattern();
        if (pattern == null) {
            return null;
        }
        // Square calendars use the pattern's square file; every other book type uses the plain
        // file.
        return this.bookType == IxriTra.IxriTraType.SquareCalendar ? pattern.patternFileSquare : pattern.patternFile;
    }

    public boolean isLightBackground() {
        PatternBackground pattern = hasBackgroundPattern() ? getBackgroundPattern() : null;
        // A known pattern decides by its own light flag; otherwise the page colour's lightness
        // decides, and a pattern name the config does not know falls back to that colour too.
        return pattern != null ? pattern.lightColor : ColorUtils.isLightColor(getBackgroundColorValue());
    }

    /****************
        Helpers
    ****************/

    static String styleName(BackgroundStyle style) {
        // Null stands for no background, both in the parcel and, by leaving the key out, in the
        // JSON.
        return style == null ? null : style.getName();
    }

    private static void readStringMap(JSONObject json, HashMap<String, String> out) {
        // A missing object leaves the map as it was.
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Adds to the map without clearing it; optString turns non-string values into their
            // string form, so a number is stored as its text.
            out.put(key, json.optString(key));
        }
    }
}
