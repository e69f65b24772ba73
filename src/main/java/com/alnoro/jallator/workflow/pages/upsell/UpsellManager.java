/*
 * Keeps the app's upsell state in a lazily created singleton and ends upsell mode by asking the
 * server to reset the pending order's payment. Per-product deep link data and the pending upsell
 * order live in PreferenceStore under keys such as "upsellData_<type>", "upsellData_ts_<type>",
 * "upsell_order_id" and "order_pending_upsell", so static checks can read them without the
 * instance. A typical path: setCurrentUpsell records the shown product type, removeUpsellItem
 * drops it, clears its cart and editor data, and records deep link history. notifyNoUpsell then
 * calls requestResetPay, whose callback runs leaveUpsellMode to clear the order id, the pending
 * flag and the cached data. The static lastProductType is shared by setCurrentUpsell,
 * removeUpsellItem, getLastProductType and leaveUpsellMode, so the order in which they run decides
 * which type gets cleared.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.app.Activity;
import android.text.TextUtils;

import app.upsell.SerializableMarker;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import account.AccountManager;
import account.RemoteConfig;

import app.analytics.tracking.DeepLinkHelper;
import app.analytics.tracking.LocaleHelper;
import app.cart.drarino.DrariNoManager;
import app.common.AppLog;
import app.common.DialogHelper;
import app.common.PreferenceStore;
import app.core3.AppPreferences;
import app.core.ApiClient;
import app.core.OrderSubmitCallback;
import app.designer.DesignerFlags;
import app.log.Logger;
import app.mask.MaskManager;
import app.garlevel.GarleVelHelper;
import app.photoedit.PhotoEditState;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;
import app.util3.SingletonHolder;

import jalvafen.DeviceDataUtil;

import solnovik.McActivityRepository;

import nordevio.NordeVioCache;


import payment.PaymentMethod;


import app.cart.CartCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * UpsellManager
 *
 * Manages the upsells, using singleton pattern
 *
 */

public final class UpsellManager {

    /**
     * Created by the first getInstance call; the static helpers that need instance data, such as
     * isLastUpsell, reach it through getInstance.
     */
    public static UpsellManager sInstance;

    /**
     * Set back to null by leaveUpsellMode.
     */
    public SerializableMarker pendingCallback;

    /** The upsell order id **/
    public String upsellOrderId;

    /** Upsell products available **/
    public ArrayList<MDProductFactory.ProductGroup> upsellItems = new ArrayList<>();

    /** Current upsell product **/
    public MDProductFactory.ProductGroup currentUpsell;

    /** Flag to indicate if upsell is enabled or not **/
    public boolean enabled = false;

    /** Extra data related with upsell **/
    public HashMap<String, String> upsellDataCache = new HashMap<>();

    /** Upsell workflow mode  **/
    public UpsellWorkflow workflowMode = UpsellWorkflow.NORMAL;

    /** Upsell source  **/
    public String upsellSource = null;

    public HashMap extraData = new HashMap();

    public String pendingOrderId = null;

    public boolean waiting = false;
    public String note = "";

    /**
     * Filled by recordDeeplinkHistory, which writes the whole set to AppPreferences under
     * "historyDeeplinkUrls" after each addition.
     */
    public HashSet historyDeeplinkUrls = new HashSet();

    /**
     * Runs in two phases: ids of upsell-only items are collected first, then removed. Collecting
     * first means the indexed loop never walks a list that is shrinking under it.
     */
    public static void clearUpsellCartItems( ) {
        // delete all the items for upsell
        CartCacheManager.getInstance().clear(); // delete journal item
        MaskManager.getInstance().clearMaskItems(); // delete all the mask item
        // Also resets the shared photo edit state, so no upsell editing data survives the clear.
        PhotoEditState.getInstance().reset();

        Cart cart = Cart.getInstance();
        ArrayList<String> ids = new ArrayList<>();
        List<Cart.CartItem> items = cart.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Only items flagged isJustForUpsell are removed; ordinary cart items stay.
            if (items.get(i).isJustForUpsell) {
                ids.add(items.get(i).itemId);
            }
        }
        // Removal runs while holding the monitor of cart.itemsList, so other code that locks the
        // same list sees the items either all present or all removed.
        synchronized (cart.itemsList) {
            for (String id : ids) {
                cart.removeItem(cart.findItemById(id));
            }
        }
    }

    /**
     * The key is "upsellData_" plus the enum name, e.g. MAGNET reads "upsellData_MAGNET". Returns
     * "" when nothing is saved. pt must not be null, because pt.name() is called on it.
     */
    public static String getUpsellData(ProductType pt) {
        String key = "upsellData_" + pt.name();
        return PreferenceStore.instance().getString(key, "");
    }

    /**
     * A null value is ignored and nothing is written. An empty string is stored and removes the
     * matching "upsellData_ts_" timestamp. Any other value also stamps the current time, which
     * canShowUpsell uses to expire the magnet deep link.
     */
    public static void saveUpsellData(ProductType pt, String data) {

        if (data == null) return;

        String key = "upsellData_" + pt.name();

        PreferenceStore.instance().putString(key, data);

        if (TextUtils.isEmpty(data)) {
            PreferenceStore.instance().remove("upsellData_ts_" + pt.name());
        }
        else {
            // The value comes first and the key second, the same order used by the getLong(0L,
            // key) read in canShowUpsell.
            PreferenceStore.instance().putLong(System.currentTimeMillis(), "upsellData_ts_" + pt.name());
        }
    }

    /**
     * Consumes the saved deep link data for pt: when some is saved, it may be added to history and
     * is then always cleared, so each saved link is handled once.
     */
    public void recordDeeplinkHistory(ProductType pt) {

        String data = UpsellManager.getUpsellData(pt);

        if (!TextUtils.isEmpty(data) ) {
            // True in a deeplink workflow for canvas ship, mask, journal, NordeVio, magnet or
            // dynamic; those links are not added to history.
            boolean bDone = (workflowMode != null && UpsellWorkflow.isFromDeeplink(workflowMode) &&
                    (ProductType.CANVAS_SHIP == pt || ProductType.MASK == pt ||
                            ProductType.JOURNAL == pt || ProductType.NORDEVIO == pt || ProductType.MAGNET == pt || ProductType.DYNAMIC == pt));

            if (!bDone) {
                historyDeeplinkUrls.add(data);
                AppPreferences.instance().storage.putStringSet2("historyDeeplinkUrls", historyDeeplinkUrls);
            }

            // Saving "" also removes the timestamp, see saveUpsellData.
            UpsellManager.saveUpsellData(pt, "");
        }
    }

    // keep track of last upsell product type
    public static ProductType lastProductType;
    /**
     * Falls back to the "fp_last_product_type" preference only while the static field is null. A
     * missing key or a name that is no enum constant makes valueOf throw; the exception is caught,
     * the field stays null, and the next call tries again.
     */
    @Deprecated
    public static ProductType getLastProductType() {
        if (lastProductType == null) {
            try {
                lastProductType = ProductType.valueOf(PreferenceStore.instance().getString("fp_last_product_type", null));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return lastProductType;
    }

    /**
     * Delegates to GarleVelHelper's current workflow and ignores workflowMode.
     */
    @Deprecated
    public static UpsellWorkflow getLastMode() {
        return GarleVelHelper.getInstance().getCurrentWorkflow();
    }

    /**
     * True when no other upsell is left after the one shown now.
     */
    public static boolean isLastUpsell() {
        // A size of 1 means the current upsell is the only one left; an empty list also counts as
        // last.
        return getInstance().upsellItems.size() <= 1;
    }

    /**
     * Ends the upsell flow: opens the confirmation of the first order in the cart, closes the
     * screen and tells the server that no further upsell follows. With no orders only the
     * screen closes.
     */
    public void finishFlow(Activity activity) {
        LinkedList<Cart.OrderEntry> orders = Cart.getInstance().orderList;
        if (orders != null && orders.size() > 0) {
            Cart.OrderEntry entry = orders.get(0);
            // If starting the confirmation screen fails, the exception is reported and the flow
            // still notifies the server and finishes.
            try {
                OrderConfirmActivity.actionStart(activity, entry.response, entry.summary,
                        Cart.getInstance().shippingMethod, entry.paymentType, null, 0);
            } catch (Exception e) {
                AppLog.sendExceptionToGA(e);
            }
            // Passing null means nobody hears the outcome. The server is only called when
            // isUpsellOrderPending is true.
            notifyNoUpsell(null);
        }
        activity.finish();
    }

    /**
     * Delegates to the upsell4 manager's level; isDrawerOrDeeplinkUpsell tests the same level
     * against 2.
     */
    public static int getUpsellStatus () {
        return app.upsell4.UpsellManager.getInstance().getUpsellLevel();
    }

    /**
     * Both must hold: a non-empty "upsell_order_id" and the "order_pending_upsell" flag.
     * setUpsellOrderId(null) or setOrderPendingUpsell(false) alone is enough to make this false.
     */
    public static boolean isUpsellOrderPending () {
        return !TextUtils.isEmpty(PreferenceStore.instance().getString("upsell_order_id", ""))
                && PreferenceStore.instance().getBoolean("order_pending_upsell", false);
    }

    public static void setOrderPendingUpsell (boolean b) {
        PreferenceStore.instance().putBoolean("order_pending_upsell", b);
    }

    /**
     * Creates the instance on first use; later calls return the same object until sInstance is
     * reassigned.
     */
    public static UpsellManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpsellManager();
        }
        return sInstance;
    }

    /**
     * Picks the message in order of priority. First comes the first order's summary message, with
     * its title when one is set. Next, when shippingMethod equals "expship" ignoring case, the
     * express day range is used. Otherwise, including a null shippingMethod, the standard day
     * range is used.
     */
    public static void showConfirmationDlg(Activity a) {

        final RemoteConfig.ShippingDayKind kindMax = RemoteConfig.ShippingDayKind.FBYShippingDayStdMax;
        final RemoteConfig.ShippingDayKind kindMin = RemoteConfig.ShippingDayKind.FBYShippingDayStdMin;

        String msg;
        String title = LocaleHelper.getString(R.string.DLG_TITLE_UPSELL_ORDER_COMPLETE);

        CartSummary cs = null;
        try {
            Cart.getInstance();
            // Any exception while reading the order list is swallowed and leaves cs null, so the
            // shipping-day message is used instead.
            LinkedList<Cart.OrderEntry> orderList = Cart.orderList;
            if (orderList != null && orderList.size() > 0) {
                Cart.OrderEntry entry = orderList.get(0);
                cs = entry.summary;
            }
        }
        catch (Exception ex) {}

        if (cs != null && !TextUtils.isEmpty(cs.orderCompleteMessage)) {
            msg = cs.orderCompleteMessage;

            if (!TextUtils.isEmpty(cs.orderCompleteTitle)) {
                title = cs.orderCompleteTitle;
            }

        }
        else {
            msg = Cart.getInstance().shippingMethod;
            if (msg == null) {

                final int min = RemoteConfig.getShippingDay( kindMin );
                final int max = RemoteConfig.getShippingDay( kindMax );

                // The minimum and maximum days are passed to the welcome format in that order.
                msg = String.format(LocaleHelper.getString(R.string.TXT_UPSELL_WELCOME),  min, max);
            }
            else {
                if (msg.compareToIgnoreCase( "expship" ) == 0) {
                    final int min = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMin);
                    final int max = RemoteConfig.getShippingDay(RemoteConfig.ShippingDayKind.FBYShippingDayExpMax);
                    msg = String.format(LocaleHelper.getString(R.string.TXT_UPSELL_WELCOME),  min, max);

                } else {
                    final int min = RemoteConfig.getShippingDay(kindMin);
                    final int max = RemoteConfig.getShippingDay(kindMax);

                    msg = String.format(LocaleHelper.getString(R.string.TXT_UPSELL_WELCOME), min, max);
                }
            }
        }

        DialogHelper.show(a, title, msg , 6000);
    }

    /**
     * removeHiddenUpsells runs on the upsell4 manager both before and after the face data flag is
     * set on it.
     */
    public static void setDeeplinkFlag( boolean hasFaceData ) {

        app.upsell4.UpsellManager.getInstance().removeHiddenUpsells();
        GarleVelHelper.getInstance();
        app.upsell4.UpsellManager state = app.upsell4.UpsellManager.getInstance();
        state.setHasFaceData(hasFaceData);
        state.removeHiddenUpsells();
    }

    public static boolean isDrawerOrDeeplinkUpsell() {

        final app.upsell4.UpsellManager mgr = app.upsell4.UpsellManager.getInstance();
        // True only when the level is 2 and the upsell4 mode came from the drawer or from a deep
        // link.
        final boolean b = mgr.getUpsellLevel() == 2 &&
                (UpsellWorkflow.isFromDrawer(mgr.upsellMode) || UpsellWorkflow.isFromDeeplink(mgr.upsellMode));

        return b;
    }

    public static boolean isExpressShippingUpsell() {
        // Only the first product's sku of the current group is checked.
        MDProductFactory.ProductGroup pg = GarleVelHelper.getCurrentGroup();
        boolean b = false;
        if (pg != null) {
            try {
                // An empty product list throws here; the catch leaves b false.
                String sku = pg.products.get(0).sku;
                // The sku must pass the gift box check and also equal "exp_shipping_up".
                b = GarleVelHelper.isGiftBoxUpsellType( sku ) && sku.equals("exp_shipping_up");
            }
            catch (Exception ex) {}
        }
        return b;
    }

    /**
     * True when any of the GarleVelHelper type checks accepts the code; there is no logic of its
     * own beyond the OR chain.
     */
    public static boolean isUpsellType (String code) {

        return GarleVelHelper.isGiftBoxUpsellType( code ) || GarleVelHelper.isFrameUpsellType( code ) ||
                GarleVelHelper.isEaselUpsellType( code ) || GarleVelHelper.isCanvasUpsellType( code ) ||
                GarleVelHelper.isIxriTraUpsellType( code ) || GarleVelHelper.isTShirtUpsellType(code ) ||
                GarleVelHelper.isPlateUpsellType( code ) || GarleVelHelper.isWallFrameUpsellType(code ) ||
                GarleVelHelper.isPosterUpsellType( code ) || GarleVelHelper.isToteUpsellType( code ) ||
                GarleVelHelper.isAcrylicUpsellType(code) || GarleVelHelper.isOrnamentUpsellType(code) ||
                GarleVelHelper.isJournalUpsellType(code) || GarleVelHelper.isGroceryUpsellType(code) ||
                GarleVelHelper.isPuzzleUpsellType( code ) || GarleVelHelper.isMagnetUpsellType( code ) ||
                GarleVelHelper.isMaskUpsellType( code ) || GarleVelHelper.isNordeVioUpsellType( code ) ||
                GarleVelHelper.isSyleNiaUpsellType( code ) || GarleVelHelper.isIxriTraGifUpsellType( code ) ||
                GarleVelHelper.isPhotoTileUpsellType(code) || GarleVelHelper.isValreBexType(code) ||
                GarleVelHelper.isPhotoTileGifUpsellType(code) || GarleVelHelper.isComboPbPtPCAUpsellType(code) ||
                GarleVelHelper.isFreeTileUpsellType(code) || GarleVelHelper.isINKUpsellType(code) || GarleVelHelper.isFCUpsellType(code) ||
                GarleVelHelper.isSelbeDexUpsellType(code) || GarleVelHelper.isWoodenHeartType(code) || GarleVelHelper.isDrariNoType(code) ||
                GarleVelHelper.isGiftPCAType(code) || GarleVelHelper.isDynamicUpsellType(code);
    }

    public static boolean shouldShowUpsell(int materialTypeId, String sizeId, boolean isPosterUpsell) {
        // Easel and wallet sizes never show. Otherwise the poster flag wins; without it,
        // materialTypeId must be at least 0, and for 5 the size must be a poster type. Example:
        // (5, non-poster size, false) gives false, and (-1, any size, true) gives true.
        return !UpsellSizeCatalog.isEaselType(sizeId) && !UpsellSizeCatalog.isWalletType(sizeId) &&
                (isPosterUpsell || materialTypeId > -1 && (materialTypeId != 5 || GarleVelHelper.isPosterUpsellType( sizeId) )) ;
    }

    /**
     * Clears the deep link state when the current deep link matches one saved for an upsell product
     * or the mc activity tracking data.
     */
    public static void removePCUDeeplinkFromNormalWorkflow() {

        DeepLinkManager dlMgr = DeepLinkManager.sharedController();

        // Checks the magnet, mask, NordeVio, canvas ship and dynamic links in turn. Each match
        // clears the deep link state and UTM data, so several matches simply clear again.
        String url = UpsellManager.getUpsellData(ProductType.MAGNET);

        if (dlMgr.matchesDeepLinkUrl( url )) {
            dlMgr.clearDeepLinkState();
            DeepLinkManager.clearUtmData();
        }

        url = UpsellManager.getUpsellData(ProductType.MASK);
        if (dlMgr.matchesDeepLinkUrl(url)) {
            dlMgr.clearDeepLinkState();
            DeepLinkManager.clearUtmData();
        }

        url = UpsellManager.getUpsellData(ProductType.NORDEVIO);
        if (dlMgr.matchesDeepLinkUrl(url)) {
            dlMgr.clearDeepLinkState();
            DeepLinkManager.clearUtmData();
        }

        // canvas ship
        url = UpsellManager.getUpsellData(ProductType.CANVAS_SHIP);
        if (dlMgr.matchesDeepLinkUrl(url)) {
            dlMgr.clearDeepLinkState();
            DeepLinkManager.clearUtmData();
        }

        url = UpsellManager.getUpsellData(ProductType.DYNAMIC);
        if (dlMgr.matchesDeepLinkUrl(url)) {
            dlMgr.clearDeepLinkState();
            DeepLinkManager.clearUtmData();
        }

        // clear mc tracking
        if (dlMgr.matchesDeepLinkUrl( McActivityRepository.getInstance().utmData )) {
            // For the mc activity tracking link only the deep link state is cleared; the UTM data
            // is kept.
            dlMgr.clearDeepLinkState();
        }
    }


    /**
     * Always false without login or when the current deep link is blocked. After that each product
     * type has its own test; types without a branch get false.
     */
    public static boolean canShowUpsell( ProductType pt ) {

        boolean ret = false;

        final boolean isLogin  = AccountManager.hasLogin();
        if (!isLogin) {
            // upsell not opened w/o login.
            return ret;
        }

        if (DeepLinkHelper.isCurrentDeepLinkBlocked()) return ret;

        if (ProductType.MAGNET == pt) {

            // When the "mcmagnet_bday" activity exists, its free flag alone decides the result.
            final McActivityModel mc = McActivityRepository.getInstance().getActivity("mcmagnet_bday");
            if (mc != null) {
                return mc.isHasFree();
            }

            // otherwise use the saved magnet deeplink while it has not expired
            long ts = PreferenceStore.instance().getLong(0L, "upsellData_ts_" + pt.name());
            // With no timestamp saved, ts is 0 and diff is the whole current epoch time in
            // milliseconds, far beyond any normal expiry. Example: with an expiry of 86400000 and
            // data saved 3600000 ms ago, the age check passes.
            long diff = System.currentTimeMillis() - ts;
            boolean bDone = !TextUtils.isEmpty(getUpsellData(pt)) && AccountManager.hasFreeMagnet() && (diff <= RemoteConfig.getExpiredTimeForMagnetDrawer());

            ret = bDone;

        } else if (ProductType.CANVAS_SHIP == pt) {
            ret = PhotoEditState.getInstance().hasFreeDeluxeCanvas();

        }  else if (ProductType.MASK == pt) {

            MaskManager.getInstance();

            // "mcmask_2107" is only consulted when "mcmask_2006" is not found.
            McActivityModel mc = McActivityRepository.getInstance().getActivity("mcmask_2006");
            if (mc == null) {
                mc = McActivityRepository.getInstance().getActivity("mcmask_2107");
            }

            ret =  mc != null && mc.isHasFree();
        } else if (ProductType.JOURNAL == pt) {

            CartCacheManager.getInstance();

            McActivityModel mc = McActivityRepository.getInstance().getActivity("mcnotebook_2105");
            ret =  mc != null && mc.isHasFree();
        } else if (ProductType.NORDEVIO == pt) {

            NordeVioCache.getInstance();

            McActivityModel mc = McActivityRepository.getInstance().getActivity("mcpopsocket_2006");
            ret =  mc != null && mc.isHasFree();

        } else if (ProductType.DYNAMIC == pt) {

            // Dynamic upsells depend only on the designer flag, not on any saved deep link.
            ret = DesignerFlags.getInstance().isEnabled();
        }
        else if (pt == null) {

            // A null type asks the repository for its default activity; the null test sits last,
            // so the comparisons above it simply fail first.
            McActivityModel mc = McActivityRepository.getInstance().getActivity(null);
            ret = mc != null && mc.isHasFree();
        }

        return ret;
    }

    /**
     * My Deals feature:
     * A logged in user with an effective drawer gets My Deals if it was enabled from a deeplink
     * or from the drawer; a user who is not logged in only if it was enabled from a deeplink.
     *
     * @return whether My Deals is enabled
     */
    public static boolean isGarleVelEnabled() {

        boolean isLogin = AccountManager.hasLogin();

        if (isLogin) {

            JSONObject joDrawersData = GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo();

            // The drawer counts as effective only when the loaded JSON has a non-empty "list"
            // array.
            boolean hasEffectiveDrawer = joDrawersData != null && joDrawersData.optJSONArray("list") != null && joDrawersData.optJSONArray("list").length() > 0;

            if (hasEffectiveDrawer) {
                // The deep link preference only overrides the drawer setting when the drawer is
                // effective.
                if (PreferenceStore.instance().getBoolean("show_my_deals_from_deeplink", false)) {
                    return true;
                }
                return AccountManager.isGarleVelFromDrawerEnabled();
            }

            // A logged-in user without an effective drawer gets false even if the deep link
            // preference is set.
            return false;

        } else { // not login
            return PreferenceStore.instance().getBoolean("show_my_deals_from_deeplink", false);
        }
    }

    /**
     * mode and mode.source must be non-null, since source.equals is called without a check.
     * "drawer" and "deeplink" pick their cart types; any other source selects the normal print
     * cart.
     */
    public void setWorkflowMode(UpsellWorkflow mode) {
        workflowMode = mode;

        if (mode.source.equals("drawer")) {
            Cart.CartHolder.setCurrentCartType(Cart.CartType.MyDealFromDrawer);
        } else if (mode.source.equals("deeplink")) {
            Cart.CartHolder.setCurrentCartType(Cart.CartType.PCUFromDeekLink);
        } else {
            Cart.CartHolder.setCurrentCartType(Cart.CartType.NormalPrint);

            // remove upsell items without photos from the cart
            Cart cart = Cart.getInstance();
            List<Cart.CartItem> items = Cart.getInstance().getItems();
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Cart.CartItem item = items.get(i);
                // Only upsell-only items with no photo uri are removed; upsell items that already
                // have a photo stay in the cart.
                if (item.isJustForUpsell && TextUtils.isEmpty(item.uri)) {
                    ids.add(item.itemId);
                }
            }
            synchronized (cart.itemsList) {
                for (String id : ids) {
                    cart.removeItem(cart.findItemById(id));
                }
            }
        }

        // Any source other than "normal" then empties the whole cart, after the cart type has been
        // switched.
        if (workflowMode != null && !workflowMode.source.equals("normal")) {
            Cart.getInstance().clearCart();
        }
    }

    /**
     * Runs the normal-source branch of setWorkflowMode, which removes upsell items without photos.
     */
    public void resetWorkflowMode () {
        setWorkflowMode( UpsellWorkflow.NORMAL );
    }

    /**
     * Does nothing, and never calls the callback, when no upsell order is pending. Passes clear =
     * false, so a failed reset keeps upsell mode.
     */
    public void notifyNoUpsell(final UpsellCallback callback) {
        Logger.d("c", "notifyNoUpsellAndClearIfSuccess");

        String upsellOrderId = PreferenceStore.instance().getString("upsell_order_id", "");
        if (isUpsellOrderPending()) {
            requestResetPay(callback, upsellOrderId, false);
        }

        Logger.d("==================", "notifyNoUpsellAndClearIfSuccess");
    }

    /**
     * Same as notifyNoUpsell except clear = true, so upsell mode is left even when the reset
     * request fails.
     */
    public void notifyNoUpsellAndReset(final UpsellCallback callback) {
        Logger.d("c", "notifyNoUpsellAndClearIfSuccess");

        String upsellOrderId = PreferenceStore.instance().getString("upsell_order_id", "");
        if (isUpsellOrderPending()) {
            requestResetPay(callback, upsellOrderId, true);
        }

        Logger.d("==================", "notifyNoUpsellAndClearIfSuccess");
    }

    public void removeUpsellItem( MDProductFactory.ProductGroup product ) {

        GarleVelHelper.getInstance();
        // The product is handed to the upsell4 manager before the null check, so a null product is
        // passed there too.
        app.upsell4.UpsellManager.getInstance().addSelectedUpsell( product );

        if (product == null) {
            return;
        }
        // Marks the cart total in the same step as the upsell change, before any items are
        // removed.
        Cart.getInstance().priceTotal = -1.0;

        // Finds the first group with the same product type and removes it. When lastProductType is
        // set and is not GIFTBOX, the group is appended again, which moves it to the end. Example:
        // [A, B, C] with B removed and lastProductType MAGNET becomes [A, C, B].
        for (MDProductFactory.ProductGroup pg : upsellItems) {
            if ( pg.productType == product.productType ) {
                upsellItems.remove(pg);
                if (UpsellManager.lastProductType != null && UpsellManager.lastProductType != ProductType.GIFTBOX) { // One page Upsell removed
                    upsellItems.add(pg);
                }
                // Breaking right after the list changes keeps the for-each iterator from being
                // advanced over the modified list.
                break;
            }
        }

        // With no recorded type, neither the cart items nor the deep link history are touched.
        if (UpsellManager.lastProductType != null) {
            // Clear cart if needed
            Cart.getInstance().removeItemsOfType(UpsellManager.lastProductType);

            // add record for upsell for deeplink
            if (workflowMode != null && UpsellWorkflow.isFromDeeplink(workflowMode)) {
                recordDeeplinkHistory(UpsellManager.lastProductType);
            }
        }

        // remove work flow data for current shown upsell
        final List<MDProductFactory.Product> plist = product.products;
        if (plist != null && plist.size() > 0) {

            // Each test looks at the first product's sku and clears only the store that belongs to
            // that kind: journal cache, mask items, NordeVio cache or DrariNo items.
            String sku = plist.get(0).sku;
            if (GarleVelHelper.isJournalUpsellType(sku)) { // journal
                CartCacheManager.getInstance().clear();
            }

            sku = plist.get(0).sku;
            if (GarleVelHelper.isMaskUpsellType(sku)) { // mask
                MaskManager.getInstance().clearMaskItems();
            }

            sku = plist.get(0).sku;
            if (GarleVelHelper.isNordeVioUpsellType(sku)) { // nordevio
                NordeVioCache.getInstance().reset();
            }

            sku = plist.get(0).sku;
            if (GarleVelHelper.isDrariNoType(sku)) { // photo bundle
                DrariNoManager.getInstance().items.clear();
            }
        }
    }

    /**
     * onRequestStart fires at once, before the request is queued. The reset is sent for
     * prevOrderId once the device data is ready.
     */
    public void requestResetPay(final UpsellCallback callback, String prevOrderId, final boolean clear) {
        Logger.d("c", "request_ResetPay");

        if (callback != null) {
            callback.onRequestStart();
        }

        ApiClient apiClient = ApiClient.getsInstance();
        ApiClient.ApiCallback apiCallback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                Logger.d("c", result.toString());
                // Customer info is refreshed only when the response's "result" flag is true, on
                // both the success and error paths.
                if (result.optBoolean("result")) {
                    AccountManager.updateDirectly(result.optJSONObject("customerInfo"));
                }

                if (callback != null) {
                    callback.onResult(result);
                }

                // A successful response always leaves upsell mode, whatever clear says.
                leaveUpsellMode();
            }

            @Override
            public void onError( JSONObject result ) {

                // On the error path the result may be null, and is then passed to onResult as
                // null.
                if (result != null && result.optBoolean("result")) {
                    AccountManager.updateDirectly(result.optJSONObject("customerInfo"));
                }

                if (callback != null) {
                    callback.onResult(result);
                }

                // On error, upsell mode is left only when the caller asked for it, see
                // notifyNoUpsellAndReset.
                if (clear) {
                    leaveUpsellMode();
                }
            }
        };
        // the reset request is sent once the device data is available
        DeviceDataUtil.waitDeviceData(new OrderSubmitCallback(apiClient, prevOrderId, apiCallback));
    }

    public void leaveUpsellMode() {
        Logger.d("c", "leaveUpsellMode");

        // Clearing the flag and the id makes isUpsellOrderPending false, so later notify calls do
        // not contact the server again.
        setOrderPendingUpsell( false );
        setUpsellOrderId( null );
        selectedDeal = null;
        pendingCallback = null;
        upsellDataCache.clear();

        // Also stored in the "fp_last_product_type" preference so that getLastProductType can read
        // it back.
        lastProductType = ProductType.NORMAL_PRINT; // means quit upsell mode
        PreferenceStore.instance().putString("fp_last_product_type",lastProductType.label);

    }

    /**
     * A null id removes the stored "upsell_order_id" key rather than storing an empty value.
     */
    public void setUpsellOrderId(String orderId) {
        upsellOrderId = orderId;

        if (orderId == null) {
            PreferenceStore.instance().remove("upsell_order_id");
        } else {
            PreferenceStore.instance().putString("upsell_order_id", upsellOrderId);
        }
    }

    /**
     * productType must be non-null because its name is saved, which getLastProductType later reads
     * with valueOf. product must be non-null because currentUpsell.productType is read right after
     * it is stored.
     */
    public void setCurrentUpsell( MDProductFactory.ProductGroup product, ProductType productType ) {
        lastProductType = productType;
        PreferenceStore.instance().putString("fp_last_product_type",lastProductType.name()); // save fp_last_product_type for garlevel
        currentUpsell = product;

        SingletonHolder.getInstance();
        String templateId = PreferenceStore.instance().getString(getInstance().currentUpsell.productType.label+"_last_edit_template_id", "");
    }

    /**
     * Used by requestResetPay: onRequestStart runs before the request, and onResult runs on
     * success or error with the server JSON, which can be null on error.
     */
    public interface UpsellCallback {
        void onRequestStart();

        void onResult(JSONObject result);
    }

    /**
     * Set back to null by leaveUpsellMode.
     */
    public PaymentMethod selectedDeal = null;
}
