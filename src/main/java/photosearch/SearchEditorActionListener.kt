/*
 * Starts a Google Photos search when the keyboard's search action is pressed, submitting the query
 * text to the search fragment.
 */
package photosearch

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.ui.binding.SearchBarBinding
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchFragment

class SearchEditorActionListener(
    private val fragment: GooglePhotoSearchFragment,
    private val binding: SearchBarBinding,
): TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action starts a search; any other action is left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val keyword = binding.etQuery.text?.toString()
            fragment.submitSearch(keyword)
            // Returning true marks the action as handled.
            return true
        }
        return false
    }
}
