package app.callbacks

import analytics.AnalyticsClient
import analytics.ClientCallback
import analytics.DatabaseResetHandler
import analytics.DeviceInfo
import analytics.LazyCallFactory
import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.view.Surface
import androidx.camera.core.q_2
import androidx.lifecycle.MediatorLiveData
import appres.AppResources
import cameralog.CameraLogger
import com.amplitude.api.CursorWindowAllocationException
import com.google.common.util.concurrent.ListenableFuture
import com.zalrolix.calendar.mode.CALProduct
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView
import com.zalrolix.fpuk.R
import dialogs.DialogClickDispatcher
import distinct.PreviousValue
import factories.OkHttpFactorySupplier
import app.analytics3.Identity
import lazyproviders.Providers
import markers.NotSet
import okhttp3.Call
import pricing.CalendarPriceOption

//
// A single runnable for dispatcher
//
class DispatchRunnable(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) :
    Runnable
{
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kind selects the task; any kind above 0x0003 confirms a photo selection.
        when (kind) {
            0x0000 -> {
                val textureView = first as androidx.camera.view.f_2
                val surface = second as Surface
                val releaseFuture = third as ListenableFuture<*>?
                val request = fourth as q_2?
                CameraLogger.d("TextureViewImpl", "Safe to release surface.")
                // The listener is called once and cleared so a later release cannot call it again.
                val listener = textureView.l
                if (listener != null) {
                    listener.c()
                    textureView.l = null
                }
                surface.release()
                // Fields are cleared only while they still point at this release's future and
                // request; ones replaced in the meantime are kept.
                if (textureView.g === releaseFuture) {
                    textureView.g = null
                }
                if (textureView.h === request) {
                    textureView.h = null
                }
            }
            0x0001 -> {
                val client = first as AnalyticsClient
                val callFactory = second as Call.Factory?
                val userId = third as String?
                val target = fourth as AnalyticsClient
                // An already initialized client is skipped, so setup runs at most once per client.
                if (!client.initialized) {
                    try {
                        // With no call factory supplied, one is wrapped in LazyCallFactory over an
                        // OkHttpFactorySupplier provider.
                        if (callFactory == null) {
                            val provider = Providers.provider(OkHttpFactorySupplier(3))
                            client.callFactory = LazyCallFactory(provider)
                        } else {
                            client.callFactory = callFactory
                        }
                        client.deviceInfo = DeviceInfo(client.context, client.deviceInfoOption)
                        client.deviceId = client.initializeDeviceId()
                        // A given user ID is saved to the database; otherwise the stored one is
                        // read back, and may be null.
                        if (userId != null) {
                            target.userId = userId
                            client.dbHelper.insertOrReplaceKeyValue("user_id", userId)
                        } else {
                            val dbHelper = client.dbHelper
                            // Database reads hold the dbHelper lock.
                            val storedUserId = synchronized(dbHelper) {
                                dbHelper.getValue("store", "user_id") as String?
                            }
                            target.userId = storedUserId
                        }
                        client.identity.listenerRegistry.register(ClientCallback(client, 0))
                        client.identity.identityStore.update(Identity(userId, client.deviceId, HashMap()))
                        client.deviceInfo.prefetch()
                        val dbHelper = client.dbHelper
                        val optOut = synchronized(dbHelper) {
                            dbHelper.getValue("long_store", "opt_out") as Long?
                        }
                        // Opt-out holds only for a stored value of exactly 1; a missing or other
                        // value means not opted out.
                        client.optOut = optOut != null && optOut == 1L
                        val previousSessionId = client.getLongValue(-1L, "previous_session_id")
                        client.previousSessionId = previousSessionId
                        // The default of -1 means no previous session; only a non-negative ID is
                        // restored as the session ID.
                        if (previousSessionId >= 0L) {
                            client.sessionId = previousSessionId
                        }
                        client.sequenceNumber = client.getLongValue(0L, "sequence_number")
                        client.lastEventId = client.getLongValue(-1L, "last_event_id")
                        client.lastIdentifyId = client.getLongValue(-1L, "last_identify_id")
                        client.lastEventTime = client.getLongValue(-1L, "last_event_time")
                        client.dbHelper.dbResetListener = DatabaseResetHandler(client, target)
                        // initialized is set last, so a caught failure leaves it false and a later
                        // run tries again.
                        client.initialized = true
                    } catch (e: CursorWindowAllocationException) {
                        val message = String.format("Failed to initialize Amplitude SDK due to: %s", e.message)
                        Log.e("a5.f", message)
                        // On failure the target's configKey is cleared.
                        target.configKey = null
                    }
                }
            }
            0x0002 -> {
                val old = first as PreviousValue
                val areEqual = second as (Any?, Any?) -> Boolean
                val value = third
                val distinctMediator = fourth as MediatorLiveData
                val current = old.value
                // The marker means nothing was emitted yet, so the first value always passes;
                // after that only values the comparator calls unequal are kept and passed on, so
                // 1, 1, 2 emits 1 and 2.
                if (current === NotSet.MARKER || !areEqual.invoke(current, value)) {
                    old.value = value
                    distinctMediator.postValue(value)
                }
            }
            0x0003 -> {
                val handler = first as CALHomeFragment.PhotoPickerListener
                val upgradeOption = second as CalendarPriceOption
                val currentOption = third as CalendarPriceOption
                val product = fourth as CALProduct
                // The upgrade dialog is built once and reused on later runs.
                if (handler.upgradeDialog == null) {
                    // Only the difference is shown: an upgrade at 30 over a current 20 shows 10.
                    val priceDifference = upgradeOption.price - currentOption.price
                    val builder = androidx.appcompat.app.f_2.a_2(handler.owner.fragment.requireActivity())
                    builder.setMessage(String.format(AppResources.getString(R.string.cal_TXT_ALERT_UPGRADE),
                            Integer.valueOf(upgradeOption.quantity),
                            CALHomeFragment.getPriceText(handler.owner.fragment.requireActivity(), priceDifference)))
                    builder.setPositiveButton(R.string.cal_TXT_YES, DialogClickDispatcher(1, product, upgradeOption))
                    builder.setNegativeButton(R.string.cal_TXT_NO, com.facebook.login.widget.a_2(handler, 4))
                    handler.upgradeDialog = builder.create()
                }
                // A dialog already showing is not shown again; button colors are set after show().
                if (!handler.upgradeDialog.isShowing) {
                    handler.upgradeDialog.show()
                    handler.upgradeDialog.b(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(handler.owner.fragment.resources.getColor(R.color.colorPrimary))
                    handler.upgradeDialog.b(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(handler.owner.fragment.resources.getColor(R.color.colorPrimary))
                }
            }
            else -> BaseSelectPhotoView.confirmPhotoSelection(first as BaseSelectPhotoView, second as Activity,
                    third as SelectPhotoPicker.PhotoWillSelectReturnType, fourth as DialogInterface.OnClickListener)
        }
    }
}
