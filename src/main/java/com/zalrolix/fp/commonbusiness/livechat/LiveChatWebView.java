/*
 * WebView that loads the live chat page. loadChat stores its inputs, enables JavaScript and DOM
 * storage, and attaches chat web and chrome clients that receive this view. It then builds the URL
 * by appending a platform flag, the customer name and email and a doubly encoded block of custom
 * params. It also keeps the file chooser's result launcher and unregisters it when the view leaves
 * the window.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import app.activity.contract.StartIntentForResultContract;
import app.analytics.events.PartnerImpressionCallback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import livechat.LiveChatFileChooser;
import livechat.LiveChatWebChromeClient;
import livechat.LiveChatWebViewClient;

public class LiveChatWebView extends WebView {
    public static final int DEFAULT_VALUE = 0;
    public BaseActivity activity;
    public PartnerImpressionCallback customerInfo;
    public ActivityResultLauncher<Intent> activityResultLauncher;
    public ValueCallback<Uri[]> filePathCallback;
    public String chatUrl;
    public HashMap<String, String> params;

    public LiveChatWebView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Joins the prefixed entries as "key=value&..." and encodes the whole query once more
    public static String encodeCustomParams(HashMap params) {
        // Only keys with the #LCcustomParam_ prefix are used, with the prefix removed. For
        // example, {"#LCcustomParam_OS Version": "13"} gives the inner string OS%20Version=13 and
        // the result OS%2520Version%3D13. Order follows HashMap iteration, and an empty map yields
        // an empty string.
        String encoded = "";
        Iterator it = params.keySet().iterator();

        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.startsWith("#LCcustomParam_")) {
                String argKey = Uri.encode(key.replace("#LCcustomParam_", ""));
                String argValue = Uri.encode((String) params.get(key));
                if (!TextUtils.isEmpty(encoded)) {
                    encoded = encoded + "&";
                }

                encoded = encoded + argKey + "=" + argValue;
            }
        }

        return Uri.encode(encoded);
    }

    /**
     * Copies every entry under a #LCcustomParam_ key so encodeCustomParams will accept it; a null
     * map yields an empty one.
     */
    public static HashMap prefixCustomParams(HashMap params) {
        HashMap newParams = new HashMap();
        if (null != params) {
            Iterator it = params.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                newParams.put("#LCcustomParam_" + key, (String) params.get(key));
            }
        }

        return newParams;
    }

    /**
     * customerInfo must be non-null because its fields are read directly. Every parameter is
     * appended to chatUrl with & and never with ?.
     */
    public final void loadChat(BaseActivity activity, String chatUrl, HashMap<String, String> params, PartnerImpressionCallback customerInfo) {
        this.activity = activity;
        this.chatUrl = chatUrl;
        this.params = params;
        this.customerInfo = customerInfo;

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setWebViewClient(new LiveChatWebViewClient(this));
        setWebChromeClient(new LiveChatWebChromeClient(this));

        String url = chatUrl;
        HashMap<String, String> customParams = params;
        try {
            url = url + "&native_platform=android";
            // First and last name are joined with a space: Ann and Lee give Ann Lee, which
            // URLEncoder encodes as Ann+Lee and which is rewritten to Ann%20Lee. A last name alone
            // keeps a leading space.
            StringBuilder nameBuilder = new StringBuilder();
            if (!TextUtils.isEmpty((String) customerInfo.firstName)) {
                nameBuilder.append((String) customerInfo.firstName);
            }
            if (!TextUtils.isEmpty((String) customerInfo.lastName)) {
                nameBuilder.append(" ");
                nameBuilder.append((String) customerInfo.lastName);
            }
            final String name = nameBuilder.toString();
            if (!TextUtils.isEmpty(name)) {
                url = url + "&name=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            }
            if (!TextUtils.isEmpty((String) customerInfo.email)) {
                url = url + "&email=" + URLEncoder.encode((String) customerInfo.email, "UTF-8");
            }
            // The params block is added only when at least one custom param exists.
            String codestr = encodeCustomParams(prefixCustomParams(customParams));
            if (!TextUtils.isEmpty(codestr)) {
                url = url + "&params=" + codestr;
            }
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The launcher below is registered only if onCreate set none, as on the non-flow path,
        // where loadChat runs during onCreate.
        loadUrl(url);
        // Launcher for the file chooser requested by the chat page
        if (null != activity && null == activityResultLauncher) {
            activityResultLauncher = activity.registerForActivityResult(new StartIntentForResultContract(), new LiveChatFileChooser(this));
        }
    }

    /**
     * Unregisters the launcher from the activity's result registry when the view leaves the
     * window.
     */
    @Override
    public final void onDetachedFromWindow() {
        if (null != activityResultLauncher) activityResultLauncher.unregister();
        super.onDetachedFromWindow();
    }


}
