/*
 * Click handler for the share sheet menu. Each item id maps to one share route, each using the
 * activity's invite texts, and every click is consumed by returning true.
 */
package app.invite;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.alnoro.jallator.workflow.pages.tellafriend.WDShareActivity;
import com.zalrolix.fpuk.R;

public final class ShareSheetListener implements MenuSheetView.OnMenuItemClickListener {
    public final WDShareActivity activity;

    public ShareSheetListener(WDShareActivity activity) {
        this.activity = activity;
    }

    /**
     * Shares the invite the picked way. Facebook and Twitter then record the invite through the
     * activity's handler (messages 4 and, inside shareOnTwitter, the invite thread).
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_facebook) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(WDShareActivity.getFacebookInviteText())
                    .setContentUrl(Uri.parse(WDShareActivity.getInviteRuleText(activity.fromRewards)))
                    .build();
            // A new ShareDialog is built on each tap, and its callback is registered with the
            // activity's callbackManager, through which share errors reach FacebookShareCallback.
            activity.shareDialog = new ShareDialog(activity);
            activity.shareDialog.registerCallback(activity.callbackManager, new FacebookShareCallback(activity));
            activity.shareDialog.show(content);
            // Message 4 is sent right after the dialog opens, not after a successful share.
            activity.messageHandler.sendEmptyMessage(4);
        } else if (id == R.id.share_twitter) {
            activity.shareOnTwitter(WDShareActivity.getTwitterInviteText());
        } else if (id == R.id.share_sms_email) {
            // A plain-text send intent is shown in a chooser titled with the menu item's title.
            // The activity finishes at once, without waiting for the chosen app.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, WDShareActivity.getSmsEmailText(activity.fromRewards));
            activity.startActivity(Intent.createChooser(send, item.getTitle()));
            activity.finish();
        }
        return true;
    }
}
