package indicator

/**
 * Options for GiftPagerIndicator.setupWithViewPager; a disabled indicator stays hidden.
 */
class IndicatorConfig {
    @JvmField
    var enabled = true
}
