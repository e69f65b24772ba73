/*
 * Handles a tap on one server-supplied dialog button. It closes the dialog, reads that button's
 * button_uri from the shared JSON array by its stored index, and passes it with the activity's
 * entry point to DeepLinkManager.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import android.content.DialogInterface;

import com.alnoro.jallator.DeepLinkManager;

import org.json.JSONArray;

public final class ButtonUriClickListener implements DialogInterface.OnClickListener {

    public final JSONArray buttons;
    public final RewardsDetailPageActivity activity;
    public final int index;

    public ButtonUriClickListener(RewardsDetailPageActivity activity, JSONArray buttons, int index) {
        this.activity = activity;
        this.buttons = buttons;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // optString yields an empty string for a missing key, so a button without a URI only
        // closes the dialog.
        if (buttons.optJSONObject(this.index).optString("button_uri").isEmpty()) {
            return;
        }
        DeepLinkManager.sharedController().handleJallaTorUrl(activity,
                buttons.optJSONObject(this.index).optString("button_uri"), activity.entryPoint);
    }
}
