/*
 * Callbacks for the photo-identify flow; onPhotoResult is called once for each pending photo
 * matched to a flagged result, with the parsed JSON.
 */
package app.identify;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public interface PornIdentifyHandler {

    String getTitle();

    void onStart();

    void onPhotoResult(PornIdentifyPhoto photo, JSONObject output);

    void showPhotos(BaseActivity activity, @NonNull ArrayList photos,
            boolean clearSelection, boolean fromCart);

}
