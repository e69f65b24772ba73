package app.seriesdetail

import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import org.json.JSONObject

class RestoreCacheLambda(val keepCache:Boolean):(JSONObject?) -> Unit
{
	override fun invoke(json: JSONObject?) {
		// The copy of itemsByKey is taken before the settings change. When keepCache is true, its
		// entries are written back, replacing values under the same keys.
		val cache = HashMap(DynamicItemManager.getInstance().itemsByKey)
		val settings = AppSettings.getInstance()
		settings.setFrameRemove(false)
		// put the saved items back when they should be kept
		if (keepCache) {
			DynamicItemManager.getInstance().itemsByKey.putAll(cache)
		}
	}
}
