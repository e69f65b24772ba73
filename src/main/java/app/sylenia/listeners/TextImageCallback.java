/*
 * Receives the server's rendered caption image for one text, font size, color and template. On
 * success it reads the PNG string under data.png; if it is non-empty, the image goes into the cart
 * and the card's caption is redrawn while the fragment still has a card view. The image is also
 * cached under the same key that CardLayoutListener looks up. On error it shows the server's
 * message, or a generic network-error text when no message is given.
 */
package app.sylenia.listeners;

import android.text.TextUtils;

import app.elrebex.CompatToast;
import app.upload2.SyleNiaApi;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDPersonalizeFragment;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;

import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

public final class TextImageCallback extends SyleNiaApi.ApiCallback {
    public final MDPersonalizeFragment fragment;
    public final String text;
    public final int fontSize;
    public final int fontColor;
    /**
     * Values captured when the request was made, so the cart and cache record the text that was
     * actually rendered.
     */
    public final MDSyleNiaTemplate template;

    public TextImageCallback(MDPersonalizeFragment fragment, String text, int fontSize, int fontColor, MDSyleNiaTemplate template) {
        this.fragment = fragment;
        this.text = text;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.template = template;
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            // A missing data key or a data value that is not an object ends the callback silently,
            // with nothing stored or cached.
            if (result.opt("data") == null) {
                return;
            }
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return;
            }
            // getString throws when png is absent; the catch below only prints it, so nothing is
            // stored.
            String resultImg = data.getString("png");

            if (!TextUtils.isEmpty(resultImg)) {
                if (fragment.cardView != null) {
                    MDSyleNiaCart.getInstance().updateTextImage(fragment.templateId, resultImg);
                    fragment.cardView.refreshCaptionImage();

                    MDSyleNiaCart.CardItem cartItem = MDSyleNiaCart.getInstance().getItemByTemplateID(fragment.templateId);

                    MDSyleNiaCart.getInstance().updateText(fragment.templateId, text, fontSize, fontColor);
                }
                // Caching happens even without a card view, so a later card build can take the
                // image from the cache instead of asking the server.
                MDCardCacheManager.addCachedTextImage(text,
                        template.getSyleNiaTemplateCaptionSlot().fontName,
                        fontSize,
                        fontColor,
                        template.getSyleNiaTemplateCaptionSlot().kerning,
                        template.getSyleNiaTemplateCaptionSlot().leading,
                        template.getSyleNiaTemplateCaptionSlot().align,
                        template.getSyleNiaTemplateCaptionSlot().rotate,
                        resultImg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject error) {
        try {
            // An absent message shows the generic string resource, while a message that is present
            // but empty shows no toast at all.
            String msg = error.optString("message", null);
            if (msg != null) {
                if (!TextUtils.isEmpty(msg)) {
                    CompatToast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            } else {
                CompatToast.makeText(fragment.getActivity(), R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            // Any failure while building or showing the toast is printed instead of being passed
            // to the caller.
            t.printStackTrace();
        }
    }
}
