package app.event

/**
 * The MC product carousel was shown for the product, sku and upsell source.
 */
class CarouselViewEvent(var productName: String?, var sku: String?, var upsellSource: String?) : Event()
