package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.alnoro.wrenda.commonlibrary.model.LiveChatParams;
import com.alnoro.wrenda.commonlibrary.tools.f0_2;
import com.alnoro.wrenda.commonlibrary.tools.j0_2;
import com.zalrolix.fplib.FBYActivity;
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
        return new LiveChatParams("SelectPhoto", title);
    }

    public SelectPhotoParams getSelectPhotoParams() {
        return null;
    }

    /**
     * Any broadcast on ACTION_CLOSE_SELECT_PHOTO finishes this activity; the bundle contents are
     * ignored.
     */
    public class SelectPhotoReceiver extends f0_2 {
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

        j0_2.a.a(this,
                Lifecycle.State.CREATED, selectPhotoReceiver);
    }

    @Override
    public void release() {
    }

    public void selectAllNewPhoto(boolean selected) {
        return;
    }

    public boolean isInLocalAlbum() {
        return true;
    }

}
