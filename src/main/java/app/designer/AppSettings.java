package app.designer;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.font2.FontConfig;
import app.layout3.LayoutTemplate;
import app.layout3.PageLayout;
import app.layout3.ScreenConfig;
import app.layout3.TemplateConfigManager;
import app.layout3.TemplateElement;
import app.text.TextHelper;

/**
 * The dynamic designer's settings for the product in progress: the catalog entry of each pcu
 * (product customisation unit), the pcu selected now, and views on the templates, screen configs,
 * fonts and colours that TemplateConfigManager loaded for it, plus the designer's state flags.
 */
public final class AppSettings {

    public static AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppSettings instance() {
        return instance;
    }

    /**
     * A pcu's entry of the server's "dynamicOption": how its templates are requested and how the
     * designer shows it.
     */
    public static class CatalogEntry extends Entry {
        public JSONObject json;
        public String name;
        public String type;
        public String pcuType;
        public String template;
        public String uiCells;
        public String productName;
        public String productNamePlural;
        public String packageDataUrl;
        public String feedPage;
        public String fgStyle;
        public String borderColor;
        public String customColor;
        public boolean includeSku;
        public boolean isActive;
        public boolean isDynamic;
        public boolean isDynamicTemplate;
        public boolean enabled;
        public boolean designerEnabled;
        public boolean useCustomColor;
        public boolean shapeEnabled;
        public boolean absoluteShape;
        public boolean versioned;
        public boolean useToggle;
        public boolean showCustomSubtitle;
        public boolean withVersion;
        public boolean samePhotoForAllSlots;

        public CatalogEntry(JSONObject json) {
            this.json = json;
            name = json.optString("name");
            type = json.optString("type");
            pcuType = json.optString("pcu_type");
            template = json.optString("template");
            JSONObject cells = json.optJSONObject("ui_cells");
            uiCells = cells != null ? cells.toString() : "{}";
            productName = json.optString("product_name");
            productNamePlural = json.optString("product_name_plural", productName);
            packageDataUrl = json.optString("package_data_url");
            feedPage = json.optString("feed_page");
            fgStyle = json.optString("fg_style");
            borderColor = json.optString("border_color");
            customColor = json.optString("custom_color");
            includeSku = json.optBoolean("include_sku");
            isActive = json.optBoolean("is_active");
            isDynamic = json.optBoolean("is_dynamic");
            isDynamicTemplate = json.optBoolean("is_dynamic_template");
            enabled = json.optBoolean("enabled", true);
            designerEnabled = json.optBoolean("designer_enabled");
            useCustomColor = json.optBoolean("use_custom_color");
            shapeEnabled = json.optBoolean("shape_enabled");
            absoluteShape = json.optBoolean("absolute_shape");
            versioned = json.optBoolean("versioned");
            useToggle = json.optBoolean("use_toggle");
            showCustomSubtitle = json.optBoolean("show_custom_subtitle");
            withVersion = json.optBoolean("with_version");
            samePhotoForAllSlots = json.optBoolean("same_photo_for_all_slots");
            isCustomized = json.optBoolean("is_customized");
        }
    }

    /** A catalog entry as the deals list reads it under a product's dynamic name. */
    public static class Entry {
        public boolean isCustomized;
    }

    /** A pcu of the preferences' "dynamic_pcu" list. */
    public static final class PcuItem {
        /** The entry as JSON text. */
        public String json;

        public PcuItem(JSONObject json) {
            this.json = json != null ? json.toString() : "{}";
        }
    }

    public HashMap<String, PcuItem> pcuMap = new HashMap<>();
    /** The "normal" and "free" catalog JSON of the gift blanket store page. */
    public final HashMap<String, JSONObject> catalogJson = new HashMap<>();
    public HashMap<String, String> productNames = new HashMap<>();
    public HashMap<String, String> frameSelections;
    public final HashMap<String, String> values = new HashMap<>();

    /** The pcu whose templates the designer shows. */
    public String selectedPcuName;
    public CatalogEntry catalogEntry;
    public String productId;
    public String productName;
    public String productType;
    public String designerType;
    public String designerId;
    public String designerName;
    public String designerTemplateId;
    public String currentDynamicItemId;
    public String currentSku;
    public String selectedSku;
    public String skuKey;
    public String coverSku;
    public String printMode;
    public String pageType;
    public String entrySource;
    public String apId;
    public String userName;
    public String storePageName;
    public ScreenConfig currentDesigner;

    public boolean prefersSecondPrice;
    public boolean mapSkuKeys;
    public boolean dynamicCacheEnabled = true;
    public boolean dynamicSynced;
    public boolean syncProductList;
    public boolean syncing;
    public boolean designerMode;
    public boolean dirty;
    public boolean templateReady;
    public boolean dynamicTemplateReady;
    public boolean dynamicUpsell;
    public boolean frameRemove;
    public boolean garleVelFlag;
    public boolean reloadProducts;
    public boolean inmateSupported;

    /** Screen configs of the selected pcu, read live from TemplateConfigManager. */
    public final Map<String, ScreenConfig> screenConfigs = new AbstractMap<String, ScreenConfig>() {
        @Override
        public Set<Map.Entry<String, ScreenConfig>> entrySet() {
            HashMap<String, ScreenConfig> configs = TemplateConfigManager.getInstance().uiCellsByPage.get(selectedPcuName);
            return configs != null ? configs.entrySet() : Collections.<Map.Entry<String, ScreenConfig>>emptySet();
        }
    };

    // ---- catalog and selection ----

    /** Catalog entries by pcu name: the preferences' pcu configs, which TemplateConfigManager keeps. */
    public HashMap<String, CatalogEntry> getCatalogEntries() {
        return TemplateConfigManager.getInstance().pcuConfigs;
    }

    public HashMap<String, CatalogEntry> getCatalog() {
        return getCatalogEntries();
    }

    public HashMap<String, CatalogEntry> getEntries() {
        return getCatalogEntries();
    }

    public HashMap<String, PcuItem> getPcuMap() {
        return pcuMap;
    }

    public CatalogEntry getCatalogEntry() {
        return catalogEntry;
    }

    public CatalogEntry getCurrentEntry() {
        return catalogEntry;
    }

    public CatalogEntry getSelectedEntry() {
        return catalogEntry;
    }

    public CatalogEntry currentConfig() {
        return catalogEntry;
    }

    public CatalogEntry currentProduct() {
        return catalogEntry;
    }

    public CatalogEntry getCurrentProduct() {
        return catalogEntry;
    }

    public CatalogEntry getLinkedProject() {
        return catalogEntry;
    }

    public CatalogEntry getCurrentPcu() {
        return catalogEntry;
    }

    /** Selects the pcu and its catalog entry; its name is also its pages' id (pageType: the offer pages read its page style). */
    public void selectPcu(String pcuName) {
        selectedPcuName = pcuName;
        pageType = pcuName;
        catalogEntry = pcuName != null ? getCatalogEntries().get(pcuName) : null;
    }

    public void clearSelection() {
        selectedPcuName = null;
        catalogEntry = null;
    }

    public void selectProduct(String productId) {
        this.productId = productId;
    }

    /** Clears the designer's state for a new product; loaded catalogs and templates stay. */
    public void reset() {
        clearSelection();
        currentDynamicItemId = null;
        designerTemplateId = null;
        currentSku = null;
        selectedSku = null;
        skuKey = null;
        designerMode = false;
        templateReady = false;
        dynamicTemplateReady = false;
        dynamicUpsell = false;
        dirty = false;
    }

    // ---- templates of the selected pcu ----

    /** The selected pcu's templates by template id, in load order. */
    public HashMap<String, PageLayout> getTemplates() {
        HashMap<String, PageLayout> templates = TemplateConfigManager.getInstance().pageTemplates.get(selectedPcuName);
        return templates != null ? templates : new HashMap<String, PageLayout>();
    }

    /** The pcus whose templates are configured (their catalog entries), by pcu name. */
    public HashMap<String, CatalogEntry> getTemplateMap() {
        return getCatalogEntries();
    }

    public HashMap<String, PageLayout> getGroupTemplates() {
        return getTemplates();
    }

    /** The selected pcu's template ids in carousel order; UTD templates, which have none, in their sort order. */
    public ArrayList<String> getTemplateIds() {
        ArrayList<String> ids = TemplateConfigManager.getInstance().carouselIds.get(selectedPcuName);
        if (ids != null) {
            return ids;
        }
        ArrayList<PageLayout> templates = new ArrayList<>(getTemplates().values());
        templates.sort(Comparator.comparingInt(template -> template.sortOrder));
        ArrayList<String> sorted = new ArrayList<>();
        for (PageLayout template : templates) {
            sorted.add(template.productId);
        }
        return sorted;
    }

    public PageLayout getPageLayout(String templateId) {
        return templateId != null ? getTemplates().get(templateId) : null;
    }

    public PageLayout findPageLayout(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout loadPageLayout(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout findLayout(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout getTemplate(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout getSetting(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout getPage(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout getProjectConfig(String templateId) {
        return getPageLayout(templateId);
    }

    public PageLayout findGroupTemplate(String templateId) {
        return getPageLayout(templateId);
    }

    public Object find(String templateId) {
        return getPageLayout(templateId);
    }

    /** A layout of a template: the one with the layout id, else the template's first. */
    public LayoutTemplate getLayout(String templateId, String layoutId) {
        PageLayout page = getPageLayout(templateId);
        if (page == null || page.layouts == null || page.layouts.isEmpty()) {
            return null;
        }
        for (LayoutTemplate layout : page.layouts) {
            if (TextUtils.equals(layout.layoutId, layoutId)) {
                return layout;
            }
        }
        return page.layouts.get(0);
    }

    public LayoutTemplate getLayoutTemplate(String templateId, String layoutId) {
        return getLayout(templateId, layoutId);
    }

    public LayoutTemplate loadLayoutTemplate(String templateId, String layoutId) {
        return getLayout(templateId, layoutId);
    }

    public LayoutTemplate findLayout(String templateId, String layoutId) {
        return getLayout(templateId, layoutId);
    }

    public LayoutTemplate findTemplate(String templateId, String layoutId) {
        return getLayout(templateId, layoutId);
    }

    /** The layout with the given id in the given template. */
    public LayoutTemplate findPageLayout(String layoutId, PageLayout page) {
        if (page == null || page.layouts == null) {
            return null;
        }
        for (LayoutTemplate layout : page.layouts) {
            if (TextUtils.equals(layout.layoutId, layoutId)) {
                return layout;
            }
        }
        return null;
    }

    /** The first of the ids that names a template of the selected pcu. */
    public String normalizeTemplateId(List<String> templateIds) {
        if (templateIds == null) {
            return null;
        }
        HashMap<String, PageLayout> templates = getTemplates();
        for (String id : templateIds) {
            if (templates.containsKey(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * The type of the selected pcu's templates, its catalog entry's "type": 1 or 2 for templates
     * the designer lays out itself, 3 for UTD templates (each with its overlays and form); 1 for a
     * pcu without an entry.
     */
    public int getTemplateType() {
        CatalogEntry entry = getCatalogEntries().get(selectedPcuName);
        return entry != null ? TextHelper.stringToInt(entry.type) : 1;
    }

    // ---- overlays, fonts and colours of the selected pcu ----

    /** The overlay element with the given name: the template's own, else the pcu's. */
    public TemplateElement getTemplateElement(String overlayName, PageLayout page) {
        if (overlayName == null) {
            return null;
        }
        if (page != null && page.overlays != null && page.overlays.get(overlayName) != null) {
            return page.overlays.get(overlayName);
        }
        HashMap<String, TemplateElement> overlays = TemplateConfigManager.getInstance().overlayConfigs.get(selectedPcuName);
        return overlays != null ? overlays.get(overlayName) : null;
    }

    public TemplateElement getOverlay(String overlayName, PageLayout page) {
        return getTemplateElement(overlayName, page);
    }

    public ArrayList<FontConfig> getFontsFor(PageLayout page) {
        ArrayList<FontConfig> fonts = TemplateConfigManager.getInstance().fontsByPage.get(selectedPcuName);
        return fonts != null ? fonts : new ArrayList<FontConfig>();
    }

    public ArrayList<FontConfig> getFontConfigs(PageLayout page) {
        return getFontsFor(page);
    }

    /** The pcu's font with the given name, else the fallback. */
    public FontConfig findFont(String fontName, FontConfig fallback) {
        FontConfig found = findFontByName(fontName, getFontsFor(null));
        return found != null ? found : fallback;
    }

    public FontConfig findFontByName(String fontName, List<FontConfig> fonts) {
        if (fontName == null || fonts == null) {
            return null;
        }
        for (FontConfig font : fonts) {
            if (fontName.equals(font.fontName) || fontName.equals(font.fontFamily)) {
                return font;
            }
        }
        return null;
    }

    public int[] getPaletteColors(PageLayout page) {
        int[] colors = TemplateConfigManager.getInstance().textColors.get(selectedPcuName);
        return colors != null ? colors : new int[0];
    }

    // ---- screen configs of the selected pcu ----

    public ScreenConfig getScreenConfig(String screenId) {
        return screenConfigs.get(screenId);
    }

    public ScreenConfig findScreenConfig(String screenId) {
        return screenConfigs.get(screenId);
    }

    public ScreenConfig getFeatureConfig(String screenId) {
        return screenConfigs.get(screenId);
    }

    public ScreenConfig getFeature(String screenId) {
        return screenConfigs.get(screenId);
    }

    /** The preferences' pcu configs by pcu name. */
    public HashMap<String, CatalogEntry> getConfigMap() {
        return TemplateConfigManager.getInstance().pcuConfigs;
    }

    // ---- state ----

    public String getStorePageName() {
        return storePageName;
    }

    public boolean isInmateSupported() {
        return inmateSupported;
    }

    public void putValue(String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    public void setCurrentSku(String sku) {
        currentSku = sku;
    }

    public void setSelectedSku(String sku) {
        selectedSku = sku;
    }

    public void setSkuKey(String skuKey) {
        this.skuKey = skuKey;
    }

    /** The upsell's pcu, named by its first product's configuration. */
    public void setCurrentTemplate(String templateName) {
        selectPcu(templateName);
    }

    public void setDesignerMode(boolean designerMode) {
        this.designerMode = designerMode;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setTemplateReady(boolean ready) {
        templateReady = ready;
    }

    public void setDynamicTemplateReady(boolean ready) {
        dynamicTemplateReady = ready;
    }

    public void setDynamicUpsell(boolean dynamicUpsell) {
        this.dynamicUpsell = dynamicUpsell;
    }

    public void setFrameRemove(boolean frameRemove) {
        this.frameRemove = frameRemove;
    }

    public void setGarleVelFlag(boolean flag) {
        garleVelFlag = flag;
    }

    public void setReloadProducts(boolean reload) {
        reloadProducts = reload;
    }
}
