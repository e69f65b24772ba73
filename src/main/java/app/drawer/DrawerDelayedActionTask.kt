/*
 * Runs the second group of drawer actions on StartActivity by code number. Codes 0 to 2 close the
 * drawers and post DrawerActionTask or DrawerActionTask2 to run 300 ms later. Code 3 starts the
 * deals flow, code 4 shows the change-password page, code 5 opens the welcome screen, and any
 * other code opens the notebook deep link. The deals flow resets GarleVel state, then either opens
 * GarleVel directly or starts MDLoadingActivity, registering the same status listener on whichever
 * path it takes.
 */
package app.drawer

import app.analytics.tracking.LocaleHelper
import account.AccountManager
import account.ShippingAddressFlow
import app.analytics.events.AmpliHolder
import app.analytics.events.McClickEvent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.account.ChangePasswordFragment
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.alnoro.jallator.workflow.pages.home.WelcomeViewController
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.zalrolix.fpuk.R
import com.zalrolix.repository.PreferencesRepository
import com.zalrolix.screens.MDLoadingActivity
import app.upsell2.GarleVelUpsellController
import solnovik.McActivityRepository
import solnovik.McMenuTracker
import mctype.McTypeProvider
import app.garlevel.GarleVelHelper
import app.garlevel.GarleVelRouter
import app.upsell4.deeplinkEntrance
import app.upsell4.UpsellWorkflow
import java.io.Serializable

class DrawerDelayedActionTask(val activity: StartActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask(activity, 4), 300L)
            }
            1 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask(activity, 7), 300L)
            }
            2 -> {
                activity.drawerLayout.closeDrawers()
                activity.drawerLayout.postDelayed(DrawerActionTask2(activity, 9), 300L)
            }
            3 -> {
                activity.drawerLayout.closeDrawers()
                val dealsController = GarleVelUpsellController.getInstance()
                val garleVelStatusListener = FlowUpsellCallbacks()
                UpsellManager.removePCUDeeplinkFromNormalWorkflow()
                GarleVelUpsellController.getInstance()
                // An active deals checkout is exited before clearAllData, so the flow always
                // starts from cleared GarleVel data.
                if (GarleVelUpsellController.isDealsCheckoutFlow) {
                    GarleVelHelper.getInstance()
                    GarleVelHelper.exitGarleVel(true)
                }
                GarleVelHelper.getInstance()
                GarleVelHelper.clearAllData()
                // Only a logged-in user gets an order set, and only when a current address exists.
                // The address book is requested first.
                if (AccountManager.hasLogin()) {
                    AccountManager.getAddressBook()
                    ShippingAddressFlow.getCurrentAddress()?.let {
                        app.upsell4.UpsellManager.getInstance().setOrder(
                            it
                        )
                    }
                }
                // The workflow mode and a null GarleVel id are set before either launch path, so
                // both paths start in DEALS_FROM_DRAWER with no previous id.
                UpsellManager.getInstance().setWorkflowMode(UpsellWorkflow.DEALS_FROM_DRAWER)
                GarleVelHelper.getInstance()
                GarleVelHelper.setGarleVelId(null)
                GarleVelHelper.getInstance()
                // GarleVel opens directly only when the SKU map is ready and deals exist. If
                // either check fails, control falls through to the loading screen.
                if (PreferencesRepository.getInstance().isSKuMapReady) {
                    GarleVelHelper.getInstance()
                    if (GarleVelHelper.hasDeals()) {
                        // The status listener is registered before openGarleVel, and the cart GUID
                        // is stored as the order ref right after.
                        GarleVelRouter.setGarleVelStatusListener(garleVelStatusListener)
                        GarleVelHelper.getInstance()
                        GarleVelHelper.openGarleVel(activity)
                        GarleVelHelper.getInstance()
                        val garleVelNormalModeOrderRef = Cart.getInstance().cartGuid
                        GarleVelHelper.setCartOrderRef(garleVelNormalModeOrderRef)
                        // The return skips the MDLoadingActivity launch below, so only one of the
                        // two paths runs.
                        return
                    }
                }

                GarleVelHelper.getInstance()
                // The cart GUID is read before the intent is built and passed as
                // PARAM_NORMAL_CART_ID. The listener is set statically on MDLoadingActivity before
                // startActivity.
                val normalOrderRef = Cart.getInstance().cartGuid
                MDLoadingActivity.setGarleVelStatusListener(garleVelStatusListener)
                val extIntent = Intent(activity, MDLoadingActivity::class.java)
                extIntent.putExtra("PARAM_FROM", UpsellWorkflow.DEALS_FROM_DRAWER)
                extIntent.putExtra("PARAM_NORMAL_CART_ID", normalOrderRef)
                // The casts to Serializable? pick one putExtra overload for these null values,
                // which a bare null could not resolve.
                extIntent.putExtra("PARAM_TARGET_UPSELL_TYPE", null as Serializable?)
                extIntent.putExtra("PARAM_CALENDAR_SKUS", null as Serializable?)
                activity.startActivity(extIntent)
            }
            4 -> {
                // The change-password fragment is created once and kept on the activity, so later
                // visits show the same instance.
                if (activity.changePasswordFragment == null) {
                    activity.changePasswordFragment = ChangePasswordFragment.newInstacne(activity)
                }
                activity.showFragment(activity.changePasswordFragment)
                activity.setTitle(LocaleHelper.getString(R.string.account_settings))
                // Standard navigation mode is applied only when the activity has an action bar.
                if (activity.supportActionBar != null) {
                    activity.supportActionBar!!.setNavigationMode(androidx.appcompat.app.ActionBar.NAVIGATION_MODE_STANDARD)
                }
            }
            5 -> {
                val welcomeIntent = Intent(
                    activity,
                    WelcomeViewController::class.java
                )
                val bundle = Bundle()
                bundle.putBoolean("displaywelcome", true)
                welcomeIntent.putExtras(bundle)
                // The welcome screen starts with displaywelcome set to true and the DEFAULT
                // category. A fade-in transition then replaces the default animation.
                welcomeIntent.addCategory("android.intent.category.DEFAULT")
                activity.startActivity(welcomeIntent)
                // add animation
                activity.overridePendingTransition(R.anim.fade_in, R.anim.no_animation)
            }
            else -> {
                McMenuTracker.trackMcMenuDrawerClick(McTypeProvider.getMcType(), "click_drawer_mcmask")
                // Only "mcnotebook_2105" is looked up, with no fallback. The drawer click and the
                // deep-link click are tracked whether or not the model or its link exists.
                val notebokModel =
                    McActivityRepository.getInstance().findModel("mcnotebook_2105")
                if (notebokModel != null) {
                    McActivityRepository.getInstance().currentModel = notebokModel
                    val deepLinkUrl = notebokModel.deepLinkUrl
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        GarleVelHelper.getInstance()
                        deeplinkEntrance = "deeplink_drawer"
                        activity.openUrl(deepLinkUrl)
                    }
                }
                activity.trackDeeplinkClick(2, "mask", "")
                AmpliHolder.getAmpli().track(McClickEvent())
            }
        }
    }
}
