/*
 * Holds the font and text-styling settings for one font. Instances are made through the nested
 * builder, which can also fill letter spacings and span ranges from JSON before build copies its
 * fields into a new instance. The accessors derive what drawing needs: a typeface resolved through
 * FontLoader, a letter spacing for each scale with a default, and a sample string computed once.
 * Every field is public and non-final, so callers can change values after build.
 */
package app.font2;

import android.graphics.Typeface;
import android.text.TextUtils;

import app.autofit.TextFitter;
import app.text.TextHelper;
import app.upsell3.FontLoader;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FontConfig implements Serializable {
    public boolean bold;
    public float defaultSpacing;
    public float extraSpacing;
    public String fallbackFontName;
    public String fontCategory;
    public String fontFamily;
    public String fontFeature;
    public String fontId;
    public String fontName;
    public String fontPath;
    public String fontStyle;
    public String fontVariant;
    public int fontWeight;
    public int gravity;
    public ArrayList<Integer> glyphIndices;
    public Map<Integer, Integer> glyphMap;
    public int kerning;
    public float lineSpacing;
    public int maxLines;
    public float opacity;
    /**
     * Positive after construction: a positive builder seed is kept, otherwise one is drawn at
     * random.
     */
    public int randomSeed;
    /**
     * Cached result of getSampleText; the constructor leaves it null so the first call computes
     * it.
     */
    public String sampleText;
    /** Text size that fits sampleText into a font menu row; 0 until it is first computed. */
    public float sampleSize;
    public float scaleX;
    public float scaleY;
    public float shadowRadius;
    /**
     * Each entry holds "start" and "end" keys. The list is the builder's own instance, not a copy.
     */
    public ArrayList<HashMap<String, Integer>> spanRanges;
    public float spacingX;
    /**
     * Keys are scale strings as written in the JSON, but getLetterSpacing looks them up with
     * String.valueOf(float), so a key matches only when its text equals Java's float formatting:
     * "1.0" matches scale 1f, "1" never does.
     */
    public Map<String, Float> sizeScaleMap;
    public float skewX;
    public int strokeWidth;
    public int shadowOffset;
    public String backgroundName;
    public String colorName;
    public String shadowColorName;
    public boolean useSystemDefault;
    public int weightLevel;

    /**
     * Most defaults set first are then overwritten from the builder; extraSpacing keeps 0 and
     * sampleText stays null so getSampleText fills it later.
     */
    public FontConfig(FontConfig.FontConfigBuilder builder) {
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.skewX = 0.0F;
        this.spanRanges = new ArrayList<>();
        this.lineSpacing = 0.0F;
        this.defaultSpacing = 0.0F;
        this.spacingX = 0.0F;
        this.extraSpacing = 0.0F;
        this.fontStyle = "normal";
        this.fontVariant = null;
        this.fontFeature = null;
        this.gravity = 0;
        this.opacity = 0.0F;
        this.colorName = null;
        this.shadowColorName = null;
        this.backgroundName = null;
        this.strokeWidth = 0;
        this.shadowOffset = 0;
        this.randomSeed = 0;
        this.weightLevel = 0;
        this.glyphMap = null;
        this.glyphIndices = null;
        this.sizeScaleMap = null;
        this.fontId = builder.fontId;
        this.fontFamily = builder.fontFamily;
        this.fontPath = builder.fontPath;
        this.fontCategory = builder.fontCategory;
        this.fontName = builder.fontName;
        this.bold = builder.bold;
        this.fallbackFontName = builder.fallbackFontName;
        this.fontWeight = builder.fontWeight;
        this.useSystemDefault = builder.useSystemDefault;
        this.scaleX = builder.scaleX;
        this.scaleY = builder.scaleY;
        this.skewX = builder.skewX;
        this.spanRanges = builder.spanRanges;
        this.lineSpacing = builder.lineSpacing;
        this.maxLines = builder.maxLines;
        this.defaultSpacing = builder.defaultSpacing;
        this.kerning = builder.kerning;
        this.spacingX = builder.spacingX;
        this.sampleText = null;
        this.shadowRadius = builder.shadowRadius;
        this.fontStyle = builder.fontStyle;
        this.fontVariant = builder.fontVariant;
        this.fontFeature = builder.fontFeature;
        this.gravity = builder.gravity;
        this.opacity = builder.opacity;
        this.colorName = builder.colorName;
        this.shadowColorName = builder.shadowColorName;
        this.backgroundName = builder.backgroundName;
        this.strokeWidth = builder.strokeWidth;
        this.shadowOffset = builder.shadowOffset;
        // A missing seed is replaced by a random one between 1 and 10
        if (builder.randomSeed > 0) {
            this.randomSeed = builder.randomSeed;
        } else {
            // nextInt(10) yields 0 through 9, hence the +1; zero and negative builder seeds both
            // land here.
            this.randomSeed = (new SecureRandom()).nextInt(10) + 1;
        }

        this.weightLevel = builder.weightLevel;
        this.glyphMap = builder.glyphMap;
        this.glyphIndices = builder.glyphIndices;
        this.sizeScaleMap = builder.sizeScaleMap;
    }

    /**
     * Computes once and caches. TextFitter.getRefText gets the full reference string and
     * spanRanges, and a null or empty result falls back to the whole reference string. Later
     * changes to spanRanges do not refresh the cached value.
     */
    public final String getSampleText() {
        if (this.sampleText == null) {
            this.sampleText = TextFitter.getRefText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你", this.spanRanges);
            if (TextUtils.isEmpty(this.sampleText)) {
                this.sampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789你";
            }
        }

        return this.sampleText;
    }

    /**
     * Shorthand overload: bold and system default off, weight 0, unit scales and no skew.
     */
    public static FontConfig createWDFontObject(String fontName, String fontCategory, String fontFamily, String fallbackFontName, String fontPath) {
        return createWDFontObject(fontName, fontCategory, fontFamily, fallbackFontName, fontPath, false, false, 0.0F, 1.0F, 1.0F, 0.0F);
    }

    public static FontConfig createWDFontObject(String fontName, String fontCategory, String fontFamily, String fallbackFontName, String fontPath, boolean bold, boolean useSystemDefault, float fontWeight, float scaleX, float scaleY, float skewX) {
        FontConfig.FontConfigBuilder builder = new FontConfig.FontConfigBuilder();
        builder.fontName = fontName;
        builder.fontCategory = fontCategory;
        builder.fontFamily = fontFamily;
        builder.fallbackFontName = fallbackFontName;
        builder.fontPath = fontPath;
        builder.bold = bold;
        builder.useSystemDefault = useSystemDefault;
        // The cast truncates toward zero, so a weight of 399.9 becomes 399.
        builder.fontWeight = (int) fontWeight;
        builder.scaleX = scaleX;
        builder.scaleY = scaleY;
        builder.skewX = skewX;
        // All other builder fields keep their defaults, so randomSeed is 0 and the new instance
        // draws a random seed.
        return builder.build();
    }

    /**
     * The literal is the receiver, so a null fontStyle gives false rather than throwing.
     */
    public final boolean isRealScript() {
        return "real_script".equals(this.fontStyle);
    }

    /**
     * Three outcomes: the system-default flag wins outright. Only the one hardcoded font path is
     * loaded from fontPath, falling back to fallbackFontName when FontLoader returns null. Any
     * other path, including an empty one, goes straight to fallbackFontName.
     */
    public final Typeface getTypeface() {
        if (this.useSystemDefault) {
            return Typeface.DEFAULT;
        } else if (!TextUtils.isEmpty(this.fontPath) && "fonts/Museo_Slab_700.ttf".equals(this.fontPath)) {
            Typeface typeface = FontLoader.getInstance().getTypeface(this.fontPath);
            return typeface != null ? typeface : FontLoader.getInstance().getTypeface(this.fallbackFontName);
        } else {
            return FontLoader.getInstance().getTypeface(this.fallbackFontName);
        }
    }

    /**
     * Example: with a map {"1.5": 0.2} and scale 1.5f, String.valueOf gives "1.5" and 0.2 is
     * returned. With scale 2f the key "2.0" is absent, so defaultSpacing is returned. A null or
     * empty map always yields defaultSpacing.
     */
    public final float getLetterSpacing(float scale) {
        if (this.sizeScaleMap != null && !this.sizeScaleMap.isEmpty()) {
            Float spacing = this.sizeScaleMap.get(String.valueOf(scale));
            return spacing != null ? spacing : this.defaultSpacing;
        } else {
            return this.defaultSpacing;
        }
    }

    /**
     * Callers set the public fields directly or through the two parse methods, then call build.
     * Each build makes a new FontConfig, but it receives the same spanRanges list and maps rather
     * than copies.
     */
    public static final class FontConfigBuilder {
        public String fontId;
        public String fontFamily;
        public String fontPath;
        public String fontCategory;
        public String fontName;
        public boolean bold;
        public boolean useSystemDefault;
        public String fallbackFontName;
        public int maxLines;
        public int fontWeight;
        public int kerning;
        public float scaleX;
        public float scaleY;
        public float skewX;
        public float shadowRadius;
        public float defaultSpacing;
        public ArrayList<HashMap<String, Integer>> spanRanges;
        public float lineSpacing;
        public float spacingX;
        public String fontStyle;
        public String fontVariant;
        public String fontFeature;
        public String colorName;
        public String shadowColorName;
        public String backgroundName;
        public int strokeWidth;
        public int shadowOffset;
        public int randomSeed;
        public int weightLevel;
        public HashMap glyphMap;
        public int gravity;
        public float opacity;
        public ArrayList<Integer> glyphIndices;
        public HashMap sizeScaleMap;

        public FontConfigBuilder() {
            this.scaleX = 1.0F;
            this.scaleY = 1.0F;
            this.skewX = 0.0F;
            this.shadowRadius = 0.0F;
            this.defaultSpacing = 0.0F;
            this.spanRanges = new ArrayList<>();
            this.lineSpacing = 0.0F;
            this.spacingX = 0.0F;
            // With this default, isRealScript is false unless a caller changes fontStyle.
            this.fontStyle = "normal";
            this.fontVariant = null;
            this.fontFeature = null;
            this.colorName = null;
            this.shadowColorName = null;
            this.backgroundName = null;
            this.strokeWidth = 0;
            this.shadowOffset = 0;
            this.randomSeed = 0;
            this.weightLevel = 0;
            this.glyphMap = null;
            this.gravity = 0;
            this.opacity = 0.0F;
            this.glyphIndices = null;
            this.sizeScaleMap = null;
        }

        /**
         * May be called more than once; every result shares this builder's list and maps.
         */
        public final FontConfig build() {
            return new FontConfig(this);
        }

        // Reads "scale" -> "letter_spacing_android" pairs into the size scale map
        public final void parseLetterSpacings(JSONArray array) {
            if (array != null) {
                try {
                    // A new map replaces any earlier one even if every item is then skipped. An
                    // array with no valid items therefore leaves an empty map, which
                    // getLetterSpacing treats like null. A null array leaves the previous map in
                    // place.
                    this.sizeScaleMap = new HashMap();

                    for(int index = 0; index < array.length(); ++index) {
                        JSONObject item = array.optJSONObject(index);
                        if (item != null) {
                            // optString returns an empty string for a missing key, so an item
                            // lacking either key is skipped by the emptiness check below.
                            String scale = item.optString("scale");
                            String letterSpacing = item.optString("letter_spacing_android");
                            if (!TextUtils.isEmpty(scale) && !TextUtils.isEmpty(letterSpacing)) {
                                this.sizeScaleMap.put(scale, TextHelper.stringToFloat(letterSpacing));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends the loop; entries put before it stay in the map.
                    e.printStackTrace();
                }
            }
        }

        // Parses a JSON array of [start, end] pairs; pairs containing a zero are skipped
        public final void parseSpanRanges(String json) {
            try {
                // Clearing first means an empty json, a null one, or one that fails to parse
                // leaves the list empty rather than keeping old spans. FontConfig instances built
                // earlier hold this same list, so they lose their spans too.
                this.spanRanges.clear();
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                JSONArray ranges = new JSONArray(json);

                for(int index = 0; index < ranges.length(); ++index) {
                    JSONArray range = ranges.optJSONArray(index);
                    // Inner arrays of any length other than two are ignored.
                    if (range != null && range.length() == 2) {
                        // optInt yields 0 for a missing or non-numeric element, so such pairs fall
                        // under the zero rule. No check keeps start below end, so [7, 3] is stored
                        // as given, while [3, 7] becomes start 3, end 7.
                        int start = range.optInt(0);
                        int end = range.optInt(1);
                        if (start != 0 && end != 0) {
                            HashMap<String, Integer> span = new HashMap<>();
                            span.put("start", start);
                            span.put("end", end);
                            this.spanRanges.add(span);
                        }
                    }
                }
            } catch (JSONException e) {
                // Only the JSONArray constructor can throw here, before the loop runs, so the list
                // stays empty.
                e.printStackTrace();
            }

        }
    }
}
