package com.alnoro.jallator.workflow.pages.uploading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.zalrolix.common.MDCart;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.garlevel.GarleVelHelper;
import app.upload.ImageUploadManager;
import app.upload.SelectedPhoto;
import app.upload.UploadDoneListener;
import app.upsell2.GarleVelUpsellController;
import app.upsell3.ProductJsonManager;
import app.upsell4.UpsellWorkflow;

/**
 * Uploads the cart's photos that are not on the server yet and shows how far the upload is. When
 * every photo is up, the cart opens for payment (the upsell cart for My Deals products); failed
 * photos can be sent again.
 */
public class FBYUploadingProgressActivity extends FBYActivity implements UploadDoneListener {
    /**
     * How often the count of finished uploads is read.
     */
    public static final long PROGRESS_INTERVAL_MS = 1000L;

    public final ArrayList<SelectedPhoto> pendingPhotos = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService statusExecutor = Executors.newSingleThreadExecutor();
    public ProgressBar progressBar;
    public TextView progressText;
    public boolean finished = false;

    public final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            if (finished) {
                return;
            }
            final List<SelectedPhoto> photos = new ArrayList<>(pendingPhotos);
            statusExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final int done = ImageUploadManager.getSuccessfulTask(FBYUploadingProgressActivity.this, photos).size();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgress(done, photos.size());
                        }
                    });
                }
            });
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fby_uploading_progress);
        progressBar = findViewById(R.id.upload_progress_bar);
        progressText = findViewById(R.id.upload_progress_text);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        startUpload();
    }

    @Override
    public void onDestroy() {
        finished = true;
        mainHandler.removeCallbacks(progressPoll);
        statusExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Queues the photos that still have to go up and waits for all of them.
     */
    public void startUpload() {
        pendingPhotos.clear();
        for (SelectedPhoto photo : Cart.getUploadPhotoList()) {
            if (!photo.uploadComplete) {
                pendingPhotos.add(photo);
            }
        }
        showProgress(0, pendingPhotos.size());
        ImageUploadManager.addTaskList(this, pendingPhotos);
        ImageUploadManager.addPhotoUploadDoneListener(this, new ArrayList<>(pendingPhotos), this);
        mainHandler.postDelayed(progressPoll, PROGRESS_INTERVAL_MS);
    }

    public void showProgress(int done, int total) {
        progressBar.setMax(Math.max(total, 1));
        progressBar.setProgress(done);
        progressText.setText(getString(R.string.alnoro_upload_progress, done, total));
    }

    @Override
    public void onUploadsDone(@NonNull ArrayList<SelectedPhoto> doneList, @NonNull ArrayList<SelectedPhoto> errorList) {
        mainHandler.removeCallbacks(progressPoll);
        // The finished tasks carry what the server answered (guid, upload time) into the cart.
        Cart.applyUploadInfos(ImageUploadManager.getSuccessfulTask(this, doneList), Cart.getUnuploadedItems());
        if (errorList.isEmpty()) {
            finished = true;
            showProgress(doneList.size(), doneList.size());
            // a product picked in My Deals (from the drawer or a link) is priced and paid in the deals cart;
            // another My Deals product (in MDCart) in the upsell cart, unless the deals checkout flow
            // merges it into the prints cart; so is a deal the customer put into a placed order (ProductJsonManager),
            // as the instant book after an order, but not one added before checkout (the storage box), which
            // joins the prints cart
            UpsellWorkflow mode = GarleVelHelper.getCurrentWorkflow();
            boolean deals = mode != null && (UpsellWorkflow.isFromDrawer(mode) || UpsellWorkflow.isFromDeeplink(mode));
            boolean upsellCart = deals || (!MDCart.getInstance().getCartTypes().isEmpty()
                    || !ProductJsonManager.productJsonMap.isEmpty() && !UpsellWorkflow.isFromBC(mode))
                    && !GarleVelUpsellController.isDealsCheckoutFlow();
            Intent intent = new Intent(this, upsellCart ? UpsellShoppingCartActivity.class : ShoppingCartActivity.class);
            if (deals) {
                intent.putExtra("INTENT_PARAM_PRODUCT", GarleVelHelper.getCurrentProductType());
                intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", true);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            finish();
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.alnoro_upload_failed, errorList.size()))
                    .setPositiveButton(R.string.alnoro_retry, (dialog, which) -> startUpload())
                    .setNegativeButton(R.string.TXT_CANCEL, (dialog, which) -> finish())
                    .setCancelable(false)
                    .show();
        }
    }
}
