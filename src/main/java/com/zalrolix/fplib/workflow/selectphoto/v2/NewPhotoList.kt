/*
 * Loads the recent photos through NewPhotoCheckUtils, using the application from AppState as the
 * context.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.core3.AppState
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils

private fun fetchNewPhotoList(): List<Photo> {
    return NewPhotoCheckUtils.fetchRecentPhotos(AppState.getApplication())
}
