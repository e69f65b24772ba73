/*
 * Builds display descriptions for print sizes, each with several label variants, float dimensions,
 * a quality value and a free-offer flag, formatted for the device's locale group (US, a set of
 * continental European countries, or UK/Ireland). getSizes lazily fills a per-instance list with
 * that group's sizes, keyed by names such as "4x6" that stay the same across groups while the
 * shown dimensions differ. findSizeByName looks entries up in that list. createSizeDescription can
 * also be called on its own to describe any size, as the layout listener does.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.core3.LocaleHelper;

import app.context.StringResources;

public class UpsellSizeCatalog {

    /**
     * Mutable record filled by createSizeDescription; fields it leaves unset keep Java defaults
     * (null, 0, false).
     */
    public static final class UpsellSizeDescription {

        public String sizeName;
        /**
         * Copied as given: 120 for most sizes, lower for several of the largest.
         */
        public int quality;
        /**
         * Set only for "4x6": 85 in the US group, 45 in the other two.
         */
        public int freeOfferPrice;
        /**
         * Filled from the first float argument (spaceHeightInches) and height from the second;
         * unchanged in US and UK/Ireland, divided by 2.5 in the European group, so 10 and 15
         * become 4 and 6.
         */
        public float width;
        public float height;
        public String freeOfferCode;
        /**
         * shortLabel and plainLabel join the sides with a bare "×" ("4×6"), stdLabel and miniLabel
         * with a spaced one ("4 × 6"); paddedStdLabel pads single-digit sides; wrappedLabel splits
         * the short label onto two lines for easel and wallet sizes.
         */
        public String shortLabel;
        public String stdLabel;
        public String miniLabel;
        public String wrappedLabel;
        public String plainLabel;
        public String paddedStdLabel;
        public boolean hasFreeOffer;
    }

    /**
     * Builds labels from the height and width strings and dimensions from the float arguments;
     * labels are set only for the three locale groups, after which easel, wallet and retro names
     * add their type text.
     */
    public static UpsellSizeDescription createSizeDescription(String sizeName, int area, String height, String width,
                                                               float spaceHeightInches, float spaceWidthInches, int quality) {
        UpsellSizeDescription result = new UpsellSizeDescription();
        result.sizeName = sizeName;

        // Padding follows the float value, not the string length: "4" with 4f gives " 4" and "6 ",
        // so paddedStdLabel is " 4 × 6 ", while 11f and 14f give "11 × 14".
        String spaceHeight = spaceHeightInches < 10f ? String.format(" %s", height) : String.format("%s", height);
        String spaceWidth = spaceWidthInches < 10f ? String.format("%s ", width) : String.format("%s", width);


        // US and Europe put height first; UK/Ireland put width first, so "5","7" shows 5×7 in the
        // first two and 7×5 in the last.
        if (LocaleHelper.isUS()) {
            result.shortLabel =  String.format("%s×%s", height, width);
            result.miniLabel = result.stdLabel = String.format("%s × %s", height, width);

            result.paddedStdLabel =  String.format("%s × %s", spaceHeight, spaceWidth);
            result.plainLabel = String.format("%s×%s", height, width);
            result.width = spaceHeightInches;
            result.height = spaceWidthInches;

            // The free offer is attached only to the name "4x6", compared case-sensitively.
            if (sizeName.equals("4x6")) {
                result.hasFreeOffer = true;
                result.freeOfferCode = "Free4x6";
                result.freeOfferPrice = 85;
            } else {
                result.hasFreeOffer = false;
            }
        } else if (LocaleHelper.isFR() || LocaleHelper.isDE() || LocaleHelper.isIT() || LocaleHelper.isES() ||
                LocaleHelper.isNL() || LocaleHelper.isBE()|| LocaleHelper.isPL()|| LocaleHelper.isSE()|| LocaleHelper.isAT()) {
            result.shortLabel =  String.format("%s×%s", height, width);
            result.miniLabel = result.stdLabel = String.format("%s × %s", height, width);

            result.paddedStdLabel =  String.format("%s × %s", spaceHeight, spaceWidth);
            result.plainLabel = String.format("%s×%s", height, width);
            result.width = spaceHeightInches / 2.5f;
            result.height = spaceWidthInches / 2.5f;
            if (sizeName.equals("4x6")) {
                result.hasFreeOffer = true;
                result.freeOfferCode = "Free4x6";
                result.freeOfferPrice = 45;
            } else {
                result.hasFreeOffer = false;
            }
        } else if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
            result.shortLabel =  String.format("%s×%s", width, height);
            result.miniLabel = result.stdLabel = String.format("%s × %s", width, height);

            result.paddedStdLabel =  String.format("%s × %s", spaceWidth, spaceHeight);
            result.plainLabel = String.format("%s×%s", width, height);
            result.width = spaceHeightInches;
            result.height = spaceWidthInches;

            if (sizeName.equals("4x6")) {
                result.hasFreeOffer = true;
                result.freeOfferCode = "Free4x6";
                result.freeOfferPrice = 45;
            } else {
                result.hasFreeOffer = false;
            }
        }

        result.quality = quality;

        // Easel and wallet labels take a type name; French language places the easel name before
        // the dimensions, other languages after.
        if (isEaselType(sizeName)) {
            if (LocaleHelper.isLaunguageFR()) {
                result.miniLabel = String.format("%s %s", StringResources.getString(R.string.TXT_EASEL_SIZE_MINI_NAME), result.shortLabel);
                result.shortLabel = String.format("%s %s", StringResources.getString(R.string.TXT_EASEL_SIZE_SHORT_NAME), result.shortLabel);

                result.stdLabel = String.format("%s %s", StringResources.getString(R.string.TXT_EASEL_SIZE_STD_NAME), result.stdLabel);
                result.paddedStdLabel = String.format("%s %s", StringResources.getString(R.string.TXT_EASEL_SIZE_STD_NAME), result.paddedStdLabel);
            } else {
                // miniLabel is built before shortLabel is rewritten, since it must read the bare
                // dimension text.
                result.miniLabel = String.format("%s %s", result.shortLabel, StringResources.getString(R.string.TXT_EASEL_SIZE_MINI_NAME));
                result.shortLabel = String.format("%s %s", result.shortLabel, StringResources.getString(R.string.TXT_EASEL_SIZE_SHORT_NAME));

                result.stdLabel = String.format("%s %s", result.stdLabel, StringResources.getString(R.string.TXT_EASEL_SIZE_STD_NAME));
                result.paddedStdLabel = String.format("%s %s", result.paddedStdLabel, StringResources.getString(R.string.TXT_EASEL_SIZE_STD_NAME));
            }
            // Splitting at the first space puts the type name on a second line, e.g. "5×7 NAME"
            // becomes "5×7" and "NAME"; in French the split falls after the name's first word.
            result.wrappedLabel = result.shortLabel.replaceFirst(" ", "\n");
        } else if (isWalletType(sizeName))  {
            result.miniLabel = String.format("%s %s", result.shortLabel, StringResources.getString(R.string.TXT_SIZETYPE_WALLET));
            result.shortLabel = String.format("%s %s", result.shortLabel, StringResources.getString(R.string.TXT_SIZETYPE_WALLET));

            result.stdLabel = String.format("%s %s", result.stdLabel, StringResources.getString(R.string.TXT_SIZETYPE_STD_WALLET));
            result.paddedStdLabel = String.format("%s %s", result.paddedStdLabel, StringResources.getString(R.string.TXT_SIZETYPE_STD_WALLET));

            result.wrappedLabel = result.shortLabel.replaceFirst(" ", "\n");
        } else if (isRetroType(sizeName)) {
            // Retro keeps the dimensions only in miniLabel; every other label becomes the retro
            // type text.
            result.miniLabel = result.shortLabel;
            result.shortLabel = result.stdLabel = result.paddedStdLabel = result.wrappedLabel = StringResources.getString(R.string.TXT_SIZETYPE_RETRO);
        } else {
            // Plain sizes wrap to the unchanged short label.
            result.wrappedLabel = result.shortLabel;
        }
        result.miniLabel.replace(" ", "");
        return result;
    }



    /**
     * Matches four easel names, ignoring case; null gives false.
     */
    public static boolean isEaselType(String sizeName) {
        if (sizeName == null) {
            return false;
        }
        return sizeName.equalsIgnoreCase("easel_5x5")
                || sizeName.equalsIgnoreCase("easel_5x7")
                || sizeName.equalsIgnoreCase("easel_6x6")
                || sizeName.equalsIgnoreCase("easel_8x10")
                || sizeName.equalsIgnoreCase("easel_5x5")
                || sizeName.equalsIgnoreCase("easel_5x7")
                || sizeName.equalsIgnoreCase("easel_6x6")
                || sizeName.equalsIgnoreCase("easel_8x10");
    }

    public static boolean isWalletType(String sizeName) {
        if (sizeName == null) {
            return false;
        }

        return sizeName.equalsIgnoreCase("2x3");
    }

    /**
     * Calling on the literal makes null give false without a check.
     */
    public static boolean isRetroType(String sizeName)  {
        return "3.5x4".equalsIgnoreCase(sizeName);
    }


    /**
     * Empty until getSizes fills it; entries are appended in display order.
     */
    public final ArrayList<UpsellSizeDescription> sizes = new ArrayList<UpsellSizeDescription>();

    /**
     * Returns false, so getSizes leaves out the "3.5x4" retro entry unless a subclass overrides
     * this.
     */
    public boolean allowRetroSize() {
        return false;
    }

    /**
     * Linear scan of whatever getSizes has filled, so it returns null before the first getSizes
     * call; the first case-insensitive match wins and a null name matches nothing.
     */
    public final UpsellSizeDescription findSizeByName(String sizeName) {

        for (int i = 0; i < sizes.size(); i++) {
            UpsellSizeDescription entry = sizes.get(i);
            if (entry.sizeName.equalsIgnoreCase(sizeName)) {
                return entry;
            }
        }
        return null;
    }

    public final synchronized ArrayList getSizes() {
        // The locale is read only on the call that fills the list, so a later locale change does
        // not rebuild it. When no locale matches, the list stays empty and is retried on each
        // call. Another thread's call waits for a fill in progress.
        if (this.sizes.isEmpty()) {
            boolean useRetro = allowRetroSize();
            if ( LocaleHelper.isUS() ) {
                // Area is the product of the name's sides, e.g. 4×6 = 24 and 3.5×4 = 14; this
                // group shows the same numbers in its labels.
                UpsellSizeDescription item = createSizeDescription("4x6", 24, "4", "6", 4f, 6f, 120);
                sizes.add(item);

                if (useRetro) {
                    item = createSizeDescription("3.5x4", 14, "3.5", "4", 3f, 3f, 300);
                    sizes.add(item);
                }

                item = createSizeDescription("5x5", 25, "5", "5", 5f, 5f, 120);
                sizes.add(item);

                item = createSizeDescription("5x7", 35, "5", "7", 5f, 7f, 120);
                sizes.add(item);

                item = createSizeDescription("8x10", 80, "8", "10", 8f, 10f, 120);
                sizes.add(item);

                item = createSizeDescription("11x14", 154, "11", "14", 11f, 14f, 120);
                sizes.add(item);

                item = createSizeDescription("12x18", 216, "12", "18", 12f, 18f, 105);
                sizes.add(item);

                item = createSizeDescription("16x20", 320, "16", "20", 16f, 20f, 105);
                sizes.add(item);

                item = createSizeDescription("20x30", 600, "20", "30", 20f, 30f, 100);
                sizes.add(item);

                // The "2x3" name gets wallet labels through isWalletType; its float sides are just
                // under 2 and 3.
                item = createSizeDescription("2x3", 6, "2", "3", 1.9734f, 2.9734f, 120);
                sizes.add(item);

                // Easel entries get easel labels and float sides a quarter larger than the labels.
                item = createSizeDescription("easel_5x5", 25, "5", "5", 5.25f, 5.25f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_5x7", 35, "5", "7", 5.25f, 7.25f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_8x10", 80, "8", "10", 8.25f, 10.25f, 120);
                sizes.add(item);
            } else if (LocaleHelper.isFR() || LocaleHelper.isDE() || LocaleHelper.isIT() || LocaleHelper.isES() ||
                                        LocaleHelper.isNL() || LocaleHelper.isBE() || LocaleHelper.isPL() || LocaleHelper.isSE() || LocaleHelper.isAT()) {

                // Same "4x6" key as the other groups but labels "10" and "15"; the floats 10 and
                // 15 become width 4 and height 6 after the division by 2.5.
                UpsellSizeDescription item = createSizeDescription("4x6", 24, "10", "15", 10f, 15f, 120);
                sizes.add(item);

                if (useRetro) {
                    item = createSizeDescription("3.5x4", 14, "9", "10", 7.5f, 7.5f, 300);

                    sizes.add(item);
                }

                item = createSizeDescription("5x5", 25, "13", "13", 13f, 13f, 120);
                sizes.add(item);

                item = createSizeDescription("5x7", 35, "13", "18", 13f, 18f, 120);
                sizes.add(item);

                item = createSizeDescription("6x8", 48, "15", "20", 15f, 20f, 120);
                sizes.add(item);

                item = createSizeDescription("8x10", 80, "20", "25", 20f, 25f, 120);
                sizes.add(item);

                item = createSizeDescription("8x12", 96, "20", "30", 20f, 30f, 120);
                sizes.add(item);

                item = createSizeDescription("10x15", 150, "25", "38", 25f, 38f, 120);
                sizes.add(item);
 
                item = createSizeDescription("12x18", 216, "30", "45", 30f, 45f, 105);
                sizes.add(item);

                item = createSizeDescription("24x36", 864, "60", "90", 60f, 90f, 90);
                sizes.add(item);

                item = createSizeDescription("30x40", 1200, "76", "100", 76f, 100f, 80);
                sizes.add(item);

                // Italian and Spanish use a decimal comma.
                item = createSizeDescription("2x3", 6, "5", (LocaleHelper.isIT() || LocaleHelper.isES()) ? "7,5" : "7.5", 4.9335f, 7.4355f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_6x6", 36, "15", "15", 15f, 15f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_5x7", 35, "13", "18", 13f, 18f, 120);
                sizes.add(item);
            } else if (LocaleHelper.isUK() || LocaleHelper.isIE()) {
                // Same numbers as US for the shared sizes, but the set differs (adds 6x8, 8x12,
                // 10x15, 24x36, 30x40 and easel_6x6; lacks 11x14, 16x20, 20x30, easel_5x5 and
                // easel_8x10) and labels show width first.
                UpsellSizeDescription item = createSizeDescription("4x6", 24, "4", "6", 4f, 6f, 120);
                sizes.add(item);

                if (useRetro) {
                    item = createSizeDescription("3.5x4", 14, "3.5", "4", 3f, 3f, 300);
                    sizes.add(item);
                }

                item = createSizeDescription("5x5", 25, "5", "5", 5f, 5f, 120);
                sizes.add(item);

                item = createSizeDescription("5x7", 35, "5", "7", 5f, 7f, 120);
                sizes.add(item);

                item = createSizeDescription("6x8", 48, "6", "8", 6f, 8f, 120);
                sizes.add(item);

                item = createSizeDescription("8x10", 80, "8", "10", 8f, 10f, 120);
                sizes.add(item);

                item = createSizeDescription("8x12", 96, "8", "12", 8f, 12f, 120);
                sizes.add(item);

                item = createSizeDescription("10x15", 150, "10", "15", 10f, 15f, 120);
                sizes.add(item);

                item = createSizeDescription("12x18", 216, "12", "18", 12f, 18f, 105);
                sizes.add(item);

                item = createSizeDescription("24x36", 864, "24", "36", 24f, 36f, 90);
                sizes.add(item);

                item = createSizeDescription("30x40", 1200, "30", "40", 30f, 40f, 80);
                sizes.add(item);

                item = createSizeDescription("2x3", 6, "2", "3", 1.9734f, 2.9734f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_6x6", 36, "6", "6", 6.236f, 6.236f, 120);
                sizes.add(item);

                item = createSizeDescription("easel_5x7", 35, "5", "7", 5.236f, 7.236f, 120);
                sizes.add(item);
            }

        }
        // Returns the live list, not a copy, so callers share it.
        return sizes;
    }

    /**
     * spaceWidth becomes the height string and spaceHeight the width string, while h and w go to
     * the first and second float arguments; "1*2" with 1, 2 gives height "1" and width "2".
     */
    public static UpsellSizeDescription createSizeDescription(String sizeName, int area, int spaceWidth, int spaceHeight, float h, float w, int quality) {
        return createSizeDescription(sizeName, area, "" + spaceWidth, "" + spaceHeight, h, w, quality);
    }
}
