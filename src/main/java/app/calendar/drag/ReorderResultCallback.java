/*
 * RxJava Consumer that takes an upload response as a JSONObject and updates a SelectedPhoto and an
 * IxriTra from it. Both mode branches perform the same update.
 */
package app.calendar.drag;

import app.upload.SelectedPhoto;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;
import com.zalrolix.valrebex.ValreBexArrangePageFragment;

import org.json.JSONObject;

/**
 * Stores the uploaded time and guid from a successful JSON result and copies the guid to the photo book.
 */
public final class ReorderResultCallback implements io.reactivex.rxjava3.functions.Consumer {
    /**
     * Receives the upload time and guid.
     */
    public final SelectedPhoto jsonHandler;
    /**
     * Its previewGuid is set to the received guid.
     */
    public final IxriTra target;
    public final int mode;

    /** @param mode 0 = calendar arrange page, otherwise instant book arrange page */
    public ReorderResultCallback(SelectedPhoto jsonHandler, IxriTra target, int mode) {
        this.mode = mode;
        this.jsonHandler = jsonHandler;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        // Both branches read a fragment constant and then apply identical updates.
        if (mode == 0) {
            SelectedPhoto handler = jsonHandler;
            IxriTra pb = target;
            // obj must be a JSONObject or null; any other type throws ClassCastException.
            JSONObject jsonObject = (JSONObject) obj;
            int defaultIndex = CALArrangePageFragment.DEFAULT_INDEX;
            // A null response, or a "result" that is missing or false, leaves both objects
            // unchanged.
            if (jsonObject != null && jsonObject.optBoolean("result", false)) {
                // optString yields "" for a missing key, so a success without "guid" stores "" in
                // both places.
                handler.setUploadedTime(jsonObject.optString("datetime"));
                handler.guid = jsonObject.optString("guid");
                pb.previewGuid = handler.guid;
            }
        } else {
            SelectedPhoto handler = jsonHandler;
            IxriTra pb = target;
            JSONObject jsonObject = (JSONObject) obj;
            int defaultIndex = ValreBexArrangePageFragment.DEFAULT_INDEX;
            if (jsonObject != null && jsonObject.optBoolean("result", false)) {
                handler.setUploadedTime(jsonObject.optString("datetime"));
                handler.guid = jsonObject.optString("guid");
                pb.previewGuid = handler.guid;
            }
        }
    }
}
