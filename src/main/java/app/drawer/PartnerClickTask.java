/*
 * Runs a drawer partner click in two steps, chosen by the int given at construction. Type 0 closes
 * the drawers and posts a new type-1 copy of this task, with the same activity and banner, to run
 * 300 ms later. Type 1, handled by the default branch, records a per-banner clicked flag, opens
 * the banner's target URL and reports the click to the server.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import java.util.HashMap;

import account.ApiUrls;
import app.click.PromoBanner;
import app.common.PreferenceStore;
import app.core.ApiClient;
import text.MessageBuilder;

public final class PartnerClickTask implements Runnable {
    /**
     * 0 is the closing step; any other value performs the open-and-track step.
     */
    public final int type;
    public final StartActivity activity;
    public final PromoBanner partner;

    public PartnerClickTask(StartActivity activity, PromoBanner promoBanner, int i) {
        this.type = i;
        this.activity = activity;
        this.partner = promoBanner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Close the menu first, then open the partner once it has settled.
                StartActivity startActivity = this.activity;
                PromoBanner promoBanner = this.partner;
                startActivity.drawerLayout.closeDrawers();
                startActivity.drawerLayout.postDelayed(new PartnerClickTask(startActivity, promoBanner, 1), 300L);
                return;
            default:
                Context context = this.activity;
                PromoBanner banner = this.partner;
                context.getClass();
                // The flag key is the prefix plus the banner id, so a banner with id "a1" is
                // stored under fp_drawer_item_clicked_a1.
                PreferenceStore.instance().putBoolean(MessageBuilder.builderOf("fp_drawer_item_clicked_").append(banner.id).toString(), true);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(banner.targetUrl));
                // No exception is caught here: if no app handles the URL, startActivity throws and
                // the tracking request below is never sent.
                context.startActivity(intent);
                ApiClient apiClient = ApiClient.getsInstance();
                String partnerName = banner.id;
                String partnerUrl = banner.targetUrl;
                PartnerTrackCallback callback = new PartnerTrackCallback();
                apiClient.getClass();
                HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlTrackDrawerPartnerClick());
                HashMap<String, String> hashMap = new HashMap<>();
                ApiClient.addSessionKeyIfHave(hashMap);
                hashMap.put("partner_name", partnerName);
                hashMap.put("partner_url", partnerUrl);
                ApiClient.postRequest2(methodNameQueryMap, hashMap, callback);
                return;
        }
    }
}
