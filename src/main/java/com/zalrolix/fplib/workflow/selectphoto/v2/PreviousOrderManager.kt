/*
 * Returns the photos held by the app controller's handler, or null when there is no handler.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.context.AppController
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import java.util.ArrayList

object PreviousOrderManager {

    fun getPreviousOrderPhoto(): ArrayList<Photo>? {
        val photoProvider = AppController.getInstance().handler
        return photoProvider?.getPhotos()
    }
}
