/*
 * Turns the springboard gift tile into a bare link row. It hides the new badge, the link badge and
 * the subtitle. The tile is shown, at a fixed 54dp height, only when gift links are enabled in
 * remote config, the locale is US, the user is logged in and the user is new to gifting.
 */
package app.account.callbacks

import account.AccountManager
import account.RemoteConfig
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.tracking.LocaleHelper
import app.springboard.GiftSpringboardTile
import com.alnoro.jallator.PurpleRainApp
import com.zalrolix.fpuk.R
import com.zalrolix.fpuk.R.id as ResourceIds

class GiftLinkBanner(container: ViewGroup) :
    GiftSpringboardTile(null, container) {
    override fun isGiftEnabled(): Boolean {
        // All four conditions must hold; if any is false, the container is hidden and updateLayout
        // leaves its size unchanged.
        return RemoteConfig.showGiftLinkInMyOrder() && LocaleHelper.isUS() && AccountManager.hasLogin() && AccountManager.isNewToGift
    }

    override fun updateNewBadge() {
        container?.let { it.findViewById<View>(ResourceIds.TextView_springboard_new).setVisibility(View.GONE) }
    }

    override fun updateLinkVisibility() {
        badgeView?.visibility = View.GONE
    }

    override fun updateSubtitle() {
        // If the subtitle view is missing, nothing is hidden.
        val labelSubtitle = container?.findViewById<TextView>(ResourceIds.TextView_sub_title) ?: return
        labelSubtitle.visibility = View.GONE
    }

    override fun updateContainerVisibility() {
        if (!isGiftEnabled()) {
            container?.setVisibility(View.GONE)
        } else {
            container?.setVisibility(View.VISIBLE)
        }
    }

    override fun updateLayout() {
        if (!isGiftEnabled()) {
            return
        }
        // toInt truncates the pixel size; for example, 54dp at density 2.625 is 141.75, which
        // becomes 141px.
        val resources = PurpleRainApp.getLastInstance().resources
        container?.setLayoutParams(
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        resources.getDimension(R.dimen.dp_54).toInt()))
    }
}
