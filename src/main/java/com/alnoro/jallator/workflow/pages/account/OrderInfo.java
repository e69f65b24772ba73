/*
 * Models an order read from server JSON and derives the status text the order screens show.
 * convertObject parses by tag: "order" fills the top-level fields and recurses with "ship", "item"
 * and "reprint" for each nested array. Each parsed shipment then gets its DisplayInfo from
 * buildShipDisplay using the order's reprint flag. The numeric state maps to OrderState, and
 * on-hold, cancelled or shipment-less printing orders get a synthetic shipment carrying only
 * status text. getShipforAttempt later picks the shipment for an attempt and returns a copy whose
 * status wording depends on the product type.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.annotation.SuppressLint;

import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppUtils;
import app.analytics.tracking.LocaleHelper;

public final class OrderInfo {
    public String id;
    public String dateOrdered;
    public String addressId;

    public String albumId;

    /**
     * These button flags stay false when their keys are missing, because convertObject reads them
     * with a false default.
     */
    public boolean showCancelButton = false;
    public boolean canChangeAddress = false;
    public boolean showChangeAddressButton = false;
    public boolean showReorderButton = false;
    /**
     * Raw numeric order state; orderState holds its value mapped through convertOrderStateType.
     */
    public int state;

    public ArrayList<Shipment> shipments = new ArrayList<>();

    public ArrayList<OrderItem> items = new ArrayList<>();
    public ArrayList<Reprint> reprints = new ArrayList<>();

    public boolean isDesignatedVendor = false;
    public boolean isDesignatedProduct = false;
    public boolean isReprinted = false;

    public boolean isPrintableReady;
    public boolean isAlbumReady;

    public boolean isPhotosRemoved;
    public boolean contentBlock;
    public int isPa;
    public String url;
    /**
     * Full order JSON as received; reprintsJson is only set when a non-null reprints array is
     * present.
     */
    public String json;
    public String reprintsJson;

    /**
     * The auto_sending default lasts only until convertObject replaces it with the mapping of
     * state; an unknown state maps to error.
     */
    public OrderState orderState = OrderState.auto_sending;

    /**
     * Chooses wording from the shipped and delivered flags. Primary fields use the long dates and
     * secondary fields use the short ones. Example: isShipped true, isDelivered false and state
     * "Late" give primaryText from TXT_SHIP_ON with shipped, and primaryDetail from TXT_ARRIVE_BY
     * with delivered.
     */
    public static DisplayInfo buildShipDisplay(String shipStateName, boolean isShipped, boolean isDelivered, boolean isReprint, String shipped, String delivered, String shortShipped, String shortDelivered) {
        final DisplayInfo displayInfo = new DisplayInfo();
        displayInfo.shipState = convertShipStateType(shipStateName);
        if ((!isShipped) && (!isDelivered)) {
            // isReprint only changes this not-yet-shipped wording; the date is substituted into
            // the localized template with String.format.
            displayInfo.primaryText = LocaleHelper.getString(isReprint ? R.string.TXT_REPRINTING : R.string.TXT_PRINTING);
            displayInfo.primaryDetail = String.format(LocaleHelper.getString(R.string.TXT_ARRIVE_BY), delivered);
            displayInfo.secondaryText = LocaleHelper.getString(isReprint ? R.string.TXT_REPRINTING : R.string.TXT_PRINTING);
            displayInfo.secondaryDetail = String.format(LocaleHelper.getString(R.string.TXT_ARRIVE_BY), shortDelivered);
        } else if (isShipped && (!isDelivered)) {
            // A dormant shipped parcel shows a delivered-on date instead of arrive-by; every other
            // state, including error, uses arrive-by.
            if (displayInfo.shipState == ShipState.shipped_dormant) {
                displayInfo.primaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shipped);
                displayInfo.primaryDetail = String.format(LocaleHelper.getString(R.string.TXT_DELIVERED_ON), delivered);
                displayInfo.secondaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shortShipped);
                displayInfo.secondaryDetail = String.format(LocaleHelper.getString(R.string.TXT_DELIVERED_ON), shortDelivered);
            } else {
                displayInfo.primaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shipped);
                displayInfo.primaryDetail = String.format(LocaleHelper.getString(R.string.TXT_ARRIVE_BY), delivered);
                displayInfo.secondaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shortShipped);
                displayInfo.secondaryDetail = String.format(LocaleHelper.getString(R.string.TXT_ARRIVE_BY), shortDelivered);
            }

        } else if (isDelivered) {
            // Any delivered shipment lands here whatever isShipped says, because both earlier
            // branches require isDelivered to be false.
            displayInfo.primaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shipped);
            displayInfo.primaryDetail = String.format(LocaleHelper.getString(R.string.TXT_DELIVERED_ON), delivered);
            displayInfo.secondaryText = String.format(LocaleHelper.getString(R.string.TXT_SHIP_ON), shortShipped);
            displayInfo.secondaryDetail = String.format(LocaleHelper.getString(R.string.TXT_DELIVERED_ON), shortDelivered);
        }
        return displayInfo;
    }

    /**
     * Returns an OrderInfo, Shipment, OrderItem or Reprint depending on tag. It returns null for a
     * null json, a null tag or an unknown tag, and callers cast the result to the type they asked
     * for.
     */
    public static Object convertObject(JSONObject json, String tag) {
        Object result = null;

        if (json == null || tag == null) {
            return null;
        }
        switch (tag) {
            case "order":
                OrderInfo info = new OrderInfo();

                // optString yields an empty string rather than null when a key is missing.
                info.id = json.optString("id");
                info.dateOrdered = json.optString("date_ordered");

                String shipStateType = json.optString("shipStateType");

                boolean isIpsDone = AppUtils.optBoolean(json, "is_ips_done", false);

                info.addressId = json.optString("address_id");

                // isNull is true for both a missing key and an explicit JSON null. Checking it
                // first means neither case stores the text optString would produce for a null
                // value.
                info.albumId = json.isNull("album_id") ? "" : json.optString("album_id", "");

                boolean _canCancel = AppUtils.optBoolean(json, "can_cancel", false);
                info.showCancelButton = AppUtils.optBoolean(json, "show_cancel_button", false);
                info.canChangeAddress = AppUtils.optBoolean(json, "can_change_address", false);
                info.showChangeAddressButton = AppUtils.optBoolean(json, "show_change_address_button", false);
                info.showReorderButton = AppUtils.optBoolean(json, "show_reorder_button", false);

                info.state = json.optInt("state");

                info.isDesignatedVendor = AppUtils.optBoolean(json, "is_designated_vendor", false);
                info.isDesignatedProduct = AppUtils.optBoolean(json, "is_designated_product", false);
                info.isReprinted = AppUtils.optBoolean(json, "is_reprinted", false);
                // Plain optBoolean also gives false for a missing key.
                info.isPrintableReady = json.optBoolean("is_printable_ready");
                info.isAlbumReady = json.optBoolean("is_album_ready");
                info.addressId = json.optString("address_id");
                String previewUrl = json.optString("preview_url");
                info.isPhotosRemoved = AppUtils.optBoolean(json, "is_photos_removed", false);
                info.contentBlock = AppUtils.optBoolean(json, "content_block", false);
                info.isPa = json.optInt("is_pa");
                info.url = json.optString("url");

                // The mapping must happen before shipments are built, because the branches below
                // depend on it.
                info.orderState = convertOrderStateType(info.state);
                // On-hold and cancelled orders ignore any ship array and get one status-only
                // shipment; the on-hold one leaves secondaryText empty.
                if (info.orderState == OrderState.on_hold) {
                    // on_hold
                    Shipment shipment = new Shipment();
                    final DisplayInfo displayInfo = new DisplayInfo();
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_ON_HOLD);
                    displayInfo.secondaryText = "";
                    shipment.displayInfo = displayInfo;
                    info.shipments.add(shipment);

                } else if (info.orderState == OrderState.cancelled) {
                    // cancelled
                    Shipment shipment = new Shipment();
                    final DisplayInfo displayInfo = new DisplayInfo();
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_CANCELLED);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_CANCELLED);
                    shipment.displayInfo = displayInfo;
                    info.shipments.add(shipment);
                } else if (!json.isNull("ship")) {
                    JSONArray shipList = json.optJSONArray("ship");
                    String decodeShip = shipList.toString();
                    for (int i = 0; i < shipList.length(); i++) {
                        JSONObject shipJson = shipList.optJSONObject(i);
                        if (shipJson != null) {
                            // Each element is parsed with the "ship" tag, which builds its display
                            // with isReprint false. The display is then rebuilt with the order's
                            // isReprinted flag.
                            Shipment shipment = (Shipment) convertObject(shipJson, "ship");
                            if (shipment != null) {
                                // Adjust display info according to other results in the same order.
                                shipment.displayInfo = buildShipDisplay(shipment.shipStateName,
                                        shipment.isShipped, shipment.isDelivered, info.isReprinted,
                                        shipment.shipped, shipment.delivered, shipment.shippedShort, shipment.deliveredShort);
                                info.shipments.add(shipment);
                            }
                        }
                    }
                }
                // A printing order without any shipment still shows a printing status.
                if (info.orderState == OrderState.printing && info.shipments.isEmpty()) {
                    // Also runs when the ship array was absent or held no object entries.
                    Shipment shipment = new Shipment();
                    final DisplayInfo displayInfo = new DisplayInfo();
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_PRINTING);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_PRINTING);
                    shipment.displayInfo = displayInfo;
                    info.shipments.add(shipment);
                }

                if (!json.isNull("items")) {
                    JSONArray itemJsonList = json.optJSONArray("items");
                    for (int i = 0; i < itemJsonList.length(); i++) {
                        JSONObject item = itemJsonList.optJSONObject(i);
                        if (item != null) {
                            // Items and reprints are appended in array order, and entries that are
                            // not objects are skipped.
                            OrderItem orderItem = (OrderItem) convertObject(item, "item");
                            info.items.add(orderItem);
                        }
                    }
                }
                if (!json.isNull("reprints")) {
                    JSONArray jsonList = json.optJSONArray("reprints");
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject item = jsonList.optJSONObject(i);
                        if (item != null) {
                            Reprint reprint = (Reprint) convertObject(item, "reprint");
                            info.reprints.add(reprint);
                        }
                    }
                    info.reprintsJson = jsonList.toString();
                }

                info.json = json.toString();

                return info;

            case "item":
                OrderItem orderItem = new OrderItem();
                // Only the assigned fields are kept; numbers default to 0 when their keys are
                // missing.
                orderItem.attempt = json.optInt("attempt");
                orderItem.id = json.optString("id");
                orderItem.realCartItemId = json.optString("real_cart_item_id");
                orderItem.title = json.optString("title");
                orderItem.thumbnail = json.optString("thumbnail");
                orderItem.productTypeId = json.optInt("product_type_id");
                orderItem.productTypeId2 = json.optInt("product_type_id_2");
                int quantity = json.optInt("quantity");
                orderItem.state = json.optInt("state");

                result = orderItem;
                break;

            case "ship":
                Shipment shipment = new Shipment();
                shipment.attempt = json.optInt("attempt");
                int importID = json.optInt("product_type_id");
                int importID2 = json.optInt("product_type_id_2");
                String trackingNo = json.optString("tracking_no");
                JSONArray shipList = json.optJSONArray("tracking_no_list");
                // A missing tracking_no_list leaves trackingNumbers empty; entries are added in
                // array order.
                if (shipList != null) {
                    for (int i = 0; i < shipList.length(); i++) {
                        String trackingNumber = shipList.optString(i);
                        shipment.trackingNumbers.add(trackingNumber);
                    }
                }
                shipment.isShipped = AppUtils.optBoolean(json, "is_shipped", false);
                shipment.isDelivered = AppUtils.optBoolean(json, "is_delivered", false);
                shipment.shipped = json.optString("shipped");
                shipment.delivered = json.optString("delivered");
                shipment.shippedShort = json.optString("shipped_s");
                shipment.deliveredShort = json.optString("delivered_s");
                long shipped_ts = json.optLong("shipped_ts");
                long delivered_ts = json.optLong("delivered_ts");
                // Dormant, Not Late, Late, Very Late
                shipment.shipStateName = json.optString("state");

                shipment.canReprint = AppUtils.optBoolean(json, "can_reprint", false);
                shipment.canNotReprintReason = json.optString("can_not_reprint_reason");
                shipment.reprintWarningTitle = json.optString("reprint_warning_title");
                shipment.reprintWarningMessage = json.optString("reprint_warning_message");

                // Built with isReprint false; the order parser rebuilds it, so a shipment parsed
                // on its own never shows reprinting wording.
                shipment.displayInfo = buildShipDisplay(shipment.shipStateName,
                        shipment.isShipped, shipment.isDelivered, false,
                        shipment.shipped, shipment.delivered, shipment.shippedShort, shipment.deliveredShort);

                result = shipment;
                break;

            case "reprint":
                // Only attempt, date shipped, option id, title and the two product type ids are
                // kept.
                Reprint reprint = new Reprint();
                reprint.attempt = json.optInt("attempt");
                reprint.dateShipped = json.optString("date_shipped");
                reprint.optionId = json.optString("option_id");
                int qty = json.optInt("quantity");
                String abbr = json.optString("abbr");
                reprint.title = json.optString("title");
                reprint.productTypeId = json.optInt("product_type_id");
                reprint.productTypeId2 = json.optInt("product_type_id_2");
                String previewUrls = json.optString("preview_url");

                result = reprint;
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Matches exact, case-sensitive state strings; anything else, such as the empty text read for
     * a missing key, becomes error.
     */
    public static ShipState convertShipStateType(String shipStateTypeString) {
        switch (shipStateTypeString) {
            case "Not Late":
                return ShipState.shipped_not_late;
            case "Late":
                return ShipState.shipped_late;
            case "Very Late":
                return ShipState.shipped_very_late;
            case "Dormant":
                return ShipState.shipped_dormant;

            default:
                return ShipState.error;
        }
    }

    /**
     * Always returns a new Shipment rather than an element of the list. State 9 gives a
     * cancelled-only shipment and a null or empty list gives a blank one. Otherwise it copies the
     * first shipment whose attempt matches, or failing that the first in the list, with a
     * rewritten DisplayInfo.
     */
    @SuppressLint("SwitchIntDef")
    public static OrderInfo.Shipment getShipforAttempt(int importID, int attempt, int state, ArrayList<Shipment> shipmentList) {
        Shipment shipment = null;
        // 9 is the same code convertOrderStateType maps to cancelled.
        if (state == 9) {
            // Order was cancelled
            Shipment d = new Shipment();
            final DisplayInfo displayInfo = new DisplayInfo();
            displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_CANCELLED);
            displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_CANCELLED);
            d.displayInfo = displayInfo;
            return d;
        }
        if (shipmentList == null || shipmentList.size() == 0) {
            // A blank Shipment has a default DisplayInfo with null texts and shipState
            // shipped_not_late.
            return new Shipment();
        }
        for (Shipment s : shipmentList) {
            if (s.attempt == attempt) {
                shipment = s;
                break;
            }
        }
        // Example: for a list with attempts 1 and 2 in that order, asking for attempt 3 uses the
        // attempt 1 shipment.
        if (shipment == null) shipment = shipmentList.get(0);

        DisplayInfo displayInfo = new OrderInfo.DisplayInfo();

        // The wording is swapped by product type only when the chosen primary text equals the
        // localized printing string; any other primary text is copied as is.
        if (LocaleHelper.getString(R.string.TXT_PRINTING).equals(shipment.displayInfo.primaryText)) {
            // Types -10, 5, 54 and 1 keep the printing text, 2 gives producing, 64 crafting, 65
            // printing, and any other type manufacturing, in both lines. Example: importID 7 gives
            // TXT_MANUFACTURING twice.
            switch (importID) {
                case -10:
                case 5:
                case 54:
                case 1:
                    displayInfo.primaryText = shipment.displayInfo.primaryText;
                    displayInfo.secondaryText = shipment.displayInfo.primaryText;
                    break;
                case 2:
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_PRODUCING);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_PRODUCING);
                    break;
                case 64:
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_CRAFTING);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_CRAFTING);
                    break;
                case 65:
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_PRINTING);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_PRINTING);
                    break;

                default:
                    displayInfo.primaryText = LocaleHelper.getString(R.string.TXT_MANUFACTURING);
                    displayInfo.secondaryText = LocaleHelper.getString(R.string.TXT_MANUFACTURING);
                    break;
            }
        } else {
            // secondaryText takes the primary text rather than the shipment's own secondaryText,
            // so both lines read the same.
            displayInfo.primaryText = shipment.displayInfo.primaryText;
            displayInfo.secondaryText = shipment.displayInfo.primaryText;
        }
        // Details and shipState come from the chosen shipment whichever branch ran.
        displayInfo.primaryDetail = shipment.displayInfo.primaryDetail;
        displayInfo.secondaryDetail = shipment.displayInfo.secondaryDetail;
        displayInfo.shipState = shipment.displayInfo.shipState;

        Shipment d = new Shipment();
        d.attempt = shipment.attempt;

        d.canReprint = shipment.canReprint;
        d.delivered = shipment.delivered;
        d.deliveredShort = shipment.deliveredShort;
        d.isDelivered = shipment.isDelivered;
        d.isShipped = shipment.isShipped;
        d.shipped = shipment.shipped;
        d.shippedShort = shipment.shippedShort;
        d.shipStateName = shipment.shipStateName;
        d.displayInfo = displayInfo;
        d.canNotReprintReason = shipment.canNotReprintReason;
        d.reprintWarningTitle = shipment.reprintWarningTitle;
        d.reprintWarningMessage = shipment.reprintWarningMessage;
        // The list reference is shared, not copied, so changes made through either shipment are
        // seen by both.
        d.trackingNumbers = shipment.trackingNumbers;
        return d;
    }

    public static OrderState convertOrderStateType(int value) {
        // Unknown codes map to error; 9 also drives the cancelled check in getShipforAttempt.
        switch (value) {
            case 16:
                return OrderState.auto_sending;
            case 8:
                return OrderState.printing;
            case 6:
                return OrderState.shipped;
            case 9:
                return OrderState.cancelled;
            case 13:
                return OrderState.on_hold;
            default:
                return OrderState.error;
        }
    }


    // Get primary Reprint item: the first one with product type id 90.
    public final Reprint findPrimaryReprint() {
        for (int i = 0; i < reprints.size(); i++) {
            Reprint reprint = reprints.get(i);
            // Objects.equals boxes both ints, so this is a plain value comparison.
            if (Objects.equals(reprint.productTypeId, 90)) {
                return reprint;
            }
        }
        return null;
    }

    /**
     * Derived from a shipment's state text; error covers unrecognized text.
     */
    public enum ShipState {
        shipped_not_late,
        shipped_late,
        shipped_very_late,
        shipped_dormant,
        error
    }

    public static final class Reprint {

        public int attempt;
        public String dateShipped;
        public String optionId;
        public int productTypeId;
        public int productTypeId2;
        public String title;

    }

    public static final class Shipment {

        public int attempt;
        public ArrayList<String> trackingNumbers = new ArrayList<>();
        public boolean isShipped;
        public boolean isDelivered;
        public String shipped;
        public String delivered;
        public String shippedShort;
        public String deliveredShort;
        public String shipStateName;
        /**
         * Starts as an empty DisplayInfo, so getShipforAttempt can read displayInfo fields without
         * a null check.
         */
        public DisplayInfo displayInfo = new DisplayInfo();

        public boolean canReprint;
        public String canNotReprintReason;
        public String reprintWarningTitle;
        public String reprintWarningMessage;
    }

    public static final class OrderItem {

        public int attempt;
        public String id;
        public String realCartItemId;
        public String title;
        public String thumbnail;
        public int productTypeId;
        public int productTypeId2;
        public int state;

    }

    public static final class DisplayInfo {

        /**
         * Synthetic on-hold, cancelled and printing shipments never set this field, so they carry
         * this default.
         */
        public ShipState shipState = ShipState.shipped_not_late;

        public String primaryText;
        public String primaryDetail;
        public String secondaryText;
        public String secondaryDetail;

    }

    /**
     * Mapped from the numeric state by convertOrderStateType; error covers unknown codes.
     */
    public enum OrderState {
        auto_sending,
        printing,
        shipped,
        cancelled,
        error,
        on_hold
    }

}
