/*
 * Runs a third group of drawer actions on StartActivity by code number. Code 0 opens the
 * activity's debugUrl. Codes 1 to 4 close the drawers and post a task to run 300 ms later. Codes 5
 * and 6 open an activity model's deep link, and code 7 and every unlisted code open a localized
 * web link with an ACTION_VIEW intent.
 */
package app.drawer

import app.analytics.events.AmpliHolder
import app.analytics.events.McClickEvent
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.zalrolix.fpuk.R
import app.common.AppLog
import app.common.BrowserUtils
import app.analytics.tracking.LocaleHelper
import solnovik.McActivityRepository
import solnovik.McMenuTracker
import mctype.McTypeProvider
import app.garlevel.GarleVelHelper
import app.photoedit.PhotoEditState
import app.log.AnalyticsEvents
import app.upsell4.deeplinkEntrance

class DrawerLinkTask(val activity: StartActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.openUrl(activity.debugUrl)
                // debugUrl is cleared right after use, so a second run with code 0 passes null to
                // openUrl.
                activity.debugUrl = null
            }
            1 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask2(activity, 8), 300L)
            }
            2 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask(activity, 5), 300L)
            }
            3 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerDelayedActionTask(activity, 6), 300L)
            }
            4 -> {
                activity.drawerLayout.closeDrawers()
                // Code 4 posts this same class again with code 6, the deluxe canvas link.
                activity.drawerLayout.postDelayed(DrawerLinkTask(activity, 6), 300L)
            }
            5 -> {
                McMenuTracker.trackMcMenuDrawerClick(McTypeProvider.getMcType(), null)
                // A link beginning with "http" (which also covers "https") opens in an outside
                // browser through BrowserUtils. Any other non-empty link goes through openUrl with
                // deeplinkEntrance set to "deeplink_drawer".
                val notebokModel = McActivityRepository.getInstance().findModel(null)
                if (notebokModel != null) {
                    McActivityRepository.getInstance().currentModel = notebokModel
                    val deepLinkUrl = notebokModel.deepLinkUrl
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        if (deepLinkUrl.startsWith("http")) {
                            BrowserUtils.openOutBrowser(activity, deepLinkUrl)
                        } else {
                            GarleVelHelper.getInstance()
                            deeplinkEntrance = "deeplink_drawer"
                            activity.openUrl(deepLinkUrl)
                        }
                    }
                    // Here the tracking calls sit inside the null check, so a missing model
                    // records nothing, unlike code 6.
                    McMenuTracker.ampTrackMcMenuDrawerClick()
                    activity.trackDeeplinkClick(2, notebokModel.activityName, null)
                    AmpliHolder.getAmpli().track(McClickEvent())
                }
            }
            6 -> {
                McMenuTracker.trackMcMenuDrawerClick(McTypeProvider.getMcType(), "click_drawer_deluxe")
                val model = McActivityRepository.getMcRibDeluxeModel()
                // Free canvas is switched off before the model check, so it is disabled even when
                // no deluxe model exists.
                PhotoEditState.getInstance().setFreeCanvasEnabled(false)
                if (model != null) {
                    McActivityRepository.getInstance().currentModel = model
                    val deepLink = model.deepLinkUrl
                    if (!TextUtils.isEmpty(deepLink)) {
                        if (deepLink.startsWith("http")) {
                            BrowserUtils.openOutBrowser(activity, deepLink)
                        } else {
                            GarleVelHelper.getInstance()
                            deeplinkEntrance = "deeplink_drawer"
                            activity.openUrl(deepLink)
                        }
                    }
                }
                // All three tracking calls run whether or not a model or a link was found.
                AnalyticsEvents.mcCanvasDrawerClick()
                activity.trackDeeplinkClick(2, "canvas_ship", "")
                AmpliHolder.getAmpli().track(McClickEvent())
            }
            7 -> {
                val sti = LocaleHelper.getString(R.string.LINK_STI)
                // The link text comes from a string resource and is parsed as-is. A failure to
                // start the activity, such as no app handling the URI, is caught and logged
                // instead of crashing.
                val fpcomIntent = Intent("android.intent.action.VIEW")
                fpcomIntent.setData(Uri.parse(sti))
                try {
                    activity.startActivity(fpcomIntent)
                } catch (e: Exception) {
                    AppLog.error(e.toString())
                }
            }
            else -> {
                // Every code not listed, whether above 7 or negative, opens this second link
                // resource in the same way.
                val jallatorUrl = LocaleHelper.getString(R.string.LINK_JALLATOR_COM)
                val fpcomIntent = Intent("android.intent.action.VIEW")
                fpcomIntent.setData(Uri.parse(jallatorUrl))
                try {
                    activity.startActivity(fpcomIntent)
                } catch (e: Exception) {
                    AppLog.error(e.toString())
                }
            }
        }
    }
}
