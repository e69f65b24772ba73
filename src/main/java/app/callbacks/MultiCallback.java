package app.callbacks;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.callback.DescriptionDialog;
import app.ui.LayoutElement;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import executor.MainThread;

import com.braintreepayments.api.Authorization;
import com.braintreepayments.api.AuthorizationCallback;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.HttpResponseCallback;
import com.braintreepayments.api.SamsungPayClient;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.SizeAndCountPickerDialog;

import googlepay.GooglePayResultHandler;
import googlepay.ReadyToPayCallback;
import jalvafen.BooleanResultCallback;
import jalvafen.BraintreeClientCallback;
import jalvafen.BraintreeClientHolder;
import payment.PaymentMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shared holder for several unrelated callbacks. Each method casts first, second and third to its
 * own types, so an instance must be built with the types of the one callback it is registered as;
 * any other mix throws ClassCastException.
 */
public final class MultiCallback implements CallbackToFutureAdapter.Resolver, AuthorizationCallback, SynchronizationGuard.CriticalSection, BraintreeClientCallback, SizeAndCountPickerDialog.SelectionListener, MDResourceHelper.ImageLoadCallback, ImageTouchView.ImageChangeListener {
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiCallback(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // jalvafen.BraintreeClientCallback
    public final void onClientReady(BraintreeClient braintreeClient) {
        BraintreeClientHolder braintreeClientHolder = (BraintreeClientHolder) this.first;
        PaymentMethod paymentMethod = (PaymentMethod) this.second;
        BooleanResultCallback booleanResultCallback = (BooleanResultCallback) this.third;
        // getClass() here and in the other methods throws NullPointerException early if the first
        // object is null.
        braintreeClientHolder.getClass();
        // Ordinals are compared directly, so reordering the PaymentMethod constants changes which
        // branch runs. Any other ordinal returns without ever calling the result callback.
        int ordinal = paymentMethod.ordinal();
        if (ordinal == 8) {
            GooglePayResultHandler googlePayResultHandler = braintreeClientHolder.paymentHelper;
            GooglePayClient googlePayClient = googlePayResultHandler.googlePayClient;
            FragmentActivity fragmentActivity = googlePayResultHandler.activity;
            Objects.requireNonNull(booleanResultCallback);
            googlePayClient.isReadyToPay(fragmentActivity, new ReadyToPayCallback(booleanResultCallback, 0));
        } else if (ordinal == 12) {
            SamsungPayClient samsungPayClient = braintreeClientHolder.threeDsHelper.samsungPayClient;
            Objects.requireNonNull(booleanResultCallback);
            samsungPayClient.isReadyToPay(new ReadyToPayCallback(booleanResultCallback, 1));
        }
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final String attachCompleter(CallbackToFutureAdapter.Completer completer) {
        androidx.camera.view.a_2 previewSession = (androidx.camera.view.a_2) this.first;
        DescriptionDialog descriptionDialog = (DescriptionDialog) this.second;
        List list = (List) this.third;
        previewSession.getClass();
        // The callback is added to the list before it is registered, so a failure handler walking
        // that list can unregister it even if capture never completes.
        CaptureStateCallback captureStateCallback = new CaptureStateCallback(completer, descriptionDialog);
        list.add(captureStateCallback);
        ((LayoutElement) descriptionDialog).addCaptureCallback(MainThread.directExecutor(), captureStateCallback);
        return "waitForCaptureResult";
    }

    @Override
    public final void onCountAndSizeSelected(int i2, String str) {
        DynamicFragment dynamicFragment = (DynamicFragment) this.first;
        DynamicItem dynamicItem = (DynamicItem) this.second;
        String str2 = (String) this.third;
        int i3 = DynamicFragment.ZERO;
        dynamicFragment.getClass();
        // Items with an empty or null skuKey store the quantity under the product code; others set
        // it directly.
        if (TextUtils.isEmpty(dynamicItem.skuKey)) {
            dynamicItem.putQuantity(i2, dynamicFragment.productInfo.productCode);
        } else {
            dynamicItem.setQuantity(i2);
        }
        // Overwrites any earlier quantity recorded under the same key.
        dynamicFragment.selectionState.quantityMap.put(str2, i2);
        dynamicFragment.selectionState.quantityView.updateQuantity(i2);
        dynamicFragment.refreshLayout(dynamicFragment.contentView);
    }

    @Override
    public final void onImageResult(String str, View view, final Bitmap bitmap) {
        DynamicFragment dynamicFragment = (DynamicFragment) this.first;
        String str2 = (String) this.second;
        final File file = (File) this.third;
        int i2 = DynamicFragment.ZERO;
        dynamicFragment.getClass();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str2);
            // PNG is lossless, so the quality argument of 100 has no effect. The image file is
            // applied only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                dynamicFragment.applyImageFile(file);
            }
            fileOutputStream.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void imageChanged(View view) {
        McMaskView mcMaskView = (McMaskView) this.first;
        ImageTouchView imageTouchView = (ImageTouchView) this.second;
        String str = (String) this.third;
        int i2 = McMaskView.DEFAULT_INDEX;
        mcMaskView.getClass();
        MDPhotoEditHelper maskHelper = imageTouchView.getMaskHelper();
        if (maskHelper != null) {
            // Taken before loadFromCartItem runs, so it reflects the edit that triggered this
            // change.
            MDPhotoEditHelper.MDImageMeta relativeMeta = maskHelper.computeRelativeMeta();
            ArrayList<MaskPhoto> arrayList = mcMaskView.maskItem.maskPhotos;
            if (arrayList != null && arrayList.size() > 0) {
                MDCart.MDCartItem cartItem = mcMaskView.maskItem.getCartItem(str);
                maskHelper.loadFromCartItem(cartItem);
                MaskPhoto maskPhoto = mcMaskView.maskItem.getMaskPhoto(str);
                // The new edit metadata is stored only when both the cart item and the mask photo
                // exist for this key.
                if (cartItem != null && maskPhoto != null) {
                    maskPhoto.editMeta = relativeMeta;
                }
            }
            // Runs whenever a mask helper exists, even when there are no mask photos.
            mcMaskView.refreshSlotVisibility(str, maskHelper);
        }
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        // Forwards the three stored objects unchanged.
        return DefaultScheduler.b((DefaultScheduler) this.first, (TransportContext) this.second, (EventInternal) this.third);
    }

    @Override // com.braintreepayments.api.AuthorizationCallback
    public final void onAuthorizationResult(Authorization authorization, Exception exc) {
        // Forwards the stored objects plus the authorization result and error unchanged.
        BraintreeClient.h((BraintreeClient) this.first, (HttpResponseCallback) this.second, (String) this.third, authorization, exc);
    }
}
