/*
 * Sets a springboard tile's visibility, badge, "new" label, subtitle and height from remote
 * config, locale, login, stored preferences and whether the partner app is installed. The clicked,
 * installed, seen-in-drawer and free-count values are read once at construction, so later updates
 * use that snapshot. Each update method checks isGiftEnabled first, and that check is open for
 * subclasses.
 */
package app.springboard

import account.AccountManager
import account.RemoteConfig
import app.analytics.tracking.LocaleHelper
import app.click.DrawerItemHelper
import app.common.PreferenceStore
import app.launch.PartnerAppPackages
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoro.jallator.PurpleRainApp
import com.zalrolix.fpuk.R

open class GiftSpringboardTile(badgeView: ImageView?, val container: ViewGroup?) : SpringboardItem {
    val badgeView: View? = badgeView
    private val clickedGift = PreferenceStore.instance().getBoolean("key_clicked_gift", false)
    private val giftInstalled = PartnerAppPackages.isGiftInstalled(PurpleRainApp.getLastInstance())
    private val seenInDrawer = PreferenceStore.instance().getBoolean("key_seen_in_drawer_gift", false)
    private val freeCount = AccountManager.getAppFreeCount("fg")

    override fun updateNewBadge() {
        if (!isGiftEnabled()) {
            return
        }
        val container = container ?: return
        val textViewNew = container.findViewById<View>(R.id.TextView_springboard_new)
        // The first matching case hides the label, so it shows only when the user has not bought
        // on gift, the app is not installed and the tile was never clicked.
        when {
            AccountManager.isUserBuyOnGift -> textViewNew.visibility = View.GONE
            giftInstalled -> textViewNew.visibility = View.GONE
            clickedGift -> textViewNew.visibility = View.GONE
            else -> textViewNew.visibility = View.VISIBLE
        }
    }

    override fun updateLinkVisibility() {
        when {
            // Checks run in order, and the first hit hides the badge and returns: login, purchase,
            // enablement, then install and drawer item, then the stored flags.
            !AccountManager.hasLogin() -> {
                badgeView?.visibility = View.GONE
                return
            }

            AccountManager.isUserBuyOnGift -> {
                badgeView?.visibility = View.GONE
                return
            }

            !isGiftEnabled() -> {
                badgeView?.visibility = View.GONE
                return
            }
        }

        container?.let {
            when {
                // Rechecks installation with the container's context instead of using
                // giftInstalled; a null container skips this whole block.
                PartnerAppPackages.isGiftInstalled(it.context) -> {
                    badgeView?.visibility = View.GONE
                    return
                }

                !DrawerItemHelper.hasDrawerItem(it.tag.toString()) -> {
                    badgeView?.visibility = View.GONE
                    return
                }
            }
        }

        when {
            clickedGift -> {
                badgeView?.visibility = View.GONE
                return
            }

            seenInDrawer -> {
                badgeView?.visibility = View.GONE
                return
            }

            else -> badgeView?.visibility = View.VISIBLE
        }
    }

    override fun updateSubtitle() {
        if (!isGiftEnabled()) {
            return
        }
        val container = container ?: return
        val svNew = container.findViewById<TextView?>(R.id.TextView_sub_title) ?: return
        // Visibility follows the free count read at construction, but the text is set either way,
        // so a hidden subtitle still holds the string.
        if (freeCount > 0) {
            svNew.visibility = View.VISIBLE
        } else {
            svNew.visibility = View.GONE
        }
        svNew.text = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_GIFT_SUBTEXT)
    }

    override fun updateContainerVisibility() {
        if (!isGiftEnabled()) {
            container?.visibility = View.GONE
            return
        }
        container?.visibility = View.VISIBLE
    }

    override fun updateLayout() {
        if (!isGiftEnabled()) {
            return
        }
        val resources = PurpleRainApp.getLastInstance().resources
        // Only an installed app with freeCount of zero or less gets dp_54; every other case gets
        // dp_70, always at full width.
        when {
            giftInstalled && freeCount > 0 -> container?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.dp_70).toInt())
            giftInstalled -> container?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.dp_54).toInt())
            else -> container?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.dp_70).toInt())
        }
    }

    /**
     * True only for logged-in users in the US or UK locale when remote config shows the gift link;
     * it is re-evaluated on each call.
     */
    open fun isGiftEnabled() = RemoteConfig.showGiftLinkInDrawer() && (LocaleHelper.isUS() || LocaleHelper.isUK()) && AccountManager.hasLogin()
}
