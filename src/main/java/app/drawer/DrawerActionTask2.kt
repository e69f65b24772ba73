/*
 * Runs one start-screen action for each code on the StartActivity it was given. It reads and
 * writes that activity's views, fields and helpers directly, and Android allows view changes only
 * on the main thread. Codes 0–2 and 7–10 act at once. The drawer codes hand off to a second
 * runnable that switches on its own code: for example, code 3 posts DrawerDelayedAction with 8,
 * which falls to that class's else branch and opens the "mcmagnet_bday" deep link. Tracking calls
 * sit next to each navigation and mostly run even when no link is opened.
 */
package app.drawer

import app.analytics.tracking.ActivityMenus
import app.analytics.tracking.LocaleHelper
import account.AccountManager
import account.ApiUrls
import android.graphics.text.LineBreaker
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.analytics.events.AmpliHolder
import app.analytics.events.McClickEvent
import app.common.BrowserUtils
import app.core.ApiClient
import app.log.PermissionUtils
import mctype.McTypeProvider
import app.garlevel.GarleVelHelper
import app.upsell4.deeplinkEntrance
import com.alnoro.jallator.workflow.pages.home.HomeFragment
import com.alnoro.jallator.workflow.pages.home.SettingsFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.zalrolix.fpuk.R
import solnovik.McActivityRepository
import solnovik.McMenuTracker

/**
 * Runs a start-screen action chosen by code. Codes 3–6 call drawerLayout.closeDrawers() and post the
 * real action 300 ms later. Any unlisted code opens settings.
 */
class DrawerActionTask2(val activity: StartActivity, val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> activity.beginButton.visibility = View.VISIBLE
            1 -> {
                // The static flag is set before the request, so any later run of code 1 skips
                // requestMergeData for as long as the flag stays true.
                if (!StartActivity.mergeApiRequested) {
                    StartActivity.mergeApiRequested = true
                    StartActivity.requestMergeData(false)
                }
            }
            2 -> PermissionUtils.requestNotificationPermission(activity, activity.permissionLauncher, null)
            3 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerDelayedAction(
                        activity, 8
                    ), 300
                )
            }
            4 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    StartActivityDelayedRunnable(
                        activity,
                        9
                    ), 300
                )
            }
            5 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerActionTask(
                        activity, 6
                    ), 300
                )
            }
            6 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(
                    DrawerActionTask(
                        activity, 8
                    ), 300
                )
            }
            7 -> {
                activity.showFeedbackFragment()
            }
            8 -> {
                // The drawer click is tracked first, and the click events at the end are sent even
                // when no matching activity or deep link exists.
                McMenuTracker.trackMcMenuDrawerClick(McTypeProvider.getMcType(), "click_drawer_mcpopsocket")
                val nordeVioActivity = McActivityRepository.getInstance().findActivity("mcpopsocket_2006")
                if (nordeVioActivity != null) {
                    val deepLinkUrl = nordeVioActivity.deepLinkUrl
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        GarleVelHelper.getInstance()
                        // deeplinkEntrance is a shared top-level value, so it already holds
                        // "deeplink_drawer" when openUrl runs.
                        deeplinkEntrance = "deeplink_drawer"
                        activity.openUrl(deepLinkUrl)
                    }
                }
                activity.trackDeeplinkClick(2, "nordevio", "")
                AmpliHolder.getAmpli().track(McClickEvent())
            }
            9 -> {
                HomeFragment.trackHomeInviteScreen("click_invite_and_earn", "drawer")
                // Signed-in users go straight to the invite screen. Others get a dialog whose
                // positive button starts account creation and whose negative button just dismisses
                // it.
                if (AccountManager.hasLogin()) {
                    activity.showInviteEarn("drawer")
                } else {
                    val showDialog: AlertDialog = AlertDialog.Builder(activity).setTitle(R.string.INVITE_EARN_MESSAGE_TITLE)
                        .setMessage(R.string.INVITE_EARN_MESSAGE_BODY)
                        .setPositiveButton(R.string.TXT_SIGN_UP) { _, _ -> ActivityMenus.CreateAccount(activity, activity) }
                        .setNegativeButton(R.string.TXT_NO_THANKS, null).create()
                    showDialog.show()
                    // The message view is looked up only after show(), since an AlertDialog's
                    // content views do not exist before it is shown. The null check covers layouts
                    // without that id.
                    val textView: TextView? = showDialog.findViewById(android.R.id.message)
                    if (textView != null) {
                        textView.breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
                    }
                }
            }
            10 -> {
                McActivityRepository.getInstance()
                val currentActivity = McActivityRepository.getDrawerActivity()
                if (currentActivity != null) {
                    McActivityRepository.getInstance().selectedActivity = currentActivity
                    val mcCanvasDeeplink = currentActivity.deepLinkUrl
                    if (!TextUtils.isEmpty(mcCanvasDeeplink)) {
                        // startsWith("http") also matches "https", so web links go to the external
                        // browser and any other scheme stays inside the app through openUrl.
                        if (mcCanvasDeeplink.startsWith("http")) {
                            BrowserUtils.openOutBrowser(activity, mcCanvasDeeplink)
                        } else {
                            GarleVelHelper.getInstance()
                            deeplinkEntrance = "deeplink_drawer"
                            activity.openUrl(mcCanvasDeeplink)
                        }
                    }
                    // Tracking runs whenever a drawer activity exists, even when its deep link is
                    // empty and nothing is opened.
                    activity.trackDeeplinkClick(2, currentActivity.activityName, null)
                    AmpliHolder.getAmpli().track(McClickEvent())
                    McActivityRepository.getInstance()
                    // The drawer activity is read again rather than reused. The market-collect
                    // event is posted only when that activity is marked as drawer deals, with the
                    // session key added when one exists and no callback.
                    McActivityRepository.getDrawerActivity()?.let {
                        if (it.isDrawerDeals) {
                            ApiClient.getsInstance()
                            ApiClient.postRequest2(ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect()), HashMap<String, String?>().apply {
                                put("event", "click_drawer_mcproduct")
                                put("activity_name", it.activityName)
                                ApiClient.addSessionKeyIfHave(this)
                            }, null)
                        }
                    }
                }
            }
            else -> {
                // The settings fragment is created once and kept on the activity, so later runs
                // show the same instance.
                if (activity.settingsFragment == null) {
                    activity.settingsFragment =
                        SettingsFragment()
                }
                activity.showFragment(activity.settingsFragment)
                activity.setTitle(LocaleHelper.getString(R.string.TXT_SETTINGS))
                if (activity.supportActionBar != null) {
                    // Switches the action bar back to standard navigation; the surrounding null
                    // check means nothing happens when there is no support action bar.
                    activity.supportActionBar?.setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_STANDARD)
                }
            }
        }
    }

}
