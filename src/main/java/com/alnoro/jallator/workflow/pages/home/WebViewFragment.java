/*
 * Hosts a WebView that shows one URL and decides where each link followed from that page goes. The
 * factory packs the URL and two flags into the argument Bundle, onCreate copies them into fields,
 * and onCreateView uses them to set the menu flag and start loading through PageLinkClient. The
 * client keeps "authorize" links in the page. For privacy links it either loads them in the page
 * or turns an attached PrivacyTermsFragment's pager. It sends app-scheme links to DeepLinkManager,
 * leaves PayPal pages to the base client and hands anything else to an outside app. Leaving the
 * fragment reapplies the app locale.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.tools.TLSCompatibleWebViewClient;
import com.zalrolix.fpuk.R;

public class WebViewFragment extends FBYBaseFragment {

    public WebView webView;
    public String webUrl;
    public boolean hasOwnMenu = false;
    public boolean needCloseActivity = false;
    public ProgressBar progressBar;

    /**
     * Set from outside this class; when non-null, privacy jump links turn its pager to page 1
     * instead of loading in this WebView.
     */
    public PrivacyTermsFragment privacyFragment;

    public WebViewFragment() {

    }
 
    /**
     * Short form: own menu on, host activity kept open after a link is handed to another app.
     */
    public static WebViewFragment newInstacne(Context context, int bgResId, String url) {
        return newInstacne(context, bgResId, url, true, false);
    }

    /**
     * Every value goes into the argument Bundle, which onCreate reads back; bgResId is stored
     * under "BackgroundResourceID".
     */
    public static WebViewFragment newInstacne(Context context, int bgResId, String url, boolean hasOwnMenu, boolean needCloseActivity) {
        WebViewFragment frag = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("BackgroundResourceID", bgResId);
        args.putString("WebData", url);
        args.putBoolean("HasOwnMenu", hasOwnMenu);
        args.putBoolean("NeedCloseWebActivity", needCloseActivity);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void release() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        SessionManager2.sharedManager().applyLocale(getContext());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no arguments the fields keep their defaults: null URL, no own menu, host not
        // closed.
        Bundle args = getArguments();
        if (null != args) {
            webUrl = args.getString("WebData");
            hasOwnMenu = args.getBoolean("HasOwnMenu");
            needCloseActivity = args.getBoolean("NeedCloseWebActivity");
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called once hasOwnMenu has turned options on; clearing removes items the host
        // activity added.
        menu.clear();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout;
        layout = inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar = layout.findViewById(R.id.fragemnt_webivew_indicator);
        // Shown from the start and hidden only in onPageFinished; later page loads do not show it
        // again.
        progressBar.setVisibility(View.VISIBLE);

        webView = layout.findViewById(R.id.fragment_webview_web);

        setHasOptionsMenu(hasOwnMenu);

        if (null != webView) {
            webView.setWebViewClient(new PageLinkClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // onCreate always runs before onCreateView, so webUrl is already filled from the
            // arguments here.
            webView.loadUrl(webUrl);
        }

        return layout;
    }

    /**
     * Returning false lets the WebView load the URL itself; returning true means the link was
     * handled here and the WebView stays on its page.
     */
    public final class PageLinkClient extends TLSCompatibleWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("authorize")) {
                return false;
            }
            if (url.contains("mobile_client_internal_jump=privacy")) {
                // With no privacy fragment the title switches to the privacy tab text and the link
                // loads in place; a missing activity throws inside the try and is ignored.
                if (null == WebViewFragment.this.privacyFragment) {
                    try {
                        getActivity().setTitle(LocaleHelper.getString(R.string.TXT_TAB_PRIVACY));
                    } catch (Exception e) {
                        // safe checking
                    }
                    return false;
                }
                else {
                    if ( null != WebViewFragment.this.privacyFragment.viewPager) {
                        WebViewFragment.this.privacyFragment.viewPager.setCurrentItem(1);
                    }
                }
                return true;
            }
            if (url.startsWith("freeprintsapp:")) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The 3 is passed through to DeepLinkManager unchanged; the WebView never
                    // loads these links.
                    DeepLinkManager.sharedController().executeDeepLink(activity, url, 3);
                }
                return true;
            }

            if (url.startsWith("https://www.paypal.com")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Any other link goes to whichever app takes ACTION_VIEW, and with needCloseActivity
            // the host then closes. If no app matches, startActivity throws, the error is printed
            // and the link is still consumed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    activity.startActivity(intent);
                    if (needCloseActivity) {
                        activity.finish();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // INVISIBLE keeps the bar's space in the layout; any page finish, redirects included,
            // hides it.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
