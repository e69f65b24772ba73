/*
 * Hosts a single WebViewFragment that loads a URL passed in the intent extras, with an optional
 * title and an optional Done action. actionStart is the launcher. It always sets "DoneActionBar"
 * and includes "WebData" and "Title" only when they are non-empty. onCreate reads these extras,
 * plus "NeedCloseWebActivity", which actionStart never sets and which defaults to false. It then
 * puts the fragment into the content container. Done, home and back all go through onBackPressed.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.SessionManager2;

import app.ui.FragmentTransactions;

public class WebViewActivity extends FBYActivity {
    /**
     * Read only from the "NeedCloseWebActivity" extra and passed on to the fragment.
     */
    public boolean needCloseWebActivity;
    public boolean showDoneAction;
    public String title;
    public String url;
    public WebViewFragment webViewFragment;

    public static void actionStart(@NonNull Activity activity, String targetUrl, String targetTitle, boolean isShowDone) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("DoneActionBar", isShowDone);
        // An empty or null URL is left out, so onCreate reads null for it.
        if (!TextUtils.isEmpty(targetUrl)) {
            extras.putString("WebData", targetUrl);
        }
        if (!TextUtils.isEmpty(targetTitle)) {
            extras.putString("Title", targetTitle);
        }
        intent.putExtras(extras);
        intent.addCategory("android.intent.category.DEFAULT");
        BaseApplication.startOrPendIntent(activity, intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ActivityMenus.CommonSetActionbarIcon(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without extras, url and title stay null and both flags stay false, and the fragment is
        // still created.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.url = bundle.getString("WebData");
            this.title = bundle.getString("Title");
            this.showDoneAction = bundle.getBoolean("DoneActionBar");
            this.needCloseWebActivity = bundle.getBoolean("NeedCloseWebActivity");
            setTitle(this.title);
        }
        this.webViewFragment = WebViewFragment.newInstacne(this, -1, this.url, false, this.needCloseWebActivity);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = FragmentTransactions.beginTransaction(supportFragmentManager, supportFragmentManager);
        // Uses replace instead of add, so the container never holds two fragments when onCreate
        // runs again after recreation.
        transaction.replace(R.id.activity_webview_content, this.webViewFragment, null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Reapplies the session locale before the activity pauses.
        SessionManager2.sharedManager().applyLocale(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.showDoneAction) {
            // The string resource id doubles as the menu item id. Show-as-action 2 is
            // SHOW_AS_ACTION_ALWAYS, which keeps Done visible in the bar.
            MenuItem done = menu.add(1, R.string.done_legal, 0, R.string.done_legal);
            View target = LayoutInflater.from(this).inflate(R.layout.info_actionber, null);
            done.setActionView(target);
            done.setShowAsAction(2);
            // A custom action view does not route its clicks to onOptionsItemSelected, so the
            // click is handled here.
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // IllegalStateException, which a back press can raise after state is
                        // saved, is ignored rather than crashing.
                        WebViewActivity.this.onBackPressed();
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (IllegalStateException e) {
            }
        } else if (item.getItemId() == R.string.done_legal) {
        }
        // Returns true for every item, so no selection reaches the superclass.
        return true;
    }
}
