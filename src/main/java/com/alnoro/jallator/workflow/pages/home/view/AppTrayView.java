/*
 * Inflates the app tray layout into itself, opens its sliding drawer and shows app icons whose
 * visibility and links depend on whether LocaleHelper reports the US or the UK. Each icon click
 * goes to onClick, which picks a link for that icon and locale and hands it to the system as a
 * view intent. The view hides itself on attach and stays hidden until its visibility is set again.
 */
package com.alnoro.jallator.workflow.pages.home.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core3.LocaleHelper;
import app.springboard.TouchBlocker;

import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;

public class AppTrayView extends FrameLayout implements View.OnClickListener {
    public static final int VISIBLE = View.VISIBLE;

    public boolean dismissed = false;

    public final ImageView pbAppIcon, ptAppIcon, giftsAppIcon, fcAppIcon;

    public AppTrayView(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_app_tray, this);
        WrapHeightSlidingDrawer drawer = contentView.findViewById(R.id.view_appTray);
        View drawerContent = drawer.findViewById(R.id.drawer_content);
        drawerContent.setOnTouchListener(new TouchBlocker(0));

        TextView tvTitle1 = contentView.findViewById(R.id.tv_title1);
        TextView tvTitle2 = contentView.findViewById(R.id.tv_title2);
        ImageView fpAppIcon = contentView.findViewById(R.id.iv_fp_app);
        pbAppIcon = contentView.findViewById(R.id.iv_pb_app);
        ptAppIcon = contentView.findViewById(R.id.iv_pt_app);
        giftsAppIcon = contentView.findViewById(R.id.iv_gifts_app);
        fcAppIcon = contentView.findViewById(R.id.iv_fc_app);

        // In the US the gifts icon is shown in place of the other one, and in the UK it is the
        // reverse; in any other locale both keep whatever visibility the layout gives them.
        if (LocaleHelper.isUS()) {
            fcAppIcon.setVisibility(GONE);
            giftsAppIcon.setVisibility(VISIBLE);
        } else if (LocaleHelper.isUK()) {
            fcAppIcon.setVisibility(VISIBLE);
            giftsAppIcon.setVisibility(GONE);
        }

        Typeface fjallaOne = Typeface.createFromAsset(getResources().getAssets(), "fonts/FjallaOne-Regular.ttf");
        tvTitle1.setTypeface(fjallaOne);
        Typeface montserratBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/Montserrat-Bold.ttf");
        tvTitle2.setTypeface(montserratBold);

        //make app icons clickable
        pbAppIcon.setOnClickListener(this);
        ptAppIcon.setOnClickListener(this);
        giftsAppIcon.setOnClickListener(this);
        fcAppIcon.setOnClickListener(this);

        // Opened at construction, so the drawer is already expanded when the tray is later shown.
        drawer.open();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // hide all views
        setVisibility(GONE);
    }

    @Override
    public final void onClick(View view) {
        // Stays null when no branch matches, such as the pb or pt icon outside the US and UK, and
        // then nothing is launched.
        String uri = null;
        if (view == pbAppIcon && LocaleHelper.isUS()) {
            uri = "https://links.example/book-us";
        } else if (view == pbAppIcon && LocaleHelper.isUK()) {
            uri =  "https://links.example/book-uk";
        } else if (view == ptAppIcon && LocaleHelper.isUS()) {
            uri = "https://links.example/tiles-us";
        }else if (view == ptAppIcon && LocaleHelper.isUK()) {
            uri = "https://links.example/tiles-uk";
        } else if (view == giftsAppIcon) {
            uri = "https://links.example/gifts";
        }else if (view == fcAppIcon) {
            uri = "https://links.example/cards";
        }
        if (!TextUtils.isEmpty(uri)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                // A context that is not an Activity cannot start an activity without
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the app_tray variation from FPABTestRepository, or default_A both when the
     * repository is not yet ready and when it has no value for that key.
     */
    public static String getRealRollResult() {
        if(!FPABTestRepository.isReady())
        {
            return "default_A";
        }
        String s =  FPABTestRepository.getVariationValueWithoutDefaultValue("app_tray");
        if (s == null) {
            return "default_A";
        }
        return s;
    }
}
