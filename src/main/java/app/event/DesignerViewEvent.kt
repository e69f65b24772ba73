package app.event

/**
 * The MC product designer was shown for the product, sku and upsell source.
 */
class DesignerViewEvent(var productName: String?, var sku: String?, var upsellSource: String?) : Event()
