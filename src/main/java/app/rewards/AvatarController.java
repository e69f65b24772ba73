/*
 * Fills a fragment's avatar area: it asks the Facebook Graph API for the current user's large
 * profile picture and loads the returned URL into a circular image, or falls back to the account
 * holder's initials. A click opens the photo gallery once storage permission is granted, or asks
 * for it. The caller must assign avatarImage, initialsText and optionally progressBar before use.
 * These public fields are shared by every method; progressBar is null-checked throughout while the
 * other two are not. A Facebook-sourced bitmap is also written as a JPEG under the app's private
 * files and passed to RewardsManager for upload together with its file hash.
 */
package app.rewards;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.zalrolix.fpuk.R;

import java.io.File;

import org.json.JSONObject;

import account.AccountManager;

import app.analytics.tracking.LocaleHelper;
import app.colors.BitmapUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.log.HashUtils;
import app.log.Logger;
import app.log.PermissionUtils;

public final class AvatarController implements View.OnClickListener {
    public static final String TAG = AvatarController.class.getSimpleName();

    /**
     * Storage permission needed before the gallery can be opened; onClick checks, requests and
     * tests rationale for this whole array together.
     */
    public static final String[] PERMISSIONS = {PermissionUtils.storagePermission};

    /**
     * Host fragment, used for resources, context, starting activities and permission requests;
     * after an image load it is checked with isAdded before views are touched.
     */
    public Fragment fragment;

    public ImageView avatarImage;
    public ProgressBar progressBar;
    public TextView initialsText;

    public AvatarController(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Load Facebook Avatar.
     */
    public void loadFacebookAvatar() {
        // Shows the spinner before the asynchronous Graph request; showInitials or the image
        // listener hides it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Bundle param = new Bundle();
        // redirect=false makes the Graph API answer with JSON holding picture.data.url instead of
        // redirecting to the image bytes, which is the shape the callback parses.
        param.putString("redirect", "false");
        // Asks the "me" node for nothing but its large profile picture.
        param.putString("fields", "picture.type(large)");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                param,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject obj = response.getJSONObject();

                        // A null body, as on a failed request, or a body without a picture object
                        // falls back to the initials.
                        if (obj == null || obj.optJSONObject("picture") == null) {
                            // If there is no Facebook avatar, use initials.
                            showInitials();
                        } else {
                            JSONObject jsonObject = obj.optJSONObject("picture");
                            // Only a non-empty data.url leads to a load; passing true makes the
                            // listener save and upload the loaded bitmap.
                            if (jsonObject.optJSONObject("data") != null) {
                                String avatarUrl = jsonObject.optJSONObject("data").optString("url");
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    loadAvatarImage(avatarUrl, true);
                                }
                            }
                        }
                    }
                });

        // Returns at once; onCompleted runs later when the response arrives, so no avatar is shown
        // yet when this method returns.
        request.executeAsync();
    }

    /**
     * Load image from url.
     *
     * @param imageUrl url of the avatar image
     * @param isFromFacebook whether the loaded image is also saved and uploaded
     */
    public void loadAvatarImage(final String imageUrl, final boolean isFromFacebook) {
        // Placeholder and error drawables for the target view, plus a downsampled, progressively
        // decoded, fading-in image that may come from cache.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.downsampling = true;
        builder.skipCache = false;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory but dropping
        // alpha.
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.priority = 3;
        DisplayOptions options = new DisplayOptions(builder);
        // The loader puts the placeholder and result on avatarImage and reports progress to this
        // listener, which swaps visibility between the image view and the spinner.
        ImageLoader.getInstance().displayImageWithListener(options, imageUrl, avatarImage, new ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                // The callback can arrive after the fragment is detached; without this check
                // getResources and getContext below could fail.
                if (fragment != null && fragment.isAdded()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    view.setVisibility(View.VISIBLE);
                    // Wraps the bitmap in a drawable that setCircular clips to a circle.
                    androidx.core.graphics.drawable.RoundedBitmapDrawable img = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(fragment.getResources(), loadedImage);
                    img.setCircular(true);
                    avatarImage.setImageDrawable(img);

                    if (isFromFacebook) {
                        StringBuilder imagePath = new StringBuilder();
                        // getFileStreamPath resolves the name inside the app's private files
                        // directory; the folder is created when absent.
                        File dir = fragment.getContext().getFileStreamPath("image-crop-picker");
                        if (!dir.exists()) {
                            final boolean mkdirs = dir.mkdirs();
                        }

                        // The file name is fixed, so each Facebook load overwrites the previous
                        // one, for example at <files dir>/image-crop-picker/user_avatar.jpg.
                        String newFilePath = imagePath.append(dir.getPath()).append("/").append("user_avatar.jpg").toString();
                        String file = BitmapUtils.convertBitmapToJpgFile(loadedImage, newFilePath);
                        // The hash is computed from the path the JPEG conversion returned, and the
                        // same path is uploaded.
                        RewardsManager.getInstance().uploadAvatarImage(HashUtils.getFileHash(file),
                                new File(file));
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                super.onLoadingFailed(imageUri, view, null);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Makes the image view visible again after onLoadingStarted hid it, so the error
                // drawable can be seen.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The image view stays hidden while loading and is shown again on success or failure.
                view.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Show user initial.
     */
    public void showInitials() {
        // Takes the first character of each name, for example "Ana" and "Lee" give "AL".
        String firstName = AccountManager.getAccountFirstName();
        String lastName = AccountManager.getAccountLastName();
        String initials = String.valueOf(firstName.charAt(0)) + lastName.charAt(0);
        initialsText.setText(initials);
        // initialsText must be assigned by the caller; unlike progressBar it is not null-checked.
        initialsText.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Open photo gallery.
     */
    public void openGallery() {
        try {
            // ACTION_PICK on the external images collection, limited to image MIME types, asks a
            // gallery app to return one picture.
            Intent galleryIntent = new Intent(
                    Intent.ACTION_PICK
            );
            galleryIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*"
            );
            // choosing local only
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // The chooser lets the user pick the handling app, under a localized title.
            Intent intent = Intent.createChooser(
                    galleryIntent,
                    LocaleHelper.getString(R.string.TXT_SELECT_PHOTO)
            );
            // The chosen picture comes back to the fragment's onActivityResult with request code
            // 1.
            fragment.startActivityForResult(intent, 1);
        } catch (Exception e) {
            // Any failure here, such as a fragment with no host to start from, is only printed and
            // the click has no visible effect.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // With permission already granted the gallery opens directly; otherwise the branch below
        // decides between asking and sending the user to settings.
        if (PermissionUtils.getInstance().hasAllPermissions(fragment.getContext(),
                PERMISSIONS)) {
            openGallery();
        } else {
            PermissionUtils permissionUtils = PermissionUtils.getInstance();
            Fragment target = fragment;
            if (target != null && target.getActivity() != null) {
                // On the first request the system dialog is shown and the request is recorded, so
                // later clicks go through the rationale check instead.
                if (permissionUtils.isFirstRequest(target.getContext(), PERMISSIONS)) {
                    target.requestPermissions(PERMISSIONS, 11);
                    permissionUtils.markPermissionsRequested(target.getActivity(), PERMISSIONS);
                } else {
                    // Stays true only when no permission in the array would show a rationale;
                    // after an earlier request Android uses that to signal the dialog will no
                    // longer appear.
                    boolean noRationale = true;
                    for (String permission : PERMISSIONS) {
                        if (target.shouldShowRequestPermissionRationale(permission)) {
                            noRationale = false;
                        }
                    }
                    // If any permission still allows a rationale, the dialog is requested again
                    // under the same request code 11.
                    if (!noRationale) {
                        target.requestPermissions(PERMISSIONS, 11);
                        permissionUtils.markPermissionsRequested(target.getActivity(), PERMISSIONS);
                    } else {
                        // Permission can no longer be requested; open the app settings page instead.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a URI of the form package:<this app's package name> so the
                        // settings screen opens on this app, where access can be granted by hand.
                        intent.setData(Uri.parse(new StringBuilder("package:").append(target.getContext().getPackageName())
                                .toString()));
                        target.startActivity(intent);
                    }
                }
            } else {
                // Reached when the fragment is null or not attached to an activity; nothing is
                // requested.
                Logger.e("q", "requestPermissions: permissions == null");
            }
        }
    }
}
