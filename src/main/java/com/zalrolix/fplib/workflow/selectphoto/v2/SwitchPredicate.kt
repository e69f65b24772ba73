package com.zalrolix.fplib.workflow.selectphoto.v2

import java.util.function.Predicate

// Wraps one of several filter functions, selected by kind
class SwitchPredicate(val kind: Int, val op: (Any?) -> Boolean) : Predicate<Any?> {

    /**
     * Only kind 0 goes through initSelectedPhotosFilter; every other kind calls op directly.
     */
    override fun test(item: Any?): Boolean = when (kind) {
        0 -> BaseSelectPhotoView.initSelectedPhotosFilter(item, op)

        1 -> op.invoke(item)

        2 -> op.invoke(item)

        else -> op.invoke(item)
    }
}
