/*
 * Keeps a lazily filled print-size catalog in a singleton and answers size and finish questions
 * for the current locale. The size tables branch on LocaleHelper checks: getSizeDescriptions has
 * separate tables for the US, a continental European group and UK/IE, and other locales get empty
 * lists. Instance methods read the sizes list filled by the inherited getSizes(), which
 * sharedController triggers on first use, so callers reach the catalog through sharedController.
 * getFinishForSize combines the overrides stored by loadFinishOverrides with a default drawn from
 * getSizeKeysForLocale.
 */
package app.analytics.tracking;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import account.RemoteConfig;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Print size keys, size descriptions and print finishes per locale.
 */
@SuppressLint("DefaultLocale")
public final class SizeTypesHelper extends UpsellSizeCatalog
{
    /**
     * Eagerly created singleton; its sizes list starts empty and is filled on the first
     * sharedController call that finds it empty.
     */
    static public final SizeTypesHelper instance = new SizeTypesHelper();

    /**
     * Per-size finish codes from loadFinishOverrides, keyed by size key; getFinishForSize reads
     * "m" as matte and any other non-empty code as glossy.
     */
    public volatile HashMap finishBySize = new HashMap<>();

    /**
     * Returns the key unchanged when it is a backprinting key or any of the easel, wallet or
     * product types checked below; every branch yields the same value, so their order does not
     * change the result. Any other key loses everything through its first underscore, so
     * "print_5x7" becomes "5x7", and a key with no underscore comes back whole because indexOf
     * gives -1 and substring(0) keeps all.
     */
    public static String convertFromResponseSizeKey(String sku) {
        String size;
        String simpleSize;
        if (UpsellSizeCatalog.isEaselType(sku)) {
            size = sku;
        } else if (!TextUtils.isEmpty(sku) && sku.startsWith("backprinting")) {
            size = sku;
        } else if (UpsellSizeCatalog.isWalletType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isFrameUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isEaselUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isGiftBoxUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isCanvasUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isTShirtUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isPlateUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isWallFrameUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isPosterUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isToteUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isAcrylicUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isOrnamentUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isWoodenHeartType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isDrariNoType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isJournalUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isGroceryUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isPuzzleUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isMagnetUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isMaskUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isDynamicUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isNordeVioUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isFreeTileUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isCalendarUpsellType(sku)) {
            size = sku;
        } else if (GarleVelHelper.isValreBexType(sku)) {
            size = sku;
        } else {
            // strip the leading type prefix and underscore
            size = sku.substring(sku.indexOf("_") + 1);
        }
        simpleSize = size;
        return simpleSize;
    }

    /**
     * Builds a new list on each call: six keys for the US, eight for the European group including
     * UK and IE (adding 6x8 and 8x12), and an empty list for any other locale. getFinishForSize
     * treats membership here as the glossy default.
     */
    public static ArrayList<String> getSizeKeysForLocale() {
        ArrayList<String> sizeKeys = new ArrayList<String>();

        if (LocaleHelper.isUS()) {
            sizeKeys.add("2x3");
            sizeKeys.add("4x6");
            sizeKeys.add("3.5x4");
            sizeKeys.add("5x5");
            sizeKeys.add("5x7");
            sizeKeys.add("8x10");
        } else if (LocaleHelper.isFR() || LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isDE() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isNL() || LocaleHelper.isBE() || LocaleHelper.isPL() || LocaleHelper.isSE() || LocaleHelper.isAT()) {
            sizeKeys.add("2x3");
            sizeKeys.add("4x6");
            sizeKeys.add("3.5x4");
            sizeKeys.add("5x5");
            sizeKeys.add("5x7");
            sizeKeys.add("6x8");
            sizeKeys.add("8x10");
            sizeKeys.add("8x12");
        }
        return sizeKeys;
    }

    /**
     * True only for the larger poster keys of the current locale group, such as "12x18" anywhere
     * or "16x20" in the US; the two poster sets are disjoint, so the foundPoster1 check never
     * blocks a foundPoster2 match. Easel keys end with posterCount 2 and small print keys with 0,
     * both giving false, as do null and empty names.
     */
    public static boolean isPosterType(String sizeName) {
        sharedController();
        boolean isPoster = false;
        int posterCount = 0;
        if (sizeName != null && sizeName.length() > 0) {
            boolean foundPoster1;
            boolean foundPoster2;
            boolean foundEasel;
            if (LocaleHelper.isUS()) {
                foundPoster1 = (sizeName.equals("4x6") ||
                        sizeName.equals("5x5") ||
                        sizeName.equals("5x7") ||
                        sizeName.equals("8x10"));
                foundPoster2 = (sizeName.equals("11x14") ||
                        sizeName.equals("12x18") ||
                        sizeName.equals("16x20") ||
                        sizeName.equals("20x30"));
                foundEasel = (sizeName.equals("easel_5x5") || sizeName.equals("easel_5x7"));
            } else {
                // Any non-US locale, including ones with no size tables, uses this group.
                foundPoster1 = (sizeName.equals("4x6") || sizeName.equals("5x5") || sizeName.equals("5x7") || sizeName.equals("6x8") || sizeName.equals("8x10"));
                foundPoster2 = (sizeName.equals("8x12") || sizeName.equals("10x15") || sizeName.equals("12x18") || sizeName.equals("24x36") || sizeName.equals("30x40"));
                foundEasel = (sizeName.equals("easel_6x6") || sizeName.equals("easel_5x7") || sizeName.equals("easel_8x10"));
            }

            // 1 = poster size, 2 = easel size; only poster sizes count
            if (!foundPoster1 && foundPoster2) {
                posterCount = 1;
            } else if (!foundPoster1 && foundEasel) {
                posterCount = 2;
            }
        }
        if (posterCount == 1) {
            isPoster = true;
        }
        return isPoster;
    }

    /**
     * Matches exactly "8x10" in every locale, case-sensitive; null gives false.
     */
    public static boolean isSize8x10(String value) {
        LocaleHelper.isUS();
        return TextUtils.equals(value, "8x10");
    }

    /**
     * Case-insensitive, so "5X5" also counts; null gives false.
     */
    public static boolean isSquareType(String sizeName) {
        return "5x5".equalsIgnoreCase(sizeName);
    }

    /**
     * Type 1 holds the same poster keys isPosterType recognizes and type 2 the easel keys; any
     * other type, or a locale outside the three groups, returns an empty list.
     */
    public static ArrayList getSizeDescriptions(int type) {
        ArrayList sizes = new ArrayList();
        if (LocaleHelper.isUS()) {
            if (type == 0) {
                // In every locale the second argument equals the product of the two numbers in the
                // key, e.g. "12x18" gives 216, while the following integer and float pairs change
                // per locale group, as with 8 and 10 here against 20 and 25 in the continental
                // group.
                sizes.add(createSizeDescription("4x6", 24, 4, 6, 4.0f, 6.0f, 120));
                sizes.add(createSizeDescription("5x5", 25, 5, 5, 5.0f, 5.0f, 120));
                sizes.add(createSizeDescription("5x7", 35, 5, 7, 5.0f, 7.0f, 120));
                sizes.add(createSizeDescription("8x10", 80, 8, 10, 8.0f, 10.0f, 120));
            } else if (type == 1) {
                sizes.add(createSizeDescription("11x14", 154, 11, 14, 11.0f, 14.0f, 120));
                sizes.add(createSizeDescription("12x18", 216, 12, 18, 12.0f, 18.0f, 105));
                sizes.add(createSizeDescription("16x20", 320, 16, 20, 16.0f, 20.0f, 105));
                sizes.add(createSizeDescription("20x30", 600, 20, 30, 20.0f, 30.0f, 100));
            } else if (type == 2) {
                // Easel entries carry float dimensions slightly larger than their integer pair,
                // e.g. 5.25 against 5 here and 6.236 against 6 for UK/IE.
                sizes.add(createSizeDescription("easel_5x5", 25, 5, 5, 5.25f, 5.25f, 120));
                sizes.add(createSizeDescription("easel_5x7", 35, 5, 7, 5.25f, 7.25f, 120));
            }
        } else if (LocaleHelper.isFR() || LocaleHelper.isDE() || LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isNL() || LocaleHelper.isBE() || LocaleHelper.isPL() || LocaleHelper.isSE() || LocaleHelper.isAT()) {
            if (type == 0) {
                sizes.add(createSizeDescription("4x6", 24, 10, 15, 10.0f, 15.0f, 120));
                sizes.add(createSizeDescription("5x5", 25, 13, 13, 13.0f, 13.0f, 120));
                sizes.add(createSizeDescription("5x7", 35, 13, 18, 13.0f, 18.0f, 120));
                sizes.add(createSizeDescription("6x8", 48, 15, 20, 15.0f, 20.0f, 120));
                sizes.add(createSizeDescription("8x10", 80, 20, 25, 20.0f, 25.0f, 120));
            } else if (type == 1) {
                sizes.add(createSizeDescription("8x12", 96, 20, 30, 20.0f, 30.0f, 120));
                sizes.add(createSizeDescription("10x15", 150, 25, 38, 25.0f, 38.0f, 120));
                sizes.add(createSizeDescription("12x18", 216, 30, 45, 30.0f, 45.0f, 105));
                sizes.add(createSizeDescription("24x36", 864, 60, 90, 60.0f, 90.0f, 90));
                sizes.add(createSizeDescription("30x40", 1200, 76, 100, 76.0f, 100.0f, 80));
            } else if (type == 2) {
                sizes.add(createSizeDescription("easel_6x6", 36, 15, 15, 15.0f, 15.0f, 120));
                sizes.add(createSizeDescription("easel_5x7", 35, 13, 18, 13.0f, 18.0f, 120));
                sizes.add(createSizeDescription("easel_8x10", 80, 20, 25, 20.0f, 25.0f, 120));
            }
        } else if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
            if (type == 0) {
                sizes.add(createSizeDescription("4x6", 24, 4, 6, 4.0f, 6.0f, 120));
                sizes.add(createSizeDescription("5x5", 25, 5, 5, 5.0f, 5.0f, 120));
                sizes.add(createSizeDescription("5x7", 35, 5, 7, 5.0f, 7.0f, 120));
                sizes.add(createSizeDescription("6x8", 48, 6, 8, 6.0f, 8.0f, 120));
                sizes.add(createSizeDescription("8x10", 80, 8, 10, 8.0f, 10.0f, 120));
            } else if (type == 1) {
                sizes.add(createSizeDescription("8x12", 96, 8, 12, 8.0f, 12.0f, 120));
                sizes.add(createSizeDescription("10x15", 150, 10, 15, 10.0f, 15.0f, 120));
                sizes.add(createSizeDescription("12x18", 216, 12, 18, 12.0f, 18.0f, 105));
                sizes.add(createSizeDescription("24x36", 864, 24, 36, 24.0f, 36.0f, 90));
                sizes.add(createSizeDescription("30x40", 1200, 30, 40, 30.0f, 40.0f, 80));
            } else if (type == 2) {
                sizes.add(createSizeDescription("easel_6x6", 36, 6, 6, 6.236f, 6.236f, 120));
                sizes.add(createSizeDescription("easel_5x7", 35, 5, 7, 5.236f, 7.236f, 120));
                sizes.add(createSizeDescription("easel_8x10", 80, 8, 10, 8.236f, 10.236f, 120));
            }
        }
        return sizes;
    }

    /**
     * Names come out in description order, e.g. type 1 in the US gives 11x14, 12x18, 16x20, 20x30.
     */
    public static ArrayList getSizeNames(int type, boolean includeRetro) {
        ArrayList sizeList = getSizeDescriptions(type);
        ArrayList nameList = new ArrayList();
        for (int i = 0; i < sizeList.size(); i++) {
            nameList.add(((UpsellSizeCatalog.UpsellSizeDescription) sizeList.get(i)).sizeName);
        }
        return nameList;
    }

    /**
     * Loads only while the singleton's sizes list is empty, so a load that produces nothing is
     * retried on the next call; every caller gets the same instance.
     */
    public static SizeTypesHelper sharedController() {
        // load the sizes on first use
        if (instance.sizes.isEmpty()) {
            instance.getSizes();
        }
        return instance;
    }

    /**
     * Reads the remote config flag on each call, so a toggle change applies to later checks
     * without reloading.
     */
    @Override
    public final boolean allowRetroSize() {
        return RemoteConfig.isRetroPrintToggledOn();
    }

    /**
     * Returns the first size, in list order, whose hasFreeOffer is set, or null when none is or
     * the list is empty; it does not load sizes itself.
     */
    public final UpsellSizeDescription getSelectedSize() {
        UpsellSizeDescription description = null;
        int i = 0;
        while (true) {
            if (i >= this.sizes.size()) {
                break;
            }
            UpsellSizeDescription sd = this.sizes.get(i);
            if (sd.hasFreeOffer) {
                description = sd;
                break;
            }
            i++;
        }
        return description;
    }

    /**
     * An override code wins when present and non-empty: "m" gives MATTE and any other code, such
     * as "g", gives GLOSSY. Without one, a size in the locale's key list is GLOSSY and any other
     * is MATTE, so in the US "4x6" is GLOSSY and "11x14" MATTE; outside the listed locales every
     * size without an override is MATTE. Each result is logged.
     */
    public final String getFinishForSize(final String size) {
        String result;
        String finishBySize = (String) this.finishBySize.get(size);
        if (TextUtils.isEmpty(finishBySize)) {
            sharedController();
            if (getSizeKeysForLocale().contains(size)) {
                result = "GLOSSY";
            } else {
                result = "MATTE";
            }
        } else {
            if (Objects.equals(finishBySize, "m")) {
                result = "MATTE";
            } else {
                result = "GLOSSY";
            }
        }
        Logger.i("SizeTypesHelper", "getPrintsFinishBySize  finish = " + result);
        return result;
    }

    /**
     * Skips retro sizes and any whose width differs from its height, so it returns the first
     * square non-retro size name, e.g. "5x5" after a "4x6" entry, or null when none qualifies.
     */
    public final String getFirstNonRetroSize() {
        int i = 0;
        while (true) {
            if (i >= this.sizes.size()) {
                break;
            }
            UpsellSizeDescription sd = this.sizes.get(i);
            if (UpsellSizeCatalog.isRetroType(sd.sizeName) || sd.width != sd.height) {
                i++;
            } else {
                return sd.sizeName;
            }
        }
        return null;
    }

    public final ArrayList getSizeNameList() {
        ArrayList nameList = new ArrayList();
        for (int i = 0; i < this.sizes.size(); i++) {
            UpsellSizeDescription sd = this.sizes.get(i);

            // Null entries are skipped, so the result can be shorter than sizes.
            if (sd != null)
                nameList.add(sd.sizeName);
        }
        return nameList;
    }

    /**
     * Non-easel sizes and "4x6" are always kept; easel sizes are kept only when their squareness
     * matches filterSquare, so true keeps easel_5x5 and drops easel_5x7.
     */
    public final ArrayList getFilteredSizes(boolean filterSquare) {
        ArrayList filteredList = new ArrayList();
        // The count comes from getSizes() while entries are read from this.sizes, so this.sizes
        // must hold at least as many entries as the loop visits.
        ArrayList allSizes = getSizes();
        for (int i = 0; i < allSizes.size(); i++) {
            UpsellSizeDescription sd = this.sizes.get(i);
            String sizeKey = sd.sizeName;
            if ("4x6".equals(sizeKey) || !UpsellSizeCatalog.isEaselType(sizeKey)) {
                filteredList.add(sd);
            } else {
                // Width and height are scaled to hundredths and truncated before comparing, so
                // 5.25 and 5.25 give 525 and 525 (square) while 5.25 and 7.25 give 525 and 725.
                boolean isSquare = ((int) (sd.width * 100f)) == ((int) (sd.height * 100f));
                if (filterSquare && isSquare) {
                    filteredList.add(sd);
                } else if (!filterSquare && !isSquare) {
                    filteredList.add(sd);
                }
            }
        }
        return filteredList;
    }

    /**
     * Same filtering as getFilteredSizes, returning each kept size's stdLabel in order.
     */
    public final ArrayList getFilteredSizeValues(boolean filterSquare) {
        ArrayList sizeList = getFilteredSizes(filterSquare);
        ArrayList valueList = new ArrayList();
        for (int i = 0; i < sizeList.size(); i++) {
            valueList.add(((UpsellSizeDescription) sizeList.get(i)).stdLabel);
        }
        return valueList;
    }

    /**
     * Same filtering as getFilteredSizes, returning each kept size's sizeName in order.
     */
    public final ArrayList getFilteredSizeNames(boolean filterSquare) {
        ArrayList sizeList = getFilteredSizes(filterSquare);
        ArrayList nameList = new ArrayList();
        for (int i = 0; i < sizeList.size(); i++) {
            UpsellSizeDescription size = (UpsellSizeDescription) sizeList.get(i);

            nameList.add(size.sizeName);
        }
        return nameList;
    }

    /**
     * A null argument leaves the current overrides untouched; otherwise the object is serialized
     * and parsed by Gson into a String-to-String map, and only a non-null result replaces the
     * whole map, so keys missing from the new object stop applying.
     */
    public final void loadFinishOverrides(JSONObject finishOverrides) {
        if (null != finishOverrides) {
            Type token = new StringMapTypeToken().getType();
            Map response_Map = GSONUtil.getGsonInstance().fromJson(finishOverrides.toString(), token);
            if (response_Map != null) {
                this.finishBySize.clear();
                this.finishBySize.putAll(response_Map);
            }
        }
    }

    /**
     * Fixed key, the same in every locale.
     */
    public static String get4x6SizeMainKey() {
        return "4x6";
    }

    public static String get5x7SizeMainKey() {
        return "5x7";
    }
}
