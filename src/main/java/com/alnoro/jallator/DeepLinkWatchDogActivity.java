/*
 * A pass-through activity for inbound links. It reads the link from the launching intent and hands
 * external URLs to GCMIntentService. Any other link restarts StartActivity in a fresh task,
 * carrying the link and the extras. In every case the activity then finishes itself, including
 * when the intent is missing or the hand-off throws.
 */
package com.alnoro.jallator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.bolts.AppLinks;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import app.launch.LinkUtils;
import app.analytics.tracking.ActivityMenus;

public class DeepLinkWatchDogActivity extends FBYActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Uri targetUrlFromInboundIntent = LinkUtils.getTargetUrlFromInboundIntent(AppLinks.getAppLinkData(intent));
        String dataString = intent.getDataString();
        // Continues when the data string is non-empty or the app link data yields a target URL;
        // with only the latter, dataString can be null when it is checked below.
        if (!TextUtils.isEmpty(dataString) || targetUrlFromInboundIntent != null) {
            try {
                Bundle extras;
                if (GCMIntentService.isExternalUrl(dataString)) {
                    GCMIntentService.ProcessExternalUrlJump(dataString, this, "DeepLinkWatchDogActivity");
                } else {
                    Intent startIntent = new Intent(ActivityMenus.getCurrentContext(), StartActivity.class);

                    if (intent.getData() != null) {
                        startIntent.setData(intent.getData());
                    }

                    extras = new Bundle();
                    // The flag goes in first so that an incoming extra with the same key, copied
                    // in next, overrides it.
                    extras.putBoolean("isLaunchedByNotification", false);

                    if (getIntent().getExtras() != null) {
                        extras.putAll(getIntent().getExtras());
                    }

                    startIntent.putExtras(extras);
                    // These flags start StartActivity as the root of a new task and clear any
                    // activities already in that task.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startIntent);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        finish();
    }
}
