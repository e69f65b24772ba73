/*
 * Builds and drives the home page shown inside StartActivity. onCreate registers two local
 * broadcast receivers. onCreateView inflates the layout, sizes and fills the invite-and-earn
 * banner and, after an 800 ms delay, makes the whole root layout a tap target that opens photo
 * selection unless the tap is blocked. Each onResume reports two enter-screen events, tries the
 * promo overlay, hides the keyboard and replays a drawer item that was waiting for sign-in;
 * onPause reports the page as hidden. The receivers and the banner's click listener work on views
 * saved in onCreateView, and release() removes the delayed task and both receivers.
 */
package com.alnoro.jallator.workflow.pages.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.Layout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.alnoro.jallator.PurpleRainApp
import com.alnoro.jallator.workflow.pages.account.SigninActivity
import com.zalrolix.fpuk.R
import account.AccountManager
import account.DialogClickHandler
import app.analytics.events.AmpliHolder
import app.analytics.events.HomeScreenHidden
import app.analytics.tracking.LocaleHelper
import app.common.AppUtils
import app.core.ApiClient
import app.core.PromoOverlayManager
import app.display.ScreenUtils
import app.drawer.HomeClickEventCallback
import app.drawer.HomeLayoutListener
import app.log.AnalyticsEvents
import app.log.Logger
import app.strings.MessageStrings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import solnovik.McActivityRepository
import solnovik.McMenuTracker
import mctype.McTypeProvider
import org.json.JSONObject

open class HomeFragment : HomeBaseFragment() {

    /**
     * One listener instance is created with the fragment and attached both in onCreateView and
     * again whenever InviteEarnReceiver re-shows the banner.
     */
    val inviteEarnClickListener: InviteEarnClickListener = InviteEarnClickListener()
    val inviteEarnReceiver: InviteEarnReceiver = InviteEarnReceiver()
    lateinit var contentView: View

    /**
     * Assigned only when the inflated layout contains debuglogLayout; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var debugLogView: TextView //debug
    lateinit var freeprintReceiver: FreeprintYourWorldReceiver
    lateinit var fpywImageView: ImageView
    var debugLogLayout: RelativeLayout? = null

    @JvmField
    var rootLayout: RelativeLayout? = null
    lateinit var homeBackgroundView: ImageView
    lateinit var earnBonusLayout: LinearLayout
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the fragment; it carries only the delayed root-layout setup, which release() cancels.
     */
    val handler = Handler()

    /**
     * Both callbacks only log the tracking response under the tag trackEvent, prefixed with home;
     * the server's answer changes nothing on screen.
     */
    class HomeViewEventCallback : ApiClient.ApiCallback() {
        override fun onSuccess(obj: JSONObject) {
            Logger.d("trackEvent", "home$obj")
        }

        override fun onError(error: JSONObject) {
            Logger.d("trackEvent", "home$error")
        }
    }

    class HomeEventCallback : ApiClient.ApiCallback() {
        override fun onSuccess(obj: JSONObject) {
            Logger.d("trackEvent", "home$obj")
        }

        override fun onError(error: JSONObject) {
            Logger.d("trackEvent", "home$error")
        }
    }

    /**
     * Called from every onResume, so each return to the page sends two enter_screen events, one
     * for screen home and one for home_view.
     */
    private fun trackEnterScreenEvents() {
        ApiClient.getsInstance()
        ApiClient.trackScreenEvent("enter_screen", "home", null, HomeEventCallback())
        ApiClient.getsInstance()
        ApiClient.trackScreenEvent("enter_screen", "home_view", null, HomeViewEventCallback())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        freeprintReceiver = FreeprintYourWorldReceiver()
        // Registered in onCreate rather than onCreateView, so the receivers stay registered when
        // the view is destroyed and recreated; they are removed only in release().
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).registerReceiver(freeprintReceiver, IntentFilter("action_show_freeprint_your_world"))

        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).registerReceiver(inviteEarnReceiver, IntentFilter("action_show_invite_earn"))
    }

    @SuppressLint("ParserError")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.welcome_home_fragment, container, false)
        contentView = view

        debugLogLayout = view.findViewById(R.id.debuglogLayout)
        fpywImageView = view.findViewById(R.id.img_fpyw)

        // The debug panel is optional in the layout; when present, its clear button empties
        // Logger's screen log and shows what remains, and the panel itself starts hidden, as it is
        // again on each onResume.
        if (debugLogLayout != null) {
            //-- debug
            debugLogView = view.findViewById(R.id.debuglogView)

            val debugLogClearBtn = view.findViewById<Button>(R.id.debuglogClearBtn)
            debugLogClearBtn.setOnClickListener {
                Logger.clearScreenLog()
                debugLogView.text = Logger.getScreenLog()
            }
        }
        if (debugLogLayout != null) {
            debugLogLayout!!.visibility = View.GONE
        }

        (activity!!.application as PurpleRainApp).onHomeViewCreated()

        homeBackgroundView = view.findViewById(R.id.homeBackgroundView)
        earnBonusLayout = view.findViewById(R.id.earn_bonus_layout)

        // The alternate banner earn_bonus_layout_b, when the layout has it, is always hidden; only
        // earn_bonus_layout is used.
        if (contentView.findViewById<View>(R.id.earn_bonus_layout_b) != null) {
            contentView.findViewById<View>(R.id.earn_bonus_layout_b).visibility = View.GONE
        }

        // On 3:4 tablets in the US, UK, Ireland or France the banner height is pinned to 65 dp,
        // converted to pixels by AppUtils.dipToPixels.
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) === ScreenUtils.ScreenType.PAD_3x4) {
            if (LocaleHelper.isUS() || LocaleHelper.isUK() || LocaleHelper.isIE() || LocaleHelper.isFR()) {
                earnBonusLayout.layoutParams.height = AppUtils.dipToPixels(65)
            }
        }

        // Must run after both views are looked up; InviteEarnReceiver calls it again with the same
        // pair once the banner is made visible.
        loadHomeBackground(earnBonusLayout, homeBackgroundView)

        rootLayout = view.findViewById(R.id.root_layout)
        // The layout listener is attached only when the layout has root_layout.
        val layoutListener = HomeLayoutListener(this)
        if (rootLayout != null) {
            rootLayout!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        // The root's accessibility text and tap handling arrive 800 ms after the view is created,
        // so taps in that first window do nothing; release() drops the task if it has not run yet.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (rootLayout != null) {
                    MessageStrings.getInstance()
                    rootLayout!!.contentDescription = MessageStrings.getMessage(R.id.root_layout)
                    rootLayout!!.setOnClickListener {
                        // Every tap is reported to three trackers before the block check, so
                        // blocked taps are counted too.
                        AnalyticsEvents.homeScreenButtonTapped("CallToAction")

                        ApiClient.getsInstance()
                        ApiClient.trackEventResult("click_home", null, HomeClickEventCallback())
                        McMenuTracker.trackNormalHomeClick(McTypeProvider.getMcType(), "click_normal_home")

                        val activityRepository: McActivityRepository = McActivityRepository.getInstance()
                        // taps within 4 s of the recorded time are blocked unless bypassed
                        if (System.currentTimeMillis() - activityRepository.requestStartTime <= 4000L && !activityRepository.requestFinished) {
                            val eventMap = HashMap<String, Any>()
                            eventMap["event"] = "homeclick_blocked_home"
                            McMenuTracker.trackEvents(eventMap)
                            return@setOnClickListener
                        }

                        startSelectPhoto(activity)
                    }
                }
            }
        }, 800)

        // add invite earn click handler
        earnBonusLayout.setOnClickListener(inviteEarnClickListener)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        // Sends HomeScreenHidden through the AmpliHolder tracker each time the page leaves the
        // foreground, including when another activity covers it.
        val ampli = AmpliHolder.getAmpli()
        ampli.track(HomeScreenHidden())
    }

    override fun onResume() {
        super.onResume()

        trackEnterScreenEvents()

        if (debugLogLayout != null) {
            debugLogLayout!!.visibility = View.GONE
        }

        // Each step below has its own try, so a failure in one, such as a null activity or view
        // under the !! operators, is only printed and does not stop the next.
        try {
            PromoOverlayManager.getInstance().showWhenReady(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // close on screen keyboard if any
        try {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(this@HomeFragment.view!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // handle sign in done
        try {
            // The flag is cleared before use, so a sign-in replays the pending drawer item on one
            // resume only. The cast and !! throw when the host is not a StartActivity, and the
            // outer catch swallows that.
            if (SigninActivity.sSignInFlagUnused) {
                SigninActivity.sSignInFlagUnused = false
                val activity = activity as StartActivity?
                if (activity!!.drawerLayout != null && activity.pendingDrawerItem != null) {
                    try {
                        // Drawer entries are refreshed first, so the replayed item sees the
                        // visibility that matches the new account.
                        activity.updateSyleNiaColors()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    activity.pendingDrawerItem!!.performClick()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val currentActivity = activity
        // fpywImageView is hidden on every resume while the activity is alive, the same effect
        // FreeprintYourWorldReceiver has on its broadcast.
        if (currentActivity != null && !currentActivity.isFinishing) {
            fpywImageView.visibility = View.GONE
        }
    }

    /**
     * Undoes what onCreate and the delayed post set up; the receivers are unregistered from the
     * same application-context LocalBroadcastManager they were registered with.
     */
    override fun release() {
        handler.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).unregisterReceiver(freeprintReceiver)
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().applicationContext).unregisterReceiver(inviteEarnReceiver)
    }

    /**
     * Reacts only to action_show_freeprint_your_world and only while the host activity exists and
     * is not finishing; its sole effect is hiding fpywImageView.
     */
    inner class FreeprintYourWorldReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            if (action != null && action == "action_show_freeprint_your_world") {
                val activity = this@HomeFragment.activity
                if (activity == null || activity.isFinishing) {
                    return
                }
                fpywImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Re-shows the banner on action_show_invite_earn: it looks the banner up again in contentView,
     * hides the alternate b layout, makes the banner visible, and reattaches the shared click
     * listener and accessibility text. It then reloads the background. It depends on onCreateView
     * having already set contentView and homeBackgroundView.
     */
    inner class InviteEarnReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            if (action != null && action == "action_show_invite_earn") {
                earnBonusLayout = contentView.findViewById(R.id.earn_bonus_layout)

                if (contentView.findViewById<View>(R.id.earn_bonus_layout_b) != null) {
                    contentView.findViewById<View>(R.id.earn_bonus_layout_b).visibility = View.GONE
                }
                earnBonusLayout.visibility = View.VISIBLE

                earnBonusLayout.setOnClickListener(inviteEarnClickListener)

                MessageStrings.getInstance()
                earnBonusLayout.contentDescription = MessageStrings.getMessage(R.id.earn_bonus_layout)

                loadHomeBackground(earnBonusLayout, homeBackgroundView)
            }
        }
    }

    /**
     * Signed-in users go straight to StartActivity.showInviteEarn. Others get a dialog whose
     * sign-up button hands over to DialogClickHandler with code 1 and whose no-thanks button only
     * dismisses. The host must be a StartActivity, since the cast throws otherwise.
     */
    inner class InviteEarnClickListener : View.OnClickListener {
        @JvmField val fragment: HomeFragment = this@HomeFragment

        @SuppressLint("WrongConstant")
        override fun onClick(v: View?) {
            trackHomeInviteScreen("click_invite_and_earn", "home_view")

            val activity = this@HomeFragment.activity as StartActivity
            if (AccountManager.hasLogin()) {
                activity.showInviteEarn("home")
            } else {
                val signInDialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.INVITE_EARN_MESSAGE_TITLE)
                    .setMessage(R.string.INVITE_EARN_MESSAGE_BODY)
                    .setPositiveButton(R.string.TXT_SIGN_UP, DialogClickHandler(1, this, activity))
                    .setNegativeButton(R.string.TXT_NO_THANKS, null)
                    .create()
                signInDialog.show()
                // The message view is looked up after show() has built the dialog; the simple
                // break strategy changes how its body text wraps.
                val messageTxv = signInDialog.findViewById<TextView>(android.R.id.message)
                if (messageTxv != null) {
                    messageTxv.breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
                }
            }
        }
    }

    companion object {
        const val DEFAULT_CODE = 0

        /**
         * Adds real_roll_result only for signed-in users: a signed-in baseline user sends
         * {real_roll_result=A}, while a signed-out user sends an empty map. The response is only
         * logged, prefixed with homeScreen.
         */
        @JvmStatic
        fun trackHomeInviteScreen(eventName: String, homeScreen: String) {
            val params: HashMap<String, String> = HashMap()

            if (AccountManager.hasLogin() && !TextUtils.isEmpty(getInviteAndEarnRoll())) {
                params["real_roll_result"] = getInviteAndEarnRoll()
            }
            ApiClient.getsInstance()
            ApiClient.trackScreenEvent(eventName, homeScreen, params, object : ApiClient.ApiCallback() {
                override fun onError(error: JSONObject) {
                    Logger.d("trackEvent", "$homeScreen$error")
                }

                override fun onSuccess(obj: JSONObject) {
                    Logger.d("trackEvent", "$homeScreen$obj")
                }
            })
        }

       @JvmStatic
       fun getInviteAndEarnRoll(): String {
            // A when the account is in the invite_earn baseline, B otherwise, so the result is
            // never empty.
            return if (AccountManager.isVariationBaseline("invite_earn")) "A" else "B"
       }

        @JvmStatic
        fun startSelectPhoto_FP_FromHistory(startActivity: FragmentActivity) {
            // Delegates to HomeBaseFragment.startSelectPhoto with the given activity.
            HomeBaseFragment.startSelectPhoto(startActivity)
        }
    }
}
