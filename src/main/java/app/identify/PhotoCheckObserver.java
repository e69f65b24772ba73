/*
 * Observes a LiveData list of task infos for photo checks and turns finished results into the
 * activity's list of flagged photos. An update is processed only when its size equals
 * PornIdentifyManager.pending. It then rebuilds allPhotos from succeeded tasks whose JSON result
 * has is_illicit true, matching tasks to pending photos by guiID and passing each match to
 * PornIdentifyManager.callback. Once no task is running or enqueued, it dismisses the loading
 * dialog and stops observing. It then either refreshes removal state when nothing was flagged, or
 * logs counts and preselects every flagged photo.
 */
package app.identify;

import android.app.Dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;

import app.log.Logger;
import app.tasks2.TaskInfo;
import app.toggle.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoCheckObserver implements Observer {

    public final PornIdentifyActivity activity;
    public final LiveData liveData;

    public PhotoCheckObserver(PornIdentifyActivity activity, LiveData liveData) {
        this.activity = activity;
        this.liveData = liveData;
    }

    @Override
    public final void onChanged(Object obj) {
        PornIdentifyActivity activity = this.activity;
        LiveData liveData = this.liveData;
        List<TaskInfo> taskInfos = (List<TaskInfo>) obj;
        int i = PornIdentifyActivity.DEFAULT_MODE;
        activity.getClass();
        // Updates whose size differs from the pending photo count are ignored; processing waits
        // until there is one task info per pending photo.
        if (taskInfos.size() != PornIdentifyManager.pending.size()) {
            return;
        }
        // Both lists are cleared and rebuilt on each update, so photos from an earlier emission
        // are not carried over into this one.
        activity.selectedPhotos.clear();
        activity.allPhotos.clear();
        for (TaskInfo taskInfo : taskInfos) {
            boolean sizeFlagged = false;
            Logger.info("PornIdentifyActivity", taskInfo.state + taskInfo.outputData.getString("result"));
            // Any state other than SUCCEEDED is skipped here, after being logged above.
            if (taskInfo.state != TaskInfo.TaskState.SUCCEEDED) {
                continue;
            }
            String resultStr = taskInfo.outputData.getString("result");
            if (resultStr == null) continue;
            JSONObject result = null;
            try {
                result = new JSONObject(resultStr);
                // A result that is not valid JSON leaves sizeFlagged false and prints the stack
                // trace, so the task is skipped; a missing is_illicit key also counts as not
                // flagged.
                sizeFlagged = JsonUtil.optBoolean(result, "is_illicit", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!sizeFlagged)
                continue;
            String guid = taskInfo.outputData.getString("guiID");
            // Every pending photo whose guiID matches is reported to the callback with the parsed
            // result and added to allPhotos; a task matching no pending photo adds nothing.
            for (PornIdentifyPhoto p : PornIdentifyManager.pending) {
                if (p.guiId.equals(guid)) {
                    PornIdentifyManager.callback.onPhotoResult(p, result);
                    activity.allPhotos.add(p);
                }
            }
        }
        // The adapter is refreshed before the completion check, so flagged photos appear while
        // other tasks are still running.
        activity.recyclerView.setAdapter(activity.new PornIdentifyAdapter(activity.allPhotos));
        // Any task still RUNNING or ENQUEUED means the batch is not done; the observer stays
        // registered and waits for the next update.
        for (TaskInfo info : taskInfos) {
            if(info.state == TaskInfo.TaskState.RUNNING || info.state == TaskInfo.TaskState.ENQUEUED) {
                return;
            }
        }
        Dialog loadingDialog = activity.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing())
            activity.loadingDialog.dismiss();
        // Removing this activity's observers means the completion steps below are not repeated by
        // later emissions.
        liveData.removeObservers(activity);
        // Empty case: nothing flagged in this batch and no entries in PornIdentifyManager.results,
        // so no events are logged and only the removal state is refreshed.
        if (activity.allPhotos.size() == 0 && PornIdentifyManager.results.size() == 0) {
            Logger.info("PornIdentifyActivity", "pornIdentifyPhotoList size = 0 ");
            activity.refreshRemovalState();
            return;
        }
        // Three events are logged: flagged_image with the flagged photo count, flagged_size with
        // the sum of their totalQuantity, and flagged_size_image with the size of
        // PornIdentifyManager.results. For example, two flagged photos with quantities 3 and 1 log
        // 2 and 4.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("image_count", activity.allPhotos.size());
        EventTracker.getInstance().getClass();
        EventTracker.trackEventWithMap("flagged_image", properties, null);
        properties = new HashMap<>();
        properties.put("image_count", activity.allPhotos.stream().mapToInt(new QuantityMapper(0)).sum());
        EventTracker.getInstance().getClass();
        EventTracker.trackEventWithMap("flagged_size", properties, null);
        properties = new HashMap<>();
        properties.put("image_count", PornIdentifyManager.results.size());
        EventTracker.getInstance().getClass();
        EventTracker.trackEventWithMap("flagged_size_image", properties, null);
        // sizeChecked is true only when PornIdentifyManager.results has at least one entry.
        activity.sizeChecked = PornIdentifyManager.results.size() > 0;
        // All flagged photos start selected, and the adapter is rebuilt so it shows the final
        // list.
        activity.selectedPhotos.addAll(activity.allPhotos);
        Logger.info("PornIdentifyActivity", activity.allPhotos.toString());
        activity.recyclerView.setAdapter(activity.new PornIdentifyAdapter(activity.allPhotos));
    }
}
