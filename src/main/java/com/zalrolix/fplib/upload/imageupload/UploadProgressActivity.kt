/*
 * On create, ImageUploadManager.uploadProgressList is split into finished and pending photos. With
 * nothing pending, only the finished photos are listed and no LiveData is observed. Otherwise the
 * pending photos' cartItemKeys form a TaskQuery, and its task LiveData is observed through
 * uploadObserver. Each photo's retryCount drives its row, its sort state and whether it can be
 * retried or tapped. The observer is removed in release, and before finish when a tapped failed
 * photo is cancelled.
 */
package com.zalrolix.fplib.upload.imageupload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.LiveDataDispatcher
import app.imageloading2.ImageLoader
import app.tasks2.TaskInfo
import app.tasks2.TaskQuery
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import com.zalrolix.fplib.FBYActivity
import com.zalrolix.fpuk.R
import taskmanager.TaskManagerImpl

/**
 * Shows the photos of an order as they upload (ImageUploadManager.uploadProgressList), each with
 * its progress. The list follows the upload tasks; it closes once every photo is up. Failed
 * photos can be retried from the menu, or tapped to be taken out of the order.
 */
class UploadProgressActivity : FBYActivity() {

    /**
     * The photos shown, failed ones first; retryCount holds each one's progress (0..100, negative
     * when failed).
     */
    val photoList = arrayListOf<SelectedPhoto>()

    /**
     * Photos whose upload finished before this screen opened.
     */
    val finishedPhotos = arrayListOf<SelectedPhoto>()
    /**
     * This sets the retry item's visibility when the menu is created; retrying clears it.
     */
    var hasFailed = false
    /**
     * The item is kept so retrying can hide it without rebuilding the menu.
     */
    var retryMenuItem: MenuItem? = null
    /**
     * The LiveData is kept so the same observer can be removed later; it stays null when nothing
     * was pending.
     */
    var progressLiveData: LiveData<List<TaskInfo>>? = null
    /**
     * removeObserver only matches this same instance, so it is created once per screen.
     */
    val uploadObserver: Observer<Any?> = LiveDataDispatcher(this, 4)
    val adapter = UploadAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fplib_activity_upload_progress)
        setTitle(R.string.fplib_uploading_photos)
        val list = findViewById<RecyclerView>(R.id.fplib_upload_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        val uploads = ImageUploadManager.uploadProgressList
        // Finished photos are collected before the pending filter; the two lists are complements
        // of the same source.
        for (photo in uploads) {
            if (photo.uploadComplete) {
                finishedPhotos.add(photo)
            }
        }
        val pending = uploads.filter { !it.uploadComplete }
        // With nothing pending, progressLiveData stays null, so the safe calls in release and
        // onPhotoClicked do nothing.
        if (pending.isEmpty()) {
            photoList.addAll(finishedPhotos)
            adapter.notifyDataSetChanged()
            return
        }
        val query = TaskQuery.Builder()
        // Task ids are the cart item keys, which ties each pending photo to its upload task.
        query.taskIds.addAll(pending.map { it.cartItemKey })
        progressLiveData = TaskManagerImpl.TaskManagerProvider.getInstance(this).getWorkInfosLiveData(query.build())
        // The activity is the lifecycle owner, so updates stop once it is destroyed.
        progressLiveData?.observe(this, uploadObserver)
    }

    /**
     * The order photos are listed in: failed, uploading, waiting, done.
     */
    fun getStateOrder(retryCount: Int): Int {
        // A retryCount of -1 gives 0 (failed), 50 gives 1, 0 gives 2 (waiting), and 100 or more
        // gives 3.
        return when {
            retryCount < 0 -> 0
            retryCount in 1..99 -> 1
            retryCount == 0 -> 2
            else -> 3
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        retryMenuItem = menu.add(Menu.NONE, R.id.fplib_menu_retry, Menu.NONE, R.string.fplib_retry_upload)
        retryMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // This reads hasFailed only when the menu is built.
        retryMenuItem?.isVisible = hasFailed
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.fplib_menu_retry) {
            retryFailedUploads()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun retryFailedUploads() {
        for (photo in photoList) {
            // Only negative retryCounts are resubmitted. Resetting them to 0 lists them as
            // waiting.
            if (photo.retryCount < 0) {
                photo.retryCount = 0
                ImageUploadManager.addTask(this, photo, photo.category, true)
            }
        }
        // The flag is cleared even if no photo was failed.
        hasFailed = false
        retryMenuItem?.isVisible = false
        adapter.notifyDataSetChanged()
    }

    /**
     * A failed photo is handed to the order's upload listener, which may take it out of the order
     * and reopen its editor.
     */
    private fun onPhotoClicked(photo: SelectedPhoto) {
        // Only failed photos respond to a tap.
        if (photo.retryCount >= 0) {
            return
        }
        // A category of "normal" picks the normal listener; any other value, null included, picks
        // the other one.
        val listener = if ("normal" == photo.category) ImageUploadManager.imageUploadNoramlListener
        else ImageUploadManager.imageUploadGarlevelListener
        if (listener != null && listener.shouldCancelUpload(photo, this)) {
            // The observer is removed before finish, so no more task updates reach the closing
            // screen.
            progressLiveData?.removeObserver(uploadObserver)
            finish()
        }
    }

    override fun release() {
        progressLiveData?.removeObserver(uploadObserver)
    }

    inner class UploadAdapter : RecyclerView.Adapter<UploadAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val thumb: ImageView = view.findViewById(R.id.fplib_upload_thumb)
            val progress: ProgressBar = view.findViewById(R.id.fplib_upload_progress)
            val status: TextView = view.findViewById(R.id.fplib_upload_status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fplib_item_upload_progress, parent, false)
            return Holder(view)
        }

        /**
         * The count follows photoList, so changes to that list need notifyDataSetChanged, as
         * retryFailedUploads does.
         */
        override fun getItemCount(): Int = photoList.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val photo = photoList[position]
            // When a photo has no thumbnail URL, its local file path is loaded instead.
            ImageLoader.getInstance().displayImage(holder.thumb, photo.thumbnailUrl ?: photo.filePath)
            val state = photo.retryCount
            // A failed photo shows an empty bar, since progress is clamped to 0 for negative
            // states.
            holder.progress.progress = if (state < 0) 0 else state
            holder.status.setText(
                when {
                    state < 0 -> R.string.fplib_upload_failed
                    state >= 100 -> R.string.fplib_upload_done
                    state == 0 -> R.string.fplib_upload_waiting
                    else -> R.string.fplib_uploading_photos
                }
            )
            // The listener is set again on every bind, so a recycled row always taps its current
            // photo.
            holder.itemView.setOnClickListener { onPhotoClicked(photo) }
        }
    }
}
