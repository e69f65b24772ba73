/*
 * Hosts one gallery source's pages in a single child container and switches between a sign-in page
 * and a main page, with secondary pages stacked on top through addFragment. init asks
 * checkSignedIn in a coroutine and shows one of the two pages, and auth errors, source events and
 * source updates for the matching source send it back to sign-in or clear the stacked pages.
 * Listener windows differ: SourceEventBus runs from create to destroy, AuthErrorHub from start to
 * stop, and SourceUpdateBus from resume to pause. Page switches report a ThumbnailState to
 * DisplayStateHub listeners, but only while this fragment is resumed.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import com.zalrolix.fpuk.R
import app.activity.tracker.GalleryManager
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.events.DisplayStateHub
import app.events.GalleryPageStateManager
import app.events.SecondaryPageBus
import app.events.SourceEventBus
import app.events.SourceUpdateBus
import kotlinx.coroutines.launch
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import gallery.ui.ScrollOnStartCallback
import app.gallery7.UiResources
import app.gallery7.awaitFragmentAdded

abstract class BaseGalleryContainerFragment(@LayoutRes layoutRes: Int)
    : BaseFragment(layoutRes)
    , AuthErrorHub.AuthErrorListener
    , SourceUpdateBus.SourceUpdateListener
    , SourceEventBus.SourceEventListener {

    // Every child transaction here targets this one container, and findFragmentById on it returns
    // the page currently on top.
    val containerId = R.id.fl_container

    constructor() : this(R.layout.g_fragment_gallery_container)

    // Both page classes are created reflectively with newInstance, so they need a public
    // no-argument constructor. They are matched by exact class and tagged by simple name.
    abstract val mainPageClass: Class<out BaseFragment>
    abstract fun getSignInPageClass(): Class<out BaseFragment>?
    abstract val source: GallerySourceType

    // The fragment gets its own back-stack entry under tag, so showSignInPage's full pop removes
    // it. The page under it pauses until the pop, which resumes it (it reports its page type
    // again). Any exception, including a failed commit, is dropped and leaves no trace.
    fun addFragment(fragment: Fragment, tag: String, pos: Int = -1) {
        try {
            with(childFragmentManager) {
                beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.slide_out
                    )
                    findFragmentById(containerId)?.let { setMaxLifecycle(it, Lifecycle.State.STARTED) }
                    add(containerId,fragment,tag)
                    addToBackStack(tag)
                    commit()
                }
                // The default pos of -1 registers no scroll callback. Registering with recursive
                // false means the callback only hears this manager's direct children.
                if (pos >= 0) {
                    val cb = ScrollOnStartCallback(tag,pos,this@BaseGalleryContainerFragment)
                    registerFragmentLifecycleCallbacks(cb, false)
                }
            }
        }
        catch (ex: Exception) {
            // ignore all errors here
        }
    }

    suspend fun waitForMainPage()
    {
        // The tag awaited is the same simple-name tag showMainPage adds the page under.
        childFragmentManager.awaitFragmentAdded(mainPageClass.simpleName)
    }

    abstract suspend fun checkSignedIn(): Boolean

    override fun init() {
        launch {
            val signedIn = checkSignedIn()
            // A false result shows the sign-in page without auto sign-in; the main page is only
            // added when the check succeeds.
            if (!signedIn) {
                showSignInPage(false)
            }
            else {
                showMainPage()
            }
        }
    }

    fun notifyDisplayState(state: ThumbnailState) {
        // Reports made while not resumed are dropped, which is why onResume works out and sends
        // the current state itself.
        if (!isResumed) {
            return
        }
        // The whole loop holds the list's monitor, so code that also locks on the list cannot add
        // or remove a listener mid-iteration.
        synchronized(DisplayStateHub.listeners) {
            DisplayStateHub.listeners.forEach { it.displayStateChanged(state) }
        }
    }

    open fun showMainPage() {
        if (!isAdded) return
        // The isAdded guard avoids touching childFragmentManager when detached, where it would
        // throw. The tag check makes repeat calls no-ops once the main page exists.
        if (childFragmentManager.findFragmentByTag(mainPageClass.simpleName) != null) return

        try {
            childFragmentManager.commit {
                val fragment = mainPageClass.newInstance()
                add(containerId, fragment, mainPageClass.simpleName)
            }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
        }
        // This runs even when the commit above threw.
        notifyDisplayState(ThumbnailState.STATE_HALF)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        synchronized(SourceEventBus.listeners) {
            SourceEventBus.listeners.add(this)
        }
        childFragmentManager.registerFragmentLifecycleCallbacks(resumeListener, false)
    }

    final override fun onDestroy() {
        super.onDestroy()
        synchronized(SourceEventBus.listeners) {
            SourceEventBus.listeners.remove(this)
        }
        childFragmentManager.unregisterFragmentLifecycleCallbacks(resumeListener)
    }

    final override fun onPause() {
        super.onPause()
        synchronized(SourceUpdateBus.listeners) {
            SourceUpdateBus.listeners.remove(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val f = childFragmentManager.findFragmentById(containerId)
        // An empty container or any top page other than the sign-in page gives the half state.
        // Only an exact sign-in class match gives the full state.
        if (f == null || f.javaClass != getSignInPageClass()) {
            notifyDisplayState(ThumbnailState.STATE_HALF)
        }
        else {
            notifyDisplayState(ThumbnailState.STATE_FULL)
        }
        // Added here and removed in onPause, so source updates only clear the back stack while
        // this fragment is resumed.
        synchronized(SourceUpdateBus.listeners) {
            SourceUpdateBus.listeners.add(this)
        }
    }

    // Initialized during construction, before onCreate registers it. It fires for every direct
    // child that resumes.
    private val resumeListener = object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
            if (fragment.javaClass != mainPageClass) return
            // showMainPage adds the main page with no arguments, so only such an instance resuming
            // (for example, after a pop back to it) makes every clear listener drop its secondary
            // info.
            if (fragment.arguments != null) return

            synchronized(GalleryPageStateManager.clearListeners) {
                GalleryPageStateManager.clearListeners.forEach { it.clearSecondaryInfo() }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        synchronized(AuthErrorHub.listeners) {
            AuthErrorHub.listeners.add(this)
        }
    }

    override fun onStop() {
        super.onStop()
        synchronized(AuthErrorHub.listeners) {
            AuthErrorHub.listeners.remove(this)
        }
    }

    final override fun onAuthError(source: GallerySourceType, code: AuthErrorCode, msg: String?) {
        // Errors for other sources are ignored. A matching error logs this source out at once,
        // before the coroutine runs.
        if (source != this.source) return
        GalleryManager.logoutSource(this.source)

        launch {
            var message = msg

            // try to show more readible error message
            if (source == GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS &&
                code == AuthErrorCode.GOOGLEPHOTO_INSUFFICIENT_SCOPES) {
                message = UiResources.resToString(R.string.g_google_photo_reconnect)
            }
            // A toast is shown only when there is text and the page is resumed; the sign-in page
            // is shown either way.
            if (!message.isNullOrEmpty() && isResumed) {
                Toast.makeText(GalleryManager.context, message, Toast.LENGTH_SHORT)
                    .show()
            }
            showSignInPage(false)
        }
    }

    final override fun onSourceEvent(source: GallerySourceType) {
        // check if matches
        if (this.source != source) return

        // switch back to the sign-in page
        try {
            showSignInPage(false)
        }
        catch (ex: Exception) {}
    }

    open fun showSecondaryPage(id: String, bundle: Bundle? = null, pos: Int = -1) {
        // This only broadcasts the request with its bundle and pos; no fragment is added here.
        SecondaryPageBus.notifySecondaryPageShow(source, id, bundle, pos)
    }

    fun showSignInPage(autoSignIn: Boolean = false) {
        // A container whose sign-in class is null never switches, and a detached one returns
        // before touching childFragmentManager.
        val signInPage = getSignInPageClass() ?: return
        if (!isAdded) return

        with(childFragmentManager) {
            // This pop is queued rather than immediate, and the commit below is queued after it.
            // Fragments added without a back-stack entry, such as the main and sign-in pages, are
            // not removed by it.
            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            // The sign-in page has no back-stack entry, so it survives the pop; this check stops a
            // second copy from being added.
            if (findFragmentByTag(signInPage.simpleName) != null) return
            try {
                commit {
                    add(containerId, signInPage.newInstance().apply {
                        arguments = Bundle().apply {
                            // Every call shown in this class passes false.
                            putBoolean("param_auto_signin", autoSignIn)
                        }
                    }, signInPage.simpleName)
                }
            }
            catch (ex: Exception) {
                ex.printStackTrace()
                // A failed add returns before the full state is reported.
                return
            }
        }
        notifyDisplayState(ThumbnailState.STATE_FULL)
    }

    final override fun onSourceUpdated(source: GallerySourceType) {
        if (this.source != source) return

        // pop everything
        with(childFragmentManager) {
            try {
                // Each popBackStackImmediate runs at once, and the loop ends when no entries
                // remain. An exception, such as popping after state is saved, ends it silently and
                // may leave entries behind.
                while (backStackEntryCount >= 1) {
                    popBackStackImmediate()
                }
            } catch (ex: Exception) {
            }
        }
    }
}
