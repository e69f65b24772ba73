/*
 * Hosts a Trustly web page for a payment URL that show() passes in, and returns the outcome to the
 * calling activity. When the launch intent's data carries a cartId query parameter, it skips the
 * page and finishes at once with the cart id and message as its result. While the page runs, any
 * navigation to the app's own server is intercepted: the URL gets inApp=1 and is fetched as JSON
 * through ApiClient, and a success returns that JSON as the result. One progress dialog is shared
 * by the connect step, the page client and the request observer.
 */
package com.zalrolix.pay.trustly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.fpuk.R;
import com.trustlyAndroidLibrary.TrustlyWebView;

import org.json.JSONObject;

import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.core3.AppState;
import app.log.Logger;
import app.toggle.EventTracker;
import app.web.WebCallback;
import app.web.WebHandler;
import app.web.WebRequestInfo;

public class TrustlyPayActivity extends BaseActivity {

    /**
     * Null until showProgress runs; onPageFinished, the request observer and onDestroy all dismiss
     * it, each inside a try block.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Cleared after the first page finishes, so only the connecting dialog is dismissed by page
     * loads and a later submitting dialog stays up until its request ends.
     */
    public boolean progressPending = true;

    /**
     * Static so that onCreate accepts the URL extra only when show() launched this activity or it is
     * recreated; any other launch without a cart id finishes at once.
     */
    public static boolean urlPending = false;
    /**
     * The caller gets the result in onActivityResult with request code 1111. The flag is set after
     * startActivityForResult, which works because that call returns before the new activity's
     * onCreate runs.
     */
    public static void show(Activity activity, String url){

        Intent intent = new Intent(activity, TrustlyPayActivity.class);
        intent.putExtra("trustly_url",url);
        activity.startActivityForResult(intent, 1111);
        urlPending = true;
    }

    /**
     * Each call dismisses any earlier dialog and shows a new one; the catch keeps a show()
     * failure from crashing the payment flow.
     */
    public final void showProgress(int progressTitleId) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(progressTitleId);
            progressDialog.setMessage(getString(R.string.TXT_GETTING_HISTORY_MSG));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trustly_pay);

        // A deep link such as one with query cartId=42&message=ok yields RESULT_OK with
        // trustly_pay_cart_id 42 and trustly_pay_msg ok. A missing message is stored as null, and
        // a missing cartId falls through to the URL path.
        boolean handled=false;
        String deepLink = getIntent().getDataString();
        if (!TextUtils.isEmpty(deepLink)) {
            Uri uri = Uri.parse(deepLink);
            String cartId = uri.getQueryParameter("cartId");
            String msg = uri.getQueryParameter("message");
            if (!TextUtils.isEmpty(cartId)) {
                Intent intent = new Intent();
                intent.putExtra("trustly_pay_cart_id", cartId);
                intent.putExtra("trustly_pay_msg", msg);
                setResult(RESULT_OK, intent);
                finish();
                // finish() only schedules the close, so this tracking call still runs.
                EventTracker.getInstance().trackEvent("TrustlyProcessData", "data:" + deepLink, null);
                handled=true;
            }
        }

        // Returns early so no web view is built for an activity that is already finishing.
        if(handled)
            return;

        String url="";
        // Reading the flag also clears it, so only the first creation after show(), or a
        // recreation of that instance, loads the URL.
        if (urlPending || savedInstanceState != null)
        {
            url=getIntent().getStringExtra("trustly_url");
            urlPending = false;
        }

        // Reached with an empty URL when the activity was not started by show() and has no saved
        // state, or when the extra is absent.
        if(TextUtils.isEmpty(url) ){
            finish();
            return;
        }
        // This dialog stays up until the first onPageFinished.
        this.showProgress(R.string.TXT_TRUSTLY_CONNECTING);

        WebView webLayout = findViewById(R.id.webView);
        // The callback's only content is a WebHandler bound to this activity. The Trustly view is
        // then added as a child of the layout's webView, and file access is turned off on both
        // views.
        WebView tvWebview  = new TrustlyWebView(this, url, new WebCallback() {
            public WebHandler handler = new WebHandler(TrustlyPayActivity.this);
        });

        // Without this client, server URLs would load inside the page instead of being fetched as
        // JSON.
        tvWebview.setWebViewClient(new TrustlyPageClient());

        WebSettings webSettings = tvWebview.getSettings();
        webSettings.setAllowFileAccess(false);

        webSettings= webLayout.getSettings();
        webSettings.setAllowFileAccess(false);
        webLayout.addView(tvWebview);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The catch also covers a null dialog, which happens when onCreate finished before
        // showProgress ran.
        try {
            progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Produces one line such as "url:u type:t packageName:p activity:a" from the four
     * WebRequestInfo fields.
     */
    public static String toDebugString(TrustlyPayActivity activity, WebRequestInfo info) {

        return "url:" + info.url
                + " type:" + info.type
                + " packageName:" + info.packageName
                + " activity:" + info.activity;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only replaces the stored intent, because the cartId check lives in onCreate and
        // runs only when the activity is created.
        setIntent(intent);
    }

    public final class TrustlyPageClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(progressPending) {
                try {
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                progressPending = false;
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation is tracked with its URL, whether or not it is intercepted.
            EventTracker.getInstance().trackEvent("TrustlyCallback",
                    "shouldOverrideUrlLoading:"+url, null);

            if(isServerUrl(url)){

                Logger.i("TrustlyPayActivity","self url :"+url);
                showProgress(R.string.TXT_PAYPAL_SUBMITTING);
                Uri uri = Uri.parse(url);
                // The flag is appended to any existing query, so a query x=1 becomes x=1&inApp=1.
                uri = uri.buildUpon().appendQueryParameter("inApp","1").build();


                ApiStores service = ApiClient.getService(ApiStores.class);

                ApiObserver<JSONObject> observer = new ApiObserver<JSONObject>(){

                    @Override
                    public final void onSuccess(JSONObject data) {
                        Intent intent = new Intent();
                        // The raw JSON text is passed back unparsed, so the caller must parse it.
                        intent.putExtra("trustly_order_info",data.toString());
                        TrustlyPayActivity.this.setResult(RESULT_OK, intent);
                        TrustlyPayActivity.this.finish();

                        EventTracker.getInstance().trackEvent("TrustlyCallback",
                                "getJSONFromUrl onSuccess", null);
                    }

                    @Override
                    public final void onFailure(String error) {

                        EventTracker.getInstance().trackEvent("TrustlyCallback",
                                "getJSONFromUrl onFailure", null);
                        // No result is set here, so the caller receives RESULT_CANCELED unless a
                        // result was set earlier.
                        TrustlyPayActivity.this.finish();
                    }

                    @Override
                    public final void onFinish() {
                        try {
                            progressDialog.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                ApiClient.request(service.getJSONFromUrl(uri.toString()),observer);

                // Returning true stops the WebView from loading the server URL itself, and all
                // other URLs get the default handling.
                return true;
            }
            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * The text prefix alone is not enough, because a server host a.b is also a prefix of host
         * a.bc. The parsed host (compared case-insensitively) and the port must match as well.
         * When neither URL states a port, both ports are -1 and still match.
         */
        private boolean isServerUrl(String url) {
            String server = AppState.getServerUrl();
            if (TextUtils.isEmpty(server) || url == null || !url.startsWith(server)) {
                return false;
            }
            Uri serverUri = Uri.parse(server);
            Uri target = Uri.parse(url);
            return serverUri.getHost() != null
                    && serverUri.getHost().equalsIgnoreCase(target.getHost())
                    && serverUri.getPort() == target.getPort();
        }
    }

    @Override
    public final void release() {

    }

    @Override
    public final boolean shouldBeLastPossibleActivity() {
        return false;
    }

}
