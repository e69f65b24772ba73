package app.media;

import android.content.Context;

import app.calendar.CalendarSku;
import app.calendar2.CalendarSlot;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Page and cover sizes of the calendars and instant books, in inches, per dimension version. The
 * server sends them per book type ("calendarDimensions", "valrebexDimensions") as
 * {"version": {"width", "height", "cover_width", "cover_height", "skus": {"sku": {"width",
 * "height"}}, "spine": {"x", "y", "w", "h", "max_height"}}}. A missing version, sku or value falls
 * back to the built-in sizes. Ratios are height over width.
 */
public class DimensionsRepository {

    public static final String DEFAULT_VERSION = "1.3";

    private static DimensionsRepository instance;

    /** The instant book (ValreBex) sizes by version; null until loaded. */
    public JSONObject dimensions;
    /** The calendar sizes by version; null until loaded. */
    public JSONObject cALDimensions;
    /** The sizes new books are made with: the newest version the server sent. */
    public Dimensions2 current;

    /** One size entry. */
    public static class Dimensions {
        public String version = DEFAULT_VERSION;
        public float width;
        public float height;
        public float coverWidth;
        public float coverHeight;
    }

    public static class Dimensions2 extends Dimensions {
    }

    public static DimensionsRepository getInstance() {
        if (instance == null) {
            instance = new DimensionsRepository();
        }
        return instance;
    }

    /** Stores the server's sizes for a book type; the newest version becomes current. */
    public static void updateDimension(IxriTra.IxriTraType type, JSONObject json) {
        DimensionsRepository repository = getInstance();
        if (type == IxriTra.IxriTraType.ValreBex) {
            repository.dimensions = json;
        } else {
            repository.cALDimensions = json;
        }
        if (json != null) {
            String newest = null;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String version = keys.next();
                if (newest == null || compareVersions(version, newest) > 0) {
                    newest = version;
                }
            }
            if (newest != null) {
                repository.current = parse(newest, json.optJSONObject(newest), null, defaultsFor(type));
            }
        }
    }

    /** The built-in instant book sizes. */
    public static void loadDimensions() {
        getInstance().dimensions = new JSONObject();
    }

    /** The built-in calendar sizes. */
    public static void loadDefaultDimensions() {
        getInstance().cALDimensions = new JSONObject();
    }

    public static void loadDefaults() {
        loadDimensions();
        loadDefaultDimensions();
    }

    /** Forgets the server's sizes; the built-in ones apply again. */
    public static void resetToDefault() {
        DimensionsRepository repository = getInstance();
        repository.dimensions = new JSONObject();
        repository.cALDimensions = new JSONObject();
        repository.current = null;
    }

    public static Dimensions2 getDefaultDimensions() {
        return defaultsFor(IxriTra.IxriTraType.RectangleCalendar);
    }

    private static Dimensions2 defaultsFor(IxriTra.IxriTraType type) {
        Dimensions2 dims = new Dimensions2();
        if (type == IxriTra.IxriTraType.ValreBex || type == IxriTra.IxriTraType.SquareCalendar) {
            dims.width = 8f;
            dims.height = 8f;
            dims.coverWidth = 8f;
            dims.coverHeight = 8f;
        } else {
            dims.width = 11f;
            dims.height = 8.5f;
            dims.coverWidth = 11f;
            dims.coverHeight = 8.5f;
        }
        return dims;
    }

    private static Dimensions2 parse(String version, JSONObject entry, String sku, Dimensions2 fallback) {
        Dimensions2 dims = new Dimensions2();
        dims.version = version;
        dims.width = fallback.width;
        dims.height = fallback.height;
        dims.coverWidth = fallback.coverWidth;
        dims.coverHeight = fallback.coverHeight;
        if (entry != null) {
            dims.width = (float) entry.optDouble("width", dims.width);
            dims.height = (float) entry.optDouble("height", dims.height);
            dims.coverWidth = (float) entry.optDouble("cover_width", dims.width);
            dims.coverHeight = (float) entry.optDouble("cover_height", dims.height);
            JSONObject skus = entry.optJSONObject("skus");
            JSONObject skuEntry = skus != null && sku != null ? skus.optJSONObject(sku) : null;
            if (skuEntry != null) {
                dims.width = (float) skuEntry.optDouble("width", dims.width);
                dims.height = (float) skuEntry.optDouble("height", dims.height);
            }
        }
        return dims;
    }

    /** "1.10" is newer than "1.9"; a part that is no number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parseInt(left[i]) : 0;
            int r = i < right.length ? parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parseInt(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static IxriTra.IxriTraType typeOf(CalendarSku sku) {
        IxriTra book = BookManager.getInstance().currentBook;
        if (book != null && (sku == null || sku == book.productOption)) {
            return book.type;
        }
        return CALBookSettings.getCurrentBookType();
    }

    /** The sizes of a product in a dimension version. */
    public Dimensions2 getDimensions(CalendarSku sku, String version) {
        IxriTra.IxriTraType type = typeOf(sku);
        JSONObject all = type == IxriTra.IxriTraType.ValreBex ? dimensions : cALDimensions;
        JSONObject entry = all != null && version != null ? all.optJSONObject(version) : null;
        return parse(version != null ? version : DEFAULT_VERSION, entry, sku != null ? sku.skuKey : null, defaultsFor(type));
    }

    public Dimensions2 getDimension(CalendarSku sku, String version) {
        return getDimensions(sku, version);
    }

    private static Dimensions2 dimensionsOf(IxriTra book) {
        if (book == null) {
            DimensionsRepository repository = getInstance();
            return repository.current != null ? repository.current : getDefaultDimensions();
        }
        return getInstance().getDimensions(book.productOption, book.dimensionVersion);
    }

    private static Dimensions2 currentDimensions() {
        return dimensionsOf(BookManager.getInstance().currentBook);
    }

    /** Page height over width of the book. */
    public static float getAspectRatio(IxriTra book) {
        Dimensions2 dims = dimensionsOf(book);
        return dims.height / dims.width;
    }

    public float getHeightRatio(IxriTra book) {
        return getAspectRatio(book);
    }

    public static float getPhotoScale(IxriTra book) {
        return getAspectRatio(book);
    }

    /** Page height over width of the current book. */
    public float getAspectRatio() {
        return getAspectRatio(BookManager.getInstance().currentBook);
    }

    public static float getPageRatio() {
        return getAspectRatio(BookManager.getInstance().currentBook);
    }

    /** Page height in page widths: a slot's height fraction times this is its height in widths. */
    public static float getHeightRatio() {
        return getPageRatio();
    }

    /** Page width in page widths, so 1. */
    public float getWidthRatio() {
        return 1f;
    }

    public float getPageAspectRatio() {
        return getPageRatio();
    }

    public float getDefaultAspectRatio() {
        Dimensions2 dims = getDefaultDimensions();
        return dims.height / dims.width;
    }

    public float getCoverAspectRatio() {
        Dimensions2 dims = currentDimensions();
        return dims.coverHeight / dims.coverWidth;
    }

    /** Cover height over width of the current book; cover pages are drawn at this ratio. */
    public static float getDisplayScale() {
        return getInstance().getCoverAspectRatio();
    }

    /** How much taller than wide a layout thumbnail is drawn. */
    public static float getExtraScaleFactor() {
        return getPageRatio();
    }

    public float getBaseGridScale() {
        return getPageRatio();
    }

    /** Page width in inches: a slot's width fraction times this is its printed width. */
    public float getWidthScale() {
        return currentDimensions().width;
    }

    public float getHeightScale() {
        return currentDimensions().height;
    }

    /** Makes sure sizes are loaded before pages are measured. */
    public void prepare() {
        if (cALDimensions == null) {
            loadDefaultDimensions();
        }
        if (dimensions == null) {
            loadDimensions();
        }
    }

    /** The spine caption area of the current book's cover, from its version's "spine" entry. */
    public CalendarSlot getSpineSlot() {
        IxriTra book = BookManager.getInstance().currentBook;
        IxriTra.IxriTraType type = book != null ? book.type : CALBookSettings.getCurrentBookType();
        JSONObject all = type == IxriTra.IxriTraType.ValreBex ? dimensions : cALDimensions;
        String version = book != null ? book.dimensionVersion : DEFAULT_VERSION;
        JSONObject entry = all != null && version != null ? all.optJSONObject(version) : null;
        JSONObject spine = entry != null ? entry.optJSONObject("spine") : null;
        CalendarSlot slot = new CalendarSlot();
        slot.x = spine != null ? (float) spine.optDouble("x", 0) : 0f;
        slot.y = spine != null ? (float) spine.optDouble("y", 0) : 0f;
        slot.width = spine != null ? (float) spine.optDouble("w", 1) : 1f;
        slot.height = spine != null ? (float) spine.optDouble("h", 1) : 1f;
        slot.maxHeight = spine != null ? (float) spine.optDouble("max_height", 0) : 0f;
        return slot;
    }

    public static CalendarSlot getCoverSpineSlot() {
        return getInstance().getSpineSlot();
    }

    /**
     * The drawable "cal_" + name that fits: the square variant for square pages, then the plain
     * one, then the sized variants (_100, _75); 0 when none exists.
     */
    public int getDrawableId(Context context, String name, int width, boolean square) {
        String base = "cal_" + name;
        String[] candidates = square
                ? new String[]{base + "_square", base, base + "_100", base + "_75"}
                : new String[]{base, base + "_100", base + "_75"};
        for (String candidate : candidates) {
            int id = context.getResources().getIdentifier(candidate, "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    public static int getBackgroundResourceId(Context context, String name, int width, boolean isDouble) {
        return getInstance().getDrawableId(context, name, width, false);
    }
}
