/*
 * Process-wide static store for template data parsed from an API JSON response. It holds mask
 * templates keyed by id, overlay name-value pairs, font configurations with their download URLs,
 * and a text color palette. parseApiJSON replaces a section only when the response carries it, and
 * overlays, fonts and colors also need it non-empty, so a partial response keeps older data for
 * the other sections. clear empties every collection but leaves the palette. Getters hand out the
 * live fields, not copies.
 */
package app.template;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.colors.ColorUtils;
import app.font2.FontConfig;
import app.layout3.SortKeyFunction;
import app.upsell3.FontLoader;

public final class TemplateRegistry {

    /**
     * LinkedHashMap keeps templates in the order their keys were iterated during parsing.
     */
    public static LinkedHashMap<String, MaskTemplate> templates = new LinkedHashMap<String, MaskTemplate>();
    public static HashMap<String, String> overlays= new HashMap<String, String>();
    /**
     * Null until a response carries a non-empty text_color array.
     */
    public static int[] textColors = null;
    public static ArrayList<FontConfig> fonts = new ArrayList<FontConfig>();
    public static ArrayList<String> fontUrls = new ArrayList<String>();

    public static void clear() {
        TemplateRegistry.templates.clear();
        TemplateRegistry.overlays.clear();
        TemplateRegistry.fonts.clear();
        TemplateRegistry.fontUrls.clear();
    }


    /**
     * Each section is looked up with optX and skipped when absent, so a response with only fonts
     * leaves templates and overlays untouched. An exception outside the per-entry try blocks skips
     * all later sections.
     */
    public static void parseApiJSON(JSONObject json) {
        try {
            JSONObject templateObj = json.optJSONObject("templates");
            if (templateObj != null) {
                // Clearing happens whenever the templates key is an object, even an empty one, so
                // "templates":{} empties the map.
                templates.clear();
                for (Iterator<String> iterator = templateObj.keys(); iterator.hasNext(); ) {
                    String temp = iterator.next();
                    // Null-valued keys are skipped. A non-object value reaches MaskTemplate as
                    // null, and its catch leaves an empty template that is still registered under
                    // the key.
                    if (templateObj.isNull(temp))
                        continue;
                    MaskTemplate tp = new MaskTemplate(templateObj.optJSONObject(temp));
                    tp.id = temp;
                    templates.put(temp, tp);

                    // One load request is made per text slot, so a face_url shared by several
                    // slots is requested once for each slot.
                    for (TextSlot ts: tp.textSlots) {
                        FontLoader.getInstance().loadFontAsync(ts.faceUrl);
                    }
                }
            }

            JSONObject overlayObj = json.optJSONObject("overlays");
            // Unlike templates, an empty overlays object keeps the previous overlays.
            if (overlayObj != null && overlayObj.length() > 0) {
                overlays.clear();
                JSONArray names = overlayObj.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    // Per-entry try: a failing name is printed and skipped without stopping the
                    // others.
                    try {
                        String name = names.get(i).toString();
                        String value = overlayObj.optString(name);
                        overlays.put(name, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject fontObj = json.optJSONObject("fonts");
            // Fonts and URLs are replaced only when style has at least one name; an empty style
            // keeps both old lists.
            if (fontObj != null && fontObj.length() > 0) {
                JSONObject styleObj = fontObj.optJSONObject("style");
                if (styleObj != null) {
                    JSONArray names = styleObj.names();
                    if (names != null && names.length() > 0) {
                        fonts.clear();
                        fontUrls.clear();
                        for (int i = 0; i < names.length(); i++) {
                            try {
                                String fontName = names.get(i).toString();
                                JSONObject fontJson = styleObj.optJSONObject(fontName);
                                if (fontJson != null) {
                                    FontConfig.FontConfigBuilder builder = new FontConfig.FontConfigBuilder();
                                    // Keys do not match builder field names one to one: name fills
                                    // two fields, sort goes to maxLines, and face_url goes to
                                    // fallbackFontName, which is later used as the download URL.
                                    builder.fontCategory = fontJson.optString("name");
                                    builder.fontName = fontJson.optString("name");
                                    builder.fontFamily = fontJson.optString("face");
                                    builder.fontPath = fontJson.optString("face_url_s");
                                    builder.fontWeight = fontJson.optInt("text_tracking", 0);
                                    builder.fallbackFontName = fontJson.optString("face_url");
                                    builder.maxLines = fontJson.optInt("sort");
                                    builder.scaleY = (float)fontJson.optDouble("text_scale_android", 1);
                                    builder.skewX = (float)fontJson.optDouble("text_top_offset_android", 0);
                                    builder.kerning = fontJson.optInt("edit_font_size_android");
                                    builder.defaultSpacing = (float)fontJson.optDouble("text_spacing_android", 0);
                                    builder.lineSpacing = (float)fontJson.optDouble("line_spacing_android",0);
                                    builder.parseSpanRanges(fontJson.optString("char_ranges"));
                                    FontConfig font = new FontConfig(builder);

                                    fonts.add(font);
                                    // Only fonts not marked useSystemDefault add a URL and start
                                    // an async load.
                                    if (!font.useSystemDefault) {
                                        fontUrls.add(font.fallbackFontName);
                                        FontLoader.getInstance().loadFontAsync(font.fallbackFontName);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // fonts.clear() succeeded above, so the list is non-null here. The sort
                        // uses the int key that SortKeyFunction(2) extracts, and getFont therefore
                        // sees fonts in that order.
                        if (fonts != null && !fonts.isEmpty()) {
                            fonts.sort(Comparator.comparingInt(new SortKeyFunction(2)));
                        }
                    }
                }
            }

            JSONArray colorArray = json.optJSONArray("text_color");
            if (colorArray != null && colorArray.length() > 0) {
                // The palette is reallocated at the array's length, in array order. For example,
                // three hex strings give three entries, replacing a longer earlier palette.
                textColors = new int[colorArray.length()];
                for(int i = 0, len = colorArray.length(); i < len; i ++) {
                    String hex = colorArray.optString(i);
                    int color = ColorUtils.colorWithHexString(hex);
                    textColors[i] = color;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, so caller edits and later parses show through.
     */
    public static Map<String, MaskTemplate> getMaskTemplates() {
        return templates;
    }

    public static MaskTemplate getMaskTemplate(String tId) {
        return templates.get(tId);
    }

    public static List<FontConfig> getFonts() {
        return fonts;
    }

    public static HashMap<String, String> getMaskOverlays() {
        return overlays;
    }

    /**
     * Returns null if no non-empty palette has been parsed yet.
     */
    public static int[] getTemplateColors() {
        return textColors;
    }

    public static List<String> getFontUrls() {
        return fontUrls;
    }

    /**
     * Returns the first font, in sorted order, whose fontFamily (the JSON face) equals the
     * argument, or null if none does.
     */
    public static FontConfig getFont(String fontFamily) {
        if (fonts != null && fonts.size() > 0) {
            for (FontConfig fontModel : fonts) {
                if (fontModel.fontFamily.equals(fontFamily)) {
                    return fontModel;
                }
            }
        }
        return null;
    }




}
