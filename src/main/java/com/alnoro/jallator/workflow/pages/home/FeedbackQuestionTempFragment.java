/*
 * Builds a contact-us list of five tappable question rows and sends each tap to the screen that
 * fits it. onCreateView fills questionTitles from string resources and inflates one row per title.
 * Each row is paired by index with questionIcons and with a ContactItemClickListener that keeps
 * that index. onConfigurationChanged later rewrites two of those rows, so it relies on the titles
 * and row order built there, while onResume shows or hides the banner from stored JSON each time
 * the fragment returns. Taps on rows 0 and 1 go through sign-in when no one is logged in, and rows
 * 2 to 4 open a feedback screen with priority and subject extras.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.AccountManager;
import account.RemoteConfig;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.workflow.pages.account.OrderHistoryActivity;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fpuk.R;

import app.common.AppUtils;
import app.common.PreferenceStore;

import androidx.core.content.ContextCompat;

import app.analytics.tracking.LocaleHelper;

import app.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestionTempFragment extends FBYBaseFragment
{
    /**
     * Filled in onCreateView, so it stays null until the view has been created; its order must
     * match questionIcons and the indices handled in ContactItemClickListener.
     */
    public String[] questionTitles = null;
    /**
     * One icon per title, matched by position: row i reads questionIcons[i], and this array and
     * questionTitles both hold five entries.
     */
    public int[] questionIcons = {
            R.drawable.icon_change_order,
            R.drawable.icon_late_order,
            R.drawable.icon_order_problem,
            R.drawable.icon_app_problem,
            R.drawable.icon_suggestion
    };

    public LiveText banner;
    /**
     * Read from the host activity's intent; when true, rows 2 to 4 skip the live chat screen even
     * if live chat is enabled.
     */
    public boolean isPopupFromLiveHelp = false;

    /**
     * A 1 dp tall coloured TextView serves as the line between rows, and each call appends it as
     * the next child of parent.
     */
    public final void addDivider(LinearLayout parent)
    {
        TextView divider = new TextView(getActivity());
        divider.setHeight(AppUtils.dipToPixels(1));
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.contact_us_border));
        parent.addView(divider);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View v = this.getView();
        if(null != v)
        {
            // Any exception here, including questionTitles still being null, is printed and logged
            // instead of thrown.
            try {
                LinearLayout questionContainer = v.findViewById(R.id.contactUsQuestionContainer);
                // items and dividers alternate, so questions 2 and 3 are the children at 4 and 6
                if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // Landscape puts each of these titles on one line by turning its line breaks
                    // into spaces, e.g. "A\nB" becomes "A B"; the portrait branch restores the
                    // resource text unchanged.
                    TextView q2 = questionContainer.getChildAt(4).findViewById(R.id.contactUsQuestionText);
                    q2.setText(questionTitles[2].replace("\n"," "));
                    TextView q3 = questionContainer.getChildAt(6).findViewById(R.id.contactUsQuestionText);
                    q3.setText(questionTitles[3].replace("\n"," "));
                }
                if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    TextView q2 = questionContainer.getChildAt(4).findViewById(R.id.contactUsQuestionText);
                    q2.setText(questionTitles[2]);
                    TextView q3 = questionContainer.getChildAt(6).findViewById(R.id.contactUsQuestionText);
                    q3.setText(questionTitles[3]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(getClass().getSimpleName(), e.getLocalizedMessage());
            }
        }
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The flag keeps its default false when the activity has no intent or the intent lacks the
        // extra.
        if(getActivity().getIntent() != null)
        {
            isPopupFromLiveHelp = getActivity().getIntent().getBooleanExtra("is_popup_from_livehelp", false);
        }

        // The titles are rebuilt on every view creation, so they follow the resources of the
        // current locale.
        questionTitles = new String[] {
                getActivity().getResources().getString(R.string.CONTACT_US_CHANGE_ORDER) ,
                getActivity().getResources().getString(R.string.CONTACT_US_ORDER_LATE) ,
                getActivity().getResources().getString(R.string.CONTACT_US_PHOTO_BOOK_PROBLEM) ,
                getActivity().getResources().getString(R.string.CONTACT_US_APP_PROBLEM) ,
                getActivity().getResources().getString(R.string.CONTACT_US_HAVE_SUGGESTION)
        };

        View view = null;
        view = inflater.inflate(R.layout.fragment_feedbackquestiontemp, container, false);

        banner = view.findViewById(R.id.liveText);

        TextView contactUsQuestionTitle = view.findViewById(R.id.contactUsQuestionTitle);
        // For the Polish locale the heading keeps its own letter case and is centred.
        if(null != contactUsQuestionTitle && LocaleHelper.isPL())
        {
            contactUsQuestionTitle.setAllCaps(false);
            contactUsQuestionTitle.setGravity(Gravity.CENTER);
        }

        LinearLayout questionContainer = view.findViewById(R.id.contactUsQuestionContainer);
        if(null != questionContainer)
        {
            // Rows and dividers are added in turn, with a divider after every row but the last, so
            // five titles give nine children.
            for(int i = 0; i < questionTitles.length ; i++){
                LinearLayout child = (LinearLayout) View.inflate(getActivity(), R.layout.contact_us_item, null);
                if(null != child)
                {
                    // The title is stored as the row's tag and then read back as both the visible
                    // text and the accessibility description.
                    child.setTag(questionTitles[i]);
                    child.setOnClickListener(new ContactItemClickListener(i));

                    ImageView img = child.findViewById(R.id.contactUsQuestionIcon);
                    img.setImageResource(questionIcons[i]);

                    TextView questionTextView = child.findViewById(R.id.contactUsQuestionText);
                    questionTextView.setText(child.getTag().toString());
                    child.setContentDescription(child.getTag().toString());

                    questionContainer.addView(child);
                    // The first row gets the top background and the last row the bottom one, and
                    // no divider follows the last row; middle rows keep the layout's own
                    // background.
                    if(i == 0)
                    {
                        child.setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);
                        addDivider(questionContainer);
                    }
                    else if(i == questionTitles.length-1)
                    {
                        child.setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
                    }
                    else
                    {
                        addDivider(questionContainer);
                    }
                }
            }

        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The banner is shown only when the stored "banners_on_contact_page" value parses as JSON;
        // an absent key or a parse error falls through to the hide step.
        if (banner != null) {
            String bannerOnContactPage = PreferenceStore.instance().getString("banners_on_contact_page", null);
            JSONObject data = null;
            if (bannerOnContactPage != null) {
                try {
                    data = new JSONObject(bannerOnContactPage);
                    banner.setBanner(data, "emergency_banner", false);
                    banner.setVisibility(View.VISIBLE);
                    // Returning here stops the hide step below from undoing a successful show.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Each instance holds the row position it was created for, and that position alone decides
     * which screen a tap opens.
     */
    public final class ContactItemClickListener implements View.OnClickListener
    {
        public int index;

        public ContactItemClickListener(int value)
        {
            this.index = value;
        }

        @Override
        public final void onClick(View v) {
            if(this.index == 0)
            {
                // Without a login, SigninActivity receives the target screen's name in
                // "ForwardPage" and SelectPage 1, instead of that screen being opened directly.
                if(AccountManager.hasLogin())
                {
                    Intent intent = new Intent(getActivity(), FeedbackQuestionTempActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }
                else
                {
                    Intent intent = new Intent(getActivity() , SigninActivity.class);
                    intent.putExtra("ForwardPage","FeedbackQuestionTempActivity");
                    intent.putExtra("SelectPage", 1);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }
            }
            else if(this.index == 1)
            {
                if(AccountManager.hasLogin())
                {
                    // Logged-in users go to order history with the "reprint" state preselected and
                    // the origin marked as contact us.
                    Intent intent = new Intent(getActivity(), OrderHistoryActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("select_order_state" , "reprint");
                    intent.putExtra("from_where", "from_contact_us");
                    FeedbackQuestionTempFragment.this.startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                }
                else
                {
                    Intent intent = new Intent(getActivity() , SigninActivity.class);
                    intent.putExtra("ForwardPage","OrderHistoryActivity");
                    intent.putExtra("SelectPage", 1);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }
            }
            else
            {
                // Rows 2 to 4 land here. They open FeedbackQuestionActivity by default, which is
                // switched to FeedbackInitScreenActivity when live chat is enabled and the page
                // was not opened from live help.
                Intent intent = new Intent(getActivity(), FeedbackQuestionActivity.class);

                if (RemoteConfig.liveChatEnabled && !isPopupFromLiveHelp) {
                    intent.setClass(getActivity(), FeedbackInitScreenActivity.class);
                }

                intent.putExtra("title", FeedbackQuestionTempFragment.this.getResources().getString(R.string.TXT_FEEDBACKQUESTION_TITLE));

                // The screen name comes from the fragment arguments when given, and otherwise
                // defaults to "ContactUS".
                if ((getArguments() != null) && getArguments().containsKey("screen_name")) {
                    intent.putExtra("screen_name", getArguments().getString("screen_name"));
                } else {
                    intent.putExtra("screen_name", "ContactUS");
                }

                String priority = "";
                String subject = "";

                // Each row index picks its priority and subject; e.g. tapping row 3 sends priority
                // "Urgent" and subject "App Problem", and the index itself goes along as "index".
                switch(this.index)
                {
                    case 1:
                        intent.putExtra("tag" , "WISMO");
                        break;
                    case 2:
                        priority = "High";
                        subject = "Order Problem";
                        break;
                    case 3:
                        priority = "Urgent";
                        subject = "App Problem";
                        break;
                    case 4:
                        priority = "Low";
                        subject = "Suggestion";
                        break;
                }
                intent.putExtra("priority",priority);
                intent.putExtra("subject" , subject);
                intent.putExtra("type","New");
                intent.putExtra("index",this.index);

                intent.addCategory(Intent.CATEGORY_DEFAULT);
                getActivity().startActivity(intent);
                // The transition depends only on the live chat setting, so it slides down even
                // when isPopupFromLiveHelp kept the plain feedback screen.
                if (RemoteConfig.liveChatEnabled) {
                    getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
                } else {
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }
            }
        }
    }
}
