/*
 * Keyed background task that runs face detection on the image at its cache key and records the
 * result. All its work is in onRun; onPrepare and onFinish do nothing.
 */
package com.zalrolix.screens.garlevel.list;

import app.facedata.base.FaceDetectionManager;
import app.upsell3.KeyedTask;
import app.upsell4.UpsellManager;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;

public final class FaceDetectTask extends KeyedTask {

    public final MDCart.MDCartItem cartItem;
    public final String cacheKey;

    public FaceDetectTask(String cacheKey, MDCart.MDCartItem item) {
        this.cacheKey = cacheKey;
        this.cartItem = item;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRun() {
        // With no FaceDetectionManager instance, detection is skipped and neither the cart item
        // nor the shared faceResults map changes; otherwise the result goes to both under the same
        // cacheKey.
        if (FaceDetectionManager.getInstance() != null) {
            WDFaceResult result = FaceDetectionManager.detectFromPath(cacheKey);
            cartItem.applyFaceResult(result);
            UpsellManager.getInstance().faceResults.put(cacheKey, result);
        }
    }

    @Override
    public void onFinish() {

    }
}
