/*
 * Shows the device's own photos in the photo picker and gates that list behind the photo
 * permission. Resume, the settings button and permission results all lead to setupGridSource,
 * which shows the permission prompt instead of the grid while access is missing. A media-store
 * observer, registered in onCreateView and removed in onDestroyView, reloads the current album or
 * album list when images change. A global-layout listener positions the prompt text once the
 * prompt has been laid out at full screen width.
 */
package com.zalrolix.fplib.workflow.selectphoto.local

import android.Manifest
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.alnoro.jallator.PurpleRainApp
import com.zalrolix.fplib.workflow.selectphoto.MediaStoreImageUpdateManager
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoHalfScreenActivity
import com.zalrolix.fplib.workflow.selectphoto.ViewState
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import app.core.PromoOverlayManager
import app.event.ScopeChangeEvent
import app.event.ScopeEvent
import app.drawer.StartActivityCallback
import app.product.ProductType
import app.display.ScreenUtils
import app.log.AnalyticsEvents
import app.log.Logger
import app.log.PermissionUtils
import app.core3.AppState
import app.core3.InstalledIdManager
import account.AccountManager
import app.analytics4.PushRegistry
import app.context.AppController
import app.util2.DefaultInstanceHolder
import app.util2.SecurePrefs
import app.eventbus.HalfScreenEvent

/**
 * Local Media list
 */
class LocalSelectPhotoFragment : SelectPhotoFragment() {

    /**
     * Set only when the observer was actually registered, so onDestroyView uses it as the sign
     * that there is something to unregister.
     */
    private var contentResolver: ContentResolver? = null
    /**
     * Null until onCreateView finds it, which is why setPermissionLocation returns early when
     * called before then.
     */
    var vgPermissionPrompt: ViewGroup? = null

    // Watches the media store for image changes
    var contentObserver: LocalContentObserver? = null

    /**
     * Asks only on Android Q and later, and only when the media-location permission is still
     * missing; its result arrives with request code 101, which onRequestPermissionsResult does not
     * handle beyond calling super.
     */
    private fun requestMediaLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val mPermissions = arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION)
            if (!PermissionUtils.hasAllPermissions(parentActivity.activity, mPermissions)) {
                //Request authorization once
                requestPermissions(mPermissions, 101)
            }
        }
    }

    /**
     * Reports the permission outcome as "All Photos" or "No Photos". The first report ever is sent
     * as a ScopeEvent and clears the stored flag, so every later report is sent as a
     * ScopeChangeEvent.
     */
    private fun sendTrackEvent(hasPhotos: Boolean) {
        val action = if (hasPhotos) "All Photos" else "No Photos"
        val isFirstTime = SecurePrefs.instance().getBoolean("first_time_get_permissions_result", true)

        if (isFirstTime) {

            val scopeEvent = ScopeEvent(action)
            AnalyticsHolder.listener?.onEvent(scopeEvent)
            SecurePrefs.instance()
                .putBoolean("first_time_get_permissions_result", false)
        } else {
            val scopeEvent = ScopeChangeEvent(action)
            AnalyticsHolder.listener?.onEvent(scopeEvent)
        }

    }
    /**
     * Decides whether to ask for the photo permission, then refreshes the grid before handing on
     * to super.
     */
    override fun doOnResume() {
        Logger.d(TAG, "onResume:  this = $this")

        var haveShowedDialog = SecurePrefs.instance().getBoolean("have_showed_permission_request", false)
        // On Q and later without the permission, this forces haveShowedDialog to true, so the next
        // check always sets fromAndroid11 and resets haveShowedDialog to false. The request below
        // then hinges only on haveShowedPermissionRequest.
        val firstTimeQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtils.hasAllPermissions(parentActivity.activity, PHOTO_PERMISSION)
        if (firstTimeQ) {
            haveShowedDialog = true
        }

        val isFromAndroid11Update = SecurePrefs.instance().getBoolean(IS_FROM_ANDROID_11_UPDATE, false)
        // The stored update flag is removed once this branch runs, so it takes effect on a single
        // resume.
        val fromAndroid11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (isFromAndroid11Update ||
            (!PermissionUtils.hasAllPermissions(parentActivity.activity, PHOTO_PERMISSION) && haveShowedDialog))
        if (fromAndroid11) {
            SecurePrefs.instance().remove(IS_FROM_ANDROID_11_UPDATE)
            haveShowedDialog = false
        }

        // Setting haveShowedPermissionRequest right after asking keeps later resumes from asking
        // again while that flag stays set.
        if (parentActivity != null && !PermissionUtils.hasAllPermissions(parentActivity.activity, PHOTO_PERMISSION) && !haveShowedPermissionRequest
            && (PermissionUtils.isFirstRequest(parentActivity.activity, PHOTO_PERMISSION) || !haveShowedDialog)) {
            PermissionUtils.requestPermissionsFromFragment(this, PHOTO_PERMISSION, false, fromAndroid11)
            haveShowedPermissionRequest = true
        }

        //Free Prints requests additional permissions
        if (AppState.getAppName() === ProductType.JallaTor &&
            PermissionUtils.hasAllPermissions(parentActivity.activity, PHOTO_PERMISSION)) {
            requestMediaLocationPermission()
        }

        if (parentActivity != null) {
            refreshGridSource()
        }
        super.doOnResume()
    }

    /**
     * Photos flagged with blackBarFlag that have a non-empty origin path preview that path. Any
     * other photo previews its own path, and a null photo gives null.
     */
    override fun getFullScreenPreviewUrl(photo: Photo?): String? {
        return if (photo != null && photo.blackBarFlag
            && !TextUtils.isEmpty(photo.blackBarOriginPath)
        ) {
            photo.blackBarOriginPath
        } else {
            photo?.path
        }
    }

    /**
     * Paths are compared ignoring case. A null photo or an empty path on either side gives false,
     * so two photos without paths never match.
     */
    override fun isPhotoMatch(srcPhoto: Photo?, destPhoto: Photo?): Boolean {
        return srcPhoto != null && destPhoto != null && !TextUtils.isEmpty(srcPhoto.path)
            && !TextUtils.isEmpty(destPhoto.path)
            && srcPhoto.path.equals(
            destPhoto.path,
            ignoreCase = true
        )
    }

    /**
     * Registers a fresh layout listener so the prompt text is positioned again for the new screen
     * width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setPermissionLocation()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Handler() binds to the looper of the calling thread, so onChange runs on the thread that
        // creates the view.
        contentObserver = LocalContentObserver(Handler())
        if (parentActivity != null && parentActivity.activity != null) {
            if (parentActivity.activity!!.contentResolver != null) {
                contentResolver = parentActivity.activity!!.contentResolver
                contentResolver!!.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver!!
                )
            }
        }
        // super must run before root is read below. The observer is registered first, so changes
        // made while the view is being built are still seen.
        super.onCreateView(inflater, container, savedInstanceState)
        vgPermissionPrompt = root.findViewById<View>(R.id.vg_permission_prompt) as ViewGroup
        val btnSettings = root.findViewById<Button>(R.id.btn_settings)

        setPermissionLocation()
        // Hidden until setupGridSource finds the permission missing.
        vgPermissionPrompt!!.visibility = View.INVISIBLE
        btnSettings.text =
            ScreenUtils.getLocalizedResources(btnSettings.context).getString(R.string.TXT_REQUEST_PERMISSION)
        btnSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rechecks access on every click, because it may have been granted in system
                // settings after the prompt appeared.
                if (PermissionUtils.hasAllPermissions(context, PHOTO_PERMISSION)) {
                    setupGridSource(false)
                } else {
                    //Not granted yet, ask for the permissions again
                    PermissionUtils.requestPermissionsFromFragment(
                            this@LocalSelectPhotoFragment,
                            PHOTO_PERMISSION,
                            true,
                            false
                        )
                }
            }
        })
        // Loads the list right away instead of waiting for a page change.
        onPageScrolled()
        return root
    }

    override fun onDestroyView() {
        if (contentResolver != null) {
            contentResolver!!.unregisterContentObserver(contentObserver!!)
        }
        super.onDestroyView()
    }

    /**
     * Returns false without loading when the parent has no providers or the fragment is not
     * attached. Otherwise it leaves full-screen mode, clears the adapter and reloads the list as a
     * photo list.
     */
    override fun onPageScrolled(): Boolean {
        if (parentActivity.providers == null) {
            Logger.e(TAG, "onPageScrolled--->providers==null!")
            return false
        }
        if (isAdded) {
            val activity = activity

            // Posts HalfScreenEvent only when the half-screen host is currently full screen.
            if (activity is SelectPhotoHalfScreenActivity
                && activity.selectPhotoStatus == SelectPhotoHalfScreenActivity.SELECTPHOTO_STATUS.FULLSCREEN
            ) {
                DefaultInstanceHolder.getDefault().post(HalfScreenEvent())
            }

            showProgress(
                getString(R.string.TXT_FETCHING),
                getString(R.string.TXT_GETTING_HISTORY_MSG)
            )
            recyclerViewAdapter!!.clear()
            // Records the album being shown before the list is rebuilt.
            mLatestAlbum = currentAlbum
            changeViewStateTo(ViewState.PhotoList)
            setupGridSource(false)

        } else {
            return false
        }
        return true
    }

    /**
     * Handles only results with request code 1. For those it sends the tracking event whether
     * access was granted or denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var hasPhotos = true
        if (requestCode == 1) {
            // Granted only when there is at least one result and every result is granted
            val granted = grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (granted) {
                if (AppState.getAppName() === ProductType.JallaTor) {
                    requestMediaLocationPermission()
                }

                // The install-id and cart updates below run only when the app controller has an
                // activity callback set.
                if (AppController.getInstance().activityCallback != null) {

                    (AppController.getInstance().activityCallback as StartActivityCallback)
                    PurpleRainApp.getLastInstance().convertCartFilePathsToMediaUris() //Convert asset url into uri url when switching camera from FP to PA in android 11

                    // The Crashlytics id, analytics device id, login id and push registration are
                    // moved to this id only when it is non-empty.
                    val installId = InstalledIdManager.checkOldIdExisted()
                    if (!TextUtils.isEmpty(installId)) {
                        FirebaseCrashlytics.getInstance()
                            .setUserId(installId!!) // set firebaseCrashlytics userID

                        AnalyticsEvents.setDeviceId(installId) // reset DeviceId
                        AccountManager.setAutoLoginInstallId(installId) //update account manager install id
                        PushRegistry.uploadPushTokenAndRemoveTempInstallId(
                            PurpleRainApp.getLastInstance(),
                            installId
                        ) //register push with new installID, remove temp install_id
                        PromoOverlayManager.registerTestTime()

                    }
                }
                //Update the interface
                refreshGridSource()

            } else { //not granted
                // The grid will not load, so the spinner started elsewhere must be stopped here.
                hideProgress()
                Logger.e(
                    javaClass.simpleName,
                    "permission denied"
                )
                hasPhotos = false
            }

            sendTrackEvent(hasPhotos)
        }


    }

    /**
     * Does nothing when the parent has no adapters. Otherwise it puts a new LocalGalleryProvider
     * for this fragment under Source.Local before super reloads the list, so the reload starts
     * from a fresh provider.
     */
    override fun refreshBackFromFullScreen() {

        val mixRecycleAdapters = parentActivity.mixRecycleAdapters


        if (mixRecycleAdapters == null) {
            return
        }

        //Reload list
        val providers = parentActivity.providers
        providers.put(Source.Local, LocalGalleryProvider(this))
        super.refreshBackFromFullScreen()

    }

    /**
     * Update the local Provider.
     */
    fun reloadLocalSource() {
        // Skips the reload once the fragment has been released, so a late observer callback does
        // no work.
        if (released) {
            return
        }
        // Reloads only in the PhotoList state; any other state ignores the change.
        when (state) {
            ViewState.PhotoList -> {
                val p = provider
                // The cache for the current album is dropped first, so the enumeration below reads
                // the media store again.
                p.clearCache(currentAlbum)
                // At the root album the list holds albums, so albums are enumerated. Otherwise the
                // photos of the current album are enumerated.
                if (p.isRootAlbum(currentAlbum)) { //Local album mode
                    recyclerViewAdapter!!.clear() //Ensure that there are no cached photo albums
                    showProgress()
                    (provider as LocalGalleryProvider).enumAlbumsDirectly()
                } else {
                    showProgress()
                    recyclerViewAdapter!!.clear()
                    (p as LocalGalleryProvider).enumPhotosDirectly(currentAlbum)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Each call adds a new layout listener. Each one stays attached until a layout pass gives the
     * prompt the full screen width.
     */
    fun  setPermissionLocation() {
        if (vgPermissionPrompt == null) {
            Logger.e(TAG, "onGlobalLayout: vgPermissionPrompt = null")
            return
        }
        vgPermissionPrompt!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                if ( (vgPermissionPrompt == null || !isAdded)) {
                    Logger.e(TAG, "onGlobalLayout: vgPermissionPrompt = null")
                    return
                }

                val metric = resources.displayMetrics
                val screenWidth = metric.widthPixels

                // Positions the text only once the prompt spans the whole screen, then removes
                // this listener so that happens once per listener.
                if (vgPermissionPrompt!!.width == screenWidth) {
                     vgPermissionPrompt!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val firstTextView = vgPermissionPrompt!!.findViewById<TextView>(R.id.tv_photo_access_disable)
                    val btnSettings = vgPermissionPrompt!!.findViewById<Button>(R.id.btn_settings)
                    val textView = vgPermissionPrompt!!.findViewById<TextView>(R.id.tv_photo_access_des)
                    textView.text = ScreenUtils.getLocalizedResources(textView.context).getString(R.string.TXT_PHOTO_ACCESS_DES)
                    firstTextView.text = ScreenUtils.getLocalizedResources(firstTextView.context).getString(R.string.TXT_REQUEST_PERMISSION)
                    val params = firstTextView.layoutParams as LinearLayout.LayoutParams
                    // Uses 30% of the height left over, since 0.5 × 0.6 = 0.3. For example, a
                    // prompt 1000 px tall with children of 200, 60 and 120 px, and 70 px for the
                    // 35 dp, leaves 550 px, giving a top margin of 165 px.
                    params.topMargin = ((vgPermissionPrompt!!.height -
                        textView.height - firstTextView.height - btnSettings.height -
                        ScreenUtils.dipToPixels(context, 35.0f)) * 0.5f * 0.6f).toInt()
                    firstTextView.layoutParams = params
                }
            }
        })
    }

    /**
     * Without the photo permission this shows the prompt, stops the spinner and returns before
     * super, so the grid is never filled without access.
     */
    override fun setupGridSource(hasPhotos: Boolean) {
        if (!PermissionUtils.hasAllPermissions(parentActivity.activity, PHOTO_PERMISSION)) {
            vgPermissionPrompt?.visibility = View.VISIBLE
            hideProgress()
            return
        } else {
            vgPermissionPrompt?.visibility = View.INVISIBLE
        }
        super.setupGridSource(hasPhotos)
    }

    /**
     * Does nothing outside PhotoList. Inside it, a pending media-store update is cleared and the
     * grid is set up with true in place of the given value.
     */
    override fun setupGridSourceOnResume(hasPhotos: Boolean) {

         if(state == ViewState.PhotoList) {
             //The media store changed, reload the album and pictures
            if(MediaStoreImageUpdateManager.getInstance().bLocalImageUpdated) {
                MediaStoreImageUpdateManager.getInstance().bLocalImageUpdated = false
                setupGridSource( true)

            }else {
                setupGridSource(hasPhotos)
            }
        }

    }


    /**
     * ContentObserver is used to listen to the Android System and reload the local source on external changes
     */
    inner class LocalContentObserver
    /**
     * Creates a content observer.
     *
     * @param handler The handler to run [ContentObserver.onChange]
     */
    (handler: Handler?) : ContentObserver(handler) {

        // Skips the reload while the provider is still enumerating photos, so a change does not
        // restart a load that is in progress.
        override fun onChange(selfChange: Boolean) {
            val p = provider
            if (p != null && !p.isEnumeratingPhotos) {
                reloadLocalSource()
            }

        }
    }

    /**
     * Preference key read in doOnResume on Q and later, and removed there once it has been used.
     */
    companion object {
        private const val IS_FROM_ANDROID_11_UPDATE = "is_from_android11_update"

    }


}
