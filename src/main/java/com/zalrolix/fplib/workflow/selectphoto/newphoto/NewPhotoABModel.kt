package com.zalrolix.fplib.workflow.selectphoto.newphoto

/**
 * The "print recent photos" A/B test as the server sends it (read with Gson by NewPhotoABHelper):
 * the group, whether the offer shows, how many recent photos are free and when the customer last
 * ordered.
 */
class NewPhotoABModel {
    var abResult: String? = null
    var isShow: Boolean = false
    var freeNum: Int = 0
    var maxFreeCount: Int = 0
    var lastOrderTs: Long? = null
}
