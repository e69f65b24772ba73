/*
 * Dispatches a drawer action code against StartActivity, either acting at once or closing the
 * drawer and posting a follow-up runnable on the drawer view 300 ms later. Some follow-ups chain
 * into code shown here: code 2 posts this class with code 6, which opens the cart once remote
 * config is ready, and code 5 posts DrawerActionTask2 with 7, which shows the feedback fragment.
 * Any code other than 0–7 opens the "mcmagnet_bday" deep link.
 */
package app.drawer

import app.analytics.tracking.LocaleHelper
import account.RemoteConfig
import android.content.Intent
import android.text.TextUtils
import app.analytics.events.AmpliHolder
import app.analytics.events.McClickEvent
import app.analytics4.CaptionAlignConsumer
import app.log.AnalyticsEvents
import app.garlevel.GarleVelHelper
import app.toggle.EventTracker
import app.upsell4.deeplinkEntrance
import app.upsell4.UpsellWorkflow
import com.alnoro.jallator.workflow.pages.home.PrivacyTermsFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.zalrolix.fpuk.R
import solnovik.McActivityRepository
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class DrawerDelayedAction(val activity: StartActivity, val action: Int) :
    Runnable {

    override fun run() {
        when (action) {
            0 -> activity.showContactUsIfReady()
            1 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerLinkTask(activity, 7), 300)
            }
            2 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerDelayedAction(
                        activity, 6
                    ), 300
                )
            }
            3 -> {
                activity.drawerLayout.closeDrawers()
                // The map is only the event payload. apply serves as a scope, so the tracking
                // calls, the intent and the transition below all run inside it with the map as
                // this.
                HashMap<String?, String?>().apply {
                    put("source", "drawer_list")
                    EventTracker.getInstance()
                    EventTracker.trackEnterScreenWithCallback("frame2_click", this, null)
                    AnalyticsEvents.sendAmplitudeEvent("Frames.Drawer.Click")

                    UpsellManager.removePCUDeeplinkFromNormalWorkflow()

                    // pick the PCU name of the drawer item matching the frame entry's tag
                    val pcuJsonObj = JSONObject()
                    // If no drawer item id equals the frame entry's tag, the object stays empty
                    // and the loading screen receives "{}" as its upsell parameter.
                    activity.sweepstakesItems.find { TextUtils.equals(it.id, activity.frameLayout.tag.toString()) }?.let {
                        try {
                            pcuJsonObj.put("pcu_name", it.pcuName)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    Intent(activity, LoadingActivity::class.java).apply {
                        putExtra("PARAM_UPSELL_OBJ", pcuJsonObj.toString())
                        putExtra("PARAM_FROM", UpsellWorkflow.PCU_FROM_DRAWER_LIST)
                    }.also {
                        activity.startActivity(it)
                    }

                    // Called straight after startActivity so the no_animation resources replace
                    // the default transition for that launch.
                    activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
                }
            }
            4 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerDelayedActionTask(
                        activity, 4
                    ), 300
                )
            }
            5 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerActionTask2(
                        activity,
                        7
                    ), 300
                )
            }
            6 -> {
                // The cart opens only when remote config has loaded; otherwise the network check
                // and its alert run instead.
                if (RemoteConfig.isReady()) {
                    activity.openCart()
                } else {
                    CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity)
                }
            }
            7 -> {
                // Shows the privacy/terms fragment with argument 0 and titles the screen with the
                // FAQs string.
                activity.showFragment(PrivacyTermsFragment.newInstacne(activity, 0))
                activity.setTitle(LocaleHelper.getString(R.string.FAQs))
            }
            else -> {
                val canvasMagnetBday = McActivityRepository.getInstance().findActivity("mcmagnet_bday")
                if (canvasMagnetBday != null) {
                    // The bday activity becomes the repository's selected activity before its link
                    // opens. The tracking calls below run even when the activity is missing.
                    McActivityRepository.getInstance().selectedActivity = canvasMagnetBday
                    val mcCanvasDeeplink = canvasMagnetBday.deepLinkUrl
                    if (!TextUtils.isEmpty(mcCanvasDeeplink)) {
                        GarleVelHelper.getInstance()
                        deeplinkEntrance = "deeplink_drawer"
                        activity.openUrl(mcCanvasDeeplink)
                    }
                }
                activity.trackDeeplinkClick(2, "magnet", "")
                AmpliHolder.getAmpli().track(McClickEvent())
            }
        }
    }

}
