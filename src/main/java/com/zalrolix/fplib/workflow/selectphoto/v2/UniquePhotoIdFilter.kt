package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

/**
 * Predicate that is true when a candidate equals the stored UniquePhotoId.
 */
private class UniquePhotoIdFilter(val uniquePhotoId: UniquePhotoId): (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean {
        return uniquePhotoId == it
    }
}
