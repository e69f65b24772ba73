/*
 * Turns LiveData emissions into screen updates for one of three activity types, chosen once by
 * kind at construction. On each emission the upload branch rebuilds the activity's photo list. It
 * maps task states to retryCount codes, sorts them, appends already finished photos and recovers
 * photos still queued in the task manager. It then shows the retry menu when any entry failed.
 * When every listed photo counts as done, it cancels leftover tasks, detaches the activity's
 * upload observer, reports completion and finishes the activity.
 */
package app.dispatch2

import androidx.lifecycle.Observer
import app.log.Logger
import app.context.StringResources
import app.tasks2.TaskInfo
import taskmanager.TaskManagerImpl.TaskManagerProvider
import app.ui3.LoadingDialogs
import app.upload.ImageUploadManager
import app.upload.SelectedPhoto
import app.upload.UploadStateComparator
import com.alnoro.jallator.workflow.pages.home.StartActivity
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity
import com.zalrolix.fplib.upload.imageupload.PhotoUploader
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity
import com.zalrolix.fpuk.R

/**
 * One observer for several screens. kind picks the target type and handling (2 the start drawer,
 * 3 the calendar size loading state, any other the upload progress), and a mismatched target
 * fails its cast with ClassCastException.
 */
internal class LiveDataDispatcher(val target:Any, val kind:Int):Observer<Any?>{
    override fun onChanged(value: Any?) {
        when(kind){
            2 -> {
                (target as StartActivity).apply {
                    // A null or empty list leaves the current drawer items in place.
                    val items = value as List<Nothing>?
                    if (items != null && items.isNotEmpty()) {
                        Logger.i(
                            "SweepstakesDrawer",
                            " drawer items change"
                        )
                        sweepstakesItems.clear()
                        sweepstakesItems.addAll(items)
                        refreshDrawerItems()
                    }
                }
            }
            3 -> {
                target as CALCalendarSizeActivity
                value as Boolean
                if (value) {
                    LoadingDialogs.showLoadingDialog(StringResources.getString(R.string.cal_TXT_LOADING), target.getString(R.string.cal_TXT_LOADING),false,target)
                } else {
                    LoadingDialogs.dismissProgress(target)
                }
            }
            else -> {
                target as UploadProgressActivity
                value as List<TaskInfo>
                Logger.d("UploadProgressActivity", "onUploadChanged" + value.size)
                val mapList = arrayListOf<SelectedPhoto>()
                var unFoundNum = 0;
                for (work in value) {
                    // Tasks whose input data does not convert to a photo are skipped and never
                    // appear in the list.
                    val photo = PhotoUploader.PhotoDataConverter.fromData(work.inputData)
                    photo?.let {
                        // retryCount holds the upload progress (0..100); negative values mark failures
                        when(work.state.ordinal){
                            0 -> {
                                it.retryCount = 0
                            }
                            1 -> {
                                val progress = work.progress.getInt("progress", 0)
                                // Raw 0 and 100 are shifted to 1 and 99, so a running task never
                                // shares the codes of the ordinal 0 state or of the
                                // counted-as-done ordinal 2 state. A progress of 100 therefore
                                // shows as 99 until the state changes.
                                when(progress){
                                    0 -> {
                                        it.retryCount = 1
                                    }
                                    100 -> {
                                        it.retryCount = 99
                                    }
                                    else -> {
                                        it.retryCount = progress
                                    }
                                }
                            }
                            2 -> {
                                it.retryCount = 100
                                // unFoundNum counts entries treated as finished; it is later
                                // compared with the full list size.
                                unFoundNum ++
                            }
                            // Only ordinal 3 or 4 with both retry flags set gives -2. Every other
                            // combination gives -1, and only -1 later turns on the retry menu.
                            3, 4 -> {
                                if (work.isRetry && !work.isManualRetry) {
                                    it.retryCount = -1
                                } else if (work.isRetry && work.isManualRetry) {
                                    it.retryCount = -2
                                } else {
                                    it.retryCount = -1
                                }
                            }
                        }
                    }
                    photo?.also {mapList.add(it)}
                }

                val sortedPhotos = mapList.sortedWith(UploadStateComparator(target))
                Logger.d("UploadProgressActivity","map finish")
                target.photoList.clear()

                // Finished photos are forced to 100 and counted as done, then placed after the
                // sorted live tasks.
                for(photo in target.finishedPhotos){
                    photo.retryCount = 100
                    unFoundNum ++;
                }

                target.photoList.addAll(sortedPhotos)
                target.photoList.addAll(target.finishedPhotos)


                target.hasFailed = false
                for(photo in target.photoList){
                    if(photo.retryCount == -1){
                        target.hasFailed = true
                        break
                    }
                }

                target.retryMenuItem?.isVisible = target.hasFailed
                target.invalidateOptionsMenu()
                target.adapter.notifyDataSetChanged()
                val uploadProgressList = ImageUploadManager.uploadProgressList
                // Recovery runs only when the activity lists fewer photos than ImageUploadManager
                // tracks and that list has under 200 entries.
                if(target.photoList.size < uploadProgressList.size && uploadProgressList.size < 200){
                    Logger.d("ImageUploadManager","has not found task")
                    val notExistedList = uploadProgressList.filter { photo ->
                        !target.photoList.map { it.cartItemKey }.contains(photo.cartItemKey)
                    }
                    // Photos matched by cartItemKey that the task manager still has enqueued are
                    // added with retryCount 0. They are not counted in unFoundNum, so their
                    // presence keeps the screen open.
                    notExistedList.forEach {
                        if(TaskManagerProvider.getInstance(target).isEnqueued(it.cartItemKey)){
                            Logger.d("ImageUploadManager","found task find in add Task queue")
                            it.retryCount = 0
                            target.photoList.add(it)
                        }else{
                            Logger.d("ImageUploadManager","can't find task in TaskManager ${it.cartItemKey}")
                        }
                    }
                }
                // An empty list with no finished photos also matches here, since both values are
                // 0. The observer is removed before the completion callback and finish, so later
                // emissions are not delivered to it.
                if(unFoundNum == target.photoList.size){
                    Logger.d("ImageUploadManager","upload finish , photoList size = ${target.photoList.size}")
                    Logger.d("ImageUploadManager","upload finish List, ${target.photoList.map { it.cartItemKey }}")
                    ImageUploadManager.cancelAllUncompletedTask(target)
                    target.progressLiveData?.removeObserver(target.uploadObserver)
                    ImageUploadManager.imageUploadDoneListener?.onUploadComplete()
                    target.finish()
                }
            }
        }
    }

}
