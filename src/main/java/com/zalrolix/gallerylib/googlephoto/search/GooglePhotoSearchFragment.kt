/*
 * Shows a Google Photos search bar with a text field and a set of suggestion chips, and passes
 * each non-empty query to the parent GooglePhotoFragment as a secondary page route. The binding is
 * held from onViewCreated until onDestroyView. init reads it to wire the back button, the keyboard
 * search action and the chips. Both inputs end in submitSearch, which also hides the keyboard.
 */
package com.zalrolix.gallerylib.googlephoto.search

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.chip.Chip
import com.google.android.material.shape.ShapeAppearanceModel
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import app.ui.binding.SearchBarBinding
import app.gallery7.UiResources.getDp
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.events.PageStateHub

class GooglePhotoSearchFragment : BaseFragment(R.layout.g_fragment_google_photo_search) {

    private var binding: SearchBarBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = SearchBarBinding.bind(requireView())
        super.onViewCreated(view, savedInstanceState)
    }

    override fun init() {
        // Nothing is wired if the view has not been bound yet.
        val binding = this.binding ?: return

        binding.ivBack.setOnClickListener {
            (parentFragment as? GooglePhotoFragment)?.back()
        }

        // The field is focused after a 200 ms delay. requireContext throws IllegalStateException
        // if the fragment has been detached by then, and that case is ignored.
        binding.etQuery.postDelayed({
            try {
                binding.etQuery.requestFocus()

                val imm = requireContext().getSystemService(InputMethodManager::class.java)
                imm?.showSoftInput(binding.etQuery, InputMethodManager.SHOW_IMPLICIT)
            } catch (e: IllegalStateException) {
            }
        }, 200)

        // Returning false for other actions or a blank query leaves the event to default handling.
        // For example, "  cats " is submitted as "cats", while "   " is not submitted.
        binding.etQuery.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = binding.etQuery.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: return@setOnEditorActionListener false

                submitSearch(query)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // Chip groups
        binding.chipGroup.removeAllViews()
        // Chip needs a Material Components theme on its context, so the chips are built with this
        // wrapper.
        val wrapped = ContextThemeWrapper(requireContext(), R.style.Theme_MaterialComponents_Light)
        suggestions.forEach { (label, icon) ->
            val chip = Chip(wrapped, null).apply {
                text = label
                chipIcon = ContextCompat.getDrawable(requireContext(), icon)
                chipStartPadding = getDp(8f)
                chipEndPadding = getDp(8f)
                shapeAppearanceModel = ShapeAppearanceModel.Builder()
                    .setAllCornerSizes(getDp(10f))
                    .build()
                textStartPadding = getDp(4f)
                chipIconSize = getDp(16f)
                chipBackgroundColor = ColorStateList.valueOf(Color.WHITE)
                elevation = getDp(2f)
                setOnClickListener { submitSearch(label) }
            }

            binding.chipGroup.addView(chip)
        }
    }

    /**
     * A query such as "Food" opens the route "searchResult:Food". Nothing happens if the parent is
     * not a GooglePhotoFragment.
     */
    fun submitSearch(query: String?) {
        if (query.isNullOrEmpty()) return

        (parentFragment as? GooglePhotoFragment)?.showSecondaryPage("searchResult:$query")
        hideKeyboard()
    }

    private fun hideKeyboard() {
        // The keyboard can only be hidden through the window token of the focused view, so this
        // does nothing when there is no activity or no focus.
        val activity = activity ?: return
        val focusedView = activity.currentFocus ?: return
        val imm = ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(focusedView.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        PageStateHub.notifyPageTypeChanged(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS, PageType.PAGE_SECONDARY)
    }

    override fun onDestroyView() {
        // The keyboard is hidden before the binding is dropped, while the view can still hold
        // focus.
        hideKeyboard()
        binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Each pair maps a chip label to its icon. The label is also the query that the chip
         * submits.
         */
        val suggestions = arrayOf(
            "People" to R.drawable.g_ic_search_people,
            "Food" to R.drawable.g_ic_search_food,
            "Vacation" to R.drawable.g_ic_search_vacation,
            "Nature" to R.drawable.g_ic_search_nature,
            "Children" to R.drawable.g_ic_search_children,
            "Birthday" to R.drawable.g_ic_search_birthday,
            "House" to R.drawable.g_ic_search_house,
            "Art" to R.drawable.g_ic_search_art,
            "Pets" to R.drawable.g_ic_search_pets,
            "City" to R.drawable.g_ic_search_city,
            "Clothes" to R.drawable.g_ic_search_clothes,
            "Car" to R.drawable.g_ic_search_car,
        )
    }
}
