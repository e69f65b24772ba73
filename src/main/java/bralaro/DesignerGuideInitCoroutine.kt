/*
 * Sets up a designer guide page by running its CTA button, live banner (with null), no-thanks and
 * content initializers in that order.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.DesignerGuidePage

suspend fun initDesignerGuide(page: DesignerGuidePage) {
    page.initCtaButton()
    page.initLiveBanner(null)
    page.initNoThanks()
    page.initContent()
}
