/*
 * Runs a single-photo editing screen: it reads the slot size, bleed, photo and flags from the host
 * activity's intent, lays out a touch view sized to that slot, and loads the photo into it. Flip,
 * rotate and filter actions arrive from the edit menu, and replacement photos arrive from the
 * camera, the gallery hub or the picker. Both paths end in applyPhoto, which removes the old mask
 * helper so that updateImageView reloads. The photoChanged flag tracks unsaved edits and decides
 * whether leaving asks to save. returnResult packs the edit info, slot name and any new photo into
 * the activity result and finishes.
 */
package com.zalrolix.fplib.workflow.edit

import app.log.Logger
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import app.core3.AppState
import app.product.ProductType

import app.gallery6.GalleryItem


import app.click2.ActionClickListener

import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.alnoro.wrenda.commonlibrary.model.SizeF
import app.common.AppLog
import com.zalrolix.fplib.FBYActivity
import com.zalrolix.fplib.FPLibManager
import app.context.StringResources
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.mode.WDPhoto
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEasierEditBorderView
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase
import com.zalrolix.fplib.workflow.MenuBar.MenuBarViews.WDEditPhotoMenuView
import com.zalrolix.fplib.workflow.filter.FilterDialogFragment
import com.zalrolix.fplib.workflow.selectphoto.AddPhotoFragment
import com.zalrolix.fplib.workflow.selectphoto.FPPhotoEditActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoHalfScreenActivity
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment
import com.zalrolix.fpuk.R

import app.gallery.convert.toGalleryBean
import app.gallery.convert.toPhoto

import app.facedata.base.FaceDetectionManager
import app.photoedit.listeners.FaceDetectListener
import app.photoedit.listeners.PhotoEditImageListener

import app.events.GalleryEventHub
import app.events.GallerySelection

import listeners.DialogClickListener
import livechat.LiveChatManager

import app.imageloading2.DisplayOptions
import app.imageloading2.ImageLoader
import app.imageloading2.ImageSize
import app.imageloading2.LoadRequest

import com.bumptech.glide.Glide

import app.util2.DeviceUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.stream.Collectors

import norriro.NorriroWorkflow

import app.display.FileUtils2
import app.display.ScreenUtils


/**
 * Works as the picker callback (through AddPhotoFragment), the touch view's change listener, the
 * edit menu's listener and a gallery-hub click listener. It is registered with the hub only
 * between onResume and onPause.
 */
class PhotoEditFragment :
    AddPhotoFragment(),
    com.zalrolix.views.ImageTouchView.ImageChangeListener,
    WDEditPhotoMenuView.MenuListener,
    GalleryEventHub.GalleryClickListener {
    /**
     * The slot's rectangle from the "slot" extra. updateMaskLayout compares it with
     * visibleContentRect to trim the mask frame.
     */
    var slotRect: RectF? = null
    /**
     * From the "visibleContentByPercent" extra. When it and slotRect are both non-empty, only
     * their overlap is outlined.
     */
    var visibleContentRect: RectF? = null
    lateinit var rootView: View
    lateinit var contentContainer: FrameLayout
    @JvmField
    var tutorialOverlay: FrameLayout? = null
    /**
     * Each of these fields holds a face-detection listener that was passed to detectAsync through
     * a wrapper, so that the listener stays reachable until onDestroy clears it.
     */
    var pendingPhotoLoad: FaceDetectListener? = null
    var pendingPhotoLoadAlt: FaceDetectListener? = null
    var replacePhotoLoad: FaceDetectListener? = null

    var actionBar: ActionBar? = null
    /**
     * Set by updateLayout from the screen width. viewWidth is later set equal to it.
     */
    var screenWidth = 0f
    /**
     * The size of the photo area inside the edit view, after CONTENT_PADDING and the slot aspect
     * ratio are applied. It is passed to EditMaskHelper as contentSize.
     */
    @JvmField
    var contentWidth = 0f
    @JvmField
    var contentHeight = 0f
    lateinit var pageviewContainer: FrameLayout
    /**
     * The edit view's size in pixels, set by updateLayout. It sizes both contentContainer and the
     * touch view.
     */
    @JvmField
    var viewWidth = 0f
    lateinit var borderView: CALEasierEditBorderView
    @JvmField
    var viewHeight = 0f
    /**
     * Holds the activity toolbar's height, unlike the local of the same name in updateLayout,
     * which holds the menu bar height.
     */
    var toolbarHeight = 0
    @JvmField
    var imageTouchView: ImageTouchView? = null
    var gridView: OverlayGridView? = null
    /**
     * The slot's width and height in the caller's units, from the intent. Their ratio sets the
     * content aspect, and the width is the scale base for the bleed. applyPhoto may swap them when
     * considerOrientation is set.
     */
    var imageViewWidth = 0
    var imageViewHeight = 0
    /**
     * Passed to the Norriro workflow as the target size, for local photos only.
     */
    var slotWidth = 0
    var slotHeight = 0
    /**
     * When true, the touch view gets no touch support, the menu is dismissed instead of shown, and
     * the view height keeps no space for the menu bar.
     */
    var unableEdit = false
    @JvmField
    var photo: WDPhoto? = null
    var faceResult: WDFaceResult? = null
    var isSupportNorriro = true
    var enableNorriroForCards = false
    /**
     * The bleed in the same units as imageViewWidth, replaced by the "bleeding" extra when
     * present. updateLayout scales it into scaledBleeding for the border view, and a null extra
     * makes scaledBleeding null.
     */
    var bleedingRect: RectF? = RectF(0f, 0f, 0f, 0f)
    var scaledBleeding: RectF? = RectF(0f, 0f, 0f, 0f)
    var slotName: String? = null
    var menuView: WDEditPhotoMenuView? = null
    /**
     * Set once a new photo is applied or the intent says the original path is set. When true,
     * returnResult adds the photo as "new_photo".
     */
    var hasReplacePhoto = false
    /**
     * Read from the intent and echoed back unchanged in the result as "hostview_id".
     */
    var hostViewId = -1
    var considerOrientation = false
    var isOriginalPathSet = false
    /**
     * Used as both sides of the square target size in every loadBitmap request.
     */
    val photoBaseSize = DeviceUtils.getPhotoBaseSize()
    /**
     * Marks unsaved edits. Flip, rotate, in-place filter, touch changes, photo replacement and the
     * "dirtyEdit" extra set it, and confirmExit only asks about saving when it is true.
     */
    var photoChanged: Boolean = false
    var keepOriginal: Boolean = true
    @JvmField
    var fitMode = false
    /**
     * When true, applyPhoto returns the new photo to the caller at once, instead of laying it out
     * for editing.
     */
    var exitAfterReplace = false
    var showDoneMenu = false
    var combineType: String? = null
    @JvmField
    var showRotate = true
    var showFilter = false
    @JvmField
    var enableApplyNoBlank = true
    var notReplacePhotoByEdit = false
    var faceDetectAfterReplace = false
    var disablePinch = false
    var disableDrag = false
    /**
     * One retry from the photo's original path when loading fails.
     */
    @JvmField
    var retryWithOriginal = true
    /**
     * Used for remote photos: cached in memory and on disk, with EXIF honored only outside library
     * mode. In the loader's options skipCache true keeps the memory cache, fadeIn true adds the
     * disk cache and progressiveDecode honors EXIF.
     */
    val thumbnailOptions: DisplayOptions = DisplayOptions.Builder().apply {
        loadingResId = 0
        emptyResId = 0
        errorResId = 0
        downsampling = true
        skipCache = true
        fadeIn = true
        priority = SCALE_EXACTLY_STRETCHED
        pixelFormat = DeviceUtils.getBitmapConfig()
        progressiveDecode = !FPLibManager.getInstance().isLibraryMode()
        transformType = 3
        repeatCount = -2
        transformation = null
        progressListener = null
        usePreviousDrawable = false
    }.build()
    /**
     * Used for local paths. It matches thumbnailOptions except that fadeIn is false and
     * progressiveDecode is always true.
     */
    val fullOptions: DisplayOptions = DisplayOptions.Builder().apply {
        loadingResId = 0
        emptyResId = 0
        errorResId = 0
        downsampling = true
        skipCache = true
        fadeIn = false
        priority = SCALE_EXACTLY_STRETCHED
        pixelFormat = DeviceUtils.getBitmapConfig()
        progressiveDecode = true
        transformType = 3
        repeatCount = -2
        transformation = null
        progressListener = null
        usePreviousDrawable = false
    }.build()

    override fun willDismissed(): SelectPhotoPicker.PhotoWillSelectReturnType? {
        return null
    }

    /**
     * Photos with no path are ignored. Otherwise the picker is closed, and face detection runs
     * before the photo is applied.
     */
    override fun cameraPhoto(photo: Photo?) {
        if (photo == null || TextUtils.isEmpty(photo.path)) {
            return
        }
        if (activity != null) {
            (activity as PhotoEditActivity).dimissSelectPhoto()
        }
        FaceDetectListener(this, photo).also { pendingPhotoLoad = it }.let {
            FaceDetectionManager.getInstance().detectAsync(
                photo,
                FaceDetectionManager.WeakCallbackWrapper(it),
            )
        }
    }

    /**
     * Only gallery fragments are advanced. Other fragment types are ignored.
     */
    override fun ProcessingNextOperation(fragment: Fragment) {
        if (fragment is BaseGallerysFragment) {
            fragment.onNextPressedDefault()
        }
    }

    override fun dismissed(activity: Activity) {}
    override fun cancelled() {}

    /**
     * With notReplacePhotoByEdit set, the caller handles the replacement: the activity finishes
     * with "onReplacePhoto" and the slot name, and without edit info. Otherwise the menu is
     * dismissed and the picker opens over this screen.
     */
    override fun onReplace() {
        removeTutorialOverlay()
        if (notReplacePhotoByEdit) {
            val intent = Intent()
            intent.putExtra("slot_name", slotName)
            intent.putExtra("onReplacePhoto", true)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        } else {
            showMenu(false)
            if (activity != null && !requireActivity().isFinishing) {
                (activity as PhotoEditActivity).showSelectPhoto()
            }
        }
    }

    override fun LaunchLoginViewWithinFlowEvent(activity: Activity, source: Source) {
        // do nothing now.
    }

    override fun enterMultiTilesWorkflow(): Boolean {
        return false
    }

    override fun getSelectPhotoTitle(
        mode: SelectPhotoPicker.PickerMode,
        position: Int,
    ): String {
        return ""
    }

    override fun getDialogMessages(): HashMap<String, String>? {
        return null
    }

    /**
     * Turns the "previewList" extra into paths. Each element is cast to Photo, and the method
     * returns null when there is no activity, intent or extra.
     */
    override fun getPreviewList(): ArrayList<String>? {
        if (activity != null && requireActivity().intent != null) {
            val previewList =
                requireActivity().intent.getParcelableArrayListExtra<Parcelable>("previewList")
            if (previewList != null) {
                return previewList.stream().map { photo -> (photo as Photo).path }
                    .collect(Collectors.toCollection { ArrayList<String>() })
            }
        }
        return null
    }

    /**
     * Same source as getPreviewList, mapped to unique photo ids.
     */
    override fun getPreviewPhotoIdList(): ArrayList<UniquePhotoId>? {
        if (activity != null && requireActivity().intent != null) {
            val previewList =
                requireActivity().intent.getParcelableArrayListExtra<Parcelable>("previewList")
            if (previewList != null) {
                return previewList.stream().map { photo -> (photo as Photo).uniquePhotoId }
                    .collect(Collectors.toCollection { ArrayList<UniquePhotoId>() })
            }
        }
        return null
    }

    /**
     * Flip, rotate and in-place filter act only when the touch view has a mask helper, which means
     * a photo has been loaded and laid out. Only then do they mark the photo changed.
     */
    override fun onHorizontalFlip() {
        removeTutorialOverlay()
        val maskHelper = imageTouchView?.maskHelper
        if (imageTouchView != null && maskHelper != null) {
            imageTouchView!!.flipBitmapH()
            this.photoChanged = true
        }
    }

    override fun onVerticalFlip() {
        removeTutorialOverlay()
        val maskHelper = imageTouchView?.maskHelper
        if (imageTouchView != null && maskHelper != null) {
            imageTouchView?.flipBitmapV()
            photoChanged = true
        }
    }

    override fun onRotate() {
        removeTutorialOverlay()
        val maskHelper = imageTouchView?.maskHelper
        if (imageTouchView != null && maskHelper != null) {
            imageTouchView?.rotateRCCW90()
            photoChanged = true
        }
    }

    /**
     * In library mode the filter runs in a dialog. It gets the edit path (the Norriro copy first,
     * when supported and present) and the mask helper's current photo path, and photoChanged is
     * not set here. Outside library mode the filter is applied to the touch view in place.
     */
    override fun onFilter() {
        removeTutorialOverlay()
        if (FPLibManager.getInstance().isLibraryMode()) {
            val currentMaskHelper = imageTouchView!!.maskHelper
            val originBitmapPath = if (currentMaskHelper != null) currentMaskHelper.photoPath else null
            val editPath = if (isSupportNorriro) {
                if (TextUtils.isEmpty(photo!!.norriroPath)) photo!!.getImagePath() else photo!!.norriroPath
            } else {
                photo!!.getImagePath()
            }
            val filterDialogFragment = FilterDialogFragment.newInstance(editPath, originBitmapPath)
            filterDialogFragment.show(childFragmentManager, null)
        } else {
            if (imageTouchView != null) {
                val bitmap = imageTouchView?.maskHelper
                if (bitmap != null) {
                    imageTouchView!!.filterEffectBitmap()
                    photoChanged = true
                }
            }
        }
    }

    /**
     * Any menu action or replacement dismisses the tutorial overlay first.
     */
    fun removeTutorialOverlay() {
        if (tutorialOverlay != null) {
            rootView.findViewById<FrameLayout>(R.id.root_layout).removeView(tutorialOverlay)
        }
    }

    override fun imageChanged(view: View) {
        photoChanged = true
    }

    /**
     * With Norriro enabled for cards, the photo goes through the Norriro workflow first. An error
     * applies the untouched photo, and a result applies it with the returned local path. Without
     * Norriro, the photo is applied directly.
     */
    fun handleSelectedPhoto(spi: WDFaceResult?, sp: Photo) {
        if (enableNorriroForCards) {
            // Only local photos get the slot size as a target. Remote sources pass null.
            val size = if (sp.from === Source.Local) Size(slotWidth, slotHeight) else null
            // The photo is edited from the Norriro copy when there is one, else as it is.
            NorriroWorkflow.startNorriroWorkFlow(
                NorriroWorkflow.WorkflowRequest(sp, size),
                object : NorriroWorkflow.WorkflowCallback {
                    override fun onStart() {}

                    override fun onError2(i: Int) {
                        applyPhoto(spi, sp)
                    }

                    override fun onResult(localPath: String?, cached: Boolean) {
                        applyPhoto(spi, sp, localPath)
                    }
                },
            )
        } else {
            applyPhoto(spi, sp)
        }
    }

    /**
     * Called for each picked photo. When detection after replacement is requested and no face
     * result came with the pick, detection runs first; Google Drive photos outside library mode
     * are fetched before detection. Otherwise the photo is applied at once and the latest album is
     * saved.
     */
    override fun internalPhotoSelected(
        fragment: View?,
        activity: String?,
        sp: Photo?,
        album: Album?,
        spi: WDFaceResult?,
        replace: Boolean,
    ) {
        if (faceDetectAfterReplace && spi == null) {
            if (isGiftsMode) {
                // The loading indicator is shown only in the Gifts product.
                setLoadingVisible(true)
            }
            if (sp?.from === Source.GoogleDrive && !FPLibManager.getInstance().isLibraryMode()) {
                DrivePhotoFetcher(sp).apply {
                    completeListener = Runnable { detectFacesForReplace(sp) }
                }.start()
            } else {
                detectFacesForReplace(sp!!)
            }
        } else {
            handleSelectedPhoto(spi, sp!!)
            saveLatestAlbum2()
        }
    }

    /**
     * The listener is stored in replacePhotoLoad, which keeps it reachable while detection runs.
     */
    fun detectFacesForReplace(sp: Photo) {
        FaceDetectListener(this, sp).also { replacePhotoLoad = it }.let {
            FaceDetectionManager.getInstance().detectAsync(
                sp,
                FaceDetectionManager.WeakCallbackWrapper(it),
            )
        }
    }

    override fun internalPhotoUnselected(
        fragment: View?,
        activity: String?,
        sp: Photo?,
    ) {
    }

    /**
     * Rejects picks larger than the size limit with a dialog. The limit comes from
     * "param_photo_max_size" and defaults to 50 MiB, which is 52,428,800 bytes. A negative limit
     * allows every photo, and a photo exactly at the limit is allowed. A photo with an empty size
     * string is also allowed.
     */
    override fun internalPhotoWillSelect(
        tag: String?,
        sp: Photo,
        cp: CustomParams,
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        // The default stays in place when reading the extra throws.
        var photoMaxSize = 50L * 1024 * 1024
        try {
            photoMaxSize = requireActivity().intent.getLongExtra(
                "param_photo_max_size",
                50L * 1024 * 1024,
            )
        } catch (_: Exception) {
        }
        if (photoMaxSize < 0) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
        } else if (!TextUtils.isEmpty(sp.size) && sp.size.toLong() > photoMaxSize) {
            val pwsrt = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG
            val msg = StringResources.getString(R.string.TXT_FILE_TOO_LARGE_INFO)
            pwsrt.setDialog(StringResources.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), msg)
            return pwsrt
        } else {
            return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
        }
    }

    /**
     * Finishes without a result when no photo is loaded, unless a replacement happened with
     * exitAfterReplace set. Otherwise it returns RESULT_OK with the current edit info, the slot
     * name, the replacement flag, the face result and the no-blank flag.
     */
    fun returnResult() {
        if ((!exitAfterReplace || !hasReplacePhoto) && (imageTouchView == null || imageTouchView!!.maskHelper == null)) {
            requireActivity().finish()
            return
        }
        val intent = Intent()
        intent.putExtra("hostview_id", hostViewId)
        // After applyPhoto with exitAfterReplace, the mask helper has just been removed. In that
        // case the result carries "new_photo" but no "photoeditinfo".
        if (imageTouchView!!.maskHelper != null) {
            val mphi = imageTouchView!!.maskHelper!!.getPhotoEditInfo()
            intent.putExtra("photoeditinfo", mphi)
        }
        intent.putExtra("slot_name", slotName)
        intent.putExtra("has_replacephoto", hasReplacePhoto)
        intent.putExtra("has_changed_template", false)
        intent.putExtra("faceResult", faceResult)
        intent.putExtra("param_enable_apply_no_blank", enableApplyNoBlank)
        if (hasReplacePhoto) {
            intent.putExtra("new_photo", photo!!.photo)
        }
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    /**
     * Replaces the current photo with a new WDPhoto built from the pick, copying face, faces and
     * focus point when a face result exists. Removing the mask helper first makes updateImageView
     * take its load branch, which reads the new photo.
     */
    fun applyPhoto(spi: WDFaceResult?, sp: Photo, norriroPath: String? = null) {
        photoChanged = true
        val imgView = imageTouchView!!
        // Clearing the old bitmap and helper must happen before this.photo changes, so that no
        // later layout pass rebuilds a helper for the old image.
        imgView.removeMaskHelper()
        imgView.setImageBitmap(null)
        val photo = WDPhoto()
        photo.photo = sp
        photo.norriroPath = norriroPath
        if (spi != null) {
            photo.face = spi.face
            photo.faces = spi.faces
            photo.focusPoint = spi.facePoint
        }
        this.photo = photo
        faceResult = spi
        hasReplacePhoto = true

        if (exitAfterReplace) {
            returnResult()
            return
        }
        // Swaps the slot's width and height when a portrait photo (height greater than width here)
        // meets a landscape slot, or the reverse. The full layout is then recomputed, because the
        // aspect ratio changed. Without a swap, only the image view is refreshed.
        if (considerOrientation) {
            val bitmap = photo.photo
            val bWidth = bitmap.height
            val bHeight = bitmap.width
            if (bWidth > bHeight && imageViewHeight < imageViewWidth || bWidth < bHeight && imageViewHeight > imageViewWidth) {
                val tmp = imageViewHeight
                imageViewHeight = imageViewWidth
                imageViewWidth = tmp
                updateLayout()
            } else {
                updateImageView()
            }
        } else {
            updateImageView()
        }
        // In library mode the picker stays open until a photo is applied, and it is closed here.
        if (FPLibManager.getInstance().isLibraryMode()) {
            if (activity is PhotoEditActivity) {
                (activity as PhotoEditActivity).dimissSelectPhoto()
            }
        }
    }

    override fun savePhoto(meta: PhotoEditHelperBase.ImageMeta) {
    }

    override fun release() {
    }

    override fun galleryClicked(bean: GalleryItem) {
        var photoMaxSize = 50L * 1024 * 1024
        try {
            photoMaxSize = requireActivity().intent.getLongExtra(
                "param_photo_max_size",
                50L * 1024 * 1024,
            )
        } catch (_: Exception) {
        }
        if (photoMaxSize > 0 && bean.gallerySize > photoMaxSize) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setCancelable(false)
            builder.setMessage(R.string.TXT_FILE_TOO_LARGE_INFO)
            builder.setTitle(R.string.TXT_FILE_TOO_LARGE_TITLE)
            builder.setPositiveButton(
                R.string.TXT_OK,
            ) { dialog: DialogInterface?, which: Int -> }
                .create().show()
        } else {
            val selectedPhoto = bean.toPhoto()
            internalPhotoSelected(null, null, selectedPhoto, null, null, true)
            GallerySelection.clearAllSelected()
            GallerySelection.select(bean)
        }
    }

    override fun showSaveOrderDialog(activity: Activity) {
    }

    fun saveLatestAlbum2() {
        if (activity is SelectPhotoHalfScreenActivity) {
            val a = activity as SelectPhotoHalfScreenActivity
            a.saveLatestAlbum()
        }
    }

    /**
     * The argument chooses between showing (true) and dismissing (false) the menu, not whether to
     * animate. The menu is created once, with the rotate and filter flags copied into the
     * activity's intent info first.
     */
    fun showMenu(animate: Boolean) {
        if (menuView == null) {
            val intentInfo = (activity as PhotoEditActivity).menuShowInfoFromIntent
            intentInfo.showRotate = showRotate
            intentInfo.showFilter = showFilter
            menuView = WDEditPhotoMenuView.createInstance(
                requireActivity(),
                intentInfo,
                this,
            )
        }
        if (animate) {
            menuView!!.show(requireActivity(), false)
        } else {
            menuView!!.dismiss(false)
        }
    }

    /**
     * The animated indicator is loaded only when showing, and only while the activity is alive.
     * Hiding just sets the layout to GONE.
     */
    fun setLoadingVisible(visible: Boolean) {
        val layoutLoading = rootView.findViewById<FrameLayout>(R.id.layout_loading)
        val loadingImg = rootView.findViewById<ImageView>(R.id.image_loading)
        if (visible) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                if (loadingImg != null) {
                    Glide.with(activity).asGif().load(R.drawable.loading_indicator).into(loadingImg)
                }
            }
        }
        layoutLoading.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Outlines the editable area. The mask frame is first trimmed to the part of the slot inside
     * visibleContentRect, and then the border view, which adds the scaled bleed, decides the final
     * frame. The grid overlay is sized to sit inside that frame's border stroke.
     */
    fun updateMaskLayout(photoEditInfo: EditMaskHelper) {
        var maskFrameRect = photoEditInfo.getMaskFrameRect()
        val visibleContentRect = visibleContentRect
        if (visibleContentRect != null && !visibleContentRect.isEmpty) {
            val slotRectF = slotRect
            if (slotRectF != null && !slotRectF.isEmpty) {
                val visibleRect = RectF(slotRectF)
                // RectF.intersect leaves visibleRect unchanged when the rectangles do not overlap,
                // so the frame is then not trimmed at all.
                visibleRect.intersect(visibleContentRect)
                // Example: slot (0,0,200,100) and visible area (50,0,200,100) give startXRatio
                // 50/200 = 0.25. With a mask frame 400 wide, the left edge moves in by 100.
                val startXRatio = (visibleRect.left - slotRectF.left) / slotRectF.width()
                val startX = maskFrameRect.width() * startXRatio
                val startYRatio = (visibleRect.top - slotRectF.top) / slotRectF.height()
                val startY = maskFrameRect.height() * startYRatio
                // The end ratios are zero or negative because the overlap never reaches past the
                // slot's right or bottom edge. Adding endX therefore moves the right edge inward,
                // or leaves it in place.
                val endXRatio = (visibleRect.right - slotRectF.right) / slotRectF.width()
                val endX = maskFrameRect.width() * endXRatio
                val endYRatio = (visibleRect.bottom - slotRectF.bottom) / slotRectF.height()
                val endY = maskFrameRect.height() * endYRatio
                maskFrameRect = RectF(
                    maskFrameRect.left + startX,
                    maskFrameRect.top + startY,
                    maskFrameRect.right + endX,
                    maskFrameRect.bottom + endY,
                )
            }
        }
        borderView.setContentRect(maskFrameRect)
        borderView.setBleed(scaledBleeding)
        borderView.computeBorderRects()
        borderView.invalidate()
        borderView.bringToFront()
        // The frame is read back after computeBorderRects, so the grid follows the border view's
        // result rather than the trimmed rectangle.
        maskFrameRect = borderView.getFrameRect()
        // The grid is one border width smaller and offset by half of it, so it sits inside the
        // stroke. Example: borderWidth 6 px and a frame 400 px wide starting at 20 give a grid 394
        // px wide at left margin 23.
        val layoutParams = FrameLayout.LayoutParams(
            (maskFrameRect.width() - borderWidth).toInt(),
            (maskFrameRect.height() - borderWidth).toInt(),
        )
        layoutParams.leftMargin =
            (maskFrameRect.left + borderWidth / 2).toInt()
        layoutParams.topMargin =
            (maskFrameRect.top + borderWidth / 2).toInt()
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        gridView!!.setLayoutParams(layoutParams)
        gridView!!.bringToFront()
        gridView!!.invalidate()
    }

    /**
     * On the first call this creates the touch view and makes it the container's only child; later
     * calls only resize it. Without a mask helper, it sets up touch and loads the photo. With one,
     * it rebuilds the helper for the current view and content size, so an existing crop survives a
     * layout change.
     */
    fun updateImageView() {
        val layoutParams = FrameLayout.LayoutParams(viewWidth.toInt(), viewHeight.toInt())
        layoutParams.leftMargin = 0
        layoutParams.topMargin = 0
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT

        var somethingWrong = imageTouchView
        if (somethingWrong == null) {
            somethingWrong = ImageTouchView(requireContext()).also {
                imageTouchView = it
            }
            // Pinch and drag limits are applied only when the view is created.
            if (disablePinch) {
                somethingWrong.enablePinch(false)
            }
            if (disableDrag) {
                somethingWrong.dragEnable(false)
            }
            if (pageviewContainer.childCount > 0) {
                pageviewContainer.removeAllViews()
            }
            pageviewContainer.addView(somethingWrong, layoutParams)
        } else {
            pageviewContainer.updateViewLayout(somethingWrong, layoutParams)
        }
        // A missing mask helper means no photo has been laid out yet, or applyPhoto just removed
        // it.
        if (somethingWrong.maskHelper == null) {
            somethingWrong.enableGesture(true)
            somethingWrong.scaleType = ImageView.ScaleType.CENTER
            if (!unableEdit) {
                somethingWrong.addTouchSupport()
            }
            somethingWrong.setImageChangeListener(this)

            if (photo != null) {
                val bitmap = photo!!.photo
                if (bitmap != null) {
                    val source = bitmap.from
                    // Google Drive photos outside library mode are fetched first. The load runs
                    // from the fetch's completion, and this call returns without loading.
                    if (source == Source.GoogleDrive && !FPLibManager.getInstance().isLibraryMode()) {
                        if (isGiftsMode) {
                            setLoadingVisible(true)
                        }
                        DrivePhotoFetcher(photo!!.photo).apply {
                            completeListener = Runnable { loadPhoto(layoutParams) }
                        }.start()
                        return
                    }
                }
            }
            loadPhoto(layoutParams)
        } else {
            if (!showRotate) {
                somethingWrong.setRotateEnable(false)
            }
            val photoEditInfo = somethingWrong.maskHelper
            if (photoEditInfo != null) {
                // The sizes, fit mode and blank rule are set before the previous edit info is
                // applied and initialize runs, so the old edits are fitted to the new sizes.
                val qq = EditMaskHelper()
                qq.enableApplyNoBlank = enableApplyNoBlank
                qq.fitMode = fitMode
                qq.viewSize = SizeF(viewWidth, viewHeight)
                qq.contentSize = SizeF(contentWidth, contentHeight)
                qq.setImageSize(photoEditInfo.imageSize)
                qq.photoPath = photo!!.getImagePath()
                qq.applyPhotoEditInfo(photoEditInfo.getPhotoEditInfo())
                qq.initialize()
                somethingWrong.setInitialMaskHelper(qq)
                // The border and grid are redrawn to match the rebuilt helper.
                updateMaskLayout(qq)
            }
        }
    }

    /**
     * Loads the photo (or its Norriro copy) into the touch view; the listener lays it out.
     */
    fun loadPhoto(layoutParams: FrameLayout.LayoutParams) {
        if (photo == null) {
            return
        }
        // The Norriro copy is used only when supported and set. Otherwise the photo's own image
        // path is used.
        val path = if (isSupportNorriro) {
            if (TextUtils.isEmpty(photo!!.norriroPath)) photo!!.getImagePath() else photo!!.norriroPath
        } else {
            photo!!.getImagePath()
        }
        // Local files get fullOptions and remote ones get thumbnailOptions. The listener receives
        // the layout params for the view it lays out.
        val options = if (FileUtils2.isLocalPath(path)) {
            fullOptions
        } else {
            thumbnailOptions
        }
        ImageLoader.getInstance().loadBitmap(
            path,
            LoadRequest(ImageSize(photoBaseSize, photoBaseSize), 1),
            options,
            PhotoEditImageListener(this, layoutParams),
        )
    }

    /**
     * Save in the unsaved-changes dialog.
     */
    fun onDialogConfirmed() {
        returnResult()
    }

    /**
     * Leaving always goes through confirmExit. The fragment returns false in every case.
     */
    override fun onBackPressed(): Boolean {
        confirmExit()
        return false
    }

    /**
     * With unsaved changes, a dialog asks whether to save: the positive button goes to the dialog
     * listener, and the negative one finishes without a result. Without changes, the activity
     * finishes at once with no result.
     */
    fun confirmExit() {
        if (photoChanged) {
            if (FPLibManager.getInstance().isLibraryMode()) {
                val builder =
                    AlertDialog.Builder(
                        requireContext(),
                    )
                val dlg = builder.create()
                dlg.setTitle(StringResources.getString(R.string.DLG_TITLE_UNSAVED_CHANGES))
                dlg.setMessage(StringResources.getString(R.string.DLG_TXT_ALERTTOSAVE))
                dlg.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    StringResources.getString(R.string.BTN_SAVE),
                    DialogClickListener(this, 2),
                )
                dlg.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    StringResources.getString(R.string.BTN_DONOT_SAVE),
                    DialogInterface.OnClickListener { _, _ -> requireActivity().finish() },
                )
                dlg.show()
                // Button -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. AlertDialog creates its
                // buttons in show(), so they are styled after it.
                dlg.getButton(-1).textSize = 14f
                dlg.getButton(-1).isAllCaps = true
                dlg.getButton(-1).setTextColor(
                    resources.getColor(
                        R.color.colorPrimary,
                    ),
                )
                dlg.getButton(-2).isAllCaps = true
                dlg.getButton(-2).setTextColor(
                    resources.getColor(
                        R.color.colorPrimary,
                    ),
                )
                dlg.getButton(-2).textSize = 14f
            } else {
                // Outside library mode the app's dialog theme styles the buttons instead.
                val builder =
                    AlertDialog.Builder(
                        requireContext(),
                        R.style.AlertDialogTheme,
                    )
                val dlg = builder.create()
                dlg.setTitle(StringResources.getString(R.string.DLG_TITLE_UNSAVED_CHANGES))
                dlg.setMessage(StringResources.getString(R.string.DLG_TXT_ALERTTOSAVE))
                dlg.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    StringResources.getString(R.string.BTN_SAVE),
                    DialogClickListener(this, 2),
                )
                dlg.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    StringResources.getString(R.string.BTN_DONOT_SAVE),
                    DialogInterface.OnClickListener { _, _ -> requireActivity().finish() },
                )
                dlg.show()
            }
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        startOnCreateTrace()
        super.onCreate(savedInstanceState)
        stopOnCreateTrace()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        menuInflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, menuInflater)
        (activity as? FPPhotoEditActivity)?.let {
            LiveChatManager.addLiveChatToOptionMenu(menu)
        }
        if (showDoneMenu) {
            menu.add(
                Menu.NONE,
                R.string.TXT_DONE,
                Menu.NONE,
                R.string.TXT_DONE,
            )
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        startOnCreateViewTrace(savedInstanceState)

        // Returns no view while the activity is missing or finishing.
        if (activity == null || requireActivity().isFinishing) {
            stopOnCreateViewTrace()
            return null
        }

        var showEditTutorial = false
        rootView = inflater.inflate(
            R.layout.fplib_fragment_photo_edit,
            container,
            false,
        )
        // With the done menu, the home button is a plain up arrow. Without it, home shows a tick
        // icon, and onOptionsItemSelected treats it as the save action when there are changes.
        actionBar = (activity as FBYActivity).supportActionBar
        val intent = requireActivity().intent
        showDoneMenu = intent.getBooleanExtra("showDoneMenu", false)
        if (showDoneMenu) {
            setHasOptionsMenu(true)
            if (actionBar != null) {
                actionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        } else {
            (activity as FBYActivity).setHomeAsUp(R.drawable.cal_ic_action_tick, true)
        }

        requireActivity()
            .setTitle(StringResources.getString(R.string.TITLE_ADJUSTPHOTO))
        // All extras are read before showMenu, which needs showRotate and showFilter, and before
        // the layout listener uses the sizes. If a read throws, the fields read so far keep their
        // new values and the rest keep their defaults.
        try {
            hostViewId = intent.getIntExtra("hostview_id", -1)
            imageViewWidth = intent.getIntExtra("imageview_width", 0)
            imageViewHeight = intent.getIntExtra("imageview_height", 0)
            unableEdit = intent.getBooleanExtra("unableEdit", false)
            slotWidth = intent.getIntExtra("slot_width", 0)
            slotHeight = intent.getIntExtra("slot_height", 0)
            enableApplyNoBlank = intent.getBooleanExtra("param_enable_apply_no_blank", true)
            // May be null, in which case the screen loads no photo until one is picked.
            photo = intent.getParcelableExtra("photo")
            isSupportNorriro = intent.getBooleanExtra("isSupportNorriro", true)
            enableNorriroForCards = intent.getBooleanExtra("param_is_enable_norriro_for_cards", false)
            if (intent.hasExtra("bleeding")) {
                bleedingRect = intent.getParcelableExtra("bleeding")
            }
            slotName = intent.getStringExtra("slot_name")
            isOriginalPathSet = intent.getBooleanExtra("is_original_path_set", false)
            considerOrientation = intent.getBooleanExtra("isConsideOrientation", false)
            combineType = intent.getStringExtra("combineType")
            showRotate = intent.getBooleanExtra("showRotate", true)
            showFilter = intent.getBooleanExtra("showFilter", false)
            visibleContentRect = intent.getParcelableExtra("visibleContentByPercent")
            slotRect = intent.getParcelableExtra("slot")
            notReplacePhotoByEdit = intent.getBooleanExtra("notReplacePhotoByEdit", false)
            faceDetectAfterReplace = intent.getBooleanExtra("doFaceDetectAfterReplacePhoto", false)
            showEditTutorial = intent.getBooleanExtra("showEditTutorial", false)
            disablePinch = intent.getBooleanExtra("disable_pinch", false)
            disableDrag = intent.getBooleanExtra("disable_drag", false)

            // An original path set by the caller counts as a replacement, so returnResult sends
            // "new_photo".
            if (isOriginalPathSet) {
                hasReplacePhoto = true
            }

            fitMode = intent.getBooleanExtra("is_fit_mode", false)
            exitAfterReplace = intent.getBooleanExtra("exit_after_replace_photo", false)
            // A caller can mark the edit as already changed, so that leaving still asks to save.
            val dirtyEdit = intent.getBooleanExtra("dirtyEdit", false)
            if (dirtyEdit) {
                photoChanged = true
            }
        } catch (e: Exception) {
            Logger.e("WDEditEasierActivity", "There is a exception happened on getting page parameters.")
            AppLog.sendExceptionToGA(e, "exception:")
        }

        // The border color defaults to the primary color when the extra is absent.
        contentContainer = rootView.findViewById<FrameLayout>(R.id.content_container)
        borderView = rootView.findViewById<CALEasierEditBorderView>(R.id.border)
        borderView.setBorderColor(
            intent.getIntExtra(
                "border_color",
                resources.getColor(R.color.colorPrimary),
            ),
        )

        pageviewContainer = rootView.findViewById<FrameLayout>(R.id.pageview_container)

        gridView = rootView.findViewById<OverlayGridView>(R.id.overlay)
        val rootLayout = rootView.findViewById<FrameLayout>(R.id.root_layout)
        val vto = rootLayout.viewTreeObserver
        // Sizes are known after the first layout pass; the listener then removes itself.
        vto.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    updateLayout()
                }
            },
        )

        // An uneditable screen dismisses the menu instead of showing it.
        showMenu(!unableEdit)

        // Builds a full-screen overlay with the tutorial text above a hand icon. Tapping it goes
        // to ActionClickListener, and any menu action removes it through removeTutorialOverlay.
        if (showEditTutorial) {
            val parent = rootView.findViewById<FrameLayout>(R.id.root_layout) as ViewGroup
            tutorialOverlay = FrameLayout(requireContext())
            val container = LinearLayout(requireContext())
            container.orientation = LinearLayout.VERTICAL
            container.gravity = Gravity.CENTER
            val textLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            textLayoutParams.bottomMargin = ScreenUtils.dp2px(12f)
            val tvInfo = TextView(requireContext())
            tvInfo.text = StringResources.getString(R.string.TXT_EDIT_TUTORIAL)
            tvInfo.setTextColor(resources.getColor(R.color.clrWhite))
            tvInfo.textSize = 18f
            tvInfo.gravity = Gravity.CENTER
            val tvIcon = ImageView(requireContext())
            tvIcon.setImageResource(R.drawable.ic_edit_tutorial_hand)
            tvIcon.scaleType = ImageView.ScaleType.CENTER
            container.addView(tvInfo, textLayoutParams)
            container.addView(
                tvIcon,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ),
            )
            tutorialOverlay!!.addView(container)
            tutorialOverlay!!.setBackgroundResource(R.color.background_tutorial)
            val layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            layoutParams.gravity = Gravity.CENTER
            parent.addView(tutorialOverlay, layoutParams)
            tutorialOverlay!!.setOnClickListener(ActionClickListener(1, this, parent))
        }

        stopOnCreateViewTrace()
        return rootView
    }

    /**
     * Dropping the listener references lets them be collected once detection finishes.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingPhotoLoad = null
        pendingPhotoLoadAlt = null
        replacePhotoLoad = null
    }

    /**
     * Done returns the result when there are changes; otherwise confirmExit just finishes. Home
     * does the reverse: with the done menu, or without changes, it goes to confirmExit, and
     * otherwise it returns the result directly. Every other item but 10001 goes to confirmExit.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // This does not return, so the item is still handled below.
        if (unableEdit) {
            requireActivity().finish()
        }
        if (menuItem.getItemId() == R.string.TXT_DONE) {
            if (photoChanged) {
                returnResult()
            } else {
                confirmExit()
            }
        } else if (menuItem.getItemId() == android.R.id.home) {
            if (showDoneMenu || !photoChanged) {
                confirmExit()
            } else {
                returnResult()
            }
        } else if (menuItem.getItemId() == 10001) {
            // Item 10001 opens the help sheet only when a help provider exists and the host is an
            // FPPhotoEditActivity.
            if (FPLibManager.getInstance().getHelpProvider() != null && activity is FPPhotoEditActivity) {
                val baseActivity = activity as BaseActivity
                LiveChatManager.showHelpBottomSheet(baseActivity)
            }
        } else {
            confirmExit()
        }
        return true
    }

    /**
     * Clears the gallery selection and unregisters from the hub while paused. The hub's list is
     * locked for the change, the same as in onResume.
     */
    override fun onPause() {
        super.onPause()
        GallerySelection.clearAllSelected()
        val listeners = GalleryEventHub.galleryClickListeners
        synchronized(listeners) {
            listeners.remove(this)
        }
    }

    /**
     * Marks the current photo as selected in the gallery and registers for gallery clicks until
     * onPause.
     */
    override fun onResume() {
        startOnResumeTrace()
        super.onResume()
        val bean = photo
        if (bean != null && bean.photo != null) {
            val gb = bean.photo.toGalleryBean()
            GallerySelection.select(gb)
        }
        val listeners = GalleryEventHub.galleryClickListeners
        synchronized(listeners) {
            listeners.add(this)
        }
        stopOnResumeTrace()
    }

    override fun onStart() {
        startOnStartTrace()
        super.onStart()
        stopOnStartTrace()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        startOnViewCreatedTrace(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        stopOnViewCreatedTrace()
    }

    /**
     * Recomputes the edit view, content size and scaled bleed from the screen size and slot aspect
     * ratio, then resizes the container and image view. It runs after the first layout pass and
     * after an orientation swap in applyPhoto.
     */
    fun updateLayout() {
        val activity = activity
        // The activity toolbar height is used only when the host is an FBYActivity, and is 0
        // otherwise.
        this.toolbarHeight =
            (if (activity is FBYActivity) activity.getmToolbarHeight() else 0)
        Logger.d("WDEditEasierActivity", "updateLayout--->heightActionBar = $toolbarHeight")

        screenWidth = ScreenUtils.getScreenWidth(requireActivity()).toFloat()
        val screenHeight = ScreenUtils.getScreenHeight(requireActivity()).toFloat()
        // viewHeight and the content size are reset so that each call starts fresh.
        viewWidth = screenWidth
        viewHeight = 0f
        contentWidth = 0f
        contentHeight = 0f
        val context = FPLibManager.getInstance().appContext
        // height reserved for the edit menu bar
        val toolbarHeight = ScreenUtils.dipToPixels(context, 60f)

        // Example: a 600×400 slot gives 1.5. On a 1080×1920 screen with a 150 px toolbar, a 180 px
        // menu bar and 75 px padding, viewHeight is 1590. Since 1.5 > 1080/1590, the content is
        // width-bound: 930 wide and 620 high.
        var biAspectRatio = imageViewWidth.toFloat() / imageViewHeight.toFloat()
        val cWidth = screenWidth
        val cHeight = screenHeight
        // Both orientations use the same formula. The content fills the width minus padding when
        // the slot is wider than the view's ratio, and fills the height minus padding otherwise.
        if (cWidth > cHeight) {
            viewHeight =
                if (unableEdit) cHeight - this.toolbarHeight.toFloat() else cHeight - this.toolbarHeight.toFloat() - toolbarHeight
            if (biAspectRatio > viewWidth / viewHeight) {
                contentWidth = cWidth - CONTENT_PADDING * 2
                contentHeight = contentWidth / biAspectRatio
            } else {
                contentHeight = viewHeight - CONTENT_PADDING * 2
                contentWidth = contentHeight * biAspectRatio
            }
        } else {
            viewHeight =
                if (unableEdit) cHeight - this.toolbarHeight.toFloat() else cHeight - this.toolbarHeight.toFloat() - toolbarHeight
            if (biAspectRatio > viewWidth / viewHeight) {
                contentWidth = cWidth - CONTENT_PADDING * 2
                contentHeight = contentWidth / biAspectRatio
            } else {
                contentHeight = viewHeight - CONTENT_PADDING * 2
                contentWidth = contentHeight * biAspectRatio
            }
        }
        // The bleed is scaled by content width over slot width. In the example above, the ratio is
        // 930/600 = 1.55, so a bleed of 10 becomes 15.5 px.
        scaledBleeding = if (bleedingRect == null) {
            Logger.e("WDEditEasierActivity", "generateCurrentBleeding--->old_bleeding==null!")
            null
        } else {
            val ratio = contentWidth / imageViewWidth.toFloat()
            RectF(
                bleedingRect!!.left * ratio,
                bleedingRect!!.top * ratio,
                bleedingRect!!.right * ratio,
                bleedingRect!!.bottom * ratio,
            )
        }
        var layoutparam = FrameLayout.LayoutParams(viewWidth.toInt(), viewHeight.toInt())
        // Always 0 here, because viewWidth equals screenWidth.
        layoutparam.leftMargin = ((screenWidth - viewWidth) / 2).toInt()
        layoutparam.gravity = Gravity.TOP or Gravity.LEFT
        contentContainer.setLayoutParams(layoutparam)
        contentContainer.invalidate()
        // The image view and mask are resized last, after the view and content sizes are final.
        updateImageView()
    }

    companion object {
        /**
         * The image loader's code for the scale type that stretches the decoded photo to the
         * target size; it also lifts the 2048 px cap.
         */
        const val SCALE_EXACTLY_STRETCHED = 6

        /**
         * Evaluated once when the class loads. It controls whether the loading indicator appears
         * during fetch and detection.
         */
        @JvmField
        val isGiftsMode = AppState.getAppName() == ProductType.Gifts
        /**
         * Padding in pixels on each side of the content area. It is 25 dp, converted with the app
         * context.
         */
        val CONTENT_PADDING =
            ScreenUtils.dipToPixels(FPLibManager.getInstance().appContext, 25f).toFloat()
        /**
         * Border stroke width in pixels, 2 dp. updateMaskLayout uses it to shrink and offset the
         * grid.
         */
        val borderWidth = ScreenUtils.dp2px(2.0f).toFloat()
    }
}
