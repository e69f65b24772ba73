/*
 * Builds and holds the checkout summary of an order from server JSON: totals, taxes, shipping,
 * promo texts, cart lines, print captions and upsell offers. The companion's static converters
 * take a response object and a summary to fill. They first copy shared totals through
 * convertCommonOrderInfo and the pre-checkout upsell through processPoBeforeCheckout. They then
 * rebuild their item maps and, except setupOrderInfoViaResponse, print items, upsell cells and
 * pay-button flags. Item maps are keyed by size keys, with free quantities split into separate
 * entries, and are reordered by item_sort after loading. Lookup methods then read the parsed
 * upsell cells and groups for display.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart

import android.text.TextUtils
import banner.upsell.BannerUpsell
import banner.upsell.BannerUpsellItem
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.UpsellSizeDescription
import app.common.AppUtils
import java.io.Serializable
import java.util.Collections
import java.util.Locale
import java.util.Objects
import listeners.CartItemList
import listeners.CartItemStub
import listeners.CartItemWithCode
import listeners.ShippingListItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.text.fixNewLine
import app.analytics.tracking.SizeTypesHelper

/**
 * Serializable holder whose public fields are filled by the companion converters. The instance is
 * changed in place, so a converter run on an existing summary overwrites some fields and leaves
 * others untouched when the response omits them, such as the VAT fields.
 */
class CartSummary : Serializable {
    
    /**
     * Display settings for one upsell group, created by setupUpsellingData from the
     * upsellingsGroup object; key is the JSON property name and the other fields come from
     * optString, so missing ones are empty strings.
     */
    class UpSellingGroup(@JvmField var key: String) : Serializable {
        @JvmField var title: String? = null
        @JvmField var name: String? = null
        @JvmField var bgColor: String? = null
        @JvmField var titleColor: String? = null
    }
    
    /**
     * One upsell offer parsed from the upsellings object; key is the JSON property name, and
     * identity for equals and hashCode is the pair of key and type, so two cells with the same key
     * but a different type are distinct.
     */
    class UpSellingCell(@JvmField var key: String) : Serializable {
        @JvmField var title: String? = null
        @JvmField var link: String? = null
        /**
         * NaN when the response amount is null or an empty string, otherwise the amount as a
         * float.
         */
        @JvmField var price: Float = 0f
        @JvmField var amountTxt: String? = null
        @JvmField var priceDescription: String? = null
        @JvmField var priceHtml: String? = null
        /**
         * Set as the negation of the response flag named disabled, so a missing flag yields true.
         */
        @JvmField var enabled: Boolean = false
        @JvmField var selected: Boolean = false
        @JvmField var selectable: Boolean = false
        @JvmField var discount: String? = null
        /**
         * Position hint used both as the insertion index while parsing and as the sort key
         * afterwards; 0 when the response omits it.
         */
        @JvmField var order: Int = 0
        @JvmField var descriptionColor: String? = null
        @JvmField var priceColor: String? = null
        @JvmField var group: String? = null
        @JvmField var groupName: String? = null
        @JvmField var groupTheme: String? = null
        @JvmField var noNeedRecalculate: Boolean = false
        @JvmField var isNew: Boolean = false
        @JvmField var alertessage: String? = null
        @JvmField var alertTitle: String? = null
        
        @JvmField var amountOriTxt: String? = null
        @JvmField var amountOriTxtColor: String? = null
        /**
         * Defaults to true here and also when the response omits amount_mul_lines.
         */
        @JvmField var amountMulLines: Boolean = true
        @JvmField var descHtml: String? = null
        @JvmField var highlightColor: String? = null
        
        /**
         * Holds the sku_info object serialised back to a JSON string, or null when the response
         * has no such object.
         */
        @JvmField var productInfo: String? = null
        
        private var viewCacheKey: String? = null
        
        @JvmField var type: String? = null
        @JvmField var thumbnail: GiftBoxInfo? = null
        @JvmField var groupFootName: String? = null
        @JvmField var discountFont: String? = null
        
        @JvmField var clickTrackingKey: String? = null
        @JvmField var isGarleVelUpselling: Boolean = false
        /**
         * Stays true unless the response sets isVisible to false.
         */
        @JvmField var isVisible: Boolean = true
        
        @JvmField var hide: Boolean = false
        @JvmField var showPrice: Boolean = true
        @JvmField var showInGroup: Boolean = false
        
        @JvmField var bannerUpsell: BannerUpsell? = null
        @JvmField var prefix_title: String? = null
        @JvmField var prefix_title_color: String? = null
        /**
         * Layout values for the pre-checkout buttons, read with optDouble without a fallback, so
         * each becomes NaN when its key is missing.
         */
        @JvmField var add_more_btn_top: Double = 0.0
        @JvmField var add_more_btn_width: Double = 0.0
        @JvmField var add_more_btn_height: Double = 0.0
        @JvmField var no_thanks_btn_top: Double = 0.0
        @JvmField var no_thanks_btn_width: Double = 0.0
        @JvmField var no_thanks_btn_height: Double = 0.0

        /**
         * Built from the same two fields that equals compares, so equal cells always produce equal
         * hashes.
         */
        override fun hashCode(): Int {
            return Objects.hash(key, type)
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) {
                return true
            }
            
            if (obj == null || javaClass != obj.javaClass) {
                return false
            }
            
            val cell = obj as UpSellingCell
            // Type matches when both are null or when they are equal strings; a null type never
            // matches a non-null one.
            return key == cell.key && ((type == null && cell.type == null) || type?.equals(cell.type) == true)
        }


        /**
         * Example: key gift with type box gives gift:_:box, and a null type prints as null.
         */
        override fun toString(): String {
            return "$key:_:$type"
        }
        
        /**
         * Copies the six button layout values into a new UpSellingPoItem, with key as
         * upselling_key and link as url; other fields of the result keep their defaults.
         */
        fun getUpSellingPoItem(): UpSellingPoItem {
            val upSellingPoItem = UpSellingPoItem()
            upSellingPoItem.add_more_btn_top = add_more_btn_top
            upSellingPoItem.add_more_btn_width = add_more_btn_width
            upSellingPoItem.add_more_btn_height = add_more_btn_height
            upSellingPoItem.no_thanks_btn_height = no_thanks_btn_height
            upSellingPoItem.no_thanks_btn_width = no_thanks_btn_width
            upSellingPoItem.no_thanks_btn_top = no_thanks_btn_top
            upSellingPoItem.upselling_key = key
            upSellingPoItem.url = link

            return upSellingPoItem
        }
    }
    
    /**
     * Shipping line shown in the summary; convertCommonOrderInfo fills it from shipping_name,
     * shipping_text, shipping_text_css and the shipping_time object.
     */
    class ShoppingCartShipping : Serializable {
        @JvmField var shippingName: String? = null
        @JvmField var shippingText: String? = null
        @JvmField var shippingTextHtml: String? = null
        /**
         * Taken from shipping_time.min and shipping_time.max; both keep their old values when
         * shipping_time is absent.
         */
        @JvmField var minDate: Int = 0
        @JvmField var maxDate: Int = 0
        
        companion object {
            private const val serialVersionUID = 378475286499671121L
        }
    }

    /**
     * One entry of the "print_items" array: a caption and its shipping time.
     */
    class CartSummaryPrintItem : Serializable {
        /**
         * Also serves as the key in print_items_map, so entries with the same caption replace one
         * another.
         */
        @JvmField var caption: String = ""
        @JvmField var shipping_time: String = ""
    }
    
    @JvmField var orderId: String? = null
    @JvmField var promo: String? = null
    @JvmField var promoOverlayDesc: String? = null
    @JvmField var promoDeeplinkDesc: String? = null
    @JvmField var promoUserDesc: String? = null
    @JvmField var from: String? = null
    /**
     * Bit set of TYPE_PHOTO_ONLY (1) and TYPE_EASEL_ONLY (2), OR-ed in per item; a cart holding
     * both kinds ends at 3, and the converters reset it to 0 before adding items.
     */
    @JvmField var cartType: Int = 0
    /**
     * Display lines keyed by size key, with free quantities split into their own entries; kept in
     * item_sort order by sortCartSummaryItem.
     */
    @JvmField var items_map = LinkedHashMap<String, CartSummaryItem>()
    /**
     * Groups from item_list, each holding product and shipping lines; convertItems appends to it,
     * so callers clear it first.
     */
    @JvmField var groupList = ArrayList<CartItemList>()
    /**
     * Print captions mapped to their items in response order; a later duplicate caption overwrites
     * an earlier one.
     */
    @JvmField var print_items_map = LinkedHashMap<String, CartSummaryPrintItem>()
    /**
     * Lines from real_cart_items, keyed by size key or real cart id; filled after items_map
     * because the size key is looked up there.
     */
    @JvmField var real_cart_items_map = LinkedHashMap<String, CartSummaryItem>()
    /**
     * Upsell cells, sorted ascending by order once setupUpsellingData has run.
     */
    @JvmField var upsellingsArray = ArrayList<UpSellingCell>()
    @JvmField var upsellingGroupArray = ArrayList<UpSellingGroup>()
    @JvmField var voucher: Float = 0f
    @JvmField var subtotalOrg: Float = 0f
    @JvmField var subtotal: Float = 0f
    @JvmField var shippingOrg: Float = 0f
    @JvmField var shipping: Float = 0f
    @JvmField var taxOrg: Float = 0f
    @JvmField var tax: Float = 0f
    @JvmField var stored_credits: Float = 0f
    @JvmField var stored_credits_discount: Float = 0f
    /**
     * Total before codes, computed as subtotalOrg + shippingOrg + taxOrg + additionalTax in
     * convertCommonOrderInfo.
     */
    @JvmField var grandtotolOrg: Float = 0f
    @JvmField var grandtotal: Float = 0f
    @JvmField var refund: Float = 0f
    @JvmField var discount: Float = 0f
    /**
     * 0 when sss_discount is null or missing, and the title below is then null.
     */
    @JvmField var sale_8x10_discount_value: Float = 0f
    @JvmField var sale_8x10_discount_title: String? = null
    @JvmField var freeExceeded = 0
    @JvmField var shoppingCartShipping = ShoppingCartShipping()
    @JvmField var shippingTotal: String? = null
    @JvmField var pt_download_link: String? = null
    /**
     * True only when every entry of items_map is cancelled; an empty map also yields true.
     */
    @JvmField var is_all_cancelled: Boolean = false
    @JvmField var isFrameOrder: Boolean = false
    @JvmField var split_order: Boolean = false
    /**
     * Set by the order-info, pay and self-service converters; setupOrderInfoViaResponse leaves it
     * unchanged.
     */
    @JvmField var hasInit: Boolean = false
    @JvmField var showBanner: Boolean = false
    @JvmField var bannerText: String? = null
    @JvmField var bannerSmallText: String? = null
    @JvmField var vatRate: String = ""
    /**
     * Nullable, but only ever assigned a float here; it keeps 0 or its previous value when vat_fee
     * is absent or null.
     */
    @JvmField var vatFee: Float? = 0f
    @JvmField var vatNumber: String? = null
    @JvmField var vatDesc: String? = null
    /**
     * Parsed from upselling_po_before_checkout by processPoBeforeCheckout and reset to null when
     * that object is absent.
     */
    @JvmField var upSellingPoItem: UpSellingPoItem? = null
    @JvmField var rushTimerABResult: String? = null
    /**
     * -1 means no countdown; set from timer_count_down with the same fallback.
     */
    @JvmField var rushTimeCountDown: Long = -1L
    @JvmField var additionalTaxName: String? = null
    @JvmField var additionalTax: Float = 0f
    @JvmField var hcGcAutoClaimUrl: String = ""
    @JvmField var manufactureName: String = ""
    @JvmField var manufacturePrice: String = ""
    /**
     * Replaced only when the response has shipping_list; otherwise the previous list stays.
     */
    @JvmField var shippingList: List<ShippingListItem> = mutableListOf()
    @JvmField var showGooglePayButton: Boolean = false
    @JvmField var showPaypalButton: Boolean = false
    @JvmField var showCheckoutButton: Boolean = false
    @JvmField var orderCompleteTitle: String? = null
    @JvmField var orderCompleteMessage: String? = null
    /**
     * Copy of the shipping text, taken after convertCommonOrderInfo has set it from the same
     * response.
     */
    @JvmField var arriveDays: String? = null
    
    /**
     * Picks the first non-empty description in the fixed priority overlay, deeplink, user. For
     * example, an empty overlay text with a deeplink text returns the deeplink text, and three
     * empty texts return null.
     */
    fun getPromoDesc(): String? = when {
        !TextUtils.isEmpty(promoOverlayDesc) -> promoOverlayDesc
        !TextUtils.isEmpty(promoDeeplinkDesc) -> promoDeeplinkDesc
        !TextUtils.isEmpty(promoUserDesc) -> promoUserDesc
        else -> null
    }
    
    /**
     * Collections.sort is stable, so cells with equal order keep their insertion order; an empty
     * list is left alone.
     */
    private fun sortUpsellingItems() {
        upsellingsArray?.takeIf { it.size > 0 }?.let {
            Collections.sort(this.upsellingsArray, UpSellingCellOrderComparator())
        }
    }
    
    /**
     * Linear scan returning the first cell whose key equals the argument. A null key matches
     * nothing, and cells that share a key but differ in type are not told apart, so the earliest
     * in sorted order wins.
     */
    fun getUpsellItem(key: String?): UpSellingCell? {
        upsellingsArray?.let {
            for (i in 0 until it.size) {
                val cell = it[i]
                if (cell.key.equals(key)) {
                    return cell
                }
            }
        }
        
        return null
    }
    
    /**
     * Returns only selectable cells. In theme mode a cell matches on groupTheme; in group mode it
     * must match on group and have an empty groupTheme, so themed cells are never returned by
     * group. The result is a new list in the sorted order of upsellingsArray and is empty when
     * nothing matches.
     */
    fun getSelectableUpsellItemsByGroup(groupOrTheme: String?, isTheme: Boolean): ArrayList<UpSellingCell> {
        val list = ArrayList<UpSellingCell>()
        if (upsellingsArray == null) {
            return list
        }
        
        for (i in 0 until upsellingsArray.size) {
            val cell = upsellingsArray[i]
            if (cell.selectable) {
                if (isTheme) {
                    if (cell.groupTheme?.equals(groupOrTheme) == true) {
                        list.add(cell)
                    }
                } else {
                    if (cell.group?.equals(groupOrTheme) == true && TextUtils.isEmpty(cell.groupTheme)) {
                        list.add(cell)
                    }
                }
            }
        }
        
        return list
    }
    
    /**
     * Returns every cell of the group regardless of selectable or theme, in sorted order; a null
     * key gives an empty list because no group string equals null.
     */
    fun getGroupedUpsellItems(groupKey: String?): ArrayList<UpSellingCell> {
        val list = ArrayList<UpSellingCell>()
        upsellingsArray?.let {
            for (i in 0 until it.size) {
                val cell = it[i]
                if (cell.group?.equals(groupKey) == true) {
                    list.add(cell)
                }
            }
        }
        
        return list
    }
    
    /**
     * Null or empty keys return null without scanning; otherwise the first group with a matching
     * key wins.
     */
    fun getUpsellingGroup(key: String?): UpSellingGroup? {
        key?.takeIf { it.isNotEmpty() }?.let {
            upsellingGroupArray?.let { groups ->
                for (i in 0 until groups.size) {
                    val group = groups[i]
                    if (group.key == key) {
                        return group
                    }
                }
            }
        }
        
        return null
    }
    
    /**
     * Rebuilds the upsell cells and groups from one response object. Both lists are cleared first,
     * so an absent upsellings or upsellingsGroup key leaves them empty. Cells are inserted by
     * order and then sorted; groups keep the response key order.
     */
    private fun setupUpsellingData(orderInfo: JSONObject) {
        try {
            // The Elvis branch runs only if the list is null.
            upsellingsArray?.clear() ?: let { upsellingsArray = ArrayList() }
            if (orderInfo.has(CartSummary.kResponseUpsellings)) {
                val upsellings = orderInfo.getJSONObject(CartSummary.kResponseUpsellings)
                // getJSONObject throws when upsellings is not an object, which ends the method
                // through the catch below.
                if (upsellings != null && upsellings.length() > 0) {
                    val keys = upsellings.names()
                    
                    for (i in 0 until keys.length()) {
                        val key = keys.getString(i)
                        val cell: UpSellingCell = UpSellingCell(key)
                        
                        val upsellObj = upsellings.getJSONObject(key)
                        // getString throws when title is missing; the catch then stops parsing,
                        // leaving the cells added so far unsorted and the groups unparsed.
                        cell.title = upsellObj.getString(CartSummary.kResponseUpsellingCellTitle)
                        cell.discount = upsellObj.optString(CartSummary.kResponseUpsellingCellDiscount)
                        cell.link = upsellObj.optString(CartSummary.kResponseUpsellingCellLink)
                        // Null and empty amounts both give NaN, so an offer without a price
                        // differs from a zero price; otherwise getDouble parses the value,
                        // accepting numeric strings and throwing on other text.
                        if (upsellObj.isNull(CartSummary.kResponseUpsellingCellAmount)) {
                            cell.price = Float.NaN
                        } else if (TextUtils.isEmpty(upsellObj.optString(CartSummary.kResponseUpsellingCellAmount))) {
                            cell.price = Float.NaN
                        } else {
                            cell.price = upsellObj.getDouble(CartSummary.kResponseUpsellingCellAmount).toFloat()
                        }
                        
                        cell.selected = upsellObj.optBoolean(CartSummary.kResponseUpsellingCellSelected)
                        cell.selectable = upsellObj.optBoolean(CartSummary.kResponseUpsellingCellSelectable)
                        cell.enabled = !upsellObj.optBoolean(CartSummary.kResponseUpsellingCellEnable, false)
                        cell.order = upsellObj.optInt(CartSummary.kResponseUpsellingCellOrder)
                        
                        // These colors are read through JsonUtil with a null fallback, while the
                        // plain optString calls here yield empty strings for missing keys.
                        cell.descriptionColor = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingCellColor, null)
                        cell.priceColor = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingCellPriceColor, null)
                        cell.noNeedRecalculate = AppUtils.optBoolean(upsellObj, CartSummary.kResponseUpsellingNoRecalculate, false)
                        cell.priceDescription = upsellObj.optString(CartSummary.kResponseUpsellingCellAmountDesription)
                        cell.priceHtml = upsellObj.optString(CartSummary.kResponseUpsellingCellAmountHtmlText)
                        cell.amountTxt = upsellObj.optString(CartSummary.kResponseUpsellingCellAmountText)

                        // Missing group keys become empty strings, which
                        // getSelectableUpsellItemsByGroup treats as having no theme.
                        cell.group = upsellObj.optString(CartSummary.kResponseUpsellingCellGroup)
                        cell.groupFootName = upsellObj.optString(CartSummary.kResponseUpsellingCellGroupFootName)
                        cell.isNew = JsonUtil.optBoolean(upsellObj, CartSummary.kResponseUpsellingCellNew, false)
                        
                        cell.groupName = upsellObj.optString(CartSummary.kResponseUpsellingCellGroupName)
                        cell.groupTheme = upsellObj.optString(CartSummary.kResponseUpsellingCellGroupTheme)

                        cell.alertessage = upsellObj.optString(CartSummary.kResponseUpsellingCellAlert)
                        cell.alertTitle = upsellObj.optString(CartSummary.kResponseUpsellingCellAlertTitle)
                        cell.amountOriTxt = upsellObj.optString(CartSummary.kResponseUpsellingCellAmountOrig)
                        cell.amountOriTxtColor = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingCellAmountOrigColor, null)
                        cell.amountMulLines = upsellObj.optBoolean(CartSummary.kResponseUpsellingMulLines, true)
                        cell.highlightColor = upsellObj.optString(CartSummary.kResponseUpsellingCellHighlightColor)
                        // type joins key in equals and hashCode; when absent it is an empty
                        // string, not null.
                        cell.type = upsellObj.optString(CartSummary.kResponseUpsellingCellType)

                        // optString returns the nested thumbnail object as JSON text, which Gson
                        // then parses into GiftBoxInfo.
                        var cellTypeInfo: String = upsellObj.optString(CartSummary.kResponseUpsellingCellThumbnail)
                        cell.thumbnail = GSONUtil.getGsonInstance().fromJson(cellTypeInfo, GiftBoxInfo::class.java)
                        
                        cell.discountFont = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingCellDiscountFont, null)

                        cell.descHtml = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingCellDesc, null)
                        
                        cell.clickTrackingKey = JsonUtil.optString(upsellObj, CartSummary.kResponseUpsellingClickTrackingKey, null)
                        
                        cell.isGarleVelUpselling = JsonUtil.optBoolean(upsellObj, "is_garlevel_upselling", false)
                        
                        cell.showPrice = JsonUtil.optBoolean(upsellObj, "show_price", true)
                        cell.showInGroup = JsonUtil.optBoolean(upsellObj, "show_in_group", false)

                        cell.prefix_title = JsonUtil.optString(upsellObj, "prefix_title", null)
                        cell.prefix_title_color = JsonUtil.optString(upsellObj, "prefix_title_color", null)

                        // Inserts at index order while that index is within the list, else
                        // appends. Example: with two cells present, order 1 goes to index 1 and
                        // order 5 is appended. The sort after the loop settles the final order
                        // either way.
                        if (cell.order <= upsellingsArray.size) {
                            upsellingsArray.add(cell.order, cell)
                        } else {
                            upsellingsArray.add(cell)
                        }

                        // The banner combines the giftbox and storagebox parts; a cell without a
                        // banner object ends with a null bannerUpsell.
                        var bannerUpsell: BannerUpsell? = null
                        upsellObj.optJSONObject("banner")?.let { banner ->
                            val heroSection = BannerUpsellItem.BannerUpsellItemParser.parse(banner.optJSONObject("giftbox"))
                            val gridSection = BannerUpsellItem.BannerUpsellItemParser.parse(banner.optJSONObject("storagebox"))
                            bannerUpsell = BannerUpsell(heroSection, gridSection)
                        }

                        cell.bannerUpsell = bannerUpsell

                        upsellObj.optJSONObject("sku_info")?.let { skuInfo ->
                            cell.productInfo = skuInfo.toString()
                        }
                        cell.isVisible = upsellObj.optBoolean("isVisible", true)
                        cell.add_more_btn_top = upsellObj.optDouble("add_more_btn_top")
                        cell.add_more_btn_width = upsellObj.optDouble("add_more_btn_width")
                        cell.add_more_btn_height = upsellObj.optDouble("add_more_btn_height")

                        cell.no_thanks_btn_top = upsellObj.optDouble("no_thanks_btn_top")
                        cell.no_thanks_btn_width = upsellObj.optDouble("no_thanks_btn_width")
                        cell.no_thanks_btn_height = upsellObj.optDouble("no_thanks_btn_height")
                    }
                }

                // Runs only when upsellings exists, after every cell has been inserted.
                sortUpsellingItems()
            }

            // Groups are cleared and parsed even when upsellings was absent.
            upsellingGroupArray?.clear() ?: let { upsellingGroupArray = ArrayList() }
            if (orderInfo.has(CartSummary.kUpsellingGroup)) {
                // optJSONObject gives null for a non-object value and the length check skips an
                // empty object, so neither case throws.
                orderInfo.optJSONObject(CartSummary.kUpsellingGroup)?.takeIf { it.length() > 0 }?.let { upsellings ->
                    for (i in 0 until upsellings.names().length()) {
                        val key = upsellings.names().getString(i)
                        val group: UpSellingGroup = UpSellingGroup(key)
                        val obj = upsellings.getJSONObject(key)
                        group.name = obj.optString(CartSummary.kUpsellingGroupName)
                        group.title = obj.optString(CartSummary.kUpsellingGroupTitle)
                        group.titleColor = obj.optString(CartSummary.kUpsellingGroupTitleColor)
                        group.bgColor = obj.optString(CartSummary.kUpsellingGroupBgColor)
                        upsellingGroupArray.add(group)
                    }
                }
            }

        } catch (e: JSONException) {
            // A malformed value ends parsing here without rethrowing; the summary keeps whatever
            // was parsed before it.
            e.printStackTrace()
        }
    }

    /**
     * Each button flag defaults to false when its key is absent.
     */
    private fun setupPayButton(orderInfo: JSONObject) {
        showGooglePayButton = JsonUtil.optBoolean(orderInfo, CartSummary.kResponseGooglePayButton, false)
        showPaypalButton = JsonUtil.optBoolean(orderInfo, CartSummary.kResponsePayPalButton, false)
        showCheckoutButton = JsonUtil.optBoolean(orderInfo, CartSummary.kResponseCheckoutButton, false)
    }

    companion object {
        /**
         * Bit values for cartType, combined with or, so 3 means the cart holds both photos and
         * easels.
         */
        const val TYPE_PHOTO_ONLY = 1
        const val TYPE_EASEL_ONLY = 2

        private const val kResponsePromoCode = "promoCode"
        const val kResponseResult = "result"
        const val kResponsePTInstallLink = "pt_download_url";
        private const val kResponseSubtotal = "Subtotal"
        private const val kResponseTaxOrg = "tax"
        const val kResponseTax = "discount_tax"
        const val kResponseShipping = "shipping_discount"
        const val kResponseShippingOrg = "shipping"
        const val kResponseGrandtotal = "discount_grand_total"
        const val kResponseGrandtotalOrg = "grand_total"
        const val kResponseItems = "items"
        const val kResponseItemList = "item_list"
        const val kResponseSubItems = "sub_items"
        const val kResponseItemType = "type"
        const val kResponseItemQuantity = "Qty"
        const val kResponseItemPrice = "discount_price"
        const val kResponseItemPriceOrg = "original_price"
        const val kResponseItemAmount = "discount_amount"
        const val kResponseItemAmountOrg = "Amount"
        const val kResponseSale8x10DiscountValue = "sss_discount";
        const val kResponseSale8x10DiscountName = "discount_title";
        private const val kResponsePromoDescription = "promo_description";
        private const val kResponsePromoType = "promoType";
        const val BANNER_TYPE = "banner"
        const val IMAGE_TYPE = "image"
        const val TEXT_TYPE = "text"
        
        const val ITEM_TYPE_SHIPPING = "shipping"
        const val ITEM_TYPE_PRODUCT = "product"
        const val ITEM_TYPE_GROUP = "group"
        const val ITEM_TYPE_CLIENT_UI_LINE = "client_ui_line"
        
        const val kResponseUpsellings = "upsellings"
        const val kResponseUpsellingMulLines = "amount_mul_lines"
        const val kResponseUpsellingClickTrackingKey = "click_tracking_key"
        const val kResponseUpsellingNoRecalculate = "no_recalculate"

        const val kResponseUpsellingCellAlert = "alert"
        const val kResponseUpsellingCellAlertTitle = "alert_title"
        const val kResponseUpsellingCellAmount = "amount"
        const val kResponseUpsellingCellAmountDesription = "amount_description"
        const val kResponseUpsellingCellAmountHtmlText = "amount_txt_css"
        const val kResponseUpsellingCellAmountOrig = "amount_ori_txt"
        const val kResponseUpsellingCellAmountOrigColor = "amount_ori_color"
        const val kResponseUpsellingCellAmountText = "amount_txt"
        const val kResponseUpsellingCellColor = "color"
        const val kResponseUpsellingCellDesc = "desc_css"
        const val kResponseUpsellingCellDiscount = "discount"
        const val kResponseUpsellingCellDiscountFont = "discount_font"
        /**
         * The constant keeps the Enable prefix but the JSON key is disabled; setupUpsellingData
         * inverts the value it reads.
         */
        const val kResponseUpsellingCellEnable = "disabled"
        const val kResponseUpsellingCellGroup = "upselling_group"
        const val kResponseUpsellingCellGroupFootName = "upselling_group_foot_name"
        const val kResponseUpsellingCellGroupName = "upselling_group_name"
        const val kResponseUpsellingCellGroupTheme = "upselling_group_theme"
        const val kResponseUpsellingCellHighlightColor = "highlight_color"
        const val kResponseUpsellingCellLink = "link"
        const val kResponseUpsellingCellMeta = "meta"
        const val kResponseUpsellingCellNew = "is_new"
        const val kResponseUpsellingCellOrder = "order"
        const val kResponseUpsellingCellPriceColor = "amount_color"
        const val kResponseUpsellingCellSelectable = "selectable"
        const val kResponseUpsellingCellSelected = "selected"
        const val kResponseUpsellingCellThumbnail = "thumbnail"
        const val kResponseUpsellingCellTitle = "title"
        const val kResponseUpsellingCellType = "type"

        const val KCollectDeviceData = "is_collect_devicedata"
        const val kUpsellingGroup = "upsellingsGroup"
        const val kUpsellingGroupName = "name"
        const val kUpsellingGroupTitle = "title"
        const val kUpsellingGroupTitleColor = "title_color"
        const val kUpsellingGroupBgColor = "bg_color"
        
        const val kShippingList = "shipping_list"
        const val kResponseRealCartItems = "real_cart_items"
        const val kResponsePrintItems = "print_items"
        const val kResponseEaselItems = "easels"
        const val kResponseGooglePayButton = "show_google_or_apple_pay_button"
        const val kResponsePayPalButton = "show_paypal_button"
        const val kResponseCheckoutButton = "show_continue_button"
        
        /**
         * Key of the pre-checkout upsell object read by processPoBeforeCheckout.
         */
        const val UPSELLING_PO_BEFORE_CHECKOUT = "upselling_po_before_checkout"

        /**
         * Same names as the button layout keys read into the UpSellingCell fields.
         */
        const val ADD_MORE_BTN_TOP = "add_more_btn_top"
        const val ADD_MORE_BTN_WIDTH = "add_more_btn_width"
        const val ADD_MORE_BTN_HEIGHT = "add_more_btn_height"
        const val NO_THANKS_BTN_TOP = "no_thanks_btn_top"
        const val NO_THANKS_BTN_WIDTH = "no_thanks_btn_width"
        const val NO_THANKS_BTN_HEIGHT = "no_thanks_btn_height"
        
        private const val serialVersionUID = 8789459233169093191L
        
        /**
         * Reorders the map in place by item_sort ascending. Entries are copied to a list, sorted
         * stably and written back into the same map instance, so holders of the map see the new
         * order. Example: sort values 2, 0, 2 for keys a, b, c give the order b, a, c.
         */
        @JvmStatic
        fun sortCartSummaryItem(itemMap: LinkedHashMap<String, CartSummaryItem>) {
            val itemList = itemMap.map { it }.toMutableList()
            itemList.sortBy { it.value.item_sort }
            val map = LinkedHashMap<String, CartSummaryItem>()
            itemList.forEach { it.run { map[key] = value } }
            // The map is cleared and refilled rather than replaced, because LinkedHashMap order is
            // insertion order and the caller's reference has to stay valid.
            itemMap.clear()
            itemMap.putAll(map)
        }
        
        /**
         * Fills a summary from an order-info response whose items object is keyed by response
         * size. Totals come from convertCommonOrderInfo without promo parsing, and promo is then
         * set directly from promoCode. Items are added to items_map without clearing it, and
         * cartType is not touched. Upsells, print items and pay buttons are not parsed here.
         */
        @JvmStatic
        fun setupOrderInfoViaResponse(orderInfo: JSONObject, cartSummary: CartSummary) {
            try {
                cartSummary.orderCompleteTitle = orderInfo.optString("order_complete_title")
                cartSummary.orderCompleteMessage = orderInfo.optString("order_complete_message")
                convertCommonOrderInfo(cartSummary, orderInfo, false)
                processPoBeforeCheckout(orderInfo, cartSummary)
                
                // optString yields an empty string when promoCode is missing, which replaces any
                // earlier code.
                cartSummary.promo = orderInfo.optString(kResponsePromoCode)
                
                if (orderInfo.has(CartSummary.kResponseItems)) {
                    val items: JSONObject = orderInfo.getJSONObject(CartSummary.kResponseItems)
                    if (items.length() > 0) {
                        val arr: JSONArray = items.names()
                        // Selected size description, used for its freeOfferCode key when a free
                        // part is stored.
                        val size_desc: UpsellSizeDescription = SizeTypesHelper.sharedController().getSelectedSize()
                        var item_count: Int
                        
                        for (i in 0 until arr.length()) {
                            val key: String = arr.getString(i)
                            val response_size = SizeTypesHelper.convertFromResponseSizeKey(key)
                            val orig_size = response_size
                            
                            val obj: JSONObject = items.getJSONObject(key)
                            val free = obj.optInt("free", 0)
                            // Paid count is qty minus free; for example qty 5 and free 2 give a
                            // free entry of 2 and a paid entry of 3.
                            item_count = obj.optInt("qty", 0) - free
                            
                            // Easels are never split; they get one entry with the paid count,
                            // which is 0 when qty is missing.
                            if (!UpsellSizeCatalog.isEaselType(response_size)) {
                                if (free > 0) {
                                    val item: CartSummaryItem = CartSummaryItem()
                                    // The free entry's main key is the size key with Free removed.
                                    covertToCartSummaryItem(item, free, orig_size.replace("Free", ""), obj)
                                    item.item_free_type = true
                                    
                                    UpsellManager.getInstance()
                                    // Free parts of non-upsell items go under the response size
                                    // for backprinting and otherwise under the shared
                                    // freeOfferCode key, where a later free part replaces an
                                    // earlier one.
                                    if (!UpsellManager.isUpsellType(key)) {
                                        if (orig_size.startsWith("backprinting")) {
                                            cartSummary.items_map.put(response_size, item)
                                        } else {
                                            cartSummary.items_map.put(size_desc.freeOfferCode, item)
                                        }
                                    } else {
                                        // Upsell items keep their free part under a separate "_free" key with zero prices
                                        item.item_size_mainkey = item.item_size_mainkey + "_free"
                                        val free_key = item.item_size_mainkey
                                        item.item_price = 0f
                                        item.item_price_org = 0f
                                        item.item_amount = 0f
                                        item.item_amout_org = 0f
                                        cartSummary.items_map.put(free_key, item)
                                    }
                                }
                                
                                // The paid part is added only when some quantity remains after the
                                // free count.
                                if (item_count > 0) {
                                    val item: CartSummaryItem = CartSummaryItem()
                                    covertToCartSummaryItem(item, item_count, orig_size, obj)
                                    cartSummary.items_map.put(response_size, item)
                                }
                            } else {
                                val item: CartSummaryItem = CartSummaryItem()
                                covertToCartSummaryItem(item, item_count, orig_size, obj)
                                cartSummary.items_map.put(response_size, item)
                            }
                        }
                        
                        // Sorted once after all entries are in, by each item's item_sort_index.
                        sortCartSummaryItem(cartSummary.items_map)
                    }
                }
            } catch (e: JSONException) {
                // A JSON error stops the conversion and skips the cancellation check, so
                // is_all_cancelled keeps its previous value.
                e.printStackTrace()
                return
            }
            
            try {
                if (cartSummary.items_map != null) {
                    cartSummary.items_map?.let {
                        // Starts true and drops to false on the first entry that is not cancelled.
                        cartSummary.is_all_cancelled = true
                        for ((_, value) in it) {
                            if (!value.is_cancelled) {
                                cartSummary.is_all_cancelled = false
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while scanning leaves the flag false.
                e.printStackTrace()
                cartSummary.is_all_cancelled = false
            }
        }
        
        /**
         * Full conversion of a cart or order response. It reads the nested orderInfo object when
         * present and fills totals with promo parsing. It resets cartType and clears items, real
         * cart items and groups before convertItems rebuilds them. It then parses print items,
         * upsells and pay buttons from the same object and pushes the grand total into the Cart
         * singleton. Any exception is logged and ends the conversion, leaving later fields
         * unchanged.
         */
        @JvmStatic
        fun convertResponseToOrderInfo(orderInfo: JSONObject, cartSummary: CartSummary) {
            try {
                cartSummary.hasInit = true
                cartSummary.orderCompleteTitle = orderInfo.optString("order_complete_title")
                cartSummary.orderCompleteMessage = fixNewLine(orderInfo.optString("order_complete_message"))
                
                var mainInfo: JSONObject = orderInfo
                // Both wrapped and flat responses are accepted; all later reads use mainInfo.
                if (orderInfo.has("orderInfo")) mainInfo = orderInfo.getJSONObject("orderInfo")

                val bannerJSON: JSONObject? = mainInfo.optJSONObject("upgrade_exp_shipping")
                if (bannerJSON != null) {
                    cartSummary.showBanner = AppUtils.optBoolean(bannerJSON, "show_banner", false)
                    // Turns each literal backslash followed by n in the text into a CR LF line
                    // break.
                    cartSummary.bannerText = bannerJSON.optString("banner_txt").replace("\\n", "\r\n")
                    cartSummary.bannerSmallText = bannerJSON.optString("banner_sub_txt").replace("\\n", "\r\n")
                } else {
                    // Without upgrade_exp_shipping the banner is hidden and its texts cleared, so
                    // an earlier banner does not linger.
                    cartSummary.showBanner = false
                    cartSummary.bannerText = null
                    cartSummary.bannerSmallText = null
                }
                
                convertCommonOrderInfo(cartSummary, mainInfo, true)
                processPoBeforeCheckout(mainInfo, cartSummary)

                mainInfo.run {
                    // refund stays unchanged when refund_amount is null or missing; getDouble
                    // throws for non-numeric values.
                    if (!isNull("refund_amount")) {
                        cartSummary.refund = getDouble("refund_amount").toFloat()
                    }
                }
                
                // Has to follow convertCommonOrderInfo, which sets shippingText from this
                // response.
                cartSummary.arriveDays = cartSummary.shoppingCartShipping.shippingText
                cartSummary.split_order = JsonUtil.optBoolean(mainInfo, "separate_order", false)
                cartSummary.isFrameOrder = JsonUtil.optBoolean(mainInfo, "is_frame_order", false)
                
                // Reset because the item converters only OR bits into it.
                cartSummary.cartType = 0
                cartSummary.shippingTotal = mainInfo.optString("shipping_total_name")
                // convertItems only adds to these collections, so they are cleared first to drop
                // the previous response's lines.
                cartSummary.items_map.clear()
                cartSummary.real_cart_items_map.clear()
                cartSummary.groupList.clear()
                
                convertItems(mainInfo, cartSummary)
                
                // isNull is also true for a missing key, and print_items_map then keeps its old
                // content; getJSONArray throws when the value is not an array, and the outer catch
                // ends the conversion.
                if (!mainInfo.isNull(CartSummary.kResponsePrintItems)) {
                    val arrPrintItems: JSONArray = mainInfo.getJSONArray(CartSummary.kResponsePrintItems)
                    cartSummary.print_items_map.clear()
                    
                    if (arrPrintItems.length() > 0) {
                        var jItem: JSONObject
                        var item: CartSummaryPrintItem
                        
                        for (i in 0 until arrPrintItems.length()) {
                            // The cast throws when an element is not an object, which ends the
                            // conversion through the outer catch.
                            jItem = arrPrintItems.get(i) as JSONObject
                            item = CartSummaryPrintItem()
                            item.caption = jItem.optString("caption")
                            item.shipping_time = jItem.optString("shipping_time")
                            cartSummary.print_items_map.put(item.caption, item)
                        }
                    }
                }
                
                // Upsells and pay flags are read from mainInfo here, the same object that holds
                // the totals.
                cartSummary.setupUpsellingData(mainInfo)
                cartSummary.setupPayButton(mainInfo)

                // Publishes the grand total to the Cart singleton as a double.
                Cart.getInstance().priceTotal = cartSummary.grandtotal.toDouble()
                cartSummary.rushTimerABResult = mainInfo.optString("timer_ab_result")
                cartSummary.rushTimeCountDown = mainInfo.optLong("timer_count_down", -1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        /**
         * Converts a payment response, which must contain an orderInfo object; without it
         * getJSONObject throws and the method returns false. Totals come from orderInfo without
         * promo parsing, while the pre-checkout upsell, download link, upsells and pay flags come
         * from the outer object. Items go through convertPayCartSummaryItem. Returns true only
         * when every step finishes.
         */
        @JvmStatic
        fun convertPayResponseToOrderInfo(orderInfo: JSONObject, cartSummary: CartSummary) : Boolean {
            return try {
                cartSummary.hasInit = true
                cartSummary.orderCompleteTitle = orderInfo.optString("order_complete_title")
                cartSummary.orderCompleteMessage = fixNewLine(orderInfo.optString("order_complete_message"))
                
                val mainInfo: JSONObject = orderInfo.getJSONObject("orderInfo")
                convertCommonOrderInfo(cartSummary, mainInfo, false)
                // Reads the outer object, unlike convertResponseToOrderInfo, which reads the
                // nested one.
                processPoBeforeCheckout(orderInfo, cartSummary)
                
                cartSummary.arriveDays = cartSummary.shoppingCartShipping.shippingText
                
                cartSummary.cartType = 0
                // Only items_map is cleared; real cart items and groups are left as they were.
                cartSummary.items_map.clear()
                cartSummary.split_order = JsonUtil.optBoolean(mainInfo, "separate_order", false)
                cartSummary.isFrameOrder = JsonUtil.optBoolean(mainInfo, "is_frame_order", false)

                val items: JSONObject? = mainInfo.optJSONObject(CartSummary.kResponseItems)
                val orderItems: JSONArray? = mainInfo.optJSONArray(CartSummary.kResponseItems)
                // An items array takes precedence over an items object; array entries get keys
                // built from abbr and index, and withSort makes the index their sort value.
                if (orderItems != null) {
                    for (i in 0 until orderItems.length()) {
                        val obj = orderItems.optJSONObject(i)
                        // Example: the entry at index 2 with abbr A gets key A_2, so repeated abbr
                        // values stay distinct; a non-object element throws here and ends the
                        // conversion.
                        val response_size = String.format(Locale.US, "%s_%d", obj.optString("abbr"), i)
                        convertPayCartSummaryItem(cartSummary, response_size, obj, true, i)
                    }
                } else if (items != null) {
                    val arr: JSONArray? = items.names()
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val size = arr.optString(i)
                            val obj = items.optJSONObject(size)
                            // Object form: each property name is the size key, and withSort is
                            // false, so item_sort comes from each item's item_sort_index.
                            convertPayCartSummaryItem(cartSummary, size, obj, false, i)
                        }
                    }
                }
                
                sortCartSummaryItem(cartSummary.items_map)
                
                if (!mainInfo.isNull(CartSummary.kResponsePrintItems)) {
                    val arrPrintItems: JSONArray = mainInfo.getJSONArray(CartSummary.kResponsePrintItems)
                    cartSummary.print_items_map.clear()
                    
                    if (arrPrintItems.length() > 0) {
                        var jItem: JSONObject
                        var item: CartSummaryPrintItem
                        
                        for (i in 0 until arrPrintItems.length()) {
                            jItem = arrPrintItems.get(i) as JSONObject
                            item = CartSummaryPrintItem()
                            item.caption = jItem.optString("caption")
                            item.shipping_time = jItem.optString("shipping_time")
                            cartSummary.print_items_map.put(item.caption, item)
                        }
                    }
                }
                
                // pt_download_url is copied only when present and non-null.
                if (!orderInfo.isNull(CartSummary.kResponsePTInstallLink)) {
                    cartSummary.pt_download_link = orderInfo.optString(CartSummary.kResponsePTInstallLink)
                }
                
                cartSummary.setupUpsellingData(orderInfo)
                cartSummary.setupPayButton(orderInfo)
                
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * Fills groupList from item_list, items_map from items and then real_cart_items_map, ORing
         * cartType bits along the way. It never clears what it fills, so callers reset the
         * collections first. The real cart step comes last because it looks sizes up in the
         * already sorted items_map.
         */
        @JvmStatic
        fun convertItems(mainInfo: JSONObject, cartSummary: CartSummary) {
            val items: JSONObject? = mainInfo.optJSONObject(CartSummary.kResponseItems)
            val orderItems: JSONArray? = mainInfo.optJSONArray(CartSummary.kResponseItems)
            val itemOrderList: JSONArray? = mainInfo.optJSONArray(CartSummary.kResponseItemList)

            // Each item_list entry becomes one CartItemList; entries without a sub_items array are
            // skipped, and types other than product and shipping are dropped.
            if (itemOrderList != null && itemOrderList.length() > 0) {
                val groupList = ArrayList<CartItemList>()
                for (i in 0 until itemOrderList.length()) {
                    val cartItemList = CartItemList()
                    var list: ArrayList<CartSummaryItem>
                    // optJSONObject gives null for a non-object element, which throws here.
                    val itemList: JSONArray = itemOrderList.optJSONObject(i).optJSONArray(CartSummary.kResponseSubItems) ?: continue

                    list = ArrayList()
                    SizeTypesHelper.sharedController().getSelectedSize()
                    for (j in 0 until  itemList.length()) {
                        val jItem = itemList.optJSONObject(j)
                        if (jItem == null) continue
                        val itemType = jItem.optString(CartSummary.kResponseItemType)
                        if (!TextUtils.isEmpty(itemType)) {
                            when (itemType) {
                                CartSummary.ITEM_TYPE_PRODUCT -> {
                                    val item = CartItemStub()
                                    item.type = itemType
                                    val qty = jItem.optInt("qty")
                                    val key = jItem.optString("size")
                                    val amount = jItem.optDouble("amount").toFloat()
                                    val price = jItem.optDouble("price").toFloat()
                                    var orig_size = SizeTypesHelper.convertFromResponseSizeKey(key)
                                    // Product lines set cartType bits as well, in addition to the
                                    // bits set later from items.
                                    if ( UpsellSizeCatalog.isEaselType(orig_size)) {
                                        cartSummary.cartType = cartSummary.cartType or TYPE_EASEL_ONLY
                                    } else {
                                        cartSummary.cartType = cartSummary.cartType or TYPE_PHOTO_ONLY
                                    }
                                    // Zero amounts lose the Free marker, and zero prices flagged
                                    // is_free gain a _free suffix. Example: a converted key AFree
                                    // with amount 0, price 0 and is_free true becomes A and then
                                    // A_free.
                                    if (amount < 0.001f) {
                                        orig_size = orig_size.replace("Free", "")
                                    }
                                    if (price < 0.001f && JsonUtil.optBoolean(jItem, "is_free", false)) {
                                        orig_size = String.format("%s_%s", orig_size, "free")
                                    }
                                    covertToCartSummaryItem(item, qty, orig_size, jItem)
                                    list.add(item)
                                }
                                // Shipping lines keep only the amount and the shipping name as
                                // code.
                                CartSummary.ITEM_TYPE_SHIPPING -> {
                                    val item = CartItemWithCode()
                                    item.type = itemType
                                    item.item_amount = jItem.optDouble("amount").toFloat()
                                    item.code = jItem.optString("shipping_name")
                                    list.add(item)
                                }
                            }
                        }
                    }
                    cartItemList.items = list
                    groupList.add(cartItemList)
                }
                // Appended, not assigned, so a summary that was not cleared keeps its older groups
                // too.
                cartSummary.groupList.addAll(groupList)
            }

            // Same precedence as in convertPayResponseToOrderInfo: an array gives abbr_index keys
            // sorted by position, and an object uses property names with each item's own sort
            // index.
            if (orderItems != null) {
                for (i in 0 until orderItems.length()) {
                    val obj = orderItems.optJSONObject(i)
                    val response_size = String.format(Locale.US, "%s_%d", obj.optString("abbr"), i)
                    convertCartSummaryItem(cartSummary, response_size, obj, true, i)
                }
            } else if (items != null) {
                val arr: JSONArray? = items.names()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val size = arr.optString(i)
                        val obj = items.optJSONObject(size)
                        convertCartSummaryItem(cartSummary, size, obj, false, i)
                    }
                }
            }

            sortCartSummaryItem(cartSummary.items_map)

            // Processed after the sort so convertRealCartItem can map each real cart id to an
            // existing size key.
            val real_cart_items: JSONObject? = mainInfo.optJSONObject(CartSummary.kResponseRealCartItems)
            if (real_cart_items != null && real_cart_items.names() != null) {
                val arr = real_cart_items.names()!!
                for (i in 0 until arr.length()) {
                    val key = arr.optString(i)
                    val obj = real_cart_items.optJSONObject(key)
                    convertRealCartItem(cartSummary, key, obj, i)
                }
            }
        }

        /**
         * Returns the discount field as parsed by convertCommonOrderInfo, 0 when the response has
         * none.
         */
        @JvmStatic
        fun getDiscount(cartSummary: CartSummary): Float = cartSummary.discount

        /**
         * Copies totals, shipping, VAT and the shipping list from one object into the summary.
         * Promo texts and code are parsed only when haveGrandTotal is true. Numeric totals default
         * to 0 except the stored credits, which use optDouble without a fallback and become NaN
         * when missing. VAT fields and hcGcAutoClaimUrl change only when present and non-null.
         */
        private fun convertCommonOrderInfo(cartSummary: CartSummary, obj: JSONObject, haveGrandTotal: Boolean) {
            if (haveGrandTotal) {
                val promoType = if (!obj.isNull(CartSummary.kResponsePromoType)) obj.optString(CartSummary.kResponsePromoType) else ""
                // The promo type is compared ignoring case; a null or missing type counts as none
                // of the three.
                val isOverlay = promoType.equals("overlay", ignoreCase = true)
                val isDeeplink = promoType.equals("deeplink", ignoreCase = true)
                val isUser = promoType.equals("user", ignoreCase = true)

                // With a description present, only the field for the matching type is written and
                // an unknown type changes none; without a description all three are cleared.
                if (!obj.isNull(CartSummary.kResponsePromoDescription)) {
                    when {
                        // The trim removes leading and trailing spaces and control characters up
                        // to the space code.
                        isOverlay -> cartSummary.promoOverlayDesc = obj.optString(CartSummary.kResponsePromoDescription).trim { it <= ' ' }
                        isDeeplink -> cartSummary.promoDeeplinkDesc = obj.optString(CartSummary.kResponsePromoDescription).trim { it <= ' ' }
                        isUser -> cartSummary.promoUserDesc = obj.optString(CartSummary.kResponsePromoDescription).trim { it <= ' ' }
                    }
                } else {
                    cartSummary.promoOverlayDesc = null
                    cartSummary.promoDeeplinkDesc = null
                    cartSummary.promoUserDesc = null
                }

                // The promo code is taken only when the promo type is neither overlay nor deeplink
                if (!isOverlay && !isDeeplink && !obj.isNull(CartSummary.kResponsePromoCode)) {
                    cartSummary.promo = obj.optString(CartSummary.kResponsePromoCode).trim { it <= ' ' }
                }
            }

            // 0 when freeExceeded is missing.
            cartSummary.freeExceeded = obj.optInt("freeExceeded")

            cartSummary.shoppingCartShipping.shippingName = obj.optString("shipping_name")
            // A colon is appended only to non-empty names, so an absent name stays empty rather
            // than becoming a lone colon.
            if (!TextUtils.isEmpty(cartSummary.shoppingCartShipping.shippingName)) {
                cartSummary.shoppingCartShipping.shippingName = cartSummary.shoppingCartShipping.shippingName + ":"
            }
            cartSummary.shoppingCartShipping.shippingText = obj.optString("shipping_text")
            cartSummary.shoppingCartShipping.shippingTextHtml = obj.optString("shipping_text_css")
            obj.optJSONObject("shipping_time")?.let {
                cartSummary.shoppingCartShipping.minDate = it.optInt("min")
                cartSummary.shoppingCartShipping.maxDate = it.optInt("max")
            }

            cartSummary.from = obj.optString("from")
            cartSummary.orderId = obj.optString("orderID")
            // total fills grandtotal, while the original and discounted parts come from their own
            // keys.
            cartSummary.grandtotal = obj.optDouble("total", 0.0).toFloat()
            cartSummary.subtotal = obj.optDouble("subtotal", 0.0).toFloat()
            cartSummary.subtotalOrg = obj.optDouble("subtotal_without_code", 0.0).toFloat()
            cartSummary.voucher = obj.optDouble("voucher", 0.0).toFloat()
            // No fallback here, so a missing value becomes NaN rather than 0.
            cartSummary.stored_credits = obj.optDouble("stored_credits").toFloat()
            cartSummary.stored_credits_discount = obj.optDouble("stored_credits_discount").toFloat()
            cartSummary.discount = obj.optDouble("discount", 0.0).toFloat()
            cartSummary.tax = obj.optDouble("tax", 0.0).toFloat()
            cartSummary.additionalTaxName = obj.optString("addtional_tax_name")
            cartSummary.additionalTax = obj.optDouble("addtional_tax", 0.0).toFloat()
            cartSummary.taxOrg = obj.optDouble("tax_without_code", 0.0).toFloat()
            cartSummary.shipping = obj.optDouble("shipping", 0.0).toFloat()
            cartSummary.shippingOrg = obj.optDouble("shipping_without_code", 0.0).toFloat()
            cartSummary.manufactureName = obj.optString("manufacture_name")
            cartSummary.manufacturePrice = obj.optString("manufacture_price")
            // Example: subtotalOrg 10, shippingOrg 2, taxOrg 1 and additionalTax 0.5 give 13.5;
            // voucher, discount and stored credits are not subtracted.
            cartSummary.grandtotolOrg = cartSummary.subtotalOrg + cartSummary.shippingOrg + cartSummary.taxOrg + cartSummary.additionalTax
            
            // Value and title fall back to 0 and null when their keys are missing or null, so an
            // earlier sale discount is cleared.
            if (!obj.isNull(CartSummary.kResponseSale8x10DiscountValue)) {
                cartSummary.sale_8x10_discount_value = obj.optDouble(CartSummary.kResponseSale8x10DiscountValue).toFloat()
            } else {
                cartSummary.sale_8x10_discount_value = 0f
            }
            
            if (!obj.isNull(CartSummary.kResponseSale8x10DiscountName)) {
                cartSummary.sale_8x10_discount_title = obj.optString(CartSummary.kResponseSale8x10DiscountName)
            } else {
                cartSummary.sale_8x10_discount_title = null
            }

            // VAT values keep their previous content when the response omits them.
            if (!obj.isNull("vat_rate")) {
                cartSummary.vatRate = obj.optString("vat_rate")
            }
            if (!obj.isNull("vat_fee")) {
                cartSummary.vatFee = obj.optDouble("vat_fee").toFloat()
            }
            
            if (!obj.isNull("vat_number")) {
                cartSummary.vatNumber = obj.optString("vat_number")
            }

            if (!obj.isNull("vat_desc")) {
                cartSummary.vatDesc = obj.optString("vat_desc")
            }

            if (!obj.isNull("hcGcAutoClaimUrl")) {
                cartSummary.hcGcAutoClaimUrl = obj.optString("hcGcAutoClaimUrl")
            }

            // The list is replaced only when shipping_list exists; a non-array value yields an
            // empty list, and each element's title, shipping_text and amount are read as strings.
            if (obj.has(CartSummary.kShippingList)) {
                val shippingList = obj.optJSONArray(CartSummary.kShippingList)
                val list = arrayListOf<ShippingListItem>()
                shippingList?.let {
                    for (i in 0 until it.length()) {
                        val item = it.optJSONObject(i)
                        val title = item.optString("title");
                        val shippingText = item.optString("shipping_text");
                        val amount = item.optString("amount");
                        list.add(ShippingListItem(title, shippingText, amount));
                    }
                }
                cartSummary.shippingList = list
            }
        }
        
        /**
         * Self-service variant. It fills totals with promo parsing, then clears items_map and
         * rebuilds it from an items object keyed by response size, splitting free and paid
         * quantities. It then parses print items, upsells and pay flags, and finally sets the Cart
         * price total. Errors inside the items block are logged and the rest still runs; other
         * errors end the conversion.
         */
        @JvmStatic
        fun selfServiceConvertResponseToOrderInfo(orderInfo: JSONObject, cartSummary: CartSummary) {
            try {
                cartSummary.hasInit = true
                cartSummary.orderCompleteTitle = orderInfo.optString("order_complete_title")
                cartSummary.orderCompleteMessage = fixNewLine(orderInfo.optString("order_complete_message"))

                // Accepts a wrapped or a flat response.
                val mainInfo: JSONObject = if (orderInfo.has("orderInfo")) orderInfo.getJSONObject("orderInfo") else orderInfo

                convertCommonOrderInfo(cartSummary, mainInfo, true)
                processPoBeforeCheckout(mainInfo, cartSummary)

                cartSummary.isFrameOrder = JsonUtil.optBoolean(mainInfo, "is_frame_order", false)

                cartSummary.cartType = 0
                cartSummary.items_map.clear()

                if (mainInfo.has(CartSummary.kResponseItems)) {
                    try {
                        val items: JSONObject = mainInfo.getJSONObject(CartSummary.kResponseItems)
                        if (items.length() > 0) {
                            val arr: JSONArray = items.names()
                            val size_desc: UpsellSizeDescription = SizeTypesHelper.sharedController().getSelectedSize()

                            for (i in 0 until arr.length()) {
                                val key: String = arr.getString(i)
                                val response_size = SizeTypesHelper.convertFromResponseSizeKey(key)

                                val obj: JSONObject = items.getJSONObject(key)
                                val free = obj.optInt("free", 0)
                                // getInt throws when qty is missing or not numeric; the inner
                                // catch then keeps the entries added so far, unsorted, and
                                // conversion goes on with print items.
                                val item_count = obj.getInt("qty") - free

                                if (!UpsellSizeCatalog.isEaselType(response_size)) {
                                    // The photo bit is set before the split, so it is set even
                                    // when both the free and paid counts are zero.
                                    cartSummary.cartType = cartSummary.cartType or TYPE_PHOTO_ONLY

                                    if (free > 0) {
                                        val item: CartSummaryItem = CartSummaryItem()
                                        covertToCartSummaryItem(item, free, response_size.replace("Free", ""), obj)
                                        item.item_free_type = true

                                        UpsellManager.getInstance()
                                        if (!UpsellManager.isUpsellType(key)) {
                                            if (response_size.startsWith("backprinting")) {
                                                // Unlike setupOrderInfoViaResponse, backprinting and
                                                // upsell free parts are keyed by the item's main
                                                // key, the size with Free removed, and upsell free
                                                // parts keep their prices.
                                                cartSummary.items_map.put(item.item_size_mainkey, item)
                                            } else {
                                                cartSummary.items_map.put(size_desc.freeOfferCode, item)
                                            }
                                        } else {
                                            cartSummary.items_map.put(item.item_size_mainkey, item)
                                        }
                                    }

                                    if (item_count > 0) {
                                        val item: CartSummaryItem = CartSummaryItem()
                                        covertToCartSummaryItem(item, item_count, response_size, obj)
                                        cartSummary.items_map.put(response_size, item)
                                    }
                                } else {
                                    cartSummary.cartType = cartSummary.cartType or TYPE_EASEL_ONLY

                                    val item: CartSummaryItem = CartSummaryItem()
                                    covertToCartSummaryItem(item, item_count, response_size, obj)
                                    cartSummary.items_map.put(response_size, item)
                                }
                            }

                            sortCartSummaryItem(cartSummary.items_map)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (!mainInfo.isNull(CartSummary.kResponsePrintItems)) {
                    val arrPrintItems: JSONArray = mainInfo.getJSONArray(CartSummary.kResponsePrintItems)
                    cartSummary.print_items_map.clear()

                    if (arrPrintItems.length() > 0) {
                        var jItem: JSONObject
                        var item: CartSummaryPrintItem

                        for (i in 0 until arrPrintItems.length()) {
                            jItem = arrPrintItems.get(i) as JSONObject
                            item = CartSummaryPrintItem()
                            item.caption = jItem.optString("caption")
                            item.shipping_time = jItem.optString("shipping_time")
                            cartSummary.print_items_map.put(item.caption, item)
                        }
                    }
                }

                cartSummary.setupUpsellingData(mainInfo)
                cartSummary.setupPayButton(mainInfo)

                Cart.getInstance().priceTotal = cartSummary.grandtotal.toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        /**
         * Adds one items entry to items_map for convertItems. Non-easel items are split into a
         * free part counting free and a paid part counting qty minus free, while easels get one
         * entry with the paid count. withSort replaces the item's own sort index with the response
         * position. Items flagged is_utd_api_product are stored under the raw response key, except
         * free parts of upsell types.
         */
        private fun convertCartSummaryItem(cartSummary: CartSummary, key: String, obj: JSONObject, withSort: Boolean, index: Int) {
            val size_desc: UpsellSizeDescription = SizeTypesHelper.sharedController().getSelectedSize()
            var item: CartSummaryItem
            val response_size = SizeTypesHelper.convertFromResponseSizeKey(key)
            val orig_size = response_size

            val sTotalFree = obj.optInt("free", 0)
            val totalCount = obj.optInt("qty", 0)
            val count = totalCount - sTotalFree
            
            if (!UpsellSizeCatalog.isEaselType(response_size)) {
                cartSummary.cartType = cartSummary.cartType or TYPE_PHOTO_ONLY
                
                if (sTotalFree > 0) {
                    item = CartSummaryItem()
                    covertToCartSummaryItem(item, sTotalFree, orig_size.replace("Free", ""), obj)
                    item.item_free_type = true
                    if (withSort) {
                        item.item_sort = index
                    }

                    UpsellManager.getInstance()
                    // Upsell free parts use the size without Free; other free parts use the raw
                    // key for API products and backprinting, and the shared freeOfferCode
                    // otherwise.
                    if (!UpsellManager.isUpsellType(key)) {
                        if (item.is_utd_api_product) {
                            cartSummary.items_map[key] = item
                        } else if (orig_size.startsWith("backprinting")) {
                            cartSummary.items_map[key] = item
                        } else {
                            cartSummary.items_map[size_desc.freeOfferCode] = item
                        }
                    } else {
                        cartSummary.items_map[orig_size.replace("Free", "")] = item
                    }
                }

                if (count > 0) {
                    // The _free suffix is added only when the key lacks it, the price is exactly
                    // 0.0 and is_free is true; a missing price reads as NaN and never matches.
                    // Example: key A with price 0 and is_free true is stored as A_free.
                    val shouldAddFreeTag = !orig_size.contains("_free") && obj.optDouble("price") == 0.0 && JsonUtil.optBoolean(obj, "is_free", false)
                    val item_key = if (shouldAddFreeTag) response_size + "_free" else response_size
                    item = CartSummaryItem()
                    covertToCartSummaryItem(item, count, item_key, obj)
                    if (withSort) {
                        item.item_sort = index
                    }
                    if (item.is_utd_api_product) {
                        cartSummary.items_map[key] = item
                    } else {
                        cartSummary.items_map[item_key] = item
                    }
                }
            } else {
                cartSummary.cartType = cartSummary.cartType or TYPE_EASEL_ONLY

                item = CartSummaryItem()
                covertToCartSummaryItem(item, count, response_size, obj)
                if (withSort) {
                    item.item_sort = index
                }

                if (item.is_utd_api_product) {
                    cartSummary.items_map[key] = item
                } else {
                    cartSummary.items_map[response_size] = item
                }
            }
        }

        /**
         * Payment-response version of convertCartSummaryItem. It sets the cartType bit before any
         * split and splits easels into free and paid parts as well. The paid part reuses any entry
         * already under the same key and refills its fields, so fields the response omits, such as
         * an earlier subItem, survive.
         */
        private fun convertPayCartSummaryItem(cartSummary: CartSummary, key: String, obj: JSONObject, withSort: Boolean, index: Int) {
            var item: CartSummaryItem
            val response_size = SizeTypesHelper.convertFromResponseSizeKey(key)

            val sTotalFree = obj.optInt("free", 0)
            val totalCount = obj.optInt("qty", 0)
            val count = totalCount - sTotalFree

            if (UpsellSizeCatalog.isEaselType(response_size)) {
                cartSummary.cartType = cartSummary.cartType or TYPE_EASEL_ONLY
            } else {
                cartSummary.cartType = cartSummary.cartType or TYPE_PHOTO_ONLY
            }

            if (sTotalFree > 0) {
                val size_desc: UpsellSizeDescription = SizeTypesHelper.sharedController().getSelectedSize()
                item = CartSummaryItem()
                covertToCartSummaryItem(item, sTotalFree, response_size.replace("Free", ""), obj)
                item.item_free_type = true
                if (withSort) {
                    item.item_sort = index
                }

                UpsellManager.getInstance()
                // The upsell and backprinting checks run on the raw key here.
                if (!UpsellManager.isUpsellType(key)) {
                    if (item.is_utd_api_product) {
                        cartSummary.items_map[key] = item
                    } else if (key.startsWith("backprinting")) {
                        cartSummary.items_map[key] = item
                    } else {
                        cartSummary.items_map[size_desc.freeOfferCode] = item
                    }
                } else {
                    cartSummary.items_map[response_size] = item
                }
            }

            if (count > 0) {
                val shouldAddFreeTag = !response_size.contains("_free") && obj.optDouble("price") == 0.0 && JsonUtil.optBoolean(obj, "is_free", false)
                val item_key = if (shouldAddFreeTag) response_size + "_free" else response_size

                val cartItem: CartSummaryItem? = cartSummary.items_map[item_key]
                item = cartItem ?: CartSummaryItem()
                covertToCartSummaryItem(item, count, item_key, obj)
                if (withSort) {
                    item.item_sort = index
                }
                if (item.is_utd_api_product) {
                    cartSummary.items_map[key] = item
                } else {
                    cartSummary.items_map[item_key] = item
                }
            }
        }

        /**
         * Adds one real_cart_items entry, whose property name is a real cart id. Free and paid
         * parts are split as in convertCartSummaryItem, but entries go to real_cart_items_map,
         * cartType is left alone and item_sort keeps each item's own index.
         */
        private fun convertRealCartItem(cartSummary: CartSummary, key: String, obj: JSONObject, index: Int) {
            val size_desc: UpsellSizeDescription = SizeTypesHelper.sharedController().getSelectedSize()
            var item: CartSummaryItem
            // Falls back to the id itself when no items_map entry has that real cart id.
            val main_size = getSizeMainKeyByRealCartId(cartSummary, key)
            val response_size = main_size

            val sTotalFree = obj.optInt("free", 0)
            val totalCount = obj.optInt("qty", 0)
            val count = totalCount - sTotalFree

            if (!UpsellSizeCatalog.isEaselType(main_size)) {
                if (sTotalFree > 0) {
                    item = CartSummaryItem()
                    covertToCartSummaryItem(item, sTotalFree, response_size.replace("Free", ""), obj)
                    item.item_free_type = true

                    UpsellManager.getInstance()
                    // The upsell check uses the real cart id, not the size key.
                    if (!UpsellManager.isUpsellType(key)) {
                        if (item.is_utd_api_product) {
                            cartSummary.real_cart_items_map[key] = item
                        } else if (response_size.startsWith("backprinting")) {
                            cartSummary.real_cart_items_map[key] = item
                        } else {
                            cartSummary.real_cart_items_map[size_desc.freeOfferCode] = item
                        }
                    } else {
                        cartSummary.real_cart_items_map[response_size.replace("Free", "")] = item
                    }
                }

                if (count > 0) {
                    val shouldAddFreeTag = !response_size.contains("_free") && obj.optDouble("price") == 0.0 && JsonUtil.optBoolean(obj, "is_free", false)
                    val item_key = if (shouldAddFreeTag) response_size + "_free" else response_size
                    item = CartSummaryItem()
                    covertToCartSummaryItem(item, count, item_key, obj)
                    if (item.is_utd_api_product) {
                        cartSummary.real_cart_items_map[key] = item
                    } else {
                        cartSummary.real_cart_items_map[item_key] = item
                    }
                }
            } else {
                item = CartSummaryItem()
                covertToCartSummaryItem(item, count, response_size, obj)
                if (item.is_utd_api_product) {
                    cartSummary.real_cart_items_map[key] = item
                } else {
                    cartSummary.real_cart_items_map[response_size] = item
                }
            }
        }

        /**
         * Copies one JSON item into the given item, overwriting every field it sets. Discounted
         * price and amount fall back to the original values; for example price 5 with no
         * discount_price gives item_price 5. Any exception is logged and leaves the item filled
         * only up to the failing field.
         */
        private fun covertToCartSummaryItem(cartSummaryItem: CartSummaryItem, item_count: Int, item_size_mainkey: String?, obj: JSONObject) {
            try {
                cartSummaryItem.item_count = item_count
                cartSummaryItem.item_price_org = obj.optDouble("price", 0.0).toFloat()
                cartSummaryItem.item_price = obj.optDouble("discount_price", cartSummaryItem.item_price_org.toDouble()).toFloat()
                cartSummaryItem.item_amout_org = obj.optDouble("amount", 0.0).toFloat()
                cartSummaryItem.item_amount = obj.optDouble("discount_amount", cartSummaryItem.item_amout_org.toDouble()).toFloat()
                cartSummaryItem.item_voucher = obj.optDouble("voucher", 0.0).toFloat()
                // Default sort position; converters called with withSort overwrite it afterwards.
                cartSummaryItem.item_sort = obj.optInt("item_sort_index", 0)
                cartSummaryItem.item_upsold = obj.optBoolean("upsold")
                cartSummaryItem.item_size_mainkey = item_size_mainkey
                cartSummaryItem.item_size = obj.optString("size")
                cartSummaryItem.item_depth = obj.optString("depth")
                cartSummaryItem.item_caption = obj.optString("caption")
                cartSummaryItem.item_group = obj.optString("group")
                cartSummaryItem.is_cancelled = JsonUtil.optBoolean(obj, "is_cancelled", false)
                cartSummaryItem.productTypeId = obj.optInt("product_type_id", -1)
                cartSummaryItem.is_utd_api_product = JsonUtil.optBoolean(obj, "is_utd_api_product", false)
                cartSummaryItem.realCartId = obj.optString("real_cart_item_id")
                cartSummaryItem.upsellingKey = obj.optString("upselling_key")
                cartSummaryItem.preview_url = obj.optString("preview_url")
                cartSummaryItem.upsellWorkflow = obj.optString("upsell_workflow")
                cartSummaryItem.upsellSource = obj.optString("upsell_source")
                cartSummaryItem.item_type = obj.optString("item_type")
                cartSummaryItem.sub_caption = obj.optString("sub_caption")
                // subItem is assigned only when sub_item is present, so a reused item otherwise
                // keeps its earlier subItem.
                if (obj.has("sub_item")) {
                    cartSummaryItem.subItem = CartSummaryItem.CartSubItem.fromJson(obj.optJSONObject("sub_item"))
                }
                cartSummaryItem.isCopyItem = JsonUtil.optBoolean(obj, "is_copy_item", false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Scans items_map in insertion order and returns the main key of the first entry with that
         * real cart id, or the id itself when none has it.
         */
        private fun getSizeMainKeyByRealCartId(cartSummary: CartSummary, realCartId: String): String {
            cartSummary.items_map.forEach {
                if (TextUtils.equals(it.value.realCartId, realCartId)) {
                    return it.value.item_size_mainkey
                }
            }
            return realCartId
        }

        /**
         * Parses the pre-checkout upsell with Gson from the object's JSON text; absence resets the
         * field to null so an earlier value does not carry over.
         */
        private fun processPoBeforeCheckout(orderInfo: JSONObject, cartSummary: CartSummary) {
            val upSellingPO = orderInfo.optJSONObject(UPSELLING_PO_BEFORE_CHECKOUT)
            if (upSellingPO != null) {
                cartSummary.upSellingPoItem = GSONUtil.getGsonInstance().fromJson(upSellingPO.toString(), UpSellingPoItem::class.java)
            } else {
                cartSummary.upSellingPoItem = null
            }
        }
    }
}
