/*
 * Six callbacks an implementer must handle: show, hide, reset, size change, dismiss and refresh.
 */
package app.upsell5;

import com.alnoro.wrenda.commonlibrary.model.SizeF;

public interface UpsellCallbacks {
    void onShow();

    void onHide();

    void onReset2();

    void onSizeChanged(SizeF size2);

    void onDismiss();

    void onRefresh();
}
