package app.preview;

import android.view.ViewGroup;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.adapter.DesignerPreviewItemView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.cart.dynamic.DesignerPreviewBean;
import app.designer.AppSettings;
import app.layout3.TemplateElement;

/**
 * Shows a preview bean on the QuadaVik already in its container, which draws the same template and
 * layout: the slot parameters are rebuilt for the bean's overlay and the overlay is loaded again.
 */
public final class UiUpdateTask implements Runnable {
    public final QuadaVik quadaVik;
    public final DynamicItem item;
    public final DesignerPreviewBean bean;

    public UiUpdateTask(QuadaVik quadaVik, DesignerPreviewItemView itemView, DynamicItem item, DesignerPreviewBean bean, ViewGroup container, int kind) {
        this.quadaVik = quadaVik;
        this.item = item;
        this.bean = bean;
    }

    @Override
    public final void run() {
        AppSettings settings = AppSettings.getInstance();
        TemplateElement overlay = settings.getOverlay(bean.overlayKey, settings.getPageLayout(item.templateId));
        ViewGroup.LayoutParams size = quadaVik.getLayoutParams();
        quadaVik.viewParamsMap = DynamicFragment.buildViewParams(item, overlay, size.width, size.height);
        quadaVik.setItem(item);
        quadaVik.loadOverlayImage();
    }
}
