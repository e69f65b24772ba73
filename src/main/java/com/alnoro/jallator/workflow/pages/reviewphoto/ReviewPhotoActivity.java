/*
 * Shows the photos that can be printed for one order in a grid fragment, and blocks leaving the
 * screen while they load. onCreate reads album_id and order_id from the intent, attaches
 * ReviewPhotoFragment, builds the adapters and calls loadPrintablePhotos. That method posts
 * order_id with the session key and fills onlinePhotoAdapter from the "list" in the reply. An
 * error reply that carries next_request schedules the same request again after that many seconds.
 * The activity and fragment share state through public fields: the fragment reads the adapters,
 * and the activity toggles the fragment's progressBar and warns on connectivity loss while
 * resumed.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import app.ui.FragmentTransactions;

import account.ApiUrls;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.tracking.ActivityMenus;
import app.common.AppLog;
import app.common.AppUtils;
import app.core.ApiClient;
import app.imageloading2.CacheClearTask;
import app.imageloading2.ImageLoader;
import app.log.Logger;
import app.elrebex.CompatToast;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.tools.NetConnectionChangedReceiver;
import com.zalrolix.fplib.workflow.selectphoto.common.AlbumAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.OnlinePhotoAdapter;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ShowToast"})
public class ReviewPhotoActivity extends FBYActivity implements Observer {

    // Both are read from the launching intent in onCreate; albumId is passed on to the fragment,
    // and orderId drives every photo request.
    public String albumId;
    public String orderId;
    public AlbumAdapter albumAdapter;
    public OnlinePhotoAdapter onlinePhotoAdapter;
    public AlertDialog alertDialog;
    // True from the start of a request until a reply ends it without a retry; while it is set,
    // onBackPressed ignores the back key and the up arrow.
    public boolean loadingPhotos = false;

    public ReviewPhotoFragment reviewFragment;
    public ProgressDialog progressDialog;

    // Registered in onResume and unregistered in onPause, together with this activity's observer
    // on its observable.
    public NetConnectionChangedReceiver netReceiver = new NetConnectionChangedReceiver();

    // Reused across replies: each successful reply clears it and refills it before it is handed to
    // the adapter.
    public ArrayList<Photo> photos = new ArrayList<Photo>();

    // Marks loading, shows the fragment's spinner if it exists and sends one request; the
    // callbacks settle loadingPhotos and may call this method again as a retry.
    public final void loadPrintablePhotos(String orderId) {
        loadingPhotos = true;

        // Right after onCreate the fragment transaction may not have run yet, so progressBar can
        // still be null here.
        View progress = reviewFragment.progressBar;
        if (progress != null && progress.getVisibility() != View.VISIBLE) {
            reviewFragment.progressBar.setVisibility(View.VISIBLE);
        }

        ApiClient apiClient = ApiClient.getsInstance();
        ApiClient.ApiCallback apiCallback = new ApiClient.ApiCallback() {
            @Override
            public final void onError(JSONObject response) {
                Logger.i("failed - customer.get_printable_thumbnail_photos", response.toString());

                // Without next_request the error is final and loading stops.
                if (response.has("next_request")) {
                    long nextRequest = response.optLong("next_request");
                    // The dialog is shown only when both title and message are non-null, and any
                    // dialog left open by an earlier error is closed first, so only one is on
                    // screen.
                    if (!response.isNull("title") && !response.isNull("message")) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        alertDialog = new AlertDialog.Builder(ReviewPhotoActivity.this)
                                .setTitle(response.optString("title"))
                                .setMessage(response.optString("message"))
                                .setPositiveButton(R.string.TXT_OK, (dialog, which) -> dialog.dismiss())
                                .setCancelable(true).create();
                        alertDialog.show();
                    }
                    // A negative delay means the server wants no retry
                    if (nextRequest >= 0) {
                        // next_request counts seconds: a value of 5 reposts the request after 5000
                        // ms, and 0 reposts it without delay. Because loadingPhotos stays true,
                        // back stays blocked until a retry ends.
                        loadingPhotos = true;
                        new Handler().postDelayed(() -> loadPrintablePhotos(orderId), nextRequest * 1000);
                    } else {
                        loadingPhotos = false;
                    }
                } else {
                    loadingPhotos = false;
                }
            }

            @Override
            public final void onSuccess(JSONObject response) {
                Logger.i("success - customer.get_printable_thumbnail_photos", response.toString());
                loadingPhotos = false;

                // photos is public, so it is rebuilt here if another caller has set it to null.
                if (photos == null) {
                    photos = new ArrayList<Photo>();
                } else {
                    photos.clear();
                }

                // A reply without "list" leaves the spinner and any error dialog as they are.
                if (response.has("list")) {
                    JSONArray list = response.optJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        Photo aPhoto = new Photo();
                        aPhoto.thumbPath = list.optJSONObject(i).optString("thumbnail_url");
                        aPhoto.path = list.optJSONObject(i).optString("url");
                        photos.add(aPhoto);
                    }

                    onlinePhotoAdapter.addAll(photos);
                    onlinePhotoAdapter.notifyDataSetChanged();

                    View progress = reviewFragment.progressBar;
                    if (progress != null) {
                        progress.setVisibility(View.INVISIBLE);
                    }

                    // A successful retry closes the dialog left by the failed attempt and drops
                    // the reference to it.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = null;
                }

            }
        };

        // The endpoint name is turned into the method query map the client expects; the session
        // key is added only when one exists, then order_id.
        String method = ApiUrls.urlGetPrintablePhotos();
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(method);
        HashMap<String, String> params = new HashMap<String, String>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("order_id", orderId);
        apiClient.postRequest2(methodNameQueryMap, params, apiCallback);
    }

    @Override
    public final void onBackPressed() {
        // Swallows the press while a request or a scheduled retry is pending.
        if (loadingPhotos) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Every configuration change pins the screen back to portrait, and any exception from
            // either call is only printed.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewphoto);
        ActivityMenus.CommonSetActionbarIcon(this);

        albumId = getIntent().getStringExtra("album_id");
        orderId = getIntent().getStringExtra("order_id");

        // Reuses a fragment this instance already made; otherwise creates one that holds this
        // activity as its owner.
        if (reviewFragment == null) {
            reviewFragment = ReviewPhotoFragment.newInstance(this, Source.JallaTor, albumId);
        }
        Fragment fragment = reviewFragment;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = FragmentTransactions.createTransaction(supportFragmentManager, supportFragmentManager);
        // An already attached fragment is only shown; otherwise it replaces whatever occupies
        // content_layout.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.replace(R.id.content_layout, fragment, null);
        }
        // commit throws IllegalStateException after the activity state has been saved, and
        // commitAllowingStateLoss is tried in that case.
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            transaction.commitAllowingStateLoss();
        }

        // The commit above is carried out asynchronously, so these adapters exist before the
        // fragment's onCreateView hands onlinePhotoAdapter to the grid.
        albumAdapter = new AlbumAdapter(this, false);
        onlinePhotoAdapter = new OnlinePhotoAdapter(this);
        // Photos here are for review only, so selection is turned off.
        onlinePhotoAdapter.enableSelect(false);
        loadPrintablePhotos(orderId);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.TXT_REVIEW_PHOTOS_TITLE);
        // Created but not shown here; onResume dismisses it on every resume.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the image cache is posted to the main looper, and only when the loader has
            // a context. Any exception here is ignored, so the fragment release below still runs.
            ImageLoader instance = ImageLoader.getInstance();
            if (instance.context != null) {
                new Handler(Looper.getMainLooper()).post(new CacheClearTask(instance));
            }
        } catch(Exception ex) {}

        // Drops the fragment's references to this activity and its grid.
        if(reviewFragment != null){
            reviewFragment.release();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like back, so it is also ignored while loading. Every other
        // item goes to the shared menu handler, and true is returned for all items.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else {
            ActivityMenus.CommangMenuOperation(this, this, 0, item);
        }

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Undoes onResume's registration, so connectivity callbacks stop while the activity is
        // paused.
        if (netReceiver != null) {
            NetConnectionChangedReceiver.getObservable().deleteObserver(this);
            unregisterReceiver(netReceiver);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Each step is wrapped separately, so a failure in one is only logged and the next
            // step still runs.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            AppLog.error(ex.toString());
        }

        try {
            setTitle(R.string.TXT_REVIEW_PHOTOS_TITLE);
        } catch (Exception ex) {
            AppLog.error(ex.toString());
        }
        if (netReceiver != null) {
            NetConnectionChangedReceiver.getObservable().addObserver(this);
            // Listens for the system connectivity-change broadcast while the activity is in the
            // foreground.
            registerReceiver(netReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    // Called through the observable registered in onResume. It acts only when the network is
    // unavailable and the fragment exists: it hides the spinner and shows a long network-error
    // toast. It does nothing while connectivity is present.
    @Override
    public final void update(Observable observable, Object data) {
        try {
            if (!AppUtils.isNetworkAvailable(this)) {
                if (reviewFragment == null)
                    return;

                View progress = reviewFragment.progressBar;
                if (progress != null) {
                    progress.setVisibility(View.INVISIBLE);
                }
                CompatToast.makeText(ReviewPhotoActivity.this, R.string.DLG_TEXT_NETWORK_ERROR, Toast.LENGTH_LONG)
                        .show();
            }

        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

}
