/*
 * Supplies Glide with CloudUrlLoader instances; the loader keeps no state, so build ignores the
 * multi-model factory and teardown has nothing to release.
 */
package app.cloudimage

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class CloudUrlLoaderFactory : ModelLoaderFactory<String, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
        return CloudUrlLoader()
    }

    override fun teardown() {
        // Do nothing.
    }
}
