/*
 * Runs one of two Consumer actions chosen by kind, with first and second holding the objects that
 * action needs. Kind 0 takes a Boolean; when it is true and the DynamicFragment has a selected
 * photo view, that view's image becomes the cart item matching the GalnoVio's photoId. A
 * PhotoViewListener is passed along to handle the loaded photo. Any other kind takes the value as
 * a JSON key and stores that key's string list in the LayoutTemplate's photoGroups.
 */
package app.galnovio;

import app.layout3.LayoutTemplate;
import app.seriesdetail.JsonExtensionsKt;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.views.quadavik.QuadaVik;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class DynamicConsumer
        implements Consumer
{
    public final int kind;
    public final Object first;
    public final Object second;

    public DynamicConsumer(int k, Object o, Object o2) {
        kind = k;
        first = o;
        second = o2;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                DynamicFragment dynamicFragment = (DynamicFragment)first;
                GalnoVio galnoVio = (GalnoVio)second;
                // Unboxing throws if the value is null.
                boolean bl = (Boolean) value;
                if (bl && dynamicFragment.selectedPhotoView != null) {
                    QuadaVik.SlotViewParams params = dynamicFragment.selectedPhotoView.getViewParams();
                    params.imageUrl = MDCart.getInstance().findItemById(galnoVio.photoId).uri;
                    dynamicFragment.selectedPhotoView.updateImage(params, true, new PhotoViewListener(dynamicFragment));
                }
                break; }
            default: {
                String string = (String)value;
                LayoutTemplate layoutTemplate = (LayoutTemplate)first;
                JSONObject jSONObject = (JSONObject)second;
                // The key is both the map key and the JSON field read, so an existing entry for
                // the same key is overwritten.
                layoutTemplate.photoGroups.put(string, JsonExtensionsKt.optStringList(jSONObject, string));
            }
        }
    }
}
