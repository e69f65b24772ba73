package app.identify

import android.app.Activity
import android.content.Intent
import account.RemoteConfig
import app.tasks2.WorkRequest
import app.tasks2.WorkData
import com.zalrolix.fp.commonbusiness.pornidentify.PhotoPornIdentify
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity
import taskmanager.TaskManagerImpl

/**
 * Checks the cart's photos before they ship to a correctional facility. Photos that may ship at
 * some print size go to the server's content check; photos with a size that may not ship are
 * listed as they are. The review screen shows both.
 */
object PornIdentifyManager {
    /** The photos sent to the content check; each check task carries the photo's guiId as id. */
    @JvmField
    var pending = ArrayList<PornIdentifyPhoto>()

    /** The photos with a print size that may not ship. */
    @JvmField
    var results = ArrayList<PornIdentifyPhoto>()

    @JvmField
    var callback: PornIdentifyHandler? = null

    private var prisonRuleAgreed = false

    /** The server's split-cart switch turns the check on. */
    @JvmStatic
    fun isIdentify(): Boolean = RemoteConfig.showSplitCart()

    @JvmStatic
    fun isPrisonRuleAgreed(): Boolean = prisonRuleAgreed

    @JvmStatic
    fun setPrisonRuleAgreed(agreed: Boolean) {
        prisonRuleAgreed = agreed
    }

    /**
     * Starts the content check of toCheck and opens the review screen, which reports to handler.
     * The cart hands the photos with a size the facility refuses (Cart.getUnblockedItemIds) first
     * and those with a size it takes (Cart.getSelectableItems) second.
     */
    @JvmStatic
    fun showPronIdentifyResult(
        activity: Activity,
        sizeRestricted: ArrayList<PornIdentifyPhoto>,
        toCheck: ArrayList<PornIdentifyPhoto>,
        handler: PornIdentifyHandler
    ) {
        callback = handler
        pending = toCheck
        results = sizeRestricted
        val requests = arrayListOf<WorkRequest>()
        for (photo in toCheck) {
            // The keys are the ones PornIdentifyPhoto.toPornIdentifyPhoto reads back in the task.
            val data = WorkData.WorkDataBuilder().apply {
                put(photo.cartId, "cartID")
                put(photo.itemId, "itemID")
                put(photo.guiId, "guiID")
                put(photo.filePath, "filePath")
                put(photo.totalQuantity, "totalQuantity")
            }.build()
            val request = WorkRequest.Builder(PhotoPornIdentify::class.java, photo.guiId)
            request.setInputData(data)
            requests.add(WorkRequest(request))
        }
        if (requests.isNotEmpty()) {
            TaskManagerImpl.TaskManagerProvider.getInstance(activity).updateWorkStatuses(requests)
        }
        activity.startActivity(Intent(activity, PornIdentifyActivity::class.java))
    }
}
