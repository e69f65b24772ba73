/*
 * Font catalogue for month calendars, a singleton built on the first getInstance call. The
 * constructor restores the last font list saved under CAL_FontManagerForMonth_LastFontList. If
 * that value is absent, unparseable or empty, fonts stays an empty list. parseFontList turns a
 * JSON object of named entries into FontConfigs, starts caching the file of each non-system font,
 * and sorts the result by each entry's sort value.
 */
package app.calendar2;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.font2.FontConfig;
import app.font2.FontConfig.FontConfigBuilder;
import app.config.PreferencesManager;

public final class MonthFontManager extends FontManager {
    /**
     * Starts empty, so getFonts does not return null after construction; the constructor replaces
     * it only with a non-empty parsed list.
     */
    public ArrayList<FontConfig> fonts = new ArrayList();

    public static final class MonthFontManagerHolder {
        public static final MonthFontManager instance = new MonthFontManager();
    }

    public static MonthFontManager getInstance() {
        return MonthFontManagerHolder.instance;
    }

    public MonthFontManager() {
        String string = PreferencesManager.instance().getString("CAL_FontManagerForMonth_LastFontList", "");
        if (!TextUtils.isEmpty(string)) {
            try {
                ArrayList parseFontList = parseFontList(new JSONObject(string));
                if (parseFontList != null && parseFontList.size() > 0) {
                    this.fonts = parseFontList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final ArrayList<FontConfig> parseFontList(JSONObject fontsJson) {
        // Returns null for a null or empty object, not an empty list, which is why the constructor
        // checks for null.
        if (fontsJson == null || fontsJson.length() == 0) {
            return null;
        }
        ArrayList<FontConfig> fontList = new ArrayList();
        JSONArray names = fontsJson.names();
        if (names != null && names.length() > 0) {
            for (int i = 0; i < names.length(); i++) {
                try {
                    // Entries that are not JSON objects are skipped; names() order does not matter
                    // because the list is sorted afterwards.
                    JSONObject fontJson = fontsJson.optJSONObject(names.get(i).toString());
                    if (fontJson != null) {
                        FontConfig font = parseFont(fontJson);
                        if (font != null) {
                            fontList.add(font);
                            // Only fonts not flagged useSystemDefault start a download, using the
                            // face_url value stored in fallbackFontName.
                            if (!font.useSystemDefault) {
                                FontFileCache.getInstance().loadFont(font.fallbackFontName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are caught per entry, so one bad font is dropped without losing
                    // the rest.
                    e.printStackTrace();
                }
            }
            FontManager.sortFonts(fontList);
        }
        return fontList;
    }

    public final FontConfig parseFont(JSONObject fontJson) {
        FontConfigBuilder fontConfigBuilder = new FontConfigBuilder();
        fontConfigBuilder.fontName = fontJson.optString("name");
        // Both fontName and fontCategory take the same name value, so findFontByName matches it
        // through either field.
        fontConfigBuilder.fontCategory = fontJson.optString("name");
        fontConfigBuilder.fontFamily = fontJson.optString("face");
        fontConfigBuilder.fontPath = fontJson.optString("face_url_s");
        fontConfigBuilder.fontWeight = fontJson.optInt("text_tracking", 0);
        fontConfigBuilder.fallbackFontName = fontJson.optString("face_url");
        // The sort value becomes maxLines, the key sortFonts orders by; sort values 2 and 1 end up
        // in the order 1, 2.
        fontConfigBuilder.maxLines = fontJson.optInt("sort");
        // Missing keys take these defaults: scale 1.0, top offset and spacings 0, and for
        // edit_font_size_android optInt gives 0.
        fontConfigBuilder.scaleY = (float) fontJson.optDouble("text_scale_android", 1.0d);
        fontConfigBuilder.skewX = (float) fontJson.optDouble("text_top_offset_android", 0.0d);
        fontConfigBuilder.kerning = fontJson.optInt("edit_font_size_android");
        fontConfigBuilder.defaultSpacing = (float) fontJson.optDouble("text_spacing_android", 0.0d);
        fontConfigBuilder.lineSpacing = (float) fontJson.optDouble("line_spacing_android", 0.0d);
        fontConfigBuilder.parseSpanRanges(fontJson.optString("char_ranges"));
        return new FontConfig(fontConfigBuilder);
    }

    @Override
    public final ArrayList<FontConfig> getFonts() {
        return this.fonts;
    }
}
