/*
 * Packs four unrelated callbacks into one class whose four Object fields mean something different
 * for each callback. They cover error cleanup for the merged data request, parsing one layout slot
 * from JSON, scaling a loaded background image, and reacting to a moved photo. Each method casts
 * the fields to the types it expects, so an instance only works for the callback matching the
 * objects it was built with. Any other call fails with a ClassCastException.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import account.AccountManager;
import app.layout3.PageLayout;
import app.layout3.PngSlot;
import app.layout3.SortKeyFunction;
import app.log.Logger;
import app.upsell4.UpsellManager;
import app.garlevel.clicks.UpsellDataListener;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.views.ImageTouchView;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class MagnetUpsellCallbacks implements
        Consumer<Throwable>,
        ImageTouchView.ImageChangeListener,
        MDResourceHelper.ImageLoadCallback,
        JsonUtil.JsonEntryListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public MagnetUpsellCallbacks(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void accept(Throwable throwable) {
        // Expects a retry counter, a success flag, the disposable container and the requested key
        // list, in that order.
        AtomicInteger retryCount = (AtomicInteger) this.first;
        AtomicBoolean result = (AtomicBoolean) this.second;
        CompositeDisposable completion = (CompositeDisposable) this.third;
        List requestedKeys = (List) this.fourth;
        Logger.d("test", "onError retryTime = " + retryCount.get() + " result = " + result.get());
        throwable.printStackTrace();
        completion.dispose();
        // The account busy flag is cleared only when customer data was requested, so a failure
        // does not leave it set.
        if (requestedKeys != null && requestedKeys.contains("customer")) {
            AccountManager.isUpdatingAccountInfo = false;
        }
    }

    @Override
    public final void onEntry(String key, JSONObject value) {
        // Expects the base URL, the page layout, a config object holding "ver", and the list that
        // collects slots.
        String baseUrl = (String) this.first;
        PageLayout layout = (PageLayout) this.second;
        JSONObject config = (JSONObject) this.third;
        ArrayList slots = (ArrayList) this.fourth;
        PngSlot slot = new PngSlot();
        // Position defaults to 0 and size to 1 when the keys are missing.
        slot.x = (float) value.optDouble("x", 0.0D);
        slot.y = (float) value.optDouble("y", 0.0D);
        slot.width = (float) value.optDouble("w", 1.0D);
        slot.height = (float) value.optDouble("h", 1.0D);
        slot.name = key;
        slot.viewType = value.optString("view_type");
        String png = value.optString("png");
        if (!TextUtils.isEmpty(png)) {
            // For example baseUrl "cdn", productId 12, ver "3" and png "a.png" give
            // "cdn/utd/12/3/thumb_a.png".
            slot.thumbUrl = String.format("%s/utd/%s/%s/thumb_%s", baseUrl, layout.productId, config.optString("ver"), png);
        }

        JSONObject candidatesJson = value.optJSONObject("candidates");
        ArrayList candidates = new ArrayList();
        // UpsellDataListener fills candidates from each entry, which are then sorted ascending by
        // the int key SortKeyFunction(0) returns.
        JsonUtil.iteratorJSON(candidatesJson, new UpsellDataListener(2, baseUrl, layout, config, candidates));
        candidates.sort(Comparator.comparingInt(new SortKeyFunction(0)));
        slot.candidates = candidates;
        slots.add(slot);
    }

    @Override
    public final void onImageResult(String imageUri, View view, Bitmap loadedImage) {
        // Expects the target layout params, the content container, the progress bar and the
        // background view.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first;
        ViewGroup layoutContenner = (ViewGroup) second;
        ProgressBar loadingProgressBar = (ProgressBar) third;
        ImageView imgBackground = (ImageView) fourth;

        Matrix currentMatrix = new Matrix();
        if (loadedImage != null) {
            // Each axis is scaled on its own, so aspect ratio is not kept: a 200x100 target and a
            // 400x400 bitmap give 0.5 and 0.25.
            float scaleX = (params.width * 1.0f) / loadedImage.getWidth();
            float scaleY = (params.height * 1.0f) / loadedImage.getHeight();
            currentMatrix.postScale(scaleX, scaleY);

            layoutContenner.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }
        // A null bitmap sets an identity matrix and leaves both visibilities as they were.
        imgBackground.setImageMatrix(currentMatrix);
    }

    @Override
    public final void imageChanged(View view) {
        // Expects the fragment, the cart key, the touch view and the warning layout.
        MagnetFragment obj = (MagnetFragment) this.first;
        String key = (String) this.second;
        ImageTouchView touchView = (ImageTouchView) this.third;
        LinearLayout lowResolutionWarning = (LinearLayout) this.fourth;
        MDCart.MDCartItem item = UpsellManager.getInstance().getCartItem(key);
        if (item != null) {
            // Stores the mask state of touchView, while the warning check reads the view passed
            // in; item may still be null there.
            item.storeHelperInfo(obj.productInfo.productId, touchView.getMaskHelper());
        }

        boolean isLow = obj.isLowResolutionPhoto(UpsellManager.getInstance().currentUpsell.size, item,
                ((ImageTouchView) view).getMaskHelper().computeRelativeMeta());
        lowResolutionWarning.setVisibility(isLow ? View.VISIBLE : View.GONE);
    }
}
