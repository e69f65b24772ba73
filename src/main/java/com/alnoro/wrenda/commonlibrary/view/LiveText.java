package com.alnoro.wrenda.commonlibrary.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import org.json.JSONObject;

import app.colors.ColorUtils;

/**
 * A banner line that the server sends in a banners object (banners_on_home, banners_on_order_page,
 * ...): the entry under the banner's name carries an HTML "text", optional "bg_color" and
 * "text_color", and a "link_type" ("po" opens the link as an in-app page, anything else as a web
 * page). Taps on a link go to the listener.
 */
public class LiveText extends AppCompatTextView {

    public enum LinkType {
        TYPE_WEB, TYPE_PO
    }

    public interface LinkClickListener {
        void onLinkClicked(String link, LinkType linkType);
    }

    public interface OnLinkClickListener {
        void onUseSelected(String url, LinkType linkType);
    }

    public LinkClickListener linkClickListener;
    public OnLinkClickListener onLinkClickListener;

    public LiveText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkClickListener(LinkClickListener listener) {
        linkClickListener = listener;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        onLinkClickListener = listener;
    }

    /**
     * Shows the banner stored under bannerName in banners; without one the view is hidden. In
     * landscape the banner keeps to one line.
     */
    public void setBanner(JSONObject banners, String bannerName, boolean landscape) {
        JSONObject banner = banners != null ? banners.optJSONObject(bannerName) : null;
        String html = banner != null ? banner.optString("text") : null;
        if (TextUtils.isEmpty(html)) {
            setVisibility(View.GONE);
            return;
        }
        final LinkType linkType = "po".equalsIgnoreCase(banner.optString("link_type")) ? LinkType.TYPE_PO : LinkType.TYPE_WEB;
        Spanned source = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(source);
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onLinkTapped(url, linkType);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
        if (landscape) {
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
        }
        String background = banner.optString("bg_color");
        if (!TextUtils.isEmpty(background)) {
            setBackgroundColor(ColorUtils.colorWithHexString(background));
        }
        String color = banner.optString("text_color");
        if (!TextUtils.isEmpty(color)) {
            setTextColor(ColorUtils.colorWithHexString(color));
        }
        setVisibility(View.VISIBLE);
    }

    public void onLinkTapped(String url, LinkType linkType) {
        if (linkClickListener != null) {
            linkClickListener.onLinkClicked(url, linkType);
        }
        if (onLinkClickListener != null) {
            onLinkClickListener.onUseSelected(url, linkType);
        }
    }
}
