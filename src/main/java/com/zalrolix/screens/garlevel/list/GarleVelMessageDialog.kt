/*
 * Shows ExitUrlOverlayDialog with the URL given at construction, returned unchanged by getUrl.
 */
package com.zalrolix.screens.garlevel.list

import android.app.Activity

import com.zalrolix.views.ExitUrlOverlayDialog

class GarleVelMessageDialog(activity: Activity, private val url: String) : ExitUrlOverlayDialog(activity, false) {
    override fun getUrl(): String { return url }
}
