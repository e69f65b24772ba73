/*
 * Lists photos flagged by PornIdentifyManager so the user can tick the ones to remove. When
 * PornIdentifyManager.results is non-empty, the list also has a print-size row with its own
 * checkbox. onCreate takes one of three paths: it shows the list at once (nothing pending, results
 * exist), calls refreshRemovalState at once (nothing pending, no results), or shows a
 * non-cancelable loading dialog and observes the pending task ids' work infos through
 * PhotoCheckObserver. The adapter reads allPhotos and results. Checkbox changes write
 * selectedPhotos and sizeChecked, which the save button hands to PornIdentifyManager.callback
 * through refreshRemovalState.
 */
package com.zalrolix.fp.commonbusiness.pornidentify

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import app.identify.LearnMoreSpan
import app.identify.PhotoCheckObserver
import app.identify.PornIdentifyDialog
import app.identify.PornIdentifyManager
import app.identify.PornIdentifyPhoto
import app.imageloading2.ImageLoader
import app.log.AnalyticsEvents
import app.log.Logger
import app.tasks2.TaskManager
import app.tasks2.TaskQuery
import app.toggle.EventTracker

import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.fpuk.R

class PornIdentifyActivity : BaseActivity() {
    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * allPhotos supplies the adapter's photo rows. selectedPhotos holds the ticked ones, with at
     * most one entry per guiId.
     */
    @JvmField val allPhotos: ArrayList<PornIdentifyPhoto> = ArrayList()
    @JvmField val selectedPhotos: ArrayList<PornIdentifyPhoto> = ArrayList()
    lateinit var recyclerView: RecyclerView
    /**
     * Mirrors the size row's checkbox; refreshRemovalState passes it on and uses it to choose the
     * size-removal analytics.
     */
    @JvmField var sizeChecked = false
    @JvmField var dataLoader: PornIdentifyDialog? = null
    @JvmField var loadingDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_porn_identify)

        val toolbar = findViewById<Toolbar>(R.id.home_subtitle)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.title_activity_porn_identify)

        val textLink = findViewById<TextView>(R.id.text_learn_more)
        val rate = getString(R.string.str_hint_porn)
        val more = getString(R.string.learn_more)
        // Both spans cover only the last more.length characters, the appended learn-more text.
        // Example: hint length 10 and more length 4 give the range 10 to 14.
        val moreStr = rate.plus(more)
        val span = SpannableString(moreStr)
        val clickableSpan: ClickableSpan = LearnMoreSpan(this@PornIdentifyActivity)
        span.setSpan(
            clickableSpan,
            moreStr.length - more.length,
            moreStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val what: Any = ForegroundColorSpan(getColor(R.color.jallator_blue))
        span.setSpan(
            what,
            moreStr.length - more.length,
            moreStr.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textLink.setText(span)
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textLink.movementMethod = LinkMovementMethod.getInstance()

        recyclerView = findViewById<RecyclerView>(R.id.listView_porn)
        val buttonSave = findViewById<Button>(R.id.btn_save)
        buttonSave.setOnClickListener {
            refreshRemovalState()
        }
        // The guiIds of the pending photos become the task ids to observe.
        val pornIdentifyPhotoList = PornIdentifyManager.pending
        val photoIdList = ArrayList<String>()
        for (photo in pornIdentifyPhotoList) {
            photoIdList.add(photo.guiId)
            Logger.i(
                "PornIdentifyActivity",
                "IdentifyPhoto guid = " + photo.guiId
            )
        }

        if (photoIdList.isEmpty()) {
            Logger.i(
                "PornIdentifyActivity",
                "pornIdentifyPhotoList size = 0 "
            )
            // With results present, sizeChecked is preset to true, so the size row first appears
            // ticked.
            if (PornIdentifyManager.results.size > 0) {
                val pornIdentifyAdapter = PornIdentifyAdapter(allPhotos)
                sizeChecked = true
                recyclerView.adapter = pornIdentifyAdapter
            } else {
                refreshRemovalState()
            }

        } else {
            val taskQueryBuilder = TaskQuery.Builder()
            taskQueryBuilder.taskIds.addAll(photoIdList)
            val taskQuery = taskQueryBuilder.build()
            // The dialog is built only once and reused, and is not shown once the activity is
            // destroyed.
            if (!isDestroyed) {
                if (loadingDialog == null) {
                    loadingDialog = Dialog(this)
                    loadingDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    loadingDialog?.setContentView(R.layout.dialog_loading)
                    loadingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    loadingDialog?.setCancelable(false)
                }
                loadingDialog?.show()
            }
            val workInfosLiveData =
                TaskManager.getInstance(this).getWorkInfosLiveData(taskQuery)
            // PhotoCheckObserver also receives the LiveData it observes.
            workInfosLiveData.observe(this, PhotoCheckObserver(this, workInfosLiveData))
        }
        AnalyticsEvents.prisonRestrictionsScreenDisplayed()
    }

    /**
     * Row layout with results and photos: 0 header, 1 size row, 2 header, then photos from 3.
     * Example: 2 photos give 5 rows (0 header, 1 size, 2 header, 3 and 4 photos). Without results:
     * header at 0, then photos from 1. Results but no photos: header and size row only.
     */
    inner class PornIdentifyAdapter(val photos: List<PornIdentifyPhoto>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // viewType 1 inflates a checkbox row; anything else inflates a header.
            val view = if (viewType == 1) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_porn_identify_check, parent, false)
            } else {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_porn_identify_head, parent, false)
            }
            return PornIdentifyViewHolder(view, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as PornIdentifyViewHolder
            val itemViewType = getItemViewType(position)
            if (itemViewType == 2) {
                // The first header depends on whether results exist; the header at position 2
                // always gets the item_porn_head text.
                if (position == 0) {
                    if (PornIdentifyManager.results.size > 0) {
                        viewHolder.headText.setText(R.string.item_size_head)
                    } else {
                        viewHolder.headText.setText(R.string.item_porn_head)
                    }
                } else if (position == 2) {
                    viewHolder.headText.setText(R.string.item_porn_head)
                }
            } else if (itemViewType == 1) {
                val photo: PornIdentifyPhoto
                // The size row shows the first result. Its Int tag routes checkbox changes to
                // sizeChecked.
                if (PornIdentifyManager.results.size > 0 && position == 1) {
                    photo = PornIdentifyManager.results[0]
                    viewHolder.hintText.setText(R.string.item_size_hint)
                    viewHolder.checkBox.tag = position
                    viewHolder.checkBox.isChecked = sizeChecked
                } else {
                    if (photos.isEmpty()) return
                    photo = if (PornIdentifyManager.results.size > 0) {
                        // The offset skips the rows above the photos. Example: with results,
                        // position 3 maps to photos[0]; without results, position 1 does.
                        photos[position - 3]
                    } else {
                        photos[position - 1]
                    }
                    viewHolder.hintText.setText(R.string.item_porn_hint)
                    // The tag is set before isChecked because setting isChecked fires
                    // onCheckedChanged. That change then matches the current selection: an add is
                    // skipped as a duplicate, and a removal of an unselected photo changes
                    // nothing.
                    viewHolder.checkBox.tag = photo
                    val guiID = photo.guiId
                    val containsSelection =
                        selectedPhotos.any { it.guiId.equals(guiID) }
                    viewHolder.checkBox.isChecked = containsSelection
                }
                viewHolder.thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
                val filePath: String? = photo.filePath
                ImageLoader.getInstance().displayImage(viewHolder.thumbnail, filePath)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                2
            } else if (PornIdentifyManager.results.size > 0 && position == 2) {
                2
            } else {
                1
            }
        }

        /**
         * Example: 0 photos with results gives 0 + 1 + 1 = 2 rows; 0 photos without results gives
         * only the header.
         */
        override fun getItemCount(): Int {
            return if (PornIdentifyManager.results.size > 0 && photos.size > 0) {
                photos.size + 3
            } else {
                photos.size + 1 + (if (PornIdentifyManager.results.size > 0) 1 else 0)
            }
        }

        inner class PornIdentifyViewHolder(view: View, viewType: Int) :
            RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener {
            lateinit var thumbnail: ImageView
            lateinit var checkBox: CheckBox
            lateinit var hintText: TextView

            lateinit var headText: TextView

            init {
                // Header holders set only headText. Row holders leave headText unset, so each
                // lateinit field must be read only for its own view type.
                if (viewType == 2) {
                    headText = view.findViewById(R.id.textView)
                } else {
                    thumbnail = view.findViewById(R.id.iv_thumbnail)
                    checkBox = view.findViewById(R.id.checkBox)
                    hintText = view.findViewById(R.id.tv_hint)
                    checkBox.setOnCheckedChangeListener(this)
                }
            }

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The tag type tells the size row (Int) apart from a photo row
                // (PornIdentifyPhoto).
                if (buttonView.tag is Int) {
                    sizeChecked = isChecked

                } else if (buttonView.tag is PornIdentifyPhoto) {
                    val photo = buttonView.tag as PornIdentifyPhoto
                    if (!isChecked) {
                        selectedPhotos.removeIf { it.guiId.equals(photo.guiId) }
                    } else {
                        val guid = photo.guiId
                        val containsSelection =
                            selectedPhotos.any { it.guiId.equals(guid) }
                        // Keeps selectedPhotos free of duplicate guiIds when a checkbox is ticked
                        // again.
                        if (containsSelection) return
                        selectedPhotos.add(photo)
                    }
                }
            }
        }
    }

    fun refreshRemovalState() {
        // Example: 3 photos with 1 selected gives true; 3 selected gives false; 0 photos always
        // gives false.
        val hasRemovals = allPhotos.size > 0 && selectedPhotos.size < allPhotos.size
        PornIdentifyManager.callback?.showPhotos(
            this@PornIdentifyActivity,
            selectedPhotos,
            hasRemovals,
            sizeChecked
        )
        // The activity closes only when there are neither photos nor results. Otherwise it stays
        // open after the callback.
        if (allPhotos.size == 0 && PornIdentifyManager.results.size == 0) {
            finish()
        }
        if (selectedPhotos.size > 0) {
            AnalyticsEvents.prisonRestrictionsProhibitedContentRemoved()
            EventTracker.trackEvent(
                "remove_image",
                null
            )
        }
        if (sizeChecked){
            AnalyticsEvents.prisonRestrictionsProhibitedPrintSizeRemoved()
            if (PornIdentifyManager.results.size > 0) {
                EventTracker.trackEvent(
                    "remove_size_image",
                    null
                )
            }
        }
        // Reports true when every photo is selected, including when both lists are empty.
        AnalyticsEvents.prisonRestrictionsClickedRestrictedContinue(selectedPhotos.size == allPhotos.size)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // PornIdentifyManager.callback must be set here: !! throws if it is null.
        PornIdentifyManager.callback!!.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun release() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is handled as back, so the callback's onStart runs on this path too.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
