/*
 * Subclass of SMSOverlayDialog that adds nothing and only forwards the activity.
 */
package com.zalrolix.screens.garlevel.list

import android.app.Activity

import com.zalrolix.smsoptin.SMSOverlayDialog

class GarleVelSmsOptinDialog(activity: Activity) : SMSOverlayDialog(activity) {
}
