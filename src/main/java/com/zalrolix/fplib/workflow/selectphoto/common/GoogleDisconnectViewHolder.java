/*
 * Builds a row that shows the signed-in Google account and a button to disconnect it. All setup
 * happens once in the constructor. The button's localized text is set, the account text uses the
 * email or else the user name, and the avatar is preloaded into a circular view. A click signs out
 * through GoogleAPIProvider. When the fragment's current page is the Google Photos page, it also
 * clears that page's provider cache and switches it to its login state.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.ViewState;
import com.zalrolix.fplib.workflow.selectphoto.picasa.PicasaSelectPhotoFragment;
import com.zalrolix.fpuk.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.display.ScreenUtils;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageLoadingListener;

public class GoogleDisconnectViewHolder extends RecyclerView.ViewHolder {
    private Button googlePhotoDisconnectBtn;
    private TextView googleAccountInfo;
    private CircleImageView userImageView;
    /**
     * The fragment the disconnect action works on.
     */
    private SelectPhotoMainFragment fragment;

    /**
     * Only the constructor sets the row up; there is no bind step, so the account shown is the one
     * signed in when the holder was created.
     */
    public GoogleDisconnectViewHolder(@NonNull View itemView, SelectPhotoMainFragment mainFragment) {
        super(itemView);

        fragment = mainFragment;
        googlePhotoDisconnectBtn = itemView.findViewById(R.id.btn_disconnect_google_photo);
        googleAccountInfo = itemView.findViewById(R.id.text_google_account_info);
        userImageView = itemView.findViewById(R.id.image_user_profile);

        if(googlePhotoDisconnectBtn != null){
            // Labels come from localized resources obtained through ScreenUtils, not straight from
            // the view's context.
            Resources resources = ScreenUtils.getLocalizedResources(itemView.getContext());
            googlePhotoDisconnectBtn.setText(resources.getString(R.string.TXT_DISCONNECT_GOOGLE_PHOTO));
            // Clicking passes the fragment given here to onDisconnectClick.
            googlePhotoDisconnectBtn.setOnClickListener(v -> onDisconnectClick(mainFragment, itemView));
        }

        // The email is preferred and the user name is the fallback; when both are empty the
        // constructor stops, so neither the account text nor the avatar is set.
        String user = GoogleAPIProvider.getUserEmail();
        if(TextUtils.isEmpty(user)){
            user = GoogleAPIProvider.getUserName();
        }
        if(TextUtils.isEmpty(user)){
            return;
        }

        if(googleAccountInfo != null){
            Resources resources = ScreenUtils.getLocalizedResources(itemView.getContext());
            googleAccountInfo.setText(resources.getString(R.string.TXT_GOOGLE_PHOTO_ACCOUNT_INFO, user));
        }

        // The avatar is preloaded with no target view; only a successful load puts the bitmap into
        // the circular view, and failure leaves it unchanged.
        ImageLoader.getInstance().preloadImage(GoogleAPIProvider.getUserIcon(), null, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(userImageView != null) {
                    userImageView.setImageBitmap(loadedImage);
                }
            }

            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Signs out first, so the account is disconnected even when the current page is not the Google
     * Photos page.
     */
    private static void disconnectGoogle(SelectPhotoMainFragment fragment, View itemView) {
        GoogleAPIProvider.signout(fragment);

        SelectPhotoFragment fragPicasa = fragment.getCurrentFragment();
        // Without a current page nothing more than the sign-out happens.
        if(fragPicasa == null)
            return;

        if(fragPicasa != null && fragPicasa instanceof PicasaSelectPhotoFragment) {
            PicasaSelectPhotoFragment f = (PicasaSelectPhotoFragment) fragPicasa;
            if(f.getProvider() != null){
                // Clears the provider's cache so that the earlier account's albums are not shown
                // after signing in again.
                f.getProvider().clearCache();;
            }

            // Send the Google Photos page back to its login state.
            ((PicasaSelectPhotoFragment) fragPicasa).googleDriveReLogin = false;

            // Switching to Login must come after the flag is reset, because the Google Photos page
            // is shown in its login state from here.
            fragPicasa.changeViewStateTo(ViewState.Login);
        }
    }

    /**
     * Public entry point used by the button's click listener.
     */
    public static void onDisconnectClick(SelectPhotoMainFragment fragment, View itemView) {
        disconnectGoogle(fragment, itemView);
    }
}
