/*
 * Builds a fixed upload response JSON with result true and a constant guid, timestamped with the
 * current time as yyyyMMddHHmmss in the default locale.
 */
package app.upload

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SampleUploadResponses {
    @JvmStatic
    fun getSampleUploadJson(): JSONObject = JSONObject(
        """{"result":true,"guid":"ffffffff-ffff-ffff-ffff-ffffffffffff","datetime":"${
            SimpleDateFormat(
                "yyyyMMddHHmmss",
                Locale.getDefault()
            ).format(Date())
        }"}"""
    )
}
