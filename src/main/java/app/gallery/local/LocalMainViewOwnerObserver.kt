/*
 * Receives the page's view lifecycle owner and, in that owner's lifecycleScope, hands the captured
 * page number and folder list to localMainEmptySearch.
 */
package app.gallery.local

import kotlinx.coroutines.launch

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.local.fragment.LocalMainPage
import app.gallery5.GalleryFolder

class LocalMainViewOwnerObserver(
    page: LocalMainPage,
    pageNumber: Int?,
    resultList: List<GalleryFolder>,
) : (Any?) -> Unit {
    private val page: LocalMainPage = page
    private val pageNumber: Int? = pageNumber
    private val resultList: List<GalleryFolder> = resultList
    override fun invoke(it: Any?): Unit {
        // Any argument that is not a LifecycleOwner throws ClassCastException here.
        val owner = it as LifecycleOwner
        owner.lifecycleScope.launch {
            page.localMainEmptySearch(pageNumber, resultList)
        }
    }
}
