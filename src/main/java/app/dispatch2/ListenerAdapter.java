package app.dispatch2;

import android.graphics.Bitmap;
import android.view.View;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.common.MDResourceHelper;

import org.json.JSONObject;

import java.util.ArrayList;

import address.validation.AddressStore;

/**
 * One listener object for call sites that must hand over a listener but need nothing done with
 * its result: 7 the prison map of a plain prison check, 10 an image that shows itself in its view,
 * 11 the secondary template entries that are only walked. [kind] tells the call sites apart.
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
    }
}
