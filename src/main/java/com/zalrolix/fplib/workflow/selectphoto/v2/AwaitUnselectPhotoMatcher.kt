/*
 * A predicate that keeps one photo id and returns true only when the id it is given equals the
 * kept one under ==.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

internal class AwaitUnselectPhotoMatcher(
    private val uniquePhotoId: UniquePhotoId
) : (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean {
        return uniquePhotoId == it
    }
}
