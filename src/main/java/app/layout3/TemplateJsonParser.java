/*
 * Builds PageLayout templates from two JSON formats and registers them in TemplateConfigManager
 * under a product URL. For the subproduct format, parseFromFGTemplate reads the variant image
 * sizes and makes one PageLayout (built with 4) for each subproduct. parseSubProductJson then sets
 * that layout's canvas size from a variant and adds a single LayoutTemplate, whose photo and text
 * slots parseMediaJson fills in with positions divided by the canvas size. parseFromUTDTemplate
 * hands the other format to TemplateConfigParser and stores both of its result maps.
 * refreshGiftBlanketTemplatesIfEmpty asks the manager to reload the "giftblanket" templates when
 * none are stored under that key.
 */
package app.layout3;

import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import app.colors.ColorUtils;
import app.designer.AppSettings;
import app.dispatch2.ListenerAdapter;
import app.template.MaskRect;
import app.template.TextSlot;
import app.text.TextHelper;
import app.upsell4.MDProductFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TemplateJsonParser {
    // Parse a single media object JSON and write it into the passed template
    public static String parseMediaJson(PageLayout canvas, LayoutTemplate template, JSONObject media, JSONObject styleJson, boolean isPortrait) {
        // Returns the id only for text slots. Image slots add their own name to canvas.zOrder here
        // and return null, so the caller appends only text ids after any png slot.
        try {
            var canvasWidth = canvas.width;
            var canvasHeight = canvas.height;

            String type = media.optString("type");
            String resultId = null;

            if ("image".equals(type)) {
                PhotoSlot slot = new PhotoSlot();
                slot.name = media.optString("id");
                // Coordinates become fractions of the canvas; for example, position_x 600 on a
                // canvas 1200 wide gives 0.5. A zero canvas dimension yields infinity or NaN
                // through float division.
                slot.x = (float)media.optDouble("position_x", 0.0) / canvasWidth;
                slot.y = (float)media.optDouble("position_y", 0.0) / canvasHeight;
                slot.w = (float)media.optDouble("width", 0.0) / canvasWidth;
                slot.h = (float)media.optDouble("height", 0.0) / canvasHeight;
                var defType = PageLayout.NONE;
                slot.addImageScale = (float)media.optDouble("add_image_scale", 1.0f);
                slot.mirrorName = media.optString("mirror_name");
                template.photoSlots.add(slot);
                canvas.zOrder.add(slot.name);
            } else if ("text".equals(type)) {
                TextSlot textSlot = new TextSlot();
                textSlot.name = media.optString("id");
                textSlot.maxCount = media.optInt("max_char_length");
                int autoCasingType = media.optInt("auto_casing_type");
                textSlot.textMode = autoCasingType;
                textSlot.scale = 1.0f;
                String fontName = media.optString("font");
                textSlot.face = fontName;
                textSlot.placeholder = media.optString("replacement_text");

                // Only the first style object supplies the text colour. A conversion error is
                // printed and leaves the slot's colour as it was.
                if (styleJson != null) {
                    try {
                        String colorHex = styleJson.optString("text_color");
                        textSlot.textColor = ColorUtils.colorWithHexString(colorHex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                textSlot.hasOutline = true;
                textSlot.hasShadow = true;

                // A missing alignment defaults to 1, which is centre. Values outside 0 to 2 leave
                // alignment unchanged.
                int alignInt = media.optInt("alignment", 1);
                switch(alignInt) {
                    case 0:
                        textSlot.alignment = "left";
                        break;
                    case 1:
                        textSlot.alignment = "center";
                        break;
                    case 2:
                        textSlot.alignment = "right";
                        break;
                }

                textSlot.verticalAlign = "vcenter";

                MaskRect box = new MaskRect();
                float posX = (float)media.optDouble("position_x", 0.0);
                float posY = (float)media.optDouble("position_y", 0.0);
                // A missing width or height defaults to the full canvas dimension, and a missing
                // font size defaults to the box height.
                float wrapWidth = (float)media.optDouble("width", canvasWidth);
                float wrapHeight = (float)media.optDouble("height", canvasHeight);
                float lineHeight = (float)media.optDouble("size", wrapHeight);
                float letterSpacing = (float)media.optDouble("letter_spacing", 0.0);
                // Letter spacing is expressed relative to the font size, or to the box height when
                // the size is not positive; for example, spacing 10 with size 40 gives 0.25.
                textSlot.letterSpacing = letterSpacing / (lineHeight > 0.0f ? lineHeight : wrapHeight);

                textSlot.isBold = true;
                String special = media.optString("special");

                // flex text is skipped
                if ("flex".equals(special)) return null;

                textSlot.maxLine = media.optInt("number_of_lines");
                float normalizedX = posX / canvasWidth;
                float normalizedY = posY / canvasHeight;
                float normalizedWidth = wrapWidth / canvasWidth;
                float normalizedHeight = wrapHeight / canvasHeight;
                box.left = normalizedX;
                box.top = normalizedY;
                box.width = normalizedWidth;
                box.height = normalizedHeight;
                textSlot.maxArea = box;
                textSlot.x = normalizedX;
                textSlot.y = normalizedY;
                textSlot.width = normalizedWidth;
                textSlot.height = normalizedHeight;

                textSlot.isVisible = false;
                resultId = textSlot.name;

                // A font size smaller than the box becomes a fraction of it, with equal space
                // above and below; for example, size 40 in a box 100 high gives lineHeight 0.4 and
                // topSpacing 0.3. Otherwise lineHeight is 1 and topSpacing keeps its initial
                // value.
                if (lineHeight > 0.0f && lineHeight < wrapHeight) {
                    textSlot.lineHeight = lineHeight / wrapHeight;
                    textSlot.topSpacing = (1.0f - textSlot.lineHeight) / 2.0f;
                } else {
                    textSlot.lineHeight = 1.0f;
                }

                template.textSlots.add(textSlot);
            }
            return resultId;
        } catch (Exception e) {
            // Any exception is reported and turned into null, so the caller records no id for this
            // media entry.
            e.printStackTrace();
            return null;
        }
    }

    // Parse the subproduct JSON and fill the provided PageLayout
    public static void parseSubProductJson(PageLayout canvas, JSONObject subProductJson, VariantInfo variantInfo) {
        // Everything is inside one try, so a failure part way leaves the canvas partly filled and
        // only prints the trace.
        try {
            var defType = PageLayout.NONE;
            // These three values are read and discarded.
            subProductJson.optInt("mask_type");
            subProductJson.optInt("layer");
            subProductJson.optString("combine_type");
            canvas.sortOrder = subProductJson.optInt("sort");  // sort index

            canvas.defaultLayoutId = canvas.productId;

            // Existing layouts are cleared first, so calling this again replaces them rather than
            // appending.
            canvas.layouts.clear();

            JSONArray mediaAreas = subProductJson.optJSONArray("media_areas");
            // Without media areas the method returns with layouts empty and the canvas size not
            // set.
            if (mediaAreas == null || mediaAreas.length() <= 0) return;

            JSONArray stylesArray = subProductJson.optJSONArray("styles");
            JSONObject indexedStyleJson = null;
            if (stylesArray != null && stylesArray.length() > 0) {
                // Only the first style entry is used, both for mask and preview URLs and for text
                // colour.
                indexedStyleJson = stylesArray.optJSONObject(0);
            }

            boolean isPortrait = JsonUtil.optBoolean(subProductJson, "portrait", false);

            // Portrait uses the shorter image side as width and landscape uses the longer side;
            // for example, a 3000x2000 variant gives 2000x3000 in portrait and 3000x2000 in
            // landscape.
            int canvasWidth = isPortrait ?
                    Math.min(variantInfo.imageHeight, variantInfo.imageWidth) :
                    Math.max(variantInfo.imageHeight, variantInfo.imageWidth);
            int canvasHeight = isPortrait ?
                    Math.max(variantInfo.imageHeight, variantInfo.imageWidth) :
                    Math.min(variantInfo.imageHeight, variantInfo.imageWidth);
            canvas.width = canvasWidth;
            canvas.height = canvasHeight;

            LayoutTemplate template = new LayoutTemplate();
            template.canvas = canvas;
            template.layoutId = canvas.productId;
            if (indexedStyleJson != null) {
                template.maskLayer = indexedStyleJson.optString("customize_url");
            }
            if (indexedStyleJson != null) {
                template.thumbnail = indexedStyleJson.optString("preview_url");
            }

            // If still empty, try using subproduct's preview_url
            if (TextUtils.isEmpty(template.thumbnail)) {
                template.thumbnail = subProductJson.optString("preview_url");
            }

            // Set overlay based on orientation
            template.overlay = isPortrait
                    ? "overlay_30x40_portrait"
                    : "overlay_30x40_landscape";

            // The template is attached before the media are parsed, and slots are then added to
            // this same object.
            canvas.layouts.add(template);

            // Parse media_areas JSON
            ArrayList<String> mediaIds = new ArrayList<>();
            for (var mediaIndex = 0; mediaIndex < mediaAreas.length(); mediaIndex++) {
                JSONObject mediaJson = mediaAreas.optJSONObject(mediaIndex);
                String mediaId = parseMediaJson(canvas, template, mediaJson, indexedStyleJson, isPortrait);
                if (!TextUtils.isEmpty(mediaId)) {
                    mediaIds.add(mediaId);
                }
            }

            // Add png slot if customize_url exists
            String customizeUrl = (indexedStyleJson != null) ?
                    indexedStyleJson.optString("customize_url") : null;
            if (!TextUtils.isEmpty(customizeUrl)) {
                // Create and record png slot
                template.pngSlots.clear();
                PngSlot pngSlot = new PngSlot();
                pngSlot.name = canvas.productId;
                pngSlot.url = customizeUrl;
                pngSlot.x = 0.0f;
                pngSlot.y = 0.0f;
                pngSlot.width = 1.0f;
                pngSlot.height = 1.0f;

                template.pngSlots.add(pngSlot);
                canvas.zOrder.add(pngSlot.name);
            }

            if (mediaIds.size() > 0) {
                canvas.zOrder.addAll(mediaIds);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void parseFromFGTemplate(JSONObject fgJsonObject, String productUrl, MDProductFactory.Product product) {
        // A null input does nothing and leaves pageTemplates untouched.
        if (fgJsonObject == null) return;
        JSONArray subproducts = fgJsonObject.optJSONArray("subproducts");
        if (subproducts != null && subproducts.length() > 0) {
            JSONArray variantsArray = fgJsonObject.optJSONArray("variants");
            final HashMap<String, VariantInfo> variants = new HashMap<>();
            if (variantsArray != null && variantsArray.length() > 0) {
                for (var index = 0; index < variantsArray.length(); index++) {
                    JSONObject variantObj = variantsArray.optJSONObject(index);
                    VariantInfo variant = new VariantInfo();
                    // The id, sku, variant_id and photo_url values are read and discarded; only
                    // the identifier and pixel sizes are kept.
                    variantObj.optString("id");
                    variantObj.optString("sku");
                    variantObj.optString("variant_id");
                    variant.identifier =  variantObj.optString("identifier");
                    variantObj.optString("photo_url");
                    variant.imageWidth = variantObj.optInt("image_width_px");
                    variant.imageHeight = variantObj.optInt("image_height_px");

                    // Variants are keyed by identifier, so a repeated identifier replaces the
                    // earlier one, and a missing one is stored under "".
                    variants.put(variant.identifier, variant);
                }
            }
            // Without a product, at least one variant is needed; this guarantees the fallback
            // lookup below always has a value to return.
            if (product == null && variants.isEmpty()) return;

            HashMap<String, PageLayout> templateMap = new HashMap<String, PageLayout>();

            for (var subProductIndex = 0; subProductIndex < subproducts.length(); ++subProductIndex) {
                JSONObject subProductJson = subproducts.optJSONObject(subProductIndex);
                String subProductId = subProductJson.optString("subproduct_id");
                String defaultVariant = subProductJson.optString("default_variant_identifier");

                VariantInfo variant;
                if (product != null) {
                    variant = new VariantInfo();
                    // When a product is given, its width and height strings set the canvas size
                    // for every subproduct, and the parsed variants are not used.
                    variant.imageWidth = TextHelper.stringToInt(product.width);
                    variant.imageHeight = TextHelper.stringToInt(product.height);
                } else {
                    variant = variants.get(defaultVariant);
                    if (variant == null) {
                        // If the default variant is not found, the first value in HashMap
                        // iteration order is used, which has no defined relation to JSON order.
                        variant = variants.values().iterator().next();
                    }
                }

                PageLayout subProductTemplate = new PageLayout(4);
                subProductTemplate.productId = subProductId;

                // The layout is put into the map before parsing, so it stays registered even if
                // parsing fails part way. A repeated subproduct_id replaces the earlier layout.
                templateMap.put(subProductId, subProductTemplate);
                parseSubProductJson(subProductTemplate, subProductJson, variant);
            }
            // This replaces any earlier map under the same product URL.
            TemplateConfigManager.getInstance().pageTemplates.put(productUrl, templateMap);
        }
    }

    public static void parseFromUTDTemplate(JSONObject json, String productUrl, String baseUrl, JSONObject sortIndexOverrides, JSONObject bindingPrintValues, JSONObject secondaryJson) {
        HashMap<String, PageLayout> templates = new HashMap<>();
        HashMap<String, PageLayout> secondaryTemplates = new HashMap<>();

        // The argument order makes templates the parser's templatesById and secondaryTemplates its
        // templatesBySize (group--size keys).
        JsonUtil.iteratorJSON(json, new TemplateConfigParser(sortIndexOverrides, baseUrl, secondaryTemplates, bindingPrintValues, templates));
        // categorySort is cleared after the main JSON is parsed and before the optional secondary
        // JSON is iterated.
        TemplateConfigManager.getInstance().categorySort.clear();
        if (secondaryJson != null) {
            JsonUtil.iteratorJSON(secondaryJson, new ListenerAdapter(11));
        }

        // Both maps replace any earlier maps stored under this product URL.
        TemplateConfigManager.getInstance().pageTemplates.put(productUrl, templates);
        TemplateConfigManager.getInstance().secondaryTemplates.put(productUrl, secondaryTemplates);
    }

    public static void refreshGiftBlanketTemplatesIfEmpty(MDProductFactory.ProductGroup productGroup) {
        // The first product in the group decides whether anything happens, and it is also the
        // product passed to the reload.
        MDProductFactory.Product anyProduct = productGroup.products.get(0);
        String giftblanket = anyProduct.configuration;
        if ("giftblanket".equals(giftblanket)) {
            // The product's configuration (its pcu name) is used as the pageTemplates key here.
            HashMap<String, PageLayout> pageLayout = TemplateConfigManager.getInstance().pageTemplates.get(giftblanket);
            // A reload happens only when no map, or an empty map, is stored under "giftblanket".
            if (pageLayout == null || pageLayout.isEmpty()) {
                var config = AppSettings.getInstance().getConfigMap().get(giftblanket);
                // Without an AppSettings config entry for this name, nothing is reloaded.
                if (config == null) return;
                // The reload uses the manager's pendingJson with "giftblanket" as the product key.
                TemplateConfigManager.getInstance().loadPageConfig(TemplateConfigManager.getInstance().pendingJson, giftblanket, anyProduct);
            }
        }
    }

    // Nested class to hold variant info
    public static final class VariantInfo {
        /**
         * The identifier is "" until it is set, and that is also the key a variant gets when the
         * JSON has no identifier.
         */
        public String identifier = "";
        public int imageWidth;
        public int imageHeight;
    }
}
