/*
 * Keeps a set of listeners for the select-photo A/B result and passes two events on to them. A
 * status change is first stored on SelectPhotoV2, and only then is any listener told.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.core3.AppState
import app.product.ProductType

object SelectPhotoABManager {

    private val listeners = mutableSetOf<SelectPhotoABChangedListener>()

    /**
     * 是否是新的 SelectPhotoWindows 交互(A/B测试功能)
     */
    @JvmStatic
    val newSelectPhotoWin: Boolean get() = AppState.getAppName() === ProductType.JallaTor

    interface SelectPhotoABChangedListener {
        fun onABResponseNotAvailable()
        fun onABStatusChanged(isResponseB: Boolean)
    }

    fun addStatusChangeListener(listener: SelectPhotoABChangedListener) {
        listeners.add(listener)
    }

    fun clearStatusChangeListener() {
        listeners.clear()
    }

    fun onABResponseNotAvailable() {
        for (i in listeners) i.onABResponseNotAvailable()
    }

    fun onABStatusChanged(isResponseB: Boolean) {
        SelectPhotoV2.isSelectPhotoResponseB = isResponseB

        // Listeners get isEnableSelectPhotoV2() rather than isResponseB. That value is true
        // whenever enterBLifecycle is set, so a false response can still reach them as true.
        for (i in listeners) i.onABStatusChanged(SelectPhotoV2.isEnableSelectPhotoV2())
    }

    fun removeStatusChangeListener(listener: SelectPhotoABChangedListener) {
        if (listeners.contains(listener)) listeners.remove(listener)
    }

}
