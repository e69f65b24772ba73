/*
 * Reacts to the tweet composer's result broadcasts. A successful upload records an invite-and-earn
 * for the signed-in email with the source TWITTER, and a failed upload shows a short localized
 * toast. A cancel or any other action has no effect.
 */
package com.alnoro.jallator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import app.elrebex.CompatToast;
import android.widget.Toast;

public class TwitterResultReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            AccountManager.inviteAndEarnWithEmailSync(AccountManager.getEmail(), "TWITTER");
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            CompatToast.makeText(PurpleRainApp.getLastInstance(), LocaleHelper.getString(R.string.TXT_TWITTER_POST_FAILED), Toast.LENGTH_SHORT).show();
        } else {
            "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction());
        }
    }
}
