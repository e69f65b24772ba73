/*
 * Dialog built on ExitUrlOverlayDialog with the flag false; it reads its URL from
 * HolidayPriceConfig's promo overlay setting each time.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia

import androidx.fragment.app.FragmentActivity
import app.holiday.network.HolidayPriceConfig
import com.zalrolix.views.ExitUrlOverlayDialog

class PromoOverlayDialog : ExitUrlOverlayDialog {
    constructor(activity: FragmentActivity) : super(activity, false)

    override val url: String get() = HolidayPriceConfig.getPromoOverlayUrl()
}
