/*
 * Holds server-supplied on/off toggles by name. onDataUpdate rebuilds the map from a JSON array,
 * and any key that is absent reads as false.
 */
package app.toggle

import org.json.JSONArray

object FeatureToggles
{
    @JvmField
    val toggles = LinkedHashMap<String, Boolean>()

    @JvmStatic
    fun getToggleValue(key: String): Boolean
    {
        return toggles[key] ?: false
    }

    // Series PCUs are offered only while the server turns this toggle on.
    @JvmStatic
    fun isSeriesEnabled(): Boolean = getToggleValue("series_pcu_switch")


    @JvmStatic
    fun onDataUpdate(data: JSONArray?)
    {
        try
        {
            // The map is cleared first, so a null array turns every toggle off. An exception
            // partway through leaves only the entries parsed before it.
            toggles.clear()

            if (data != null)
            {
                for (i in 0 until data.length())
                {
                    val obj = data.optJSONObject(i)
                    val name = obj.optString("name")
                    val value = obj.optString("value")
                    // Only the exact string "ON" counts as true. If a name appears twice, the
                    // later entry wins.
                    toggles[name] = value == "ON"
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }
}
