package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

/**
 * Predicate that matches a candidate UniquePhotoId against the stored one using equals.
 */
private class UniquePhotoIdMatcher(val uniquePhotoId: UniquePhotoId): (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean {
        return uniquePhotoId == it
    }
}
