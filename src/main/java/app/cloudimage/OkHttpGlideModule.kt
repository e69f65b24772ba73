/*
 * Configures Glide's loaders at startup. HTTP URLs go through an OkHttp client with 30-second
 * connect, read and write timeouts, and cloud-prefixed strings are offered to
 * CloudUrlLoaderFactory.
 */
package app.cloudimage

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class OkHttpGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)

        val okHttpClient = OkHttpClient.Builder().run {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            build()
        }
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
        // Prepending puts this loader ahead of Glide's default String loaders; strings it does not
        // handle fall through to them.
        registry.prepend(String::class.java, InputStream::class.java, CloudUrlLoaderFactory())
    }
}
