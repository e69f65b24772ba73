/*
 * Keeps one shared registry that maps each experiment name to its role-to-variant map, and turns
 * it into a JSON object of variant names. The constructor fills the registry, and getInstance
 * hands out the single instance held by the nested holder. getBaseline reads the "baseline" entry
 * of one experiment, and buildJson mixes those baselines with fixed literal values. Every
 * experiment name that buildJson asks for must be registered, or getBaseline throws.
 */
package app.analytics4;

import androidx.annotation.NonNull;

import java.util.HashMap;

import org.json.simple.JSONObject;

public final class PageSetup {

    /**
     * Registers 30 experiments under exact, case-sensitive names that getBaseline callers must
     * match. Some names differ from their map classes: "SelfSelbeDexPrice" holds StampPriceMap and
     * "FreeOrderSubmitButton" holds SubmitButtonMap. "Money Back Guarantee" contains spaces.
     * Putting the same name twice would replace the earlier map.
     */
    public PageSetup() {
        experiments = new HashMap<>();
        experiments.put("SyleNiaPrice", new SyleNiaPriceMap());
        experiments.put("SelfSelbeDexPrice", new StampPriceMap());
        experiments.put("WoodenheartPrice", new WoodenheartPriceMap());
        experiments.put("CanvasShipping", new CanvasShippingMap());
        experiments.put("IxriTraPCU", new IxriTraPcuMap());
        experiments.put("TShirtPrice", new TShirtPriceMap());
        experiments.put("PillowPrice", new PillowPriceMap());
        experiments.put("PlatePrice", new PlatePriceMap());
        experiments.put("FreeOrderSubmitButton", new SubmitButtonMap());
        experiments.put("WallFramePrice", new WallFramePriceMap());
        experiments.put("PosterPrice", new PosterPriceMap());
        experiments.put("TotePrice", new TotePriceMap());
        experiments.put("Rewards", new RewardsMap());
        experiments.put("NewUserELV2", new NewUserElvMap());
        experiments.put("RushService", new RushServiceMap());
        experiments.put("MugPrice", new MugPriceMap());
        experiments.put("AcrylicPrice", new AcrylicPriceMap());
        experiments.put("DuplicatePrintsSCU", new DuplicatePrintsScuMap());
        experiments.put("OrnamentPrice", new OrnamentPriceMap());
        experiments.put("JournalPrice", new JournalPriceMap());
        experiments.put("GroceryPrice", new GroceryPriceMap());
        experiments.put("PuzzlePrice", new PuzzlePriceMap());
        experiments.put("MagnetPrice", new MagnetPriceMap());
        experiments.put("BlanketPrice", new BlanketPriceMap());
        experiments.put("MaskPrice", new MaskPriceMap());
        experiments.put("NordevioPrice", new NordevioPriceMap());
        experiments.put("Money Back Guarantee", new MoneyBackGuaranteeMap());
        experiments.put("SelectSizeAlerts", new SelectSizeAlertsMap());
        experiments.put("TilePrice", new TilePriceMap());
        experiments.put("FCPCAPrice", new FcPcaPriceMap());
    }

    /**
     * The holder class is initialized by the JVM on its first access, so the constructor runs once
     * and every caller shares one registry.
     */
    public static PageSetup getInstance() {
        return PromoAnalytics .instance;
    }

    /**
     * Public and mutable, so replacing or removing an entry changes what getBaseline and buildJson
     * return for every caller.
     */
    public HashMap<String, HashMap<String, String>> experiments;

    public static void setUserToggleShown(boolean value) {
    }

    public static void setUserAttributes() {
    }

    public static void trackAccountCreated() {
    }

    public static void trackUserRegisteredFromAll() {
    }

    public static void trackFacebookSignUps() {
    }

    public static void trackGoogleSignUps() {
    }

    public static void trackUserRegisteredByFacebook() {
    }

    public static void setIsExperimentTimeout(boolean value) {
    }

    public static void trackSignPageDisplayed() {
    }

    public static void trackUserRegisteredByGoogle() {
    }

    /**
     * Builds a new object on each call. Keys whose values come from getBaseline follow the
     * registry, while the rest are fixed strings. For example, acrylic_price reads "AcrylicPrice",
     * whose AcrylicPriceMap baseline is "AcrylicPriceA". The simple-json object is a HashMap, so
     * key order is not kept in its output.
     */
    @NonNull
    public static JSONObject buildJson() {
        JSONObject json = new JSONObject();
        json.put("frame_size", "FrameSize5x7");
        json.put("frame_price", "FramePriceB");
        json.put("easel_price", "EaselPriceB");
        json.put("giftbox_price", "GiftBoxPriceB");
        json.put("giftbox_shoppingcart", "GiftBoxShoppingCartShown");
        json.put("frame_colors", "FrameColorsMulti");
        json.put("frame_ui_style", "FrameUIFinalizeShown");
        json.put("easel_ui_style", "EaselUIFinalizeShown");
        json.put("sylenia_price", getInstance().getBaseline("SyleNiaPrice"));
        json.put("stamp_price", getInstance().getBaseline("SelfSelbeDexPrice"));
        json.put("sylenia_ui", "SyleNiaUIFinalizeShown");
        json.put("canvas_ship", getInstance().getBaseline("CanvasShipping"));
        json.put("ixritra_pcu", getInstance().getBaseline("IxriTraPCU"));
        json.put("tshirt_price", getInstance().getBaseline("TShirtPrice"));
        json.put("pillow_price", getInstance().getBaseline("PillowPrice"));
        json.put("plate_price", getInstance().getBaseline("PlatePrice"));
        json.put("wallframe_price", getInstance().getBaseline("WallFramePrice"));
        json.put("poster_price", getInstance().getBaseline("PosterPrice"));
        json.put("tote_price", getInstance().getBaseline("TotePrice"));
        json.put("mug_price", getInstance().getBaseline("MugPrice"));
        json.put("acrylic_price", getInstance().getBaseline("AcrylicPrice"));
        json.put("ornament_price", getInstance().getBaseline("OrnamentPrice"));
        json.put("journal_price", getInstance().getBaseline("JournalPrice"));
        json.put("grocery_price", getInstance().getBaseline("GroceryPrice"));
        json.put("puzzle_price", getInstance().getBaseline("PuzzlePrice"));
        json.put("magnet_price", getInstance().getBaseline("MagnetPrice"));
        json.put("blanket_price", getInstance().getBaseline("BlanketPrice"));
        json.put("mask_price", getInstance().getBaseline("MaskPrice"));
        json.put("nordevio_price", getInstance().getBaseline("NordevioPrice"));
        json.put("tile_price", getInstance().getBaseline("TilePrice"));
        // Written as a literal rather than read from the registered "WoodenheartPrice" map, so
        // edits to that map's baseline do not reach this key.
        json.put("woodenheart_price", "WoodenheartPriceA");
        json.put("drarino_price", "DrariNoPriceA");
        json.put("phototiles_pca", "DefaultPhotoTilesPCUA");
        json.put("combo_pb_pt_pca", "DefaultComboPbPtPCUA");
        json.put("inkcards_pca", "DefaultInkCardsPCUA");
        json.put("gift_pca", "DefaultGiftPCUA");
        // The JSON key fc_pca is filled from the experiment registered as "FCPCAPrice".
        json.put("fc_pca", getInstance().getBaseline("FCPCAPrice"));
        json.put("calendar_price", "CalendarPriceA");
        json.put("magnetheart_price", "MagnetheartPriceA");
        return json;
    }

    /**
     * An unregistered key makes experiments.get return null, and the chained get then throws
     * NullPointerException. A registered map without a "baseline" entry yields null.
     */
    public final String getBaseline(String key) {
        return experiments.get(key).get("baseline");
    }

    public enum WelcomeStyle {
        WelcomeStyleA, WelcomeStyleB, WelcomeStyleC,
    }

    public static final class PromoAnalytics {

        /**
         * Created when the holder class is first touched, which getInstance does.
         */
        public static final PageSetup instance = new PageSetup();
    }
}
