/*
 * Keeps the list of page fonts as FontConfig objects and shares it through a lazily created
 * singleton. The constructor first reads a JSON font list cached in the preferences under a fixed
 * key and passes it to parseFontList. parseFontList turns each object into a FontConfig with
 * parseFont, asks FontManager.FontFileCache to load the file of each non-system entry, and sorts
 * the result. If the cache is empty, unparsable or yields no fonts, the constructor fills the list
 * with eighteen hard-coded entries instead. getFonts hands out the list itself, so all callers of
 * the singleton share one mutable list.
 */
package app.calendar2;

import android.text.TextUtils;

import app.config.PreferencesManager;
import app.font2.FontConfig;
import app.font2.FontConfig.FontConfigBuilder;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Font manager for page style font loading
 */
public final class FontManager2 extends FontManager {

    /** Font list, loaded from the cached preference or filled with the built-in defaults. */
    public ArrayList<FontConfig> fonts = new ArrayList<>();

    /**
     * Lazy holder for FontManager2 singleton instance.
     */
    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which happens on first access to this
         * field, normally through getInstance. So the preference read and font parsing for the
         * singleton run once and only then, and JVM class initialization makes that creation
         * thread-safe.
         */
        public static final FontManager2 instance = new FontManager2();
    }

    /**
     * Gets FontManager2 singleton instance.
     * @return The singleton.
     */
    public static FontManager2 getInstance() {
        // Always returns the same object. The public constructor can still create other instances,
        // and each of those reads the preference again.
        return InstanceHolder.instance;
    }

    /**
     * Loads the font list cached in the preferences. If nothing valid is cached, a built-in
     * default font list is used instead.
     */
    public FontManager2 () {
        // Read font list from SP
        String cacheData = PreferencesManager.instance().getString(
            "CAL_FontManagerForPage_LastFontList",
            ""
        );
        // The fonts field is already an empty list here, because field initializers run before the
        // constructor body. A missing key returns the empty default, so parsing is skipped.
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                // Text that is not a JSON array throws JSONException here. The catch below logs it
                // and the defaults take over.
                JSONArray data = new JSONArray(cacheData);
                ArrayList<FontConfig> fontList = this.parseFontList(data);
                // parseFontList returns null for an empty array and an empty list when every entry
                // is skipped. Both cases keep the current empty list, so a cached "[]" ends in the
                // defaults.
                if (fontList!= null && fontList.size() > 0) {
                    this.fonts = fontList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a non-empty cached list ends construction here. Otherwise the defaults below are
        // appended, in this fixed order, to the still-empty list.
        if (this.fonts != null && this.fonts.size() != 0) {
            return;
        }
        // Built-in defaults when no cached list is available
        FontConfigBuilder slabo = new FontConfigBuilder();
        // Each default sets fontName and fontCategory to the same display string. Unlike cached
        // entries, defaults are neither passed to FontFileCache.loadFont nor sorted.
        slabo.fontName = "Slabo";
        slabo.fontCategory = "Slabo";
        slabo.fontFamily = "Slabo13px-Regular";
        slabo.bold = false;
        slabo.fontWeight = 0;
        slabo.fallbackFontName = "fonts/Slabo13px-Regular.ttf";
        slabo.useSystemDefault = false;
        slabo.scaleX = 1.2292317f;
        slabo.scaleY = 1.0f;
        slabo.skewX = 0.0f;
        this.fonts.add(slabo.build());

        // fontWeight and skewX are 0 in every default. This matches parseFont's fallbacks of 0 for
        // text_tracking and 0.0 for text_top_offset.
        FontConfigBuilder alegreyaSans = new FontConfigBuilder();
        alegreyaSans.fontName = "Alegreya Sans";
        alegreyaSans.fontCategory = "Alegreya Sans";
        alegreyaSans.fontFamily = "AlegreyaSansSC-Medium";
        alegreyaSans.bold = false;
        alegreyaSans.useSystemDefault = false;
        alegreyaSans.fontWeight = 0;
        alegreyaSans.fallbackFontName = "fonts/AlegreyaSansSC-Medium.ttf";
        alegreyaSans.scaleX = 1.4065934f;
        alegreyaSans.scaleY = 1.0952381f;
        alegreyaSans.skewX = 0.0f;
        this.fonts.add(alegreyaSans.build());

        // Lora and Lora Italic are separate list entries, each pointing to its own asset file.
        FontConfigBuilder lora = new FontConfigBuilder();
        lora.fontName = "Lora";
        lora.fontCategory = "Lora";
        lora.fontFamily = "Lora-Regular";
        lora.bold = false;
        lora.useSystemDefault = false;
        lora.fontWeight = 0;
        lora.fallbackFontName = "fonts/Lora-Regular.ttf";
        lora.scaleX = 1.1690822f;
        lora.scaleY = 1.0f;
        lora.skewX = 0.0f;
        this.fonts.add(lora.build());

        FontConfigBuilder loraItalic = new FontConfigBuilder();
        loraItalic.fontName = "Lora Italic";
        loraItalic.fontCategory = "Lora Italic";
        loraItalic.fontFamily = "Lora-Italic";
        loraItalic.bold = false;
        loraItalic.useSystemDefault = false;
        loraItalic.fontWeight = 0;
        loraItalic.fallbackFontName = "fonts/Lora-Italic.ttf";
        loraItalic.scaleX = 1.1726501f;
        loraItalic.scaleY = 1.0f;
        loraItalic.skewX = 0.0f;
        this.fonts.add(loraItalic.build());

        // The scale pairs differ per font and are kept as given. For cached fonts, parseFont fills
        // scaleY from size_scale, which falls back to 1.0 when the key is absent.
        FontConfigBuilder niconne = new FontConfigBuilder();
        niconne.fontName = "Niconne";
        niconne.fontCategory = "Niconne";
        niconne.fontFamily = "Niconne-Regular";
        niconne.bold = false;
        niconne.useSystemDefault = false;
        niconne.fontWeight = 0;
        niconne.fallbackFontName = "fonts/Niconne-Regular.ttf";
        niconne.scaleX = 1.2002480f;
        niconne.scaleY = 1.3809524f;
        niconne.skewX = 0.0f;
        this.fonts.add(niconne.build());

        FontConfigBuilder playfair = new FontConfigBuilder();
        playfair.fontName = "Playfair";
        playfair.fontCategory = "Playfair";
        playfair.fontFamily = "PlayfairDisplay-Regular";
        playfair.useSystemDefault = false;
        playfair.bold = false;
        playfair.fontWeight = 0;
        playfair.fallbackFontName = "fonts/PlayfairDisplay-Regular.ttf";
        playfair.scaleX = 1.3818182f;
        playfair.scaleY = 0.95238096f;
        playfair.skewX = 0.0f;
        this.fonts.add(playfair.build());

        // bold stays false here even though the file is the Bold cut. Only the entries from Hind
        // Medium onward set bold to true.
        FontConfigBuilder playfairBold = new FontConfigBuilder();
        playfairBold.fontName = "Playfair Bold";
        playfairBold.fontCategory = "Playfair Bold";
        playfairBold.fontFamily = "PlayfairDisplay-Bold";
        playfairBold.bold = false;
        playfairBold.useSystemDefault = false;
        playfairBold.fontWeight = 0;
        playfairBold.fallbackFontName = "fonts/PlayfairDisplay-Bold.ttf";
        playfairBold.scaleX = 1.3793551f;
        playfairBold.scaleY = 0.95238096f;
        playfairBold.skewX = 0.0f;
        this.fonts.add(playfairBold.build());

        FontConfigBuilder hind = new FontConfigBuilder();
        hind.fontName = "Hind";
        hind.fontCategory = "Hind";
        hind.fontFamily = "Hind-Regular";
        hind.bold = false;
        hind.useSystemDefault = false;
        hind.fontWeight = 0;
        hind.fallbackFontName = "fonts/Hind-Regular.ttf";
        hind.scaleX = 1.7894737f;
        hind.scaleY = 1.0476191f;
        hind.skewX = 0.0f;
        this.fonts.add(hind.build());

        FontConfigBuilder itim = new FontConfigBuilder();
        itim.fontName = "Itim";
        itim.fontCategory = "Itim";
        itim.fontFamily = "Itim-Regular";
        itim.bold = false;
        itim.useSystemDefault = false;
        itim.fontWeight = 0;
        itim.fallbackFontName = "fonts/Itim-Regular.ttf";
        itim.scaleX = 1.3483146f;
        itim.scaleY = 1.0952381f;
        itim.skewX = 0.0f;
        this.fonts.add(itim.build());

        // Arial is the only default with useSystemDefault set to true. Its fallbackFontName is
        // empty, so it names no asset file.
        FontConfigBuilder arial = new FontConfigBuilder();
        arial.fontName = "Arial";
        arial.fontCategory = "Arial";
        arial.fontFamily = "Arial";
        arial.bold = false;
        arial.useSystemDefault = true;
        arial.fontWeight = 0;
        arial.fallbackFontName = "";
        arial.scaleX = 1.2292317f;
        arial.scaleY = 0.9238095f;
        arial.skewX = 0.0f;
        this.fonts.add(arial.build());

        // From here to the end, every default has bold set to true and the same scaleX and scaleY
        // as Hind.
        FontConfigBuilder hindMedium = new FontConfigBuilder();
        hindMedium.fontName = "Hind Medium";
        hindMedium.fontCategory = "Hind Medium";
        hindMedium.fontFamily = "Hind-Medium";
        hindMedium.bold = true;
        hindMedium.useSystemDefault = false;
        hindMedium.fontWeight = 0;
        hindMedium.fallbackFontName = "fonts/Hind-Medium.ttf";
        hindMedium.scaleX = 1.7894737f;
        hindMedium.scaleY = 1.0476191f;
        hindMedium.skewX = 0.0f;
        this.fonts.add(hindMedium.build());

        FontConfigBuilder aldineBtRoman = new FontConfigBuilder();
        aldineBtRoman.fontName = "Aldine Bt Roman";
        aldineBtRoman.fontCategory = "Aldine Bt Roman";
        aldineBtRoman.fontFamily = "Aldine721-BT-Roman";
        aldineBtRoman.bold = true;
        aldineBtRoman.useSystemDefault = false;
        aldineBtRoman.fontWeight = 0;
        aldineBtRoman.fallbackFontName = "fonts/Aldine721-BT-Roman.ttf";
        aldineBtRoman.scaleX = 1.7894737f;
        aldineBtRoman.scaleY = 1.0476191f;
        aldineBtRoman.skewX = 0.0f;
        this.fonts.add(aldineBtRoman.build());

        FontConfigBuilder aldineLtBt = new FontConfigBuilder();
        aldineLtBt.fontName = "Aldine Lt Bt";
        aldineLtBt.fontCategory = "Aldine Lt Bt";
        aldineLtBt.fontFamily = "Aldine721-Lt-BT";
        aldineLtBt.bold = true;
        aldineLtBt.useSystemDefault = false;
        aldineLtBt.fontWeight = 0;
        aldineLtBt.fallbackFontName = "fonts/Aldine721-Lt-BT.ttf";
        aldineLtBt.scaleX = 1.7894737f;
        aldineLtBt.scaleY = 1.0476191f;
        aldineLtBt.skewX = 0.0f;
        this.fonts.add(aldineLtBt.build());

        FontConfigBuilder aldineLtBtLight = new FontConfigBuilder();
        aldineLtBtLight.fontName = "Aldine Lt Bt Light";
        aldineLtBtLight.fontCategory = "Aldine Lt Bt Light";
        aldineLtBtLight.fontFamily = "Aldine721-Lt-BT-Light-Italic";
        aldineLtBtLight.bold = true;
        aldineLtBtLight.useSystemDefault = false;
        aldineLtBtLight.fontWeight = 0;
        aldineLtBtLight.fallbackFontName = "fonts/Aldine721-Lt-BT-Light-Italic.ttf";
        aldineLtBtLight.scaleX = 1.7894737f;
        aldineLtBtLight.scaleY = 1.0476191f;
        aldineLtBtLight.skewX = 0.0f;
        this.fonts.add(aldineLtBtLight.build());

        FontConfigBuilder aldineLtBt0 = new FontConfigBuilder();
        aldineLtBt0.fontName = "Aldine Lt Bt 0";
        aldineLtBt0.fontCategory = "Aldine Lt Bt 0";
        aldineLtBt0.fontFamily = "Aldine721-Lt-BT_0";
        aldineLtBt0.bold = true;
        aldineLtBt0.useSystemDefault = false;
        aldineLtBt0.fontWeight = 0;
        aldineLtBt0.fallbackFontName = "fonts/Aldine721-Lt-BT_0.ttf";
        aldineLtBt0.scaleX = 1.7894737f;
        aldineLtBt0.scaleY = 1.0476191f;
        aldineLtBt0.skewX = 0.0f;
        this.fonts.add(aldineLtBt0.build());

        FontConfigBuilder futuraBkBt = new FontConfigBuilder();
        futuraBkBt.fontName = "Futura Bk Bt";
        futuraBkBt.fontCategory = "Futura Bk Bt";
        futuraBkBt.fontFamily = "Futura-Bk-BT_0";
        futuraBkBt.bold = true;
        futuraBkBt.useSystemDefault = false;
        futuraBkBt.fontWeight = 0;
        futuraBkBt.fallbackFontName = "fonts/Futura-Bk-BT_0.ttf";
        futuraBkBt.scaleX = 1.7894737f;
        futuraBkBt.scaleY = 1.0476191f;
        futuraBkBt.skewX = 0.0f;
        this.fonts.add(futuraBkBt.build());

        FontConfigBuilder futuraHvBt = new FontConfigBuilder();
        futuraHvBt.fontName = "Futura Hv Bt";
        futuraHvBt.fontCategory = "Futura Hv Bt";
        futuraHvBt.fontFamily = "Futura-Hv-BT";
        futuraHvBt.bold = true;
        futuraHvBt.useSystemDefault = false;
        futuraHvBt.fontWeight = 0;
        futuraHvBt.fallbackFontName = "fonts/Futura-Hv-BT.ttf";
        futuraHvBt.scaleX = 1.7894737f;
        futuraHvBt.scaleY = 1.0476191f;
        futuraHvBt.skewX = 0.0f;
        this.fonts.add(futuraHvBt.build());

        // Modena Script is the only default whose file is an .otf rather than a .ttf.
        FontConfigBuilder modenaScript = new FontConfigBuilder();
        modenaScript.fontName = "Modena Script";
        modenaScript.fontCategory = "Modena Script";
        modenaScript.fontFamily = "Modena-Script";
        modenaScript.bold = true;
        modenaScript.useSystemDefault = false;
        modenaScript.fontWeight = 0;
        modenaScript.fallbackFontName = "fonts/Modena-Script.otf";
        modenaScript.scaleX = 1.7894737f;
        modenaScript.scaleY = 1.0476191f;
        modenaScript.skewX = 0.0f;
        this.fonts.add(modenaScript.build());
    }

    /**
     * Returns the field itself, not a copy. Any change a caller makes is seen by every later
     * caller of the singleton.
     */
    @Override
    public final ArrayList<FontConfig> getFonts() {
        return this.fonts;
    }

    /**
     * Parses JSON object of font configuration to {@link FontConfig} object.
     * The bounding_box value is used as scaleX.
     * @param jsonObject The JSON object.
     * @return The {@link FontConfig} object.
     */
    public final FontConfig parseFont(JSONObject jsonObject){
        // Every key is optional. Missing numbers fall back to the defaults given, and optString
        // returns an empty string for a missing key, so an empty object still produces a
        // FontConfig with empty names and scale 1.0.
        FontConfigBuilder builder = new FontConfigBuilder();
        builder.scaleX = (float) jsonObject.optDouble("bounding_box", 1.0);
        builder.fontName = jsonObject.optString("font_display_name");
        builder.fontCategory = jsonObject.optString("font_export_name");
        builder.fontFamily = jsonObject.optString("font_name");
        // The is_hidden flag is stored in bold, and text_tracking below is stored in fontWeight.
        // The JSON keys and the FontConfig fields therefore do not match by name.
        builder.bold = JsonUtil.optBoolean(jsonObject,"is_hidden", false);
        builder.useSystemDefault = JsonUtil.optBoolean(jsonObject,"is_system_font", false);
        builder.scaleY = (float) jsonObject.optDouble("size_scale", 1.0);
        builder.fontWeight = jsonObject.optInt("text_tracking",0);
        // The url value goes into fallbackFontName, which parseFontList later passes to
        // FontFileCache.loadFont for non-system fonts.
        builder.fallbackFontName = jsonObject.optString("url");
        builder.skewX = (float) jsonObject.optDouble("text_top_offset", 0.0);
        builder.parseSpanRanges(jsonObject.optString("char_ranges"));
        builder.lineSpacing = (float) jsonObject.optDouble("multiline_leading_and", 1.0);

        // Built directly through the FontConfig constructor from the builder, whereas the
        // constructor's defaults call build().
        return new FontConfig(builder);
    }

    /**
     * Parses the font list and loads the font file of every font that is not a system font.
     * Entries that fail to parse are skipped. The resulting list is sorted.
     * @param jsonArray The raw data of font list.
     * @return The font list, null if the array is null or empty.
     */
    public final ArrayList<FontConfig> parseFontList(JSONArray jsonArray) {
        // Null and empty input both return null rather than an empty list, so callers must check
        // for null.
        if (jsonArray == null || jsonArray.length() == 0){
            return null;
        }
        ArrayList<FontConfig> mFonts = new ArrayList<>();
        // For an array of two font objects and one string, optJSONObject returns null for the
        // string and it is skipped, giving a list of two fonts.
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each entry has its own try block, so an exception skips only the rest of that entry.
            // A font added just before loadFont throws stays in the list.
            try {
                jsonArray.get(i).toString();
                JSONObject o = jsonArray.optJSONObject(i);
                if (o != null) {
                    FontConfig font = parseFont(o);
                    if (font != null) {
                        mFonts.add(font);
                        if (!font.useSystemDefault) {
                            // The file load is requested as each entry is parsed, before sorting,
                            // and only when useSystemDefault is false.
                            FontManager.FontFileCache.getInstance().loadFont(font.fallbackFontName);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sortFonts receives the finished list, and that same list object is returned.
        FontManager.sortFonts(mFonts);
        return mFonts;
    }

}
