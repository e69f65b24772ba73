/*
 * Runs one drawer menu action on StartActivity, chosen by the action code. Codes 1 to 3 close the
 * drawers and post another task (DrawerLinkTask, DrawerDelayedActionTask or DrawerActionTask2) on
 * the drawer layout to run 300 ms later, so these classes call into each other by code number. The
 * remaining codes act directly: account settings, email sign-in, a rating prompt, the imprint page
 * and a mask deep link, with rewards shown for any unlisted code.
 */
package app.drawer

import account.ApiUrls
import app.analytics.events.AmpliHolder
import app.analytics.events.McClickEvent
import android.text.TextUtils
import com.kopfgeldjaeger.ratememaybe.InitFeedbackFragment
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.home.WebViewFragment
import com.zalrolix.fpuk.R
import app.analytics.tracking.ActivityMenus
import app.analytics.tracking.LocaleHelper
import solnovik.McActivityRepository
import solnovik.McMenuTracker
import mctype.McTypeProvider
import app.garlevel.GarleVelHelper
import app.upsell4.deeplinkEntrance

class DrawerActionTask(val activity: StartActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.showAccountSettings()
            }
            1 -> {
                // The follow-up is posted rather than run inline, so it starts 300 ms after
                // closeDrawers is called. This branch leads to DrawerLinkTask code 5, the menu
                // deep-link lookup.
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerLinkTask(activity, 5), 300L)
            }
            2 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerDelayedActionTask(activity, 5), 300L)
            }
            3 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask2(activity, 10), 300L)
            }
            4 -> {
                ActivityMenus.SignWithEmail(activity, activity)
            }
            5 -> {
                // The controller gets its texts and additional listener first and is then handed
                // to InitFeedbackFragment through setData.
                val feedbackController = RateMeMaybe(activity)
                feedbackController.setDialogMessage(LocaleHelper.getString(R.string.DLG_TEXT_GOOD_FEEDBACK))
                feedbackController.setDialogTitle(LocaleHelper.getString(R.string.DLG_TITLE_RATE_ASK))
                feedbackController.setPositiveBtn(LocaleHelper.getString(R.string.BTN_RATE))
                feedbackController.setNegativeBtn(LocaleHelper.getString(R.string.BTN_NO_THANKS))
                feedbackController.setNeutralBtn(LocaleHelper.getString(R.string.BTN_LATER))
                feedbackController.setAdditionalListener(RateMePromptListener(activity))
                // The "ifFragment" tag check keeps a second prompt from stacking on one already
                // shown, and a finishing activity gets no dialog at all.
                if (feedbackController.activity.supportFragmentManager
                        .findFragmentByTag("ifFragment") == null && !feedbackController.activity.isFinishing
                ) {
                    val fragment = InitFeedbackFragment()
                    val dialogTitle = LocaleHelper.getString(R.string.DLG_TITLE_RATE_ASK)
                    val dialogMessage = LocaleHelper.getString(R.string.DLG_TEXT_RATE_ASK)
                    fragment.setData(0, dialogTitle, dialogMessage, feedbackController)
                    fragment.show(
                        feedbackController.activity.supportFragmentManager,
                        "ifFragment"
                    )
                }
            }
            6 -> {
                val imprintFragment = WebViewFragment.newInstacne(activity, -1, ApiUrls.urlImprint(), false, false)
                // imprintPending is set before showFragment, so it is already true while the
                // imprint fragment is being shown.
                activity.imprintPending = true
                activity.showFragment(imprintFragment)
                activity.setTitle(LocaleHelper.getString(R.string.TXT_IMPRINT))
            }
            7 -> {
                McMenuTracker.trackMcMenuDrawerClick(McTypeProvider.getMcType(), "click_drawer_mcmask")
                // Looks up "mcmask_2006" first and falls back to "mcmask_2107". If neither is
                // found, or the deep link is empty, nothing opens, but the click is still tracked
                // below.
                var mcActivityModel = McActivityRepository.getInstance().findModel("mcmask_2006")
                if (mcActivityModel == null) {
                    mcActivityModel = McActivityRepository.getInstance().findModel("mcmask_2107")
                }
                if (mcActivityModel != null) {
                    McActivityRepository.getInstance().currentModel = mcActivityModel
                    val deepLinkUrl = mcActivityModel.deepLinkUrl
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        GarleVelHelper.getInstance()
                        // deeplinkEntrance is assigned first, so it already holds
                        // "deeplink_drawer" when openUrl runs.
                        deeplinkEntrance = "deeplink_drawer"
                        activity.openUrl(deepLinkUrl)
                    }
                }
                activity.trackDeeplinkClick(2, "mask", "")
                AmpliHolder.getAmpli().track(McClickEvent())
            }
            else -> {
                activity.showRewards()
            }
        }
    }
}
