package com.zalrolix.common;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import app.core3.AppState;

/**
 * In-app navigation by page path ("feed", "store/pages/X", "storage/pages/X"). The store and feed
 * pages of this app are its home page, so every path opens the home page, with the path passed on.
 */
public final class MDInnerActions {

    public static final String EXTRA_INNER_ACTION = "INNER_ACTION";

    public static void handle(String path) {
        Intent intent = new Intent(AppState.getApplication(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_PARAM_SHOW_HOME", true);
        intent.putExtra(EXTRA_INNER_ACTION, path);
        AppState.getApplication().startActivity(intent);
    }
}
