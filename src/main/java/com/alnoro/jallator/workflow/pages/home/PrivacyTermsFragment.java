/*
 * Embeds the privacy-terms pager layout inside another activity instead of a standalone screen. It
 * hides the layout's own action bar and the host's home icon, and clears the options menu. It
 * currently fills the pager with a single FAQ page. Each page is a WebViewFragment that holds a
 * back-reference to this fragment. The start page comes from the "SelectPage" argument set by
 * newInstacne and is written to preferences on pause and stop.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnoro.jallator.FBYBaseFragment;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.PreferenceStore;

import java.util.ArrayList;

import app.analytics.tracking.SessionManager2;

import app.webpage.WebPageHelper;

public class PrivacyTermsFragment extends FBYBaseFragment implements ViewPager.OnPageChangeListener {
    public ActionBar actionBar;
    public int selectedPage;
    public PrivacyTermsFragmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;

    public final class PrivacyTermsFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public Activity activity;
        /**
         * The urls and titles lists run in parallel: getCount uses urls while getPageTitle indexes
         * titles, so both must grow together.
         */
        public ArrayList<String> urls = new ArrayList<>();
        public ArrayList<String> titles = new ArrayList<>();

        public PrivacyTermsFragmentPagerAdapter(FragmentActivity activity, FragmentManager manager) {
            super(manager);
            this.activity = activity;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Same modulo wrap as the activity's adapter; an empty titles list would divide by
            // zero.
            return this.titles.get(position % this.titles.size()).toUpperCase();
        }

        @Override
        public int getCount() {
            return this.urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a reference back to this fragment through privacyFragment.
            WebViewFragment frag = WebViewFragment.newInstacne(this.activity, 0, this.urls.get(position));
            frag.privacyFragment = PrivacyTermsFragment.this;
            return frag;
        }
    }

    /**
     * Stores the start page in the arguments; onCreateView reads it under the same "SelectPage"
     * key.
     */
    public static PrivacyTermsFragment newInstacne(Context context, int selectedPage) {
        PrivacyTermsFragment f = new PrivacyTermsFragment();
        Bundle b = new Bundle();
        b.putInt("SelectPage", selectedPage);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_privacy_terms, container, false);
        // Hides the layout's built-in action bar because the host activity's bar is used instead.
        v.findViewById(R.id.actionbar).setVisibility(View.GONE);
        this.viewPager = v.findViewById(R.id.privacyterms_viewpager);
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayShowTitleEnabled(true);
            // Hides the host's home icon and its parent container, so no up affordance shows while
            // this fragment is on screen.
            View homeIcon = getActivity().findViewById(android.R.id.home);
            if (homeIcon != null) {
                ((View) homeIcon.getParent()).setVisibility(View.GONE);
                homeIcon.setVisibility(View.GONE);
            }
        }
        setHasOptionsMenu(true);
        // Uses the child fragment manager so the web pages are nested inside this fragment's
        // lifecycle.
        this.pagerAdapter = new PrivacyTermsFragmentPagerAdapter(getActivity(), getChildFragmentManager());
        String faqTitle = getString(R.string.FAQs);
        this.pagerAdapter.urls.add(WebPageHelper.buildUrl("/faq"));
        this.pagerAdapter.titles.add(faqTitle);
        this.pagerAdapter.notifyDataSetChanged();
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN on the host window.
        getActivity().getWindow().setSoftInputMode(2);
        this.viewPager.setAdapter(this.pagerAdapter);
        try {
            // A missing arguments bundle throws and falls back to page 0.
            this.selectedPage = getArguments().getInt("SelectPage");
        } catch (Exception e) {
            this.selectedPage = PrivacyTermsActivity.defaultPage;
            AppLog.error(e.toString());
        }
        // ViewPager clamps the index to the page count, so with one FAQ page any saved value ends
        // up as page 0.
        this.viewPager.setCurrentItem(this.selectedPage);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceStore.instance().getInt("PrivacyTerms_page_number", this.selectedPage);
        if (this.actionBar != null) {
            this.actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onStop() {
        // Saves selectedPage as read from the arguments; nothing in this fragment updates it from
        // the pager.
        PreferenceStore.instance().putInt(this.selectedPage, "PrivacyTerms_page_number");
        super.onStop();
    }

    @Override
    public void onPause() {
        // Reapplies the session locale before pausing, ahead of saving the page.
        SessionManager2.sharedManager().applyLocale(getContext());
        PreferenceStore.instance().putInt(this.selectedPage, "PrivacyTerms_page_number");
        super.onPause();
    }

    @Override
    public void release() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(position);
    }
}
