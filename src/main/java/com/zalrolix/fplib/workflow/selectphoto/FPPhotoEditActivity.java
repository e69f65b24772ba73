/*
 * Photo edit screen that builds its live chat params from the adjust-photo title and wraps the
 * parent's onCreate, onStart and onResume each in a start and stop trace call.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.os.Bundle;

import com.alnoro.wrenda.commonlibrary.model.LiveChatParams;
import app.context.StringResources;
import com.zalrolix.fplib.workflow.edit.PhotoEditActivity;
import com.zalrolix.fpuk.R;

public class FPPhotoEditActivity extends PhotoEditActivity {

    @Override
    public LiveChatParams getChatParams() {
        String title = StringResources.getString(R.string.TITLE_ADJUSTPHOTO);
        return new LiveChatParams("GarlevelPhotoEdit", title, true);
    }

    // 创建Activity时所作的工作
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The start and stop calls bracket only the parent's setup, so the traced time covers that
        // one call.
        startOnCreateTrace(savedInstanceState);
        super.onCreate(savedInstanceState);
        stopOnCreateTrace();
    }
    
    @Override
    public void onResume() {
        startOnResumeTrace();
        super.onResume();
        stopOnResumeTrace();
    }
    @Override
    public void onStart() {
        startOnStartTrace();
        super.onStart();
        stopOnStartTrace();
    }
    
}
