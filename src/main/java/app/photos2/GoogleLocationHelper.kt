/*
 * Fetches a place name for cart items in the background. enqueue records the item id and submits a
 * task to a three-thread pool, and each task sends the item's coordinates and id to the
 * geolocation endpoint. On a successful response the task clears needGeoRequest, stores the
 * location cut to 31 characters and saves the item to the cart cache. Whatever the outcome, it
 * then removes the id from the pending list and posts the item to cartItemUpdates.
 */
package app.photos2

import androidx.lifecycle.MutableLiveData
import apiclient.ApiClient
import app.log.Logger
import com.alnoro.jallator.Cart
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import org.json.JSONObject
import retrofit2.Response
import java.util.LinkedHashMap
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object GoogleLocationHelper {

    /**
     * Holds the ids of tasks that have been submitted but have not finished. It is guarded by lock
     * because enqueue and the pool threads both change it. Duplicate ids are kept, and each
     * finished task removes one occurrence.
     */
    private val taskList = arrayListOf<String?>()
    private val lock: Any = Any()
    private val executor: ThreadPoolExecutor

    val cartItemUpdates: MutableLiveData<Cart.CartItem> = MutableLiveData(null)

    init {
        val threadFactory = object : ThreadFactory {
            private val counter = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "GoogleLocation #${counter.getAndIncrement()}")
            }
        }

        val corePoolSize = 3
        val maximumPoolSize = 3
        val keepAliveTime = 60L
        val timeUnit = TimeUnit.SECONDS
        // Core and maximum size are equal, so the pool never runs more than three threads. Extra
        // tasks wait in this queue, and once 1024 are waiting, execute throws
        // RejectedExecutionException under the default policy.
        val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>(1024)

        executor = ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue, threadFactory)

        // Lets idle threads exit after 60 seconds, so a quiet pool holds no threads.
        executor.allowCoreThreadTimeOut(true)
    }

    fun enqueue(cartItem: Cart.CartItem) {
        synchronized(lock) {
            taskList.add((cartItem.itemId))
        }

        executor.execute(GeolocationTask(cartItem))
    }

    private class GeolocationTask(var cartItem: Cart.CartItem) : Runnable {

        override fun run() {

            try {
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map.put("latitude", cartItem.latitude)
                map.put("longitude", cartItem.longitude)
                map.put("photoId", cartItem.itemId)

                val response: Response<JSONObject> = ApiClient.getService(FPApiStores::class.java).getGoogleGeolocation(map).execute()
                if (response.isSuccessful) {
                    cartItem.needGeoRequest = false

                    if (response.body()?.optBoolean("result") ?: false) {
                        val location = response.body()?.optString("location")

                        if (!location.isNullOrEmpty()) {
                            // For example, a 40-character location keeps its first 31 characters.
                            // An empty or missing location leaves googleLocation unchanged.
                            cartItem.googleLocation = if (location.length > 31) location.substring(0, 31) else location
                        }
                    }

                    Cart.getInstance().saveItemCache(cartItem)
                }
            } catch (ex: Exception) {
                // Network and parsing failures are only printed, so the cleanup below still runs.
                ex.printStackTrace()
            }

            synchronized(lock) {
                taskList.remove(cartItem.itemId)
            }

            Logger.i("LocationHelper", "${cartItem.uri} GoogleLocation:  ${cartItem.googleLocation}")
            // postValue is used because this runs on a pool thread. Observers may receive only the
            // last of several rapid posts.
            cartItemUpdates.postValue(cartItem)
        }
    }
}
