/*
 * Hosts the arrange-pages screen. On creation it takes the latest gallery album, keeps its source,
 * drops the album if its id is null, attaches CALArrangePageFragment and starts an undo/redo
 * session from the current book. Undo/redo taps put the restored book into BookManager and refresh
 * the fragment. UndoRedoManager reports whether undo and redo are available through a state
 * callback that shows or hides the undo/redo view. A local broadcast with a non-negative page
 * index also refreshes the fragment. Leaving by back or by a change to portrait returns
 * orderChanged as "isOrderChanged" and resets it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.NonNull
import androidx.fragment.app.FragmentManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core3.AppState
import app.display.ScreenUtils
import app.log.Logger
import app.media.AnalyticsTracker
import app.media.ShakeDetector
import app.resources.CurrencyFormatter

import com.zalrolix.calendar.CALActivity
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.view.CALUndoRedoView
import com.zalrolix.calendar.workflow.pages.designphotobook.UndoRedoManager
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fpuk.R

/**
 * 排序图片
 */
class CALArrangePageActivity :  CALActivity() {

    /**
     * Created and added to the container in onCreate; onResume and onActivityResult use it
     * afterwards, so it must be set before they run.
     */
    lateinit var arrangeFragment: CALArrangePageFragment
    lateinit var undoRedoView: CALUndoRedoView
    /**
     * Returned to the caller as the "isOrderChanged" extra on back or portrait rotation, then
     * reset to false.
     */
    @JvmField var orderChanged = false
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so shakes are
     * sensed only while the screen is in the foreground.
     */
    var shakeDetector: ShakeDetector? = null
    /**
     * Kept so that onDestroy can tell whether UndoRedoManager still holds this screen's callback.
     */
    private var stateCallback: UndoRedoManager.UndoStateCallback? = null
    var album: Album? = null
    var source: Source? = null

    val pageIndexReceiver: PageIndexReceiver = PageIndexReceiver()
    /**
     * Listens for "dialog_enlarge_shrink" on the application's LocalBroadcastManager; registered
     * in onCreate and unregistered in onDestroy.
     */
    inner class PageIndexReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1 and is ignored. Only an index of 0 or more reports the
            // book as edited and makes the fragment save and refresh.
            val extraValue = intent.getIntExtra("page_index", -1)
            if (extraValue >= 0 && arrangeFragment != null && arrangeFragment.isAdded){
                BookManager.instance.broadcastBookEdited()
                arrangeFragment.onEnterBackground()
                arrangeFragment.notifyIxriTraUpdated()
            }
        }
    }

    override fun release() {

    }

    /**
     * 读取最近的album,source; 加载fragment;
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cal_wd_activity_arrangepage)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        title = CurrencyFormatter.getString(R.string.cal_TXT_TITLE_ARRANGEPAGES)

        // The source is read before the album may be discarded, so an album with a null id still
        // passes its source to the fragment.
        album = BaseGalleryProvider.getLatestAlbum()
        if (album != null) {
            source = album!!.from
            if (album!!.id == null) {
                album = null
            }
        }
        //home UI
        arrangeFragment = CALArrangePageFragment()
        arrangeFragment.setAlbumAndSource(album, source)
        arrangeFragment.skipLayout = true

        val supportFM: FragmentManager = supportFragmentManager
        val fragTrans = supportFM.beginTransaction()
        fragTrans.add(R.id.container, arrangeFragment)
        fragTrans.commit()

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // onDestroy must unregister through this same application-context instance.
        LocalBroadcastManager.getInstance(AppState.getApplication()).registerReceiver(pageIndexReceiver, IntentFilter("dialog_enlarge_shrink"))

        //Undo\Redo: the history starts with the book as this screen opens
        BookManager.instance.currentBook?.let { UndoRedoManager.startSession(it) }
        undoRedoView = findViewById(R.id.btnUndo)
        (undoRedoView.getLayoutParams() as FrameLayout.LayoutParams).bottomMargin = ScreenUtils.dipToPixels(this, 20f)
        // A flag of 1 undoes; any other value redoes. A null result from UndoRedoManager leaves
        // the book and the fragment unchanged.
        undoRedoView.redoUnoCallBack = object : CALUndoRedoView.UndoRedoCallBack {
            override fun onUndoRedo(flag: Int) {
                var book: IxriTra? = null
                if (flag == 1) {
                    book = UndoRedoManager.undo()
                } else {
                    book = UndoRedoManager.redo()
                }
                if (book != null) {
                    book!!.toJson()
                    BookManager.instance.setCurrentBook(book)
                    if (arrangeFragment != null) {
                        // The fragment first moves to the restored book's current page, then
                        // reloads its data.
                        arrangeFragment.selectPosition(book.currentPageIndex)
                        arrangeFragment.updateDatas()
                        arrangeFragment.onEnterBackground()
                        arrangeFragment.notifyIxriTraUpdated()
                    }
                }
            }
        }

        // Example: (false, false) hides the view. (true, false) passes those values to
        // setButtonsVisibility and shows the view.
        val stateCallback = object : UndoRedoManager.UndoStateCallback {
            override fun onUndoStateChanged(canUndo: Boolean, canRedo: Boolean) {
                Logger.i("UndoRedoManager", "unDoEnable= " + canUndo + "  reDoEnable=  " + canRedo)
                if (!canUndo && !canRedo) {
                    undoRedoView.hide()
                } else {
                    undoRedoView.setButtonsVisibility(canUndo, canRedo)
                    undoRedoView.show()
                }
            }
        }
        // Stored in UndoRedoManager, and also locally so that onDestroy clears it only if no other
        // screen has replaced it since.
        UndoRedoManager.saveCallBack = stateCallback
        this.stateCallback = stateCallback

        shakeDetector = ShakeDetector(this)
        shakeDetector!!.listener = object : ShakeDetector.OnShakeListener {
            override fun onShake() {
                // A shake only re-sends the current undo state, which can show the view again
                // after it was hidden.
                UndoRedoManager.notifyStateChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    // 手机横竖屏旋转问题
    override fun onConfigurationChanged(@NonNull newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape only logs. Any other orientation returns the result and closes the screen.
        if (newConfig.orientation === Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALArrangePageActivity", "onConfigurationChanged--->Landscape!")
        } else {
            Logger.d("CALArrangePageActivity", "onConfigurationChanged--->portrait!")
            val intent = Intent()
            intent.putExtra("isOrderChanged", orderChanged)
            setResult(RESULT_OK, intent)
            orderChanged = false

            finish()
        }
    }
    override fun onPause() {
        //在onPause() 保存一下
        val book: IxriTra? = BookManager.instance.currentBook
        // The current book is serialized on every pause, before super.onPause.
        book?.toJson()

        super.onPause()
        if (shakeDetector != null) {
            shakeDetector!!.sensorManager.unregisterListener(shakeDetector)
        }
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.sendTaplyticsView(this, "DesignIxriTra-ArrangePage")
        if (shakeDetector != null) {
            shakeDetector!!.registerSensor()
        }
        // Every resume records a change with the fragment's first visible position.
        UndoRedoManager.recordChange(arrangeFragment.getFirstVisiblePosition())
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(AppState.getApplication()).unregisterReceiver(pageIndexReceiver)
        // It is replaced with a no-op only while it is still this screen's callback, so a callback
        // installed by a later screen stays in place.
        if (UndoRedoManager.saveCallBack === stateCallback) {
            UndoRedoManager.saveCallBack = object : UndoRedoManager.UndoStateCallback {
                override fun onUndoStateChanged(canUndo: Boolean, canRedo: Boolean) {}
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // These three request codes are forwarded to the fragment unchanged; any other code is
        // ignored.
        when (requestCode) {
            1003 -> arrangeFragment.onActivityResult(requestCode, resultCode, data)
            1005 -> arrangeFragment.onActivityResult(requestCode, resultCode, data)
            1006 -> arrangeFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The result has to be set before super.onBackPressed finishes the activity, or the caller
     * would not receive it.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("isOrderChanged", orderChanged)
        setResult(RESULT_OK, intent)
        orderChanged = false

        super.onBackPressed()
    }
}
