/*
 * Help bottom sheet offering live chat, product info, FAQs and cancel, and each of these dismisses
 * the sheet after its action. The live chat row shows only while LiveChatManager reports the chat
 * as open, and the product info row only when a preview URL is set. The optional screen_name
 * argument is read when the view is created and forwarded to FeedbackInitScreenActivity.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.log.Logger;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;

import livechat.LiveChatCallback;
import livechat.LiveChatFlowCallback;
import livechat.LiveChatManager;

public class HelpBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public String screenName = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help_sheet, container, false);

        TextView liveHelp = view.findViewById(R.id.live_help);

        // Visibility is decided once per view creation, so a change in chat availability shows
        // only when the sheet is built again.
        if (LiveChatManager.isLiveChartOpen()) {
            liveHelp.setVisibility(View.VISIBLE);
        } else {
            liveHelp.setVisibility(View.GONE);
        }

        // Arguments are optional; without them screenName stays null and the chat intent carries a
        // null extra.
        Bundle bundle = getArguments();
        if (null != bundle) {
            screenName = bundle.getString("screen_name", null);
        }

        liveHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("HelpBottomSheetDialogFr", "onClick: live chat");
                // A click can arrive after the fragment has detached, so the activity is started
                // only when a context exists; the sheet is dismissed either way.
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), FeedbackInitScreenActivity.class);
                    intent.putExtra("screen_name", screenName);
                    intent.putExtra("is_popup_from_livehelp", true);
                    startActivity(intent);
                }
                HelpBottomSheetDialogFragment.this.dismiss();
            }
        });

        TextView productInfoView = view.findViewById(R.id.product_info);
        if (TextUtils.isEmpty(LiveChatManager.getProductInfoPreviewUrl())) {
            productInfoView.setVisibility(View.GONE);
        } else {
            productInfoView.setVisibility(View.VISIBLE);
        }
        productInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("HelpBottomSheetDialogFr", "onClick: product info");
                // Without an activity or a network the tap only dismisses the sheet. Otherwise the
                // preview URL is read again at tap time and passed as WebData, with the product
                // info title and DoneActionBar false.
                if (null != getActivity() && WebUtils.isNetworkAvailable(getActivity())) {
                    String url = LiveChatManager.getProductInfoPreviewUrl();
                    Intent intent = new Intent(getContext(), ProductInfoWebViewActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Bundle bundle = new Bundle();
                    bundle.putString("WebData", url);
                    bundle.putString("Title", getString(R.string.product_info));
                    bundle.putBoolean("DoneActionBar", false);

                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }

                HelpBottomSheetDialogFragment.this.dismiss();
            }
        });

        TextView faqs = view.findViewById(R.id.faqs);
        faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("HelpBottomSheetDialogFr", "onClick: faqs");
                // FAQs ends the current chat session: a flow callback disconnects and any other
                // non-null callback is reset. Nothing happens when the fragment is detached or no
                // callback is set.
                LiveChatCallback callback = LiveChatManager.getDataRequestCallback();
                if (null != getActivity()) {
                    if (callback instanceof LiveChatFlowCallback) {
                        LiveChatFlowCallback flowCallback = (LiveChatFlowCallback) callback;
                        flowCallback.disconnect();
                    } else if (callback != null) {
                        LiveChatManager.getDataRequestCallback().reset();
                    }
                }

                HelpBottomSheetDialogFragment.this.dismiss();
            }
        });

        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpBottomSheetDialogFragment.this.dismiss();
            }
        });

        return view;
    }
}
