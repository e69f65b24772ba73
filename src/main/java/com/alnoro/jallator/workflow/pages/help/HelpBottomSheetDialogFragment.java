/*
 * Shows a bottom-sheet help menu whose options open a live-chat feedback screen or a FAQ web page,
 * or just close the sheet. onCreateView inflates the layout, copies the caller's screen name from
 * the fragment arguments into screenName, and attaches a click handler to each option. Every
 * handler ends by calling dismiss, so the sheet closes even when the target screen could not be
 * started. The live-chat row follows a remote config flag, and the product info and quick tutorial
 * rows are always hidden.
 */
package com.alnoro.jallator.workflow.pages.help;

import account.RemoteConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fpuk.R;

import app.webpage.WebPageHelper;

import app.log.Logger;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

public class HelpBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Name of the screen that opened the sheet, forwarded to the live-chat screen. It stays null
     * when there are no arguments or no "screen_name" key.
     */
    public String screenName = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help_bottom_sheet, container, false);

        TextView liveHelp = root.findViewById(R.id.live_help);

        Bundle args = getArguments();
        if (args != null) {
            screenName = args.getString("screen_name", null);
        }

        // The flag is read only when the view is built, so a config change while the sheet is open
        // does not show or hide the row.
        if (RemoteConfig.liveChatEnabled) {
            liveHelp.setVisibility(View.VISIBLE);
        } else {
            liveHelp.setVisibility(View.GONE);
        }

        liveHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("HelpBottomSheetDialogFr", "onClick: live chat");
                // If the fragment has no context, the activity is not started, but dismiss below
                // still runs.
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), FeedbackInitScreenActivity.class);
                    intent.putExtra("screen_name", screenName);
                    intent.putExtra("is_popup_from_livehelp", true);
                    startActivity(intent);
                }
                dismiss();
            }
        });

        TextView faqs = root.findViewById(R.id.faqs);
        faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("HelpBottomSheetDialogFr", "onClick: faqs");

                // The FAQ page URL is built from the "/faq" path and gets the localized FAQ string
                // as its title. Without an activity nothing opens, but the sheet still closes.
                if (getActivity() != null)
                    ActivityMenus.StartCommonWebViewActivity(getActivity(), WebPageHelper.buildUrl("/faq"), LocaleHelper.getString(R.string.FAQs));
                dismiss();
            }
        });

        TextView productInfo = root.findViewById(R.id.product_info);
        // These rows exist in the layout but are never offered from this sheet.
        productInfo.setVisibility(View.GONE);
        TextView quickTutorial = root.findViewById(R.id.tvQuickTutorial);
        quickTutorial.setVisibility(View.GONE);


        TextView cancel = root.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }
}
