/*
 * Hosts a PreviewFragment inside a screen with a title bar and a back button. Launcher packs
 * source, album, gallery id, session uuid and theme id into the intent, and most of these default
 * to GallerySessionHub's current values. onCreate applies the theme, then forwards every value
 * except the theme into the fragment's arguments. While the activity is started, the title follows
 * the hub's page id through the pageIdListener, which is set in onStart and cleared in onStop.
 */
package com.zalrolix.gallerylib.preview.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import app.events.GallerySessionHub
import app.gallery6.GallerySourceType
import app.preview3.PreviewParams
import app.ui.binding.PreviewBinding
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.activity.BaseBindingActivity
import com.zalrolix.gallerylib.preview.fragment.PreviewFragment

class GalleryPreviewActivity : BaseBindingActivity<androidx.viewbinding.ViewBinding>(), GallerySessionHub.PageIdListener {

    override fun onPageIdChanged(title: String) {
        (binding as PreviewBinding?)?.tvTitle?.text = title
    }

    companion object {

        /**
         * JvmField exposes launcher as a plain static field to Java callers.
         */
        @JvmField
        val launcher = Launcher()

    }

    class Launcher {

        /**
         * Only galleryId is required; the defaults are read from GallerySessionHub each time the
         * method is called.
         */
        fun startActivity(
            activity: FragmentActivity,
            source: GallerySourceType = GallerySessionHub.currentSource,
            album: String = GallerySessionHub.currentPageId,
            galleryId: String,
            pageUUID: String = GallerySessionHub.sessionId,
            themeId: Int = GallerySessionHub.selectedIndex
        ) {
            try {
                val intent = Intent(activity, GalleryPreviewActivity::class.java)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_SOURCE, source)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_ALBUM, album)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_GALLERY_ID, galleryId)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_UUID, pageUUID)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_THEME_ID, themeId)
                activity.startActivity(intent)
            } catch (e: Exception) {

            }
        }

    }

    override fun inflateBinding(inflater: LayoutInflater): ViewBinding {
        // onPageIdChanged and onCreate cast binding back to PreviewBinding, so they rely on this
        // type.
        return PreviewBinding.inflate(inflater)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate, since Android needs it before views are created;
        // the default of -1 and any value of zero or below keep the manifest theme.
        val themeId = intent.getIntExtra(PreviewParams.PARAM_PREVIEW_THEME_ID, -1)
        if (themeId > 0) {
            setTheme(themeId)
        }
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

        val source = intent.getSerializableExtra(PreviewParams.PARAM_PREVIEW_SOURCE)
        val albumId = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_ALBUM)
        // If the gallery id or uuid is missing, the method returns before the fragment, the title
        // and the back button are set up.
        val galleryId = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_GALLERY_ID) ?: return
        val uuid = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_UUID) ?: return

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val previewFragment = PreviewFragment()
        val arguments = Bundle()
        // The theme id is not forwarded to the fragment.
        arguments.putSerializable(PreviewParams.PARAM_PREVIEW_SOURCE, source)
        arguments.putString(PreviewParams.PARAM_PREVIEW_ALBUM, albumId)
        arguments.putString(PreviewParams.PARAM_PREVIEW_GALLERY_ID, galleryId)
        arguments.putString(PreviewParams.PARAM_PREVIEW_UUID, uuid)
        previewFragment.arguments = arguments
        transaction.replace(R.id.fl_detail, previewFragment, null)
        transaction.commit()

        (binding as PreviewBinding?)?.tvTitle?.text = GallerySessionHub.currentPageId
        (binding as PreviewBinding?)?.clBack?.setOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        // The hub holds a single listener, which is cleared in onStop so that a stopped activity
        // gets no title updates.
        GallerySessionHub.pageIdListener = this
    }

    override fun onStop() {
        super.onStop()
        GallerySessionHub.pageIdListener = null
    }

}
