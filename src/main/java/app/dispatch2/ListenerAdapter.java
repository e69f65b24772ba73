package app.dispatch2;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.common.MDResourceHelper;

import org.json.JSONObject;

import app.layout3.DynamicCategory;
import app.layout3.TemplateConfigManager;

import java.util.ArrayList;

import address.validation.AddressStore;

/**
 * One listener object for call sites that must hand over a listener but need nothing done with
 * its result: 7 the prison map of a plain prison check, 10 an image that shows itself in its view;
 * 11 takes the template categories ("category_sort" entries: id → name and weight) into
 * TemplateConfigManager.categorySort. [kind] tells the call sites apart.
 */
public final class ListenerAdapter implements AddressStore.PrisonMapListener, MDResourceHelper.ImageLoadCallback,
        JsonUtil.JsonEntryListener {
    public final int kind;

    public ListenerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onPrisonMapLoaded(ArrayList prisonMapAddresses) {
    }

    @Override
    public final void onImageResult(String url, View view, Bitmap successBitmap) {
    }

    @Override
    public final void onEntry(String key, JSONObject jsonObject) {
        if (kind == 11 && jsonObject != null) {
            TemplateConfigManager.getInstance().categorySort.put(key,
                    new DynamicCategory(key, jsonObject.optString("name"), jsonObject.optInt("weight")));
        }
    }
}
