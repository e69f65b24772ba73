/*
 * Coordinates photo uploads through the task manager. Each SelectedPhoto becomes one ImageUpload
 * work request whose task id is its cartItemKey and whose tag is its category. Status queries,
 * result lookups and cancellations all address tasks by that key, or by one of the names normal,
 * calendar, garlevel and sylenia. showUploadProgress re-queues unfinished photos, checks their
 * states off the main thread, then either continues or opens the progress screen.
 * addPhotoUploadDoneListener watches live task states until every photo has finished, and
 * uploadProgressList and the stored done listener are shared state kept in this object.
 */
package app.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import app.core3.AppState
import app.log.Logger
import app.tasks.runnables.ScheduleRequestRunnable
import app.tasks2.WorkRequest
import app.tasks2.TaskInfo
import app.tasks2.TaskQuery
import app.tasks2.WorkData
import app.tasks2.getSuccessfulTask
import app.tasks2.getTasksStatus
import app.toggle.EventTracker
import com.zalrolix.fplib.upload.imageupload.ImageUpload
import com.zalrolix.fplib.upload.imageupload.PhotoUploader
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import taskmanager.TaskManagerImpl

/**
 * 图片上传管理器
 */
object ImageUploadManager {
    /**
     * Neither this nor the garlevel callback below is read or written inside this object; both are
     * only public static slots held here.
     */
    @JvmStatic
    var imageUploadNoramlListener: UploadCallback? = null
    @JvmStatic
    var imageUploadGarlevelListener: UploadCallback? = null
    /**
     * Set only by showUploadProgress, which stores any non-null listener it gets, even when the
     * upload list is empty; the private setter stops outside code from replacing it.
     */
    @JvmStatic
    var imageUploadDoneListener: UploadListener? = null
        private set
    /**
     * Replaced by showUploadProgress with the full upload list whenever that list is non-empty,
     * and exposed to Java as a plain static field.
     */
    @JvmField
    val uploadProgressList = arrayListOf<SelectedPhoto>()

    /**
     * 监控上传完成
     */
    @JvmStatic
    fun addPhotoUploadDoneListener(
        activity: LifecycleOwner,
        photoList: List<SelectedPhoto>,
        listener: UploadDoneListener?,
    ) {
        // A null listener means nobody waits, so no query or observer is set up; an empty list
        // reports two empty lists at once.
        if (listener == null) return
        if (photoList.isEmpty()) {
            listener.onUploadsDone(arrayListOf(), arrayListOf())
            return
        }
        // The query covers only the tasks whose ids are these photos' cart item keys.
        val queryBuilder = TaskQuery.Builder()
        queryBuilder.taskIds.addAll(photoList.map { photo -> photo.cartItemKey })
        val request = queryBuilder.build()

        // Results are de-duplicated so the observer runs only when the list changes, and null
        // entries are dropped before matching.
        val workInfoList =
            TaskManagerImpl.TaskManagerProvider.getInstance(AppState.getApplication())
                .getWorkInfosLiveData(request)
                .distinctUntilChanged()

        val workInfoTargetList =
            workInfoList.map { inputList -> inputList.filterNotNull() }

        workInfoTargetList.observe(activity, Observer { infoList ->
            //所有任务结束后才回调
            val doneList = arrayListOf<SelectedPhoto>()
            val errorList = arrayListOf<SelectedPhoto>()
            for (photo in photoList) {
                // The observer waits for the next emission if any photo has no task yet or its
                // task is still running. For example, with SUCCEEDED and RUNNING for two photos
                // nothing is reported; once the second reaches another finished state, the
                // callback gets one done and one error.
                val info = infoList.firstOrNull { it.taskId == photo.cartItemKey } ?: return@Observer
                when {
                    info.state == TaskInfo.TaskState.SUCCEEDED -> doneList.add(photo)
                    // Any finished state other than SUCCEEDED counts as an error.
                    info.state.isFinished() -> errorList.add(photo)
                    else -> return@Observer
                }
            }
            // Observers are removed before the callback, so the listener fires at most once per
            // call.
            workInfoTargetList.removeObservers(activity)
            listener.onUploadsDone(doneList, errorList)
        })
    }

    @JvmStatic
    fun showUploadProgress(
        activity: Activity,
        uploadList: List<SelectedPhoto>,
        listener: UploadListener?,
    ) {
        val totalUploadSize = uploadList.size
        val totalUploadList = uploadList.map { selectedPhoto -> selectedPhoto.cartItemKey }
        EventTracker.trackEventWithMap("UploadProgressList",
            hashMapOf<String, Any>(Pair("uploadListSize", totalUploadSize)).apply {
                // The event always carries the count, and carries the key list only for 100 or
                // fewer photos; for example, 150 photos sends only uploadListSize=150.
                if (totalUploadSize <= 100) {
                    put("uploadList", totalUploadList)
                }
            },
            null)

        Logger.i("ImageUploadManager", "showUploadProgress")
        // Tracking and logging happen even without a listener; with none, nothing else runs and
        // the stored listener stays unchanged.
        if (listener == null) return
        imageUploadDoneListener = listener
        // An empty list continues straight away and leaves uploadProgressList untouched.
        if (uploadList.isEmpty()) {
            listener.onContinue()
            Logger.i("ImageUploadManager", "upload list is empty")
            return
        }
        uploadProgressList.clear()
        uploadProgressList.addAll(uploadList)

        // The status check runs on an IO thread and its boolean result is handled on the main
        // thread: true calls onContinue, false opens the progress screen.
        Observable.just(activity).map { currentActivity ->
            /**
             * 重新添加未完成的任务
             * 并查询这些任务的状态
             */
            val errorList = arrayListOf<SelectedPhoto>()
            for (selectedPhoto in uploadList) {
                // Only photos explicitly marked false are re-added; true or null counts as done.
                if (selectedPhoto.uploadComplete == false) {
                    errorList.add(selectedPhoto)
                }
            }
            // Re-adding happens before the status check, even for an empty list, which addTaskList
            // turns into a no-op.
            addTaskList(activity, errorList)
            val size = errorList.size
            if (size > 0) {
                Logger.i("ImageUploadManager", "has unComplete photo")
                // With exactly 200 or more unfinished photos, the lookup is skipped and the result
                // is false.
                if (size < 200) { //大于两百个就不找了，默认为没有填完
                    val tasksStatus = TaskManagerImpl.TaskManagerProvider
                        .getInstance(currentActivity)
                        .getTasksStatus(
                            errorList.map { selectedPhoto -> selectedPhoto.cartItemKey }
                        )
                    // Every returned status must be SUCCEEDED; for example, SUCCEEDED, RUNNING,
                    // SUCCEEDED for three photos yields false.
                    for (status in tasksStatus) {
                        if (status.second != TaskInfo.TaskState.SUCCEEDED) {
                            return@map false
                        }
                    }
                    return@map true
                }
                return@map false
            } else {
                return@map true
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { allTaskFind ->
                if (allTaskFind) {
                    Logger.i("ImageUploadManager", "memory find all task")
                    listener.onContinue()
                } else {
                    //内存缓存中没有找
                    Logger.i("ImageUploadManager", "memory cache can't find")
                    // The progress screen gets no photo list in its intent; the garlevel flag is
                    // the only extra passed on.
                    val intent = Intent(activity, UploadProgressActivity::class.java)
                    // Passes the garlevel flag on to the progress screen; it defaults to false when
                    // absent.
                    if (activity.intent != null) {
                        val d = activity.intent.getBooleanExtra((
                                "INTENT_PARAM_FROM_GARLEVEL"), false)
                        intent.putExtra(("INTENT_PARAM_FROM_GARLEVEL"), d)
                    }
                    activity.startActivity(intent)
                }
            }
    }

    @JvmStatic
    fun addTaskList(
        context: Context,
        uploadPhotoList: List<SelectedPhoto>,
    ) {
        // Each photo becomes an appending request built from its serialized data and current
        // category. The batch goes to updateWorkStatuses in one call, and only when at least one
        // photo was given.
        val taskList = arrayListOf<WorkRequest>()
        for (photo in uploadPhotoList) {
            Logger.i("ImageUploadManager", "add task ${photo.cartItemKey}")
            taskList.add(
                buildRequest(
                    photo,
                    PhotoUploader.PhotoDataConverter.toData(photo),
                    photo.category,
                    true
                )
            )
        }
        if (taskList.size > 0) {
            TaskManagerImpl.TaskManagerProvider
                .getInstance(context)
                .updateWorkStatuses(taskList)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun addTask(
        context: Context,
        uploadPhoto: SelectedPhoto,
        tag: String = "",
        replace: Boolean = false,
    ) {
        Logger.i("ImageUploadManager", "add task ${uploadPhoto.cartItemKey}")
        // A non-empty tag overwrites the photo's category in place, so the caller's object keeps
        // the new tag.
        if (!TextUtils.isEmpty(tag))
            uploadPhoto.category = tag
        val photoFileRequest = buildRequest(
            uploadPhoto,
            PhotoUploader.PhotoDataConverter.toData(uploadPhoto),
            uploadPhoto.category,
            !replace
        )
        // Replacing requests run through a runnable on the manager's serial executor, one after
        // another; all other requests are pushed onto enqueueSubject.
        if (replace) {
            val taskManager = TaskManagerImpl.TaskManagerProvider
                .getInstance(context)
            taskManager.taskExecutor.serialExecutor()
                .execute(ScheduleRequestRunnable(taskManager, photoFileRequest))
        } else
            TaskManagerImpl.TaskManagerProvider
                .getInstance(context)
                .enqueueSubject
                .onNext(photoFileRequest)
    }

    @JvmStatic
    fun pruneUploadTask(context: Context) {
        // Cancels by tag across all four names; the two prune methods below split the same tags,
        // with normal alone in one and the other three in the other.
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelWorkByTags("normal")
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelWorkByTags("calendar")
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context)
            .cancelWorkByTags("garlevel")
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context)
            .cancelWorkByTags("sylenia")
    }

    @JvmStatic
    fun pruneNormalUploadTask(context: Context) {
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelWorkByTags("normal")
    }

    @JvmStatic
    fun pruneGarleVelUploadTask(context: Context) {
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelWorkByTags("calendar")
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context)
            .cancelWorkByTags("garlevel")
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context)
            .cancelWorkByTags("sylenia")
    }

    @JvmStatic
    fun cancelTask(context: Context, uploadId: String) {
        // A single task is cancelled by emitting its id paired with true on cancelSubject, not by
        // a direct cancel call.
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context)
            .cancelSubject
            .onNext(Pair(uploadId, true))
    }

    @JvmStatic
    fun cancelAllTask(context: Context) {
        // Unlike the prune methods, these address the four names as unique work; the flag true
        // here, against false in cancelAllUncompletedTask, is the only difference between the two
        // methods.
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("normal", true)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("calendar", true)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("garlevel", true)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("sylenia", true)
    }

    //不是成功或者失败状态才会被取消
    @JvmStatic
    fun cancelAllUncompletedTask(context: Context) {
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("normal", false)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("calendar", false)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("garlevel", false)
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork("sylenia", false)
    }

    /**
     * 取消一种特定的类型
     * 如 "normal"、"calendar"、"garlevel"
     */
    @JvmStatic
    fun cancelTagTask(context: Context, tag: String) {
        // This is the same call as one line of cancelAllTask, applied to the given name with the
        // flag set to true.
        TaskManagerImpl.TaskManagerProvider
            .getInstance(context).cancelUniqueWork(tag, true)
    }

    /**
     * 合成上传请求，单图片对单请求
     */
    private fun buildRequest(
        photo: SelectedPhoto,
        data: WorkData,
        category: String,
        append: Boolean,
    ): WorkRequest {
        // The photo's cart item key becomes the task id, which status queries and
        // getSuccessfulTask match on.
        val request = WorkRequest
            .Builder(ImageUpload::class.java, photo.cartItemKey)
        request.setInputData(data)
        request.tags.addAll(arrayOf(category))

        // addTaskList always passes true here, while addTask passes the negation of its replace
        // argument.
        request.replace = append
        request.setPriority(1)
        // Local photos get 5 attempts and other sources 10, and the matching Local or Remote
        // category name is copied into the task spec.
        request.setMaxAttemptCount(if (photo.source == Source.Local) 5 else 10)
        val executionCategory =
            if (photo.source == Source.Local) UploadCategories.localCategory else UploadCategories.remoteCategory
        request.taskSpec = request.taskSpec.copy(category = executionCategory.name)
        return WorkRequest(request)
    }

    @JvmStatic
    fun getSuccessfulTask(context: Context, uploadList: List<SelectedPhoto>): List<SelectedPhoto> {
        val successfulList: MutableList<SelectedPhoto> = ArrayList<SelectedPhoto>()

        val uploadIdList: List<String> = uploadList.map { selectedPhoto ->
            selectedPhoto.cartItemKey
        }
        // An empty id list skips the query and returns an empty list.
        if (!uploadIdList.isEmpty())
            for (task in TaskManagerImpl.TaskManagerProvider
                .getInstance(context)
                .getSuccessfulTask(
                    uploadIdList
                )) {
                // Photos are rebuilt from each task's stored input data rather than taken from
                // uploadList, then updated from the JSON string under result in the output.
                val selectedPhoto =
                    PhotoUploader.PhotoDataConverter.fromData(task.inputData)
                val uploadResponse = task.outputData.getString("result")
                // Tasks without a result string are left out; a malformed string makes JSONObject
                // throw JSONException.
                if (uploadResponse != null) {
                    val response = JSONObject(uploadResponse)
                    if (selectedPhoto != null)
                        // optString yields an empty string for a missing key, so these three
                        // fields are always overwritten; for example, {"guid":"g1"} sets guid to
                        // g1, blanks uploadedTime and backupUrl, and keeps fileName from the input
                        // data.
                        selectedPhoto.uploadedTime = response.optString("datetime")
                    if (selectedPhoto != null)
                        selectedPhoto.guid = response.optString("guid")
                    if (selectedPhoto != null)
                        selectedPhoto.backupUrl = response.optString("backup_url")
                    if (!TextUtils.isEmpty(response.optString("fileName"))) {
                        if (selectedPhoto != null)
                            selectedPhoto.fileName = response.optString("fileName")
                    }
                    if (!TextUtils.isEmpty(
                            response.optString(
                                "second_response"
                            )
                        )
                    ) {
                        // second_response is itself parsed as JSON, so it must hold a JSON object
                        // string.
                        if (selectedPhoto != null)
                            selectedPhoto.uploadResponse =
                                JSONObject(
                                    response.optString(
                                        "second_response"
                                    )
                                )
                    }
                    // A photo that fromData cannot rebuild is dropped, even when its result was
                    // present.
                    if (selectedPhoto != null)
                        successfulList.add(selectedPhoto)
                }
            }
        return successfulList
    }
}
