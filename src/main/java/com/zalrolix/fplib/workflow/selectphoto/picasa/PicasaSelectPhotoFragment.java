/*
 * Adds a sign-in step to the shared photo-picking fragment before an account-backed gallery is
 * shown. Each time its page is scrolled into view, onPageScrolled asks this source's provider
 * whether it is signed in. If it is, the fragment switches to the photo grid and loads it; if not,
 * it switches to the login state. The googleDriveReLogin flag ties these paths together: relogin
 * sets it, and a confirmed or failed login clears it. While the flag is set, the login container
 * stays hidden and a token request starts on its own. Sign-in results arrive through
 * onActivityResult and are passed to GoogleAPIProvider together with this fragment.
 */
package com.zalrolix.fplib.workflow.selectphoto.picasa;

import app.util2.DefaultInstanceHolder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.ViewState;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.CusGridLayoutManager;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoAlbumRecycleViewAdapter;
import com.zalrolix.fpuk.R;

import app.core3.LocaleHelper;

import app.log.Logger;

import app.display.ScreenUtils;

import app.eventbus.FullScreenEvent;

public class PicasaSelectPhotoFragment extends SelectPhotoFragment {
    /**
     * Set by relogin and cleared on a confirmed or failed login. While it is true, the login
     * container is hidden and onPageScrolled requests a token without waiting for a button tap.
     */
    public boolean googleDriveReLogin = false;
    private View googlePhotoLoginBtn;

    /**
     * Assigned in onCreateView, so changeViewStateTo only toggles it once the view exists.
     */
    public ViewGroup googlePhotoLoginContainer;

    public void changeViewStateTo(ViewState state)
    {
        super.changeViewStateTo(state);
        if(this.googlePhotoLoginContainer != null) {
            // The container is visible only in the Login state with no re-login pending. Every
            // other state, and a pending re-login, use GONE, so the container takes no space.
            this.googlePhotoLoginContainer.setVisibility(state == ViewState.Login && !googleDriveReLogin ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rows are cPreferredThumbCount cells wide, but each album entry at the top of the list fills
     * a whole row.
     */
    public CusGridLayoutManager getLayoutManager(@NonNull final RecyclerView recyclerView) {
        final CusGridLayoutManager layoutManager = new CusGridLayoutManager(recyclerView.getContext(), cPreferredThumbCount, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int iresult = 1;
                // If the adapter lookup throws, for example before an adapter is registered for
                // this source, the exception is swallowed and the position gets a single cell.
                try {
                    int iAlbum = getRecyclerViewAdapter().getAlbumCount();
                    int iPhoto = getRecyclerViewAdapter().getPhotoCount();
                    // With albums but no photos, one extra leading position is also full-width.
                    // For example, 3 albums and 0 photos give full rows at positions 0 to 3, while
                    // 3 albums and 5 photos give full rows at 0 to 2 and single cells from 3 on.
                    if (iAlbum > 0 && iPhoto <= 0) {
                        iAlbum++;
                    }
                    if (position < iAlbum) {
                        return layoutManager.getSpanCount();
                    }
                } catch (Exception e) {
                }
                return iresult;
            }
        });
        return layoutManager;
    }

    /**
     * Both lookups use source as the key into maps owned by the parent activity, so they return
     * whatever the activity registered for this source.
     */
    public BaseGalleryProvider getProvider() {
        return parentActivity.providers.get(source);
    }

    public PhotoAlbumRecycleViewAdapter getRecyclerViewAdapter() {
        return parentActivity.mixRecycleAdapters.get(source);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Sign-in results are handed on before the base handling runs; other request codes go only
        // to the base class.
        if (requestCode == GoogleAPIProvider.RC_SIGN_IN) {
            GoogleAPIProvider.getInstance().handleGoogleSignInResult(requestCode, data, this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // root is read only after the base onCreateView call, which this method relies on to have
        // built the view.
        googlePhotoLoginContainer = root.findViewById(R.id.google_photo_container);

        // limit the login section's width to the shorter side of the screen
        ViewGroup loginSection = root.findViewById(R.id.google_connect_layout);
        ViewGroup.LayoutParams params = loginSection.getLayoutParams();
        Size size = ScreenUtils.getScreenSize(parentActivity.getContext());
        // Takes the shorter screen side, so on a 1080 by 1920 screen the login section is 1080
        // wide in either orientation.
        params.width = size.getWidth() > size.getHeight() ? size.getHeight() : size.getWidth();
        loginSection.setLayoutParams(params);

        googlePhotoLoginBtn = root.findViewById(R.id.btn_login_google_photo);
        if(googlePhotoLoginBtn != null) {
            googlePhotoLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress is shown before the token request so the user sees activity while
                    // it runs.
                    showProgress(
                            getString(R.string.TXT_FETCHING),
                            getString(R.string.TXT_GETTING_HISTORY_MSG));
                    GoogleAPIProvider.getInstance().getAccessTokenByCode(PicasaSelectPhotoFragment.this);
                }
            });
        }

        TextView tvHint = root.findViewById(R.id.tv_hint);
        if (tvHint != null) {
            // The formatted hint is applied only for the US and UK locales; elsewhere the text
            // from the layout is kept.
            if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
                tvHint.setText(String.format(getString(R.string.fp_select_photo_google_photo_hint), getString(R.string.fp_select_photo_app)));
            }
        }

        return root;
    }

    public boolean onPageScrolled() {
        // Returns false without touching the view when providers are missing or the fragment is
        // not attached, since getString and the view changes below need an attached fragment.
        if (parentActivity.providers == null) {
            Logger.e(SelectPhotoFragment.TAG, "onPageScrolled--->providers==null!");
            return false;
        }
        if(!isAdded()) return false;

        boolean result = false;
        result = getProvider().didLogin();
        // A confirmed login clears any pending re-login and goes straight to loading the grid.
        // This is the only path that returns true.
        if (result) {
            googleDriveReLogin = false;
            this.showProgress(
                    getString(R.string.TXT_FETCHING),
                    getString(R.string.TXT_GETTING_HISTORY_MSG));

            changeViewStateTo(ViewState.PhotoList);
            setupGridSource(false);
        } else {
            // Posted on every call that finds no login, before the view state changes.
            DefaultInstanceHolder.getDefault().post(new FullScreenEvent());
            // A pending re-login keeps the Login state with the container hidden and requests a
            // token at once. Otherwise the container is shown and the user must tap the button.
            if(googleDriveReLogin) {
                this.showProgress(
                        getString(R.string.TXT_FETCHING),
                        getString(R.string.TXT_GETTING_HISTORY_MSG));
                changeViewStateTo(ViewState.Login);
                GoogleAPIProvider.getInstance().getAccessTokenByCode(this);
            } else {
                changeViewStateTo(ViewState.Login);
            }

        }

        return result;
    }

    public void refreshUIWhenLoginFailed() {
        // Cleared before the base call, so later Login state changes can show the login container
        // again.
        googleDriveReLogin = false;
        super.refreshUIWhenLoginFailed();
        hideProgress();
    }

    @Override
    public void relogin() {
        // Set before the base call, so any state change made during relogin already sees the flag.
        this.googleDriveReLogin = true;
        super.relogin();
    }
}
