/*
 * Turns one keyed JSON template description into a PageLayout (built with 3) and files it into
 * maps the caller supplies. onEntry receives one entry per call and reads scalar settings first.
 * It then builds overlays, the text colour palette and the font lists, where fonts are split into
 * regular and script groups, each sorted, and their files are requested asynchronously. After that
 * it reads sizes, binding prints, pages, layout areas, layouts and categories. The five
 * constructor fields are references the parser holds but does not own, so results build up in the
 * caller's maps across calls. templatesBySize is filled during size parsing, before templatesById
 * is filtered against the sort overrides.
 */
package app.layout3;

import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.template.DynamicTemplateSize;

import app.calendar2.FontListOrSortKeyFunction;
import app.colors.ColorUtils;
import app.font2.FontConfig;
import app.identify.QuantityMapper;
import app.text.TextHelper;
import app.upsell3.FontLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the five caller references, so one instance can process a whole
 * JSON object entry by entry while writing into the same two maps.
 */
public final class TemplateConfigParser
        implements JsonUtil.JsonEntryListener {
    /**
     * Builds the template for one entry. Within this method, the key is used only for storing and
     * filtering at the end, and the product id comes from the value's "id" field.
     */
    @Override
    public final void onEntry(String key, JSONObject value) {
        // The fields are read into locals once. The maps are mutated in place, so changes are
        // visible to whoever passed them in.
        JSONObject templateSortOrder = this.sortIndexOverrides;
        String imageBaseUrl = this.baseUrl;
        HashMap imageUrlToFontFamilies = this.templatesBySize;
        JSONObject releaseNotes = this.bindingPrintValues;
        HashMap createTemplates = this.templatesById;

        // Create new template and set basic info
        PageLayout template = new PageLayout(3);
        // org.json optString, optBoolean and optInt return "", false and 0 for missing keys, so
        // absent fields leave empty or false or zero values rather than nulls.
        template.productId = value.optString("id");
        template.description = value.optString("ver");
        template.locked = value.optBoolean("support_drag_slot");
        template.showGuides = value.optBoolean("support_change_layout");
        template.flipped = value.optBoolean("no_use_photo_margin");
        template.name = value.optString("choose_layout_title");
        template.editable = JsonUtil.optBoolean(value, "is_auto_rotate_layout", false);
        template.defaultLayoutId = value.optString("default_layout_id");
        template.defaultOverlayId = value.optString("default_overlay_id");
        template.sortOrder = value.optInt("sort_index");
        template.hasBackground = value.optBoolean("apply_to_all_photo_slot", false);
        template.json = value.optJSONObject("form_widget");
        template.previewUrl = value.optString("accessory_id");
        template.thumbnailUrl = value.optString("product_id");
        template.mirrored = value.optBoolean("show_desc");
        template.rotated = value.optBoolean("support_swap");

        // Apply custom sort index if available
        if (templateSortOrder != null) {
            // When overrides are supplied, they replace the JSON sort_index completely, looked up
            // by productId. A product missing from the overrides gets 0; for example, overrides
            // {"p1":5} give p1 the value 5 and every other product 0.
            template.sortOrder = templateSortOrder.optInt(template.productId);
        }

        // Parse margins
        template.margins[0] = (float)value.optDouble("landscape_margin", 0);
        template.margins[1] = (float)value.optDouble("protrait_margin", 0);

        // Set basic metadata
        template.sourcePath = value.optString("group");
        template.title = value.optString("carousel_template_name");

        // Parse overlays if they exist
        JSONObject overlaysNode = value.optJSONObject("overlays");
        // An empty or missing overlays object leaves template.overlays at whatever PageLayout
        // starts with, instead of an empty map.
        if (overlaysNode != null && overlaysNode.length() > 0) {
            HashMap<String, TemplateElement> overlays = new HashMap<String, TemplateElement>();
            JSONArray keysArray = overlaysNode.names();
            for (var i = 0; i < keysArray.length(); i++) {
                String overlayKey = keysArray.optString(i);
                JSONObject overlayData = overlaysNode.optJSONObject(overlayKey);
                if (overlayData != null) {
                    // Each overlay gets the whole template JSON and the image base URL as well as
                    // its own node, keyed by its name in the overlays object.
                    TemplateElement overlay = TemplateElement.fromJson(overlayData, value, imageBaseUrl);
                    overlays.put(overlayKey, overlay);
                }
            }
            template.overlays = overlays;
        }

        // Parse color palette
        JSONArray colorsArray = value.optJSONArray("text_colors");
        if (colorsArray != null) {
            // The palette has the same length as the JSON array. Each hex string is converted by
            // ColorUtils, and non-string entries arrive as "".
            int[] colors = new int[colorsArray.length()];
            for (var i = 0; i < colorsArray.length(); i++) {
                colors[i] = ColorUtils.colorWithHexString(colorsArray.optString(i));
            }
            template.textColors = colors;
        }

        // Parse fonts configuration
        JSONObject fontsNode = value.optJSONObject("fonts");
        if (fontsNode != null) {
            JSONArray fontNames = fontsNode.names();
            if (fontNames != null && fontNames.length() > 0) {
                ArrayList<FontConfig> regularFonts = new ArrayList<FontConfig>();
                // This list stays null until the first script font is found, so frameNodes is
                // assigned only when at least one exists.
                ArrayList<FontConfig> scriptFonts = null;

                // Process each font configuration
                for (var i = 0; i < fontNames.length(); ++i) {
                    // Each font is parsed inside its own try, so a failure in one entry prints a
                    // trace and skips only that font.
                    try {
                        String fontKey = fontNames.get(i).toString();
                        JSONObject fontData = fontsNode.optJSONObject(fontKey);
                        if (fontData == null) continue;

                        FontConfig.FontConfigBuilder builder = new FontConfig.FontConfigBuilder();

                        // Set basic font properties
                        builder.fontId = fontKey;
                        builder.fontName = fontData.optString("name");
                        // fontName and fontFamily both come from "name". Script fonts later
                        // overwrite both with "title".
                        builder.fontFamily = fontData.optString("name");
                        builder.fontPath = fontData.optString("face");
                        builder.fontCategory = fontData.optString("face_url_s");
                        builder.fontWeight = fontData.optInt("text_tracking", 0);
                        builder.fallbackFontName = fontData.optString("face_url");
                        builder.maxLines = fontData.optInt("sort");

                        // Set text rendering properties
                        builder.scaleY = (float)fontData.optDouble("text_scale_android", 1.0);
                        builder.skewX = (float)fontData.optDouble("text_top_offset_android", 0.0);
                        builder.kerning = fontData.optInt("edit_font_size_android");
                        builder.defaultSpacing = (float)fontData.optDouble("text_spacing_android", 0.0);
                        builder.shadowRadius = (float)fontData.optDouble("text_x_offset_android", 0.0);
                        builder.lineSpacing = (float)fontData.optDouble("line_spacing_android", 0.0);
                        builder.spacingX = (float)fontData.optDouble("text_padding_scale_android", 0.0);

                        // Parse character ranges
                        builder.parseSpanRanges(fontData.optString("char_ranges"));

                        // Set additional font properties
                        builder.fontStyle = fontData.optString("type");
                        builder.fontVariant = fontData.optString("font_id");
                        builder.fontFeature = fontData.optString("gob");
                        builder.colorName = fontData.optString("gob_url");
                        builder.shadowColorName = fontData.optString("font_image");
                        builder.strokeWidth = fontData.optInt("rating_width");
                        builder.shadowOffset = fontData.optInt("rating_height");
                        builder.randomSeed = fontData.optInt("random_seed");
                        // The value is read and discarded, so word_spacing_variance has no effect
                        // on the built font.
                        fontData.optDouble("word_spacing_variance", 0.0);
                        builder.weightLevel = fontData.optInt("char_max_length", 0);
                        builder.backgroundName = fontData.optString("runesString");

                        // Parse glyph mapping
                        JSONObject glyphData = fontData.optJSONObject("acssii_mapping");
                        if (glyphData != null) {
                            builder.glyphMap = new HashMap<Integer, Integer>();

                            Iterator glyphKeys = glyphData.keys();
                            while (glyphKeys.hasNext()) {
                                String glyphKey = (String)glyphKeys.next();
                                String glyphValue = glyphData.optString(glyphKey);
                                // Both the glyph keys and the glyph values are converted to
                                // integers with TextHelper.stringToInt before they go into the
                                // map.
                                builder.glyphMap.put(TextHelper.stringToInt(glyphKey), TextHelper.stringToInt(glyphValue));
                            }
                        }

                        // Parse font sizes
                        JSONArray sizesArray = fontData.optJSONArray("font_sizes");
                        if (sizesArray != null) {
                            // If a size entry throws, the trace is printed and the font keeps
                            // whatever sizes were already added.
                            try {
                                builder.glyphIndices = new ArrayList<Integer>();

                                for (var j = 0; j < sizesArray.length(); ++j) {
                                    String sizeValue = sizesArray.optString(j);
                                    // Empty size strings are skipped, so the index list can be
                                    // shorter than the JSON array.
                                    if (!TextUtils.isEmpty(sizeValue)) {
                                        builder.glyphIndices.add(TextHelper.stringToInt(sizeValue));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        builder.parseLetterSpacings(fontData.optJSONArray("font_size_scales"));
                        builder.gravity = fontData.optInt("font_size");
                        builder.opacity = (float)fontData.optDouble("line_space", 0.0);

                        FontConfig fontConfig = new FontConfig(builder);

                        // Route to appropriate font list based on type
                        if (fontConfig.isRealScript()) {
                            String scriptName = fontData.optString("title");
                            fontConfig.fontFamily = scriptName;
                            fontConfig.fontName = scriptName;
                            fontConfig.fontCategory = scriptName;
                            if (scriptFonts == null) {
                                scriptFonts = new ArrayList<FontConfig>();
                            }
                            scriptFonts.add(fontConfig);
                        } else {
                            regularFonts.add(fontConfig);
                        }

                        // Fonts that do not use the system default start an asynchronous load by
                        // fallbackFontName, which was read from "face_url".
                        if (!fontConfig.useSystemDefault) {
                            FontLoader.getInstance().loadFontAsync(fontConfig.fallbackFontName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Store processed fonts
                template.frames = regularFonts;
                regularFonts.sort(Comparator.comparingInt(new FontListOrSortKeyFunction(1)));

                if (scriptFonts != null) {
                    template.frameNodes = scriptFonts;
                    // Script fonts are sorted with a separate key function from regular fonts.
                    scriptFonts.sort(Comparator.comparingInt(new QuantityMapper(1)));
                }
            }
        }

        // Parse sizes
        JSONArray sizesArray = value.optJSONArray("sizes");
        if (sizesArray != null) {
            ArrayList<DynamicTemplateSize> sizes = new ArrayList<DynamicTemplateSize>();
            for (var i = 0; i < sizesArray.length(); i++) {
                JSONObject sizeData = sizesArray.optJSONObject(i);
                // Each size object is deserialised with the shared Gson instance straight from its
                // JSON text.
                DynamicTemplateSize size = GSONUtil.getGsonInstance().fromJson(sizeData.toString(), DynamicTemplateSize.class);
                // The key joins group and size; for example, group "cards" and size "5x7" give
                // "cards--5x7". A later template with the same group and size replaces an earlier
                // one in templatesBySize.
                String uniqueKey = template.sourcePath + "--" + size.getSize();
                imageUrlToFontFamilies.put(uniqueKey, template);
                sizes.add(size);
            }
            template.dynamicSizes = sizes;
        }

        // Parse binding prints configuration
        JSONArray bindingPrintsArray = value.optJSONArray("binding_prints");
        if (bindingPrintsArray != null) {
            ArrayList<PhotoSlotConfig> bindingConfigs = new ArrayList<PhotoSlotConfig>();
            for (var i = 0; i < bindingPrintsArray.length(); i++) {
                JSONObject configData = bindingPrintsArray.optJSONObject(i);
                // Each binding print is parsed from its JSON object, and its label may then be
                // replaced below.
                PhotoSlotConfig config = new PhotoSlotConfig(configData);

                // Apply custom labels if available
                if (releaseNotes != null && releaseNotes.has(config.printSku)) {
                    config.label = releaseNotes.optString(config.printSku);
                }
                bindingConfigs.add(config);
            }
            template.slotConfigs = bindingConfigs;
        }

        // Parse pages
        JSONObject pagesNode = value.optJSONObject("pages");
        ArrayList<ElementInfo> pages = new ArrayList<ElementInfo>();
        // Pages are collected in mode 0 into a fresh list, and that list is assigned to
        // template.items whether or not anything was added.
        JsonUtil.iteratorJSON(pagesNode, new ParsedItemCollector(0, pages));
        template.items = pages;

        // Parse layout areas
        JSONObject elementsNode = value.optJSONObject("layout_area");
        ArrayList<NormalizedRect> elements = new ArrayList<NormalizedRect>();
        // Layout areas use the same collector class in mode 1, producing NormalizedRect entries.
        JsonUtil.iteratorJSON(elementsNode, new ParsedItemCollector(1, elements));
        template.elements = elements;

        // Parse layouts
        JSONObject layoutsNode = value.optJSONObject("layouts");
        ArrayList<LayoutTemplate> layouts = new ArrayList<LayoutTemplate>();
        // The layout collector gets the template, the raw JSON and the base URL. Its list is
        // attached to the template only after categories are read.
        JsonUtil.iteratorJSON(layoutsNode, new LayoutEntryCollector(template, value, imageBaseUrl, layouts));

        // Parse categories
        JSONArray categoriesArray = value.optJSONArray("category");
        if (categoriesArray != null) {
            ArrayList<String> categories = new ArrayList<String>();
            for (var i = 0; i < categoriesArray.length(); i++) {
                categories.add(categoriesArray.optString(i));
            }
            // Category names are kept in JSON order, and non-string entries become "".
            template.names = categories;
        }

        template.layouts = layouts;

        // Store the template
        createTemplates.put(key, template);

        // if the template is not in the sortIndexOverrides, remove it from the templatesById
        if (templateSortOrder != null && !templateSortOrder.has(key)) {
            createTemplates.remove(key);
        }
    }

    /**
     * Stores the caller's references as given. The two maps are the output targets, and
     * sortIndexOverrides and bindingPrintValues may be null.
     */
    public TemplateConfigParser(JSONObject sortIndexOverrides, String baseUrl, HashMap templatesBySize, JSONObject bindingPrintValues, HashMap templatesById) {
        this.sortIndexOverrides = sortIndexOverrides;
        this.baseUrl = baseUrl;
        this.templatesBySize = templatesBySize;
        this.bindingPrintValues = bindingPrintValues;
        this.templatesById = templatesById;
    }

    /**
     * When non-null, this object both replaces sort indexes, looked up by product id, and decides
     * which entry keys are kept.
     */
    public final JSONObject sortIndexOverrides;
    public final String baseUrl;
    /**
     * Filled with keys of the form group--size, each mapping to the template that declared that
     * size.
     */
    public final HashMap templatesBySize;
    public final JSONObject bindingPrintValues;
    /**
     * Filled with entry keys mapping to parsed templates, except keys filtered out by
     * sortIndexOverrides.
     */
    public final HashMap templatesById;
}
