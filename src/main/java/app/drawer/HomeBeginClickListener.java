/*
 * Handles a tap on the home screen's Begin button. After recording the tap, it uses the current
 * product type and activity model to decide between two paths. One path opens a two-button dialog
 * offering either normal printing or the promoted product. The other goes straight to the photo
 * history or picker, but that direct path is held back for four seconds after the activity
 * repository's request starts, unless the request has already finished. Each branch fires its own
 * tracking events, tagged with the activity name when the model has one.
 */
package app.drawer;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import java.util.HashMap;

import app.analytics.tracking.LocaleHelper;
import app.core.ApiClient;
import app.log.AnalyticsEvents;
import mctype.McTypeProvider;
import app.photoedit.PhotoEditState;
import app.toggle.EventTracker;
import app.upsell.McProductType;
import app.util6.ClickUtils;
import solnovik.McActivityRepository;
import solnovik.McMenuTracker;

public final class HomeBeginClickListener implements View.OnClickListener {
    private final StartActivity host;

    public HomeBeginClickListener(StartActivity host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsEvents.homeScreenButtonTapped("Begin");

        // report the begin click
        ApiClient.getsInstance().trackEventResult("click_begin_of_home", null, new BeginHomeEventCallback());

        // The dialog is shown only when a model exists and either the product type is
        // McCanvasDeluxe, or it is McMenuOthersPCU and the model asks for the dialog button.
        boolean is_show_dialog = false;
        // Default label for the negative button; a non-empty label from the model replaces it.
        String new_dialog_button_text = LocaleHelper.getString(R.string.TXT_BUTTON_2_CANVAS_BEGIN_DLG);
        McProductType mcProductType = McTypeProvider.getMcType();
        McActivityModel mcActivityModel = McActivityRepository.getInstance().getActivityModel(null);
        if (mcActivityModel != null) {
            if (!TextUtils.isEmpty(mcActivityModel.getDialogButtonText())) {
                new_dialog_button_text = mcActivityModel.getDialogButtonText();
            }
            if ((mcProductType == McProductType.McMenuOthersPCU && mcActivityModel.isShowDialogButton())
                    || mcProductType == McProductType.McCanvasDeluxe) {
                is_show_dialog = true;
            }
        }
        // The direct path is also taken when the host has no combined home fragment, because the
        // negative dialog button passes that fragment on to the banner click.
        if (host.homeCombineFragment == null || !is_show_dialog) {
            McActivityRepository repository = McActivityRepository.getInstance();
            // home clicks are blocked for 4 seconds after the request started, unless it has finished
            if (System.currentTimeMillis() - repository.requestStartTime > 4000L || repository.requestFinished) {
                StartActivity.showHistoryOrSelectPhoto(host);
                EventTracker.getInstance().trackEvent("click_home", null);
                McMenuTracker.trackNormalHomeClick(McTypeProvider.getMcType(), "click_normal_home");
            } else {
                HashMap<String, Object> h = new HashMap<>();
                h.put("event", "homeclick_blocked_begin");
                McMenuTracker.trackEvents(h);
            }
        } else {
            // Final copies let the anonymous listeners capture these values; mcActivityModel is
            // never null on this path, because is_show_dialog can only become true after the model
            // was found.
            final McProductType mcType = mcProductType;
            final String mcDialogType = new_dialog_button_text;
            // The dialog cannot be cancelled, so the user has to pick one of the two buttons to
            // leave it.
            new androidx.appcompat.app.AlertDialog.Builder(host)
            .setCancelable(false).setTitle(R.string.TXT_TITLE_CANVAS_BEGIN_DLG)
            .setPositiveButton(R.string.TXT_BUTTON_1_CANVAS_BEGIN_DLG, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StartActivity.showHistoryOrSelectPhoto(host);
                    // The event name comes from the type captured when the dialog was built, while
                    // the type passed alongside it is read again at click time.
                    String strClickEvent = McMenuTracker.getHomeClickEventName(mcType);
                    McMenuTracker.trackMcMenuHomeClick(McTypeProvider.getMcType(), strClickEvent);
                    HashMap<String, String> adjustParams = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(mcActivityModel.getActivityName())) {
                        adjustParams.put("activity_name", mcActivityModel.getActivityName());
                    }
                    EventTracker.getInstance().trackEventWithMap("click_dialog_button_normal_print", adjustParams, null);
                }
            }).setNegativeButton(mcDialogType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rapid repeat taps are dropped before any state changes.
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (mcType == McProductType.McCanvasDeluxe) {
                        AnalyticsEvents.mcCanvasHomeClick("begin_dlg");
                    }
                    // Free canvas is switched off before the banner click is forwarded with the
                    // extra entry begin_dlg = 1.
                    PhotoEditState.getInstance().setFreeCanvasEnabled(false);

                    final HashMap<String, Object> extra = new HashMap<String, Object>();
                    extra.put("begin_dlg", 1);
                    McTypeProvider.onMcBannerClick(host.homeCombineFragment, mcType, extra);

                    HashMap<String, String> adjustParams = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(mcActivityModel.getActivityName())) {
                        adjustParams.put("activity_name", mcActivityModel.getActivityName());
                    }
                    EventTracker.getInstance().trackEventWithMap("click_dialog_button_mcproduct", adjustParams, null);
                }
            })
            .show();
            // These events record that the dialog was shown, separately from the events fired when
            // a button is chosen.
            AnalyticsEvents.homeBeginDlg();
            HashMap<String, String> adjustParams = new HashMap<String, String>();
            if (!TextUtils.isEmpty(mcActivityModel.getActivityName())) {
                adjustParams.put("activity_name", mcActivityModel.getActivityName());
            }
            EventTracker.getInstance().trackEventWithMap("click_begin_dlg_of_home", adjustParams, null);
        }
    }
}
