/*
 * Runs the holiday-card editor screen. It reads a template ID from the launching intent, looks up
 * that card in the shared cart singleton, and places an editor fragment in the layout. The
 * fragment reports edits by setting hasChanges, and it calls saveEditInfo, which copies the touch
 * view's relative placement back into the card item. On back or Up, the activity finishes with
 * result code 1 and the fragment's isPhotoReplaced flag, or first shows an unsaved-changes dialog
 * when edits are pending.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.editor;

import androidx.fragment.app.FragmentTransaction;
import app.core3.LocaleHelper;
import app.sylenia.listeners2.CardSaveClickListener;
import app.sylenia.listeners2.ConfirmClickListener;
import app.ui.FragmentTransactions;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.sylenia.cardview.CardView;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.views.ImageTouchView;

public class MDHoliayCardEditorActivity extends MDActivity implements CardView.PhotoChangedListener {
	public MDSyleNiaEditorFragment editorFragment;

	public String templateId;
	public MDSyleNiaCart.CardItem cardItem;
	public MDSyleNiaCart.PhotoItem photoItem;
	public MDPhotoEditHelper.MDImageMeta editInfo;
	public ImageTouchView touchView;
	DisplayMetrics displayMetrics = new DisplayMetrics();

	public Handler handler;

	public AlertDialog unsavedChangesDialog;
	/**
	 * The fragment's edit buttons and photo replacement set this to true, and only saveEditInfo
	 * clears it. It decides whether back shows the dialog.
	 */
	public boolean hasChanges = false;
	public WDFaceResult faceResult = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.md_activity_holiday_editor);

		setmToolbar(R.id.holidaycardbar);

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
		}

		ImageView actionBranding = findViewById(R.id.welcome_action_bar_branding);
		if (actionBranding != null) {
			final int branding = LocaleHelper.isUK() ? R.drawable.action_bar_branding_sylenia : R.drawable.drawer_pa_hc;
			actionBranding.setImageResource(branding);
		}

		Intent intent = getIntent();
		Bundle intentExtras = intent.getExtras();
		// Without the extra, templateId stays null and is still passed to the cart lookup and to
		// the fragment.
		if (intentExtras != null && intentExtras.containsKey("templateID")) {
			templateId = intentExtras.getString("templateID");
		}
		cardItem = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId);
		if (cardItem != null) {
			photoItem = cardItem.getPhotoItem();
			editInfo = cardItem.getEditInfo();
			// Built only when the card item exists, so faceResult stays null otherwise. The eye
			// centre is cast to float for PointF.
			faceResult = new WDFaceResult(cardItem.getTotalFace(), cardItem.getFaces(), new PointF((float) cardItem.getEyeCenterX(), (float) cardItem.getEyeCenterY()));
		}

		handler = new Handler();

		// Load the fragment
		editorFragment = new MDSyleNiaEditorFragment();
		// The fragment looks up its template and cart item by this ID, so it must be set before
		// the transaction commits.
		editorFragment.templateId = templateId;

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = FragmentTransactions.newTransaction(fragmentManager, fragmentManager);
		if (editorFragment.isAdded()) {
			transaction.show(editorFragment);
		} else {
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			transaction.replace(R.id.layout_fragment, editorFragment, null);
		}
		// commitAllowingStateLoss also commits after state has been saved. Any
		// IllegalStateException is only printed, and onCreate carries on.
		try {
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException ignored) {
			ignored.printStackTrace();
		}
	}

	@Override
	public final void release() {

	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	/**
	 * The Done button calls this just before it triggers back. cardItem and touchView are each
	 * fetched on first use if they are still null.
	 */
	public final void saveEditInfo() {
		if (cardItem == null) {
			cardItem = MDSyleNiaCart.getInstance().getItemByTemplateID(templateId);
		}
		if (touchView == null) {
			touchView = editorFragment.touchView;
		}
		if (cardItem != null && touchView != null && touchView.getMaskHelper() != null) {
			cardItem.setEditInfo(touchView.getMaskHelper().computeRelativeMeta());
		}
		// This is cleared even when nothing could be stored, so the onBackPressed that follows
		// Done finishes at once without the dialog.
		hasChanges = false;
	}

	/**
	 * Both exit paths give result code 1, with isPhotoReplaced read from the fragment at the
	 * moment of exit.
	 */
	@Override
	public final void onBackPressed() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("isPhotoReplaced", editorFragment.photoReplaced);
				setResult(1, resultIntent);
				finish();
			}
		};

		boolean dialogShown = false;
		if (hasChanges) {
			// The dialog is built once and reused, and a second back press while it is showing
			// does not open another one.
			if (unsavedChangesDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				unsavedChangesDialog = builder.setMessage(R.string.DLG_TXT_HC_NOT_SAVE)
					.setTitle(R.string.DLG_TITLE_UNSAVED_CHANGES)
					.setNegativeButton(R.string.strDonotSave, new CardSaveClickListener(this))
					.setPositiveButton(R.string.TXT_SAVE, new ConfirmClickListener(this, runnable))
					.create();
			}
			if (!unsavedChangesDialog.isShowing()) {
				unsavedChangesDialog.show();
			}
			dialogShown = true;
		}
		if (!dialogShown) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("isPhotoReplaced", editorFragment.photoReplaced);
			setResult(1, resultIntent);
			finish();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Up goes through the same unsaved-changes check as back, and the item is still passed
			// on to super.
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

}
