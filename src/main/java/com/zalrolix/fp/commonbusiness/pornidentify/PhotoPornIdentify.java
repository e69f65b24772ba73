/*
 * Runs as a background task that asks a remote service to identify one photo and reports the JSON
 * reply. runTask rebuilds the photo from the task's input data and calls the service synchronously
 * with its guiId. Any non-null reply is passed to the handler held in PornIdentifyManager.callback
 * at that moment. The task succeeds, with the reply and the id as output, only when the reply's
 * "result" flag is true; a false flag, an empty body or an I/O error all end in failure.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import android.content.Context;

import androidx.annotation.NonNull;

import app.identify.PornIdentifyHandler;
import app.identify.PornIdentifyManager;
import app.identify.PornIdentifyPhoto;
import app.log.Logger;
import app.tasks2.TaskWorker;
import app.tasks2.WorkData;
import apiclient.ApiClient;

import com.zalrolix.taskmanager.Tasker;
import com.zalrolix.taskmanager.TaskerParameters;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;

public class PhotoPornIdentify extends Tasker {
    /**
     * Kept so runTask can read inputData after construction.
     */
    public final TaskerParameters taskerParameters;

    public PhotoPornIdentify(@NonNull Context context, @NonNull TaskerParameters params) {
        super(context, params);
        taskerParameters = params;
    }

    @NonNull
    @Override
    public final TaskWorker.Result runTask() {
        PornIdentifyPhoto pornPhoto = PornIdentifyPhoto.toPornIdentifyPhoto(taskerParameters.inputData);
        Call<JSONObject> callPhoto = ApiClient.getService(ApiClient.ServerType.NewAPI, PronIdentifyService.class).identifyPhotoSync(pornPhoto.guiId);
        JSONObject json = null;
        try {
            // execute() blocks the current thread until the reply arrives; body() is null for a
            // non-2xx response, which leads to the failure return.
            json = callPhoto.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // optBoolean gives false when "result" is missing or not a boolean, so a reply like
        // {"error":"x"} takes the second branch.
        if (json != null && json.optBoolean("result", false)) {
            Logger.i("PornIdentifyActivity response", json.toString());
            // Read once into a local so the null check and the call use the same handler.
            PornIdentifyHandler handler = PornIdentifyManager.callback;
            if (handler != null) {
                handler.onPhotoResult(pornPhoto, json);
            }
            WorkData.WorkDataBuilder workDataBuilder = new WorkData.WorkDataBuilder();
            workDataBuilder.putString(json.toString(), "result");
            workDataBuilder.putString(pornPhoto.guiId, "guiID");
            return TaskWorker.Result.success(workDataBuilder.build());
        }
        // A reply whose flag is false still reaches the handler before the task fails; a null
        // reply reaches no handler.
        if (json != null) {
            Logger.i("PornIdentifyActivity response", json.toString());
            PornIdentifyHandler handler = PornIdentifyManager.callback;
            if (handler != null) {
                handler.onPhotoResult(pornPhoto, json);
            }
        }
        return TaskWorker.Result.failure();
    }
}
