/*
 * Builds a promotional message from a JSON response and shows it in a TextView. The default main
 * text gets " with [paypal]." appended, the placeholder is drawn as a logo image, and the
 * disclaimer after it becomes a clickable link when meta.click_url is present. A false result or
 * missing data, content or default content leaves the view untouched, and so does any exception,
 * which is printed.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.alnoro.jallator.tools.UrlClickableSpan;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.zalrolix.fpuk.R;
import app.common.CachedImageSpan;
import app.core.ApiClient;
import app.display.ScreenUtils;
import app.analytics.tracking.LocaleHelper;

import org.json.JSONObject;

public final class PayPalMessageCallback extends ApiClient.ApiCallback {
    public final PaymentActivity activity;
    public final TextView messageView;

    public PayPalMessageCallback(PaymentActivity activity, TextView messageView) {
        this.activity = activity;
        this.messageView = messageView;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            if (!json.optBoolean("result")) return;
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;
            JSONObject content = data.optJSONObject("content");
            if (content == null) return;
            // meta is optional; without it the text is shown with the logo but no link.
            JSONObject meta = data.optJSONObject("meta");

            JSONObject defaultContent = content.optJSONObject("default");
            JSONObject genericContent = content.optJSONObject("generic");
            if (defaultContent == null) return;
            String mainText = defaultContent.optString("main");
            // Stays null without generic content, and optString gives an empty string for a
            // missing key; both cases fall back to a localized label below.
            String purchaseText = null;
            if (genericContent != null) {
                purchaseText = genericContent.optString("main");
            }
            String disclaimer = defaultContent.optString("disclaimer");

            // One trailing dot is removed so that the appended text ends the sentence, e.g. "Pay
            // in 4." becomes "Pay in 4 with [paypal].".
            String withoutDot = mainText.endsWith(".") ? mainText.substring(0, mainText.length() - 1) : mainText;
            String updatedMessage = withoutDot + " with [paypal].";

            SpannableString spannableString = new SpannableString(updatedMessage + disclaimer);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_paypal_blue);
            int imageHeight = ScreenUtils.dp2px(13.0f);
            // Keeps the drawable's aspect ratio at a 13dp height; for example, an intrinsic 120x40
            // image at a 39px height gets a width of 117.
            float width = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight() * imageHeight;
            drawable.setBounds(0, 0, (int) width, imageHeight);
            // Versions newer than Q use the built-in centered ImageSpan; older ones use
            // CachedImageSpan.
            Object span = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                    ? new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER)
                    : new CachedImageSpan(drawable);
            // The "[paypal]" placeholder (8 chars) right before the final "." is replaced by the logo
            int paypalImageWordStartIdx = updatedMessage.length() - 1 - 8;
            // The end index stops before the final ".", so for "Pay in 4 with [paypal]." (length
            // 23) the span covers 14 to 22.
            int paypalImageWordEndIdx = updatedMessage.length() - 1;
            spannableString.setSpan(span, paypalImageWordStartIdx, paypalImageWordEndIdx, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (meta != null) {
                String url = meta.optString("click_url");
                if (!TextUtils.isEmpty(url)) {
                    // The link covers only the disclaimer, i.e. the last disclaimer.length()
                    // chars; an empty disclaimer gives a zero-length span.
                    int contentLength = spannableString.length();
                    spannableString.setSpan(
                            new UrlClickableSpan(activity, url, activity.getColor(R.color.color_0a75bf),
                                    TextUtils.isEmpty(purchaseText) ? LocaleHelper.getString(R.string.TXT_PAYPAL_PAY_LATER) : purchaseText),
                            contentLength - disclaimer.length(), contentLength,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for taps to reach the clickable span.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            messageView.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject json) {
    }
}
