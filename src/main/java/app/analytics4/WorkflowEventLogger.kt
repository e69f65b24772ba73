/*
 * Adds the current workflow to each event and forwards it to the Amplitude tracker, dropping every
 * event during a new deals session.
 */
package app.analytics4

import app.analytics2.AmplitudeTracker
import app.garlevel.GarleVelHelper
import app.upsell4.UpsellWorkflow
import org.json.JSONObject

/**
 * Logs workflow properties as a part of the event.
 */
internal class WorkflowEventLogger : AmplitudeTracker.EventSink {
    override fun sendEvent(eventName: String, eventData: JSONObject?) {
        if (GarleVelHelper.isNewDealsSession()) {
            return
        }
        val data = eventData ?: JSONObject()
        // Writes into the caller's JSONObject when one is given, replacing any workflow value.
        data.put("workflow", UpsellWorkflow.getWorkflow())

        AmplitudeTracker.sendAmplitudeEvent(eventName, data)
    }
}
