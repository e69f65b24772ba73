package com.zalrolix.fplib.workflow.selectphoto.v2

object SelectPhotoV2 {

    /**
     * A/B 测试回包判断是否是走 selectPhoto 的 B 逻辑
     */
    var isSelectPhotoResponseB: Boolean? = null

    /**
     * 是否进入 B 生命周期
     */
    var enterBLifecycle = false

    /**
     * 是否是新的 SelectPhotoV2 交互
     */
    fun isEnableSelectPhotoV2(): Boolean {
        // Once in the B lifecycle, the A/B response is ignored.
        if (enterBLifecycle) {
            return true
        }

        // No response yet: listeners are told and the result is false.
        if (isSelectPhotoResponseB == null) {
            SelectPhotoABManager.onABResponseNotAvailable()
        }

        return isSelectPhotoResponseB ?: false
    }

}
