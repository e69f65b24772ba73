package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.alnoro.wrenda.commonlibrary.model.LiveChatParams;
import com.alnoro.wrenda.commonlibrary.tools.LifecycleBroadcastReceiver;
import com.alnoro.wrenda.commonlibrary.tools.LifecycleUtils;
import com.zalrolix.fplib.FBYActivity;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoCheckUtils;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoRemindDialog;
import com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoRemindView;
import com.zalrolix.fpuk.R;

/**
 * Base for photo-selection screens; subclasses override the defaults below, which return null, do
 * nothing or report a local album.
 */
public class AbsSelectPhotoActivity extends FBYActivity {

    protected SelectPhotoReceiver selectPhotoReceiver;
    public static final String ACTION_CLOSE_SELECT_PHOTO = "action.close.select.photo";

    @Override
    public LiveChatParams getChatParams() {
        String title = getString(R.string.TXT_COMMON_SELECT_PHOTOS_TITLE);
        return new LiveChatParams("SelectPhoto", title, true);
    }

    public SelectPhotoParams getSelectPhotoParams() {
        return null;
    }

    /**
     * Any broadcast on ACTION_CLOSE_SELECT_PHOTO finishes this activity; the bundle contents are
     * ignored.
     */
    public class SelectPhotoReceiver extends LifecycleBroadcastReceiver {
        public SelectPhotoReceiver() {
            super(ACTION_CLOSE_SELECT_PHOTO);
        }

        @Override
        public void onReceive(Bundle message) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver exists only after onCreate, so the field is null before then.
        selectPhotoReceiver = new SelectPhotoReceiver();

        LifecycleUtils.INSTANCE.observe(this,
                Lifecycle.State.CREATED, selectPhotoReceiver);
    }

    @Override
    public void release() {
    }

    public void selectAllNewPhoto(boolean selected) {
        return;
    }

    /**
     * The banner that offers the photos taken since the last order; null where the screen has
     * none.
     */
    public NewPhotoRemindView newPhotoRemindView;

    /**
     * A screen that shows the banner finds it in its layout here.
     */
    public void findNewPhotoRemindView() {
    }

    /**
     * Shows the banner when the picker's params allow it; its button selects the new photos.
     */
    public void initNewPhotoRemindView() {
        findNewPhotoRemindView();
        if (newPhotoRemindView == null) {
            return;
        }
        boolean show = NewPhotoCheckUtils.INSTANCE.needShowBanner(getSelectPhotoParams());
        newPhotoRemindView.setVisibility(show ? View.VISIBLE : View.GONE);
        newPhotoRemindView.setCallBack(this::selectAllNewPhoto);
        if (show) {
            newPhotoRemindView.updateView();
        }
    }

    /**
     * Shows the banner only while the local albums are on screen and the picker's params allow it.
     */
    public void updateNewPhotoRemindView(boolean isInLocalAlbum) {
        if (newPhotoRemindView == null) {
            return;
        }
        boolean show = isInLocalAlbum && NewPhotoCheckUtils.INSTANCE.needShowBanner(getSelectPhotoParams());
        newPhotoRemindView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            newPhotoRemindView.updateView();
        }
    }

    /**
     * Refreshes the text of a shown banner after the selection changed.
     */
    public void updateNewPhotoRemindView() {
        if (newPhotoRemindView != null && newPhotoRemindView.getVisibility() == View.VISIBLE) {
            newPhotoRemindView.updateView();
        }
    }

    /**
     * Offers the new photos in a pop-over, once.
     */
    public void showNewPhotoOverlay() {
        if (!NewPhotoCheckUtils.INSTANCE.needShowPO(getSelectPhotoParams())) {
            return;
        }
        NewPhotoCheckUtils.INSTANCE.setPhotoRemindHadShow(true);
        new NewPhotoRemindDialog(this, () -> selectAllNewPhoto(true)).show();
    }

    public boolean isInLocalAlbum() {
        return true;
    }

}
