/*
 * A link span that opens its URL inside WebViewActivity with a given title instead of the default
 * link handling, and draws the link text with no underline and an optional colour.
 */
package com.alnoro.jallator.tools;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.alnoro.jallator.workflow.pages.home.WebViewActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

public class UrlClickableSpan extends URLSpan {
    public Activity activity;
    /**
     * -1 keeps the colour that the default link styling applied.
     */
    public int color;
    public String title;

    /**
     * Accepts only a PaymentActivity but stores it as a plain Activity for the call in onClick.
     */
    public UrlClickableSpan(PaymentActivity activity, String url, int color, String title) {
        super(url);
        this.activity = activity;
        this.color = color;
        this.title = title;
    }

    @Override // android.text.style.URLSpan, android.text.style.ClickableSpan
    public final void onClick(View widget) {
        WebViewActivity.actionStart(this.activity, getURL(), this.title, false);
    }

    @Override // android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint drawState) {
        super.updateDrawState(drawState);
        int i = this.color;
        if (i != -1) {
            drawState.setColor(i);
        }
        drawState.setUnderlineText(false);
    }
}
