/*
 * Creates or updates Android notification channels from a JSON array of channel entries. Each
 * entry gives a name, a type used as the channel id, a priority and a description. An existing
 * channel is recreated only when its name or description changed. A new channel gets an importance
 * derived from its priority, plus lights and vibration. The once-only flag is set only after the
 * whole loop finishes, so a null or empty array, or a JSONException thrown by getJSONObject,
 * leaves it false and a later call tries again.
 */
package app.account

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import app.core3.AppState
import org.json.JSONArray
import org.json.JSONException

object NotificationChannels {
    /**
     * Nothing in this object ever sets this back to false.
     */
    private var channelsCreated = false

     object ChannelSetup{
        @JvmStatic
        @Throws(JSONException::class)
        fun createChannels(jsonArray: JSONArray?) {
            if (channelsCreated) {
                // we only ever want to create the notification channels once.
                return
            }

            if (jsonArray == null || jsonArray.length() == 0) {
                // we don't have anything to work with here.
                return
            }

            val channelCount = jsonArray.length()
            for (i in 0 until channelCount) {
                val jso = jsonArray.getJSONObject(i)
                val name = jso.optString("name")
                val id = jso.optString("type")
                val priority = jso.optString("priority")
                val description = jso.optString("desc")

                val ntfyMngr = AppState.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // try and retrieve the originating channel.
                try {
                    // Any Exception inside this try skips only the current entry; the loop moves
                    // on to the next one.
                    val nc = ntfyMngr.getNotificationChannel(id)
                    if (nc != null) {
                        // we already have a notification channel by this ID
                        // we need to double check for any modifications applied to the
                        // notification channels and apply those changes here.
                        var recreateChannel = false
                        // The name is compared case-sensitively but the description ignoring case,
                        // so a description that differs only in letter case is not updated.
                        if (name != null && name != nc.name) {
                            recreateChannel = true
                            nc.name = name
                        }
                        if (description != null && !description.equals(nc.description, ignoreCase = true)) {
                            recreateChannel = true
                            nc.description = description
                        }

                        if (recreateChannel) {
                            // The edited channel object is deleted and then created again under
                            // the same id.
                            ntfyMngr.deleteNotificationChannel(id)
                            ntfyMngr.createNotificationChannel(nc)
                        }
                    } else {
                        var importance = NotificationManager.IMPORTANCE_DEFAULT
                        // Priority mapping: high→DEFAULT, urgent→HIGH, medium→LOW, low→MIN,
                        // anything else→DEFAULT. For example, "Urgent" gives IMPORTANCE_HIGH
                        // because case is ignored.
                        if (priority.equals("high", ignoreCase = true)) importance = NotificationManager.IMPORTANCE_DEFAULT else if (priority.equals("urgent", ignoreCase = true)) importance = NotificationManager.IMPORTANCE_HIGH else if (priority.equals("medium", ignoreCase = true)) importance = NotificationManager.IMPORTANCE_LOW else if (priority.equals("low", ignoreCase = true)) importance = NotificationManager.IMPORTANCE_MIN

                        // Lights, colour and vibration are set only on newly created channels;
                        // existing channels keep their own settings.
                        val channel = NotificationChannel(id, name, importance)
                        channel.description = description

                        // Configure the notification channel.
                        channel.enableLights(true)
                        channel.lightColor = Color.GREEN
                        channel.enableVibration(true)
                        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                        ntfyMngr.createNotificationChannel(channel)
                    }
                } catch (ignore: Exception) {
                }

            }

            // Set even when some entries were skipped by the catch above.
            channelsCreated = true
        }
    }

}
