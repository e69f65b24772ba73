/*
 * Container fragment for the local photo source. It keeps its main page hidden until the
 * media-read permission is granted, and it turns prefixed id strings into the page fragments it
 * shows. On each resume it checks the permission. If granted, it hides the hint and shows the main
 * page. On the first resume without it, it asks at once. On later resumes it shows the permission
 * hint, whose settings button asks again. A request either opens the system prompt, whose answer
 * arrives in requestPhotoPermissionCallBack, or opens the app's details screen.
 */
package com.zalrolix.gallerylib.local.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import app.events.PageStateHub
import app.gallery6.GallerySourceType
import app.gallery6.PageType
import app.gallery6.ThumbnailState
import data.photos.group.AlbumGroup
import data.photos.group.AllAlbumsGroup
import data.photos.group.MonthGroup
import data.photos.group.YearAlbumsGroup
import data.photos.group.YearGroup
import data.photos.group.YearMonthsGroup
import app.gallery.util.PreferencesCleaner

class LocalPhotoFragment : BaseGalleryContainerFragment() {
    /**
     * READ_MEDIA_IMAGES applies from API 33 (TIRAMISU) on; older versions use
     * READ_EXTERNAL_STORAGE. Only this one permission is checked to decide whether photos can be
     * shown.
     */
    private val permission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_IMAGES
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }
    /**
     * Everything sent in one request: the read permission, plus ACCESS_MEDIA_LOCATION from API 29
     * (Q). The callback only looks at the read permission, so a refused location permission still
     * lets the main page open.
     */
    private val permissionList: List<String> by lazy {
        mutableListOf(permission).apply {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
        }
    }
    /**
     * Created as a property initializer because AndroidX result launchers must be registered
     * before the fragment reaches the started state.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { requestPhotoPermissionCallBack(it) }

    /**
     * The button sits in the permission hint view. Passing force=false lets a permanently denied
     * permission fall through to the system settings screen.
     */
    override fun init() {
        val settingsButton = view?.findViewById<Button>(R.id.btn_settings)
        settingsButton?.setOnClickListener { requestPhotoPermission(false) }
    }

    override val source = GallerySourceType.GALLERY_SOURCE_LOCAL
    override fun getSignInPageClass(): Class<out BaseFragment>? = null
    /**
     * Limits the automatic prompt to the first resume of this fragment instance. Any later resume
     * without the permission shows the hint instead of prompting again.
     */
    private var firstResume = true
    override val mainPageClass: Class<out BaseFragment> = LocalMainPage::class.java
    /**
     * The local source has no account, so it always counts as signed in and has no sign-in page
     * class.
     */
    override suspend fun checkSignedIn(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        if (hasPhotoPermission()) {
            setPermissionHintVisible(false)
            showMainPage()
        } else if (firstResume) {
            firstResume = false
            requestPhotoPermission(true)
        } else {
            setPermissionHintVisible(true)
        }
    }

    private fun requestPhotoPermission(force: Boolean) {
        val store = PreferencesCleaner.preferences.getStore()
        // After a permanent denial the permission can only be granted from the system settings
        if (store.getBoolean("first_request_photo_permission", true)
            || shouldShowRequestPermissionRationale(permission)
            || force
        ) {
            // Reached when no request was made before (the flag defaults to true), when the system
            // says a rationale should be shown, or when forced. After one plain denial the
            // rationale is true, so the prompt opens. After "don't ask again" it is false, so the
            // settings branch runs.
            permissionLauncher.launch(permissionList.toTypedArray())
        } else {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package:" scheme URI tells the details screen which app to open.
            val uri = Uri.parse("package:${requireContext().packageName}")
            intent.data = uri
            startActivity(intent)
        }
        // The flag is cleared after either branch. From the second call on, only a rationale or
        // force can bring up the prompt.
        val store2 = PreferencesCleaner.preferences.getStore()
        store2.putBoolean("first_request_photo_permission", false)
    }

    override fun showSecondaryPage(id: String, parameters: Bundle?, showWhere: Int) {
        if (!isAdded) {
            return
        }
        super.showSecondaryPage(id, parameters, showWhere)
        notifyDisplayState(ThumbnailState.STATE_HALF)
        // Accepted ids are "album:<id>", "year:<n>", "yearMonths:<n>", "month:<year>/<month>",
        // "yearAlbums" and "albums". Numeric parts go through toInt, so a non-numeric part throws
        // NumberFormatException. An unknown id gives null, and the else branch below adds nothing.
        val model = when {
            id.startsWith("album:") -> AlbumGroup(id.removePrefix("album:"))
            id.startsWith("year:") -> YearGroup(id.removePrefix("year:").toInt())
            id.startsWith("yearMonths:") -> YearMonthsGroup(id.removePrefix("yearMonths:").toInt())
            id.startsWith("month:") -> MonthGroup(
                id.removePrefix("month:").substringBefore("/").toInt(),
                id.removePrefix("month:").substringAfter("/").toInt(),
            )

            id == "yearAlbums" -> YearAlbumsGroup()
            id == "albums" -> AllAlbumsGroup()
            else -> null

        }

        // A negative showWhere is the only case in which the scroll flags below are set to true.
        val isSingleCard = showWhere < 0
        when (model) {
            is AlbumGroup -> {
                // Only the all-photos and camera albums, when also shown as a single card, get
                // scrollToBottom = true.
                val scrollToBottom = model == AlbumGroup.allPhotos
                        || model == AlbumGroup.camera
                // Falls back to an empty string so the key is always present.
                // LocalPhotosPage.albumName throws when the "albumName" key is missing.
                val albumName = parameters?.getString("albumName") ?: ""
                val fragment = LocalPhotosPage()
                fragment.arguments = Bundle().apply {
                    putString("albumId", model.id)
                    putString("albumName", albumName)
                    putBoolean("scrollToBottom", isSingleCard && scrollToBottom)
                }
                // The tag joins the class name and the album id, so pages for different albums get
                // different tags.
                addFragment(
                    fragment,
                    "${LocalPhotosPage::class.java.simpleName}:${model.id}",
                    showWhere
                )
            }

            is YearGroup -> {
                val fragment = LocalMonthAlbumsPage()
                fragment.arguments = Bundle().apply {
                    putInt("year", model.year)
                    putBoolean("scrollToYear", isSingleCard)
                }
                addFragment(
                    fragment,
                    "${LocalMonthAlbumsPage::class.java.simpleName}:${model.year}",
                    showWhere
                )
            }

            is MonthGroup -> {
                val fragment = LocalMonthPhotosPage()
                fragment.arguments = Bundle().apply {
                    putInt("year", model.year)
                    putInt("month", model.month)
                    putBoolean("scrollToMonth", isSingleCard)
                }
                addFragment(
                    fragment,
                    "${LocalMonthPhotosPage::class.java.simpleName}:${model.month}",
                    showWhere
                )
            }

            is YearAlbumsGroup -> addFragment(
                LocalYearsAlbumsPage(),
                LocalYearsAlbumsPage::class.java.simpleName,
                showWhere
            )

            is AllAlbumsGroup -> addFragment(
                LocalMyAlbumsPage(),
                LocalMyAlbumsPage::class.java.simpleName,
                showWhere
            )

            is YearMonthsGroup -> {
                val fragment = LocalYearMonthAlbumsPage()
                fragment.arguments = bundleOf("year" to model.year)
                addFragment(
                    fragment,
                    "${LocalYearMonthAlbumsPage::class.java.simpleName}:${model.year}",
                    showWhere
                )
            }

            else -> {}
        }
    }

    /**
     * Checks only the read permission, not ACCESS_MEDIA_LOCATION.
     */
    private fun hasPhotoPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The map pairs each requested permission with whether it was granted. On denial nothing
     * changes here, and the next resume shows the hint.
     */
    private fun requestPhotoPermissionCallBack(map: Map<String, Boolean>) {
        if (map[permission] == true) {
            setPermissionHintVisible(false)
            showMainPage()
        }
    }

    /**
     * Showing the hint first reports a container page with no data through PageStateHub. Hiding it
     * only changes visibility. Both do nothing to the view when the fragment has no view.
     */
    private fun setPermissionHintVisible(visible: Boolean) {
        if (visible) {
            PageStateHub.notifyPageTypeChanged(
                GallerySourceType.GALLERY_SOURCE_LOCAL,
                PageType.PAGE_CONTAINER
            )
            PageStateHub.notifyPageDataChanged(false)
        }
        view?.findViewById<View>(R.id.v_permission)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

}
