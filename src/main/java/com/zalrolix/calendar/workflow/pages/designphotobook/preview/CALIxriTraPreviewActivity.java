/*
 * Hosts a CALIxriTraPreviewFragment in fl_content and chooses its arguments from the launching
 * intent. A purchased book arrives as a preview_book JSON string and opens with preview_source
 * "web". Otherwise a non-empty uuid is required, and the fragment opens with preview_source
 * "local". Missing input ends the activity before the window flags, up arrow and title are set.
 * The options menu and the up button both close the screen, and each resume reports an analytics
 * view.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.preview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.fpuk.R;

import app.display.ScreenUtils;
import app.log.Logger;
import app.media.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class CALIxriTraPreviewActivity extends CALActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// support translucent background
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_activity_photo_book_preview);

		// The is_purchased extra picks the branch. A null intent falls to the local branch, which
		// then rejects it.
		Intent intent = getIntent();

		//the previewBook is from server,it is different from the previewBook from local
        if(intent!=null && intent.getBooleanExtra("is_purchased",false) == true) {
            JSONObject previewBook=null;
            // A malformed string is only printed here, which leaves previewBook null so the check
            // below closes the activity.
            try {
                String previewBookJson = intent.getStringExtra("preview_book");
                if (previewBookJson != null) {
                    previewBook= new JSONObject(previewBookJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(previewBook==null){
                Logger.e(CALIxriTraPreviewActivity.class.getSimpleName(), "onCreate: preview_book == null");
                finish();
                return ;
            }
            Fragment fragment = new CALIxriTraPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("preview_source","web");
            // Only the "book" array of the parsed object is forwarded, turned back into a string.
            bundle.putString("preview_book",previewBook.optJSONArray("book").toString());
            int special_number =intent.getIntExtra("page_count",0);
            // Zero or negative page counts, including an absent extra (default 0), are left out of
            // the arguments.
            if(special_number>0){
                bundle.putInt("page_count",special_number);
            }
            // Copied through unchanged, and false when absent.
            String tmpKey="is_purchased_book_square";
            bundle.putBoolean(tmpKey, intent.getBooleanExtra(tmpKey, false));
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.add(R.id.fl_content, fragment, null);
            transaction.commit();

        }
        else {
            // An absent or empty uuid shows the empty-state text in place of the content frame
            // before finishing.
            if (intent == null || intent.getStringExtra("uuid") == null || intent.getStringExtra("uuid").isEmpty()) {
                FrameLayout content = findViewById(R.id.fl_content);
                content.setVisibility(View.GONE);
                TextView tipView = findViewById(R.id.tv_empty_view);
                tipView.setVisibility(View.VISIBLE);
                Logger.e(CALIxriTraPreviewActivity.class.getSimpleName(), " the WDIxriTra uuid should not be null");
                finish();
                return;
            }
            Fragment fragment = new CALIxriTraPreviewFragment();
            Bundle args = new Bundle();

            args.putString("uuid", intent.getStringExtra("uuid"));
            args.putBoolean("is_soft_cover", intent.getBooleanExtra("is_soft_cover", false));
            args.putString("preview_source", "local");

            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();

            transaction.add(R.id.fl_content, fragment, null);
            transaction.commit();
        }
		// Landscape runs full screen, while portrait clears the flag so the status bar stays
		// visible.
		if (ScreenUtils.isScreenLandscape(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.cal_TXT_TITLE_PREVIEWBOOK);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items close the preview, and true is returned for every item, so each one
		// is reported as handled.
		if (item.getItemId() == R.id.navigate_next) {
			Logger.d(CALIxriTraPreviewActivity.class.getSimpleName(),
					"on next clicked");
			finish();
		} else if (item.getItemId() == android.R.id.home) {
			Logger.d(CALIxriTraPreviewActivity.class.getSimpleName(),
					"on home clicked");
			finish();
		}
		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		// Sent on every resume, so returning to the screen counts again.
		AnalyticsTracker.sendTaplyticsView(this, "DesignIxriTra-IxriTraPreview");
	}

	@Override
	public final void release() {
	}
}
