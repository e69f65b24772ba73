package app.analytics.events

import com.amplitude.api.AmplitudeClient
import com.amplitude.api.AmplitudeServerZone
import org.json.JSONObject

/**
 * The app's Amplitude tracking plan: sends AnalyticsEvents through the Amplitude client once it is
 * loaded. Without a client, or while disabled, events are dropped.
 */
class Ampli {

    enum class Environment {
        PRODUCTION,
        DEVELOPMENT
    }

    companion object {
        /** No key is configured for this build, so loading stops before a client is created. */
        val apiKeys: Map<Environment, String> = mapOf(
            Environment.PRODUCTION to "",
            Environment.DEVELOPMENT to ""
        )

        val serverZone = AmplitudeServerZone.US
    }

    var enabled = true

    var amplitude: AmplitudeClient? = null

    fun track(event: AnalyticsEvent<*>, options: EventOptions? = null) {
        val client = amplitude ?: return
        if (!enabled) return
        val properties = event.eventProperties?.let { JSONObject(it) }
        val userId = options?.userId ?: event.eventOptions?.userId
        if (userId != null) client.setUserId(userId)
        client.logEvent(event.eventType, properties)
    }
}

/**
 * Options for Ampli.load; clientInstance must stay null (no shared client is handed in).
 */
class AmpliOptions(
    val environment: Ampli.Environment? = null,
    val enabled: Boolean? = true,
    val clientInstance: AmplitudeClient? = null,
)

object AmpliConfig {
    const val AMPLI_PROD = false
}

/**
 * The process-wide Ampli, as AmpliHolder.ampli or AmpliHolder.getAmpli().
 */
object AmpliHolder {
    @JvmField
    val ampli = Ampli()

    @JvmStatic
    fun getAmpli(): Ampli = ampli
}
