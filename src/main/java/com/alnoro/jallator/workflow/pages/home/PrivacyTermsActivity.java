/*
 * Shows the privacy policy and the terms as two swipeable tabs, each a WebViewFragment whose URL
 * is passed in the "WebData" argument. The starting tab comes from the optional "SelectPage" extra
 * and falls back to defaultPage. onPause records the visible tab in selectedPage, so onResume
 * returns the pager to the same tab. Back and the home button both finish the activity with
 * RESULT_OK.
 */
package com.alnoro.jallator.workflow.pages.home;

import account.ApiUrls;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.PreferenceStore;

import java.util.ArrayList;

import app.product.FragmentInfo;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import app.webpage.WebPageHelper;

public class PrivacyTermsActivity extends FBYActivity {
    /**
     * Fallback tab index, also used by PrivacyTermsFragment and passed to the shared menu handler.
     */
    public static final int defaultPage = 0;
    public PrivacyTermsActivity activity;
    public PrivacyTermsActivityPagerAdapter pagerAdapter;
    public int selectedPage;
    public ViewPager viewPager;

    /**
     * Pager adapter backed by the fragments list; each entry carries the fragment class, its
     * arguments and its tab title.
     */
    public final class PrivacyTermsActivityPagerAdapter extends FragmentStatePagerAdapter {
        public final FragmentActivity activity;
        public final ArrayList<FragmentInfo> fragments = new ArrayList<>();

        public PrivacyTermsActivityPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the list: with two tabs, position 3 maps to
            // index 1. An empty list would divide by zero, so titles must only be requested after
            // tabs are added.
            return (this.fragments.get(position % this.fragments.size())).title.toUpperCase();
        }

        @Override
        public int getCount() {
            return this.fragments != null ? this.fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                FragmentInfo frag = this.fragments.get(position);
                // Creates the page from the stored class name and arguments. Any failure yields an
                // empty Fragment, so the pager still gets a page.
                return Fragment.instantiate(this.activity, frag.fragmentClass.getName(), frag.arguments);
            } catch (Exception e) {
                return new Fragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms);
        this.activity = this;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(this.activity.getResources().getString(R.string.policy_terms));
        }
        this.viewPager = findViewById(R.id.privacyterms_viewpager);
        this.pagerAdapter = new PrivacyTermsActivityPagerAdapter(this);
        Bundle bundle = new Bundle();
        bundle.putString("WebData", ApiUrls.urlForStaticPage("privacy_policy.php"));
        this.pagerAdapter.fragments.add(new FragmentInfo(bundle, WebViewFragment.class, LocaleHelper.getString(R.string.TXT_TAB_PRIVACY)));
        this.pagerAdapter.notifyDataSetChanged();
        bundle = new Bundle();
        bundle.putString("WebData", WebPageHelper.termsPageUrl());
        this.pagerAdapter.fragments.add(new FragmentInfo(bundle, WebViewFragment.class, LocaleHelper.getString(R.string.TXT_TAB_TERMS)));
        this.pagerAdapter.notifyDataSetChanged();
        // The adapter is attached only after both tabs are added, so the pager sees a count of 2
        // from the start.
        this.viewPager.setAdapter(this.pagerAdapter);
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN, which keeps the keyboard closed when the page opens.
        getWindow().setSoftInputMode(2);
        try {
            // Missing extras throw here and land on defaultPage. A present bundle without the key
            // also gives 0 through getInt.
            this.selectedPage = getIntent().getExtras().getInt("SelectPage");
        } catch (Exception e) {
            this.selectedPage = defaultPage;
            AppLog.error(e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceStore.instance().getInt("PrivacyTerms_page_number", this.selectedPage);
        this.viewPager.setCurrentItem(this.selectedPage);
        if (getmToolbar() != null) {
            getmToolbar().setElevation(0.0f);
        }
    }

    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    @Override
    public void onPause() {
        // Captures the tab the user swiped to, so the onResume that follows restores it.
        this.selectedPage = this.viewPager.getCurrentItem();
        PreferenceStore.instance().putInt(this.selectedPage, "PrivacyTerms_page_number");
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            // Any item other than home goes to the shared menu handler with tab index 0.
            ActivityMenus.CommangMenuOperation(this, this, defaultPage, item);
        }
        return true;
    }
}
