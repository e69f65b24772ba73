/*
 * Runs the holiday card upsell flow in one activity by swapping four fragments (card list,
 * personalise, envelope design, return-address edit) into one container through showFragment.
 * onCreate primes the card cart, then shows the card list or, when editing from the cart, the
 * item's editor, either at once if templates are ready or later through a template observer while
 * a progress dialog shows. Back navigation finds the current step by checking which fragment is
 * added. exitUpsell clears the card cart and routes out by the static entry point and the GarleVel
 * flag.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.context.StringResources;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.holiday.network.HolidayPriceConfig;
import app.sylenia.listeners.ActivityRefreshRunnable;
import app.sylenia.listeners.ActivityRetryClickListener;
import app.sylenia.listeners.HistoryRefreshClickListener;
import app.log.Logger;
import app.garlevel.GarleVelRouter;
import app.orderconfirm.DialogButtonClickListener;
import app.product.Country;
import app.toggle.EventTracker;
import app.ui.FragmentTransactions;
import app.upsell3.ProductJsonManager;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellParams;

import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.common.MDCart;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;


import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import ui.dialog.PcaWindow;

/**
 * Main Holiday card screen
 *
 */
public class MDSyleNiaActivity extends MDBaseUpsellActivity implements HolidayPriceConfig.UpdateListener {
	/**
	 * Static, so it outlives this activity: a launch whose intent lacks INTENT_PARAM_FROM keeps
	 * the value left by the previous launch, or CHECKOUT if none set it.
	 */
	public static UpsellEntryPoint comeFrom = UpsellEntryPoint.CHECKOUT;
	public String templateId;
	public ProgressDialog progressDialog;
	public MDSyleNiaFragment cardFragment;
	public MDPersonalizeFragment personalizeFragment;
	public MDChooseAddressDesignFragment chooseAddressFragment;
	public MDEditReturningAddressFragment editReturnAddressFragment;
	public MDSyleNiaTemplateManager.ISyleNiaTemplateObserver templateObserver;
	/**
	 * True while the card list is the current step; each show method for a later step sets it
	 * false and backing out of personalise sets it true again. The template-success callback
	 * navigates only while it is true, so a late callback does not pull the user off a later step.
	 */
	public boolean isSyleNiaShown = true;
	public Handler handler = new Handler();
	public boolean hasScreen0 = false;
	/**
	 * Built once on the first template failure and reused; later failures only update its message
	 * and show it again if it is not already showing.
	 */
	public AlertDialog priceErrorDialog = null;
	/**
	 * Read by exitUpsell to choose the value passed to setLastClicked; changed through
	 * setSavedForLater so the card fragment's text stays in step.
	 */
	public boolean isSavedForLater = false;
	public boolean isEditReturnAddress = false;
	
	public static UpsellEntryPoint getComeFrom() {
		return comeFrom;
	}
	
	/**
	 * The card cart is cleared before any routing, so no path out of this method keeps the
	 * in-progress card items.
	 */
	public final void exitUpsell() {
		MDSyleNiaCart.getInstance().clear();
		
		if (isSavedForLater) {
			MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 2);
		} else {
			MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 1);
		}
		
		// A LEFT_DRAWER launch just finishes. GarleVel is opened afterwards only when the screen
		// was not started from GarleVel.
		if (getComeFrom() == UpsellEntryPoint.LEFT_DRAWER) {
			finish();
			if (!this.fromGarleVel) {
				GarleVelRouter.garleVelNoThanks(this);
			}
		} else {
			if (this.fromGarleVel) {
				// Coming from GarleVel: reset promoFlag. Route to GarleVel only when no upsells
				// remain; otherwise finishing returns to the caller.
				UpsellManager.getInstance().promoFlag = false;
				if (UpsellManager.getInstance().hasUpsellItems()) {
					finish();
				} else {
					finish();
					GarleVelRouter.garleVelNoThanks(this);
				}
			} else {
				// Not from GarleVel: open the GarleVel list when upsell items remain; otherwise go
				// back through the router with the PCU source, and any exception it throws is
				// ignored.
				if (UpsellManager.getInstance().hasUpsellItems()) {
					openGarleVelList();
				} else {
					try {
						GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCU, null);
					} catch (Exception e) {
					}
				}
			}
			
		}
	}
	
	/**
	 * Creates the envelope-design fragment on first use and reuses it, so its state survives going
	 * back to personalise and forward again.
	 */
	public final void showMakeEnvelope() {
		isSyleNiaShown = false;
		if (chooseAddressFragment == null)
			chooseAddressFragment = new MDChooseAddressDesignFragment();
		
		TextView tv = this.findViewById(TOOLBAR_TITLE);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(StringResources.getString(R.string.TXT_HC_MAKE_MY_ENVELOPE));
		}
		ImageView actionBar = this.findViewById(R.id.welcome_action_bar_branding);
		if (actionBar != null) {
			actionBar.setVisibility(View.GONE);
		}
		
		showFragment(chooseAddressFragment);
	}
	
	/**
	 * Editing from the cart: reopens the return-address screen or the selected card item's
	 * personalise screen. The selected card item must be non-null.
	 */
	private void showSelectedCardItemEditor() {
		// isEditReturnAddress comes from the launch intent, so a cart edit started for the return
		// address never opens the personalise step here.
		if (isEditReturnAddress) {
			showEditReturnAddress(MDSyleNiaCart.getInstance().getLastEditRATemplateId());
		} else {
			showPersonalize(MDSyleNiaCart.getInstance().getSelectedCardItem().getTemplateId());
		}
	}
	
	public final void showEditReturnAddress(final String templateId) {
		this.templateId = templateId;
		isSyleNiaShown = false;
		
		// A new fragment is built on every call, unlike the personalise and envelope fragments, so
		// it always starts from the template cache entry for the given id.
		editReturnAddressFragment = new MDEditReturningAddressFragment(templateId);
		
		editReturnAddressFragment.templateId = templateId;
		editReturnAddressFragment.addressTemplate = MDSyleNiaTemplateManager.getInstance().getReturningAddressTemplateCache(templateId);
		// The template id and cached address template are set before addPreviewView so the preview
		// is built from them before the fragment is shown.
		editReturnAddressFragment.addPreviewView();	
		
		
		TextView tv = this.findViewById(TOOLBAR_TITLE);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(StringResources.getString(R.string.TXT_PERSONALIZE_MASK));
		}
		ImageView actionBar = this.findViewById(R.id.welcome_action_bar_branding);
		if (actionBar != null) {
			actionBar.setVisibility(View.GONE);
		}
		
		showFragment(editReturnAddressFragment);
	}
	
	
	public final void showPersonalize(final String templateId) {
		this.templateId = templateId;
		
		// Each visit to personalise gets a fresh upper-case random GUID on the card cart, paired
		// with the fixed cookie name.
		String cartGuid = UUID.randomUUID().toString().toUpperCase();
		MDSyleNiaCart.getInstance().setCartGUID(cartGuid, "temp_cart_cookie");
		
		String templateId_ = this.templateId;
		isSyleNiaShown = false;
		// The fragment is reused across visits, so the template id and the cleared die-cut
		// selection must be set on each call to replace what a previous visit left.
		if (personalizeFragment == null)
			personalizeFragment = new MDPersonalizeFragment();		
		personalizeFragment.templateId = templateId_;
		personalizeFragment.selectedDiecutId = "";
		
		showFragment(personalizeFragment);
	}
	
	/**
	 * Skips the preview bitmap when only the return address is being edited; the cart-item and
	 * file steps below run in both cases, then handleCheckout continues the flow.
	 */
	public final void saveSyleNia() {
		if (!this.isEditReturnAddress) {
			Bitmap bmp = MDSyleNiaCart.getInstance().getPreviewBitmap();
			if (null != bmp) {
				// make a square copy of the preview on a white background
				Bitmap squareBmp = Bitmap.createBitmap(bmp);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				// The square side is the longer edge and the preview is centred on white; for a
				// 400x300 preview the canvas is 400x400 and the bitmap is drawn at x=0,
				// y=(400-300)/2=50.
				Bitmap w = Bitmap.createBitmap(Math.max(squareBmp.getWidth(), squareBmp.getHeight()), Math.max(squareBmp.getWidth(), squareBmp.getHeight()), squareBmp.getConfig());
				Canvas canvas = new Canvas(w);
				canvas.drawRect(0, 0, Math.max(squareBmp.getWidth(), squareBmp.getHeight()), Math.max(squareBmp.getWidth(), squareBmp.getHeight()), paint);
				canvas.drawBitmap(squareBmp, (Math.max(squareBmp.getWidth(), squareBmp.getHeight())-squareBmp.getWidth()) / 2.0f, (Math.max(squareBmp.getWidth(), squareBmp.getHeight()) - squareBmp.getHeight()) / 2.0f, null);
				MDCart.getInstance().savePreviewBitmap(w);
				if (AppState.isSAApp()) {
					UpsellManager.createPreviewItem();
				}
			}
		}
		
		// Removing every holiday card item before adding the new one leaves at most one such item
		// from this flow in the shared cart.
		if (!ProductJsonManager.INSTANCE.isSupportedApp()) {
			MDCart.getInstance().removeItemsOfType(ProductType.HOLIDAY_CARD);
			MDCart.MDCartItem item = UpsellManager.getInstance().createSyleNiaCartItem();
			MDCart.getInstance().addItemIfAbsent(item);
		}
		
		// Writes the currently selected card item to file before checkout, so checkout reads the
		// saved item.
		MDSyleNiaCart.getInstance().cardItem2File(MDSyleNiaCart.getInstance().getSelectedCardItem());
		
		handleCheckout();
	}
	
	public final void startSelbeDex() {
		// The holiday source is copied into the choice manager before the stamp screen starts, so
		// that screen reads it on launch.
		HolidayChoiceManager.getInstance().promptState = MDCardCacheManager.getInstance().getHolidaySource();
		Intent intent = new Intent(MDSyleNiaActivity.this, MDSelfSelbeDexActivity.class);
		intent.putExtra("INTENT_PARAM_FROM", UpsellEntryPoint.POST_HOLIDAY_CARD);
		intent.putExtra("INTENT_PARAM_HAS_SCREEN_0", false);
		intent.putExtra("INTENT_PARAM_FROM_GARLEVEL", false);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(intent);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results go to every fragment that has been created, not only the visible one; each
		// fragment must ignore request codes it did not start.
		if (this.cardFragment != null) {
			cardFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (this.personalizeFragment != null)
			this.personalizeFragment.onActivityResult(requestCode, resultCode, data);

		if (this.chooseAddressFragment != null)
			this.chooseAddressFragment.onActivityResult(requestCode, resultCode, data);

		if (this.editReturnAddressFragment != null)
			this.editReturnAddressFragment.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Reuses the single dialog built in onCreate; any exception while configuring or showing it is
	 * swallowed, so the caller continues without a dialog.
	 */
	public final void showProgress(String title, String msg) {
		try {
			this.progressDialog.setTitle(title);
			this.progressDialog.setMessage(msg);
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		} catch(Exception e) {
		}
	}

	
	@Override
	public final void onBackPressed() {
		// Checks run from the deepest step outward; the fragment fields stay set after their
		// screens are replaced, so isAdded, not a null check, picks the current step.
		if (this.editReturnAddressFragment != null && this.editReturnAddressFragment.isAdded()) {
			this.templateId = this.editReturnAddressFragment.templateId;
			// return back to address screen;
			showMakeEnvelope();
		} else if (this.chooseAddressFragment != null && this.chooseAddressFragment.isAdded()) {
			// A cart edit of the return address starts on the envelope step, so backing out of it
			// leaves the upsell instead of opening personalise.
			if (fromShoppingCartByEdit && isEditReturnAddress) {
				exitUpsell();
			} else {
				// Uses the template id held by the reused personalise fragment, so the card the
				// user was personalising is reopened.
				showPersonalize(personalizeFragment.templateId);
			}
		} else if (this.personalizeFragment != null && this.personalizeFragment.isAdded()) {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && actionBar.isShowing())
				actionBar.hide();
			
			isSyleNiaShown = true;
			
			TextView tv = this.findViewById(TOOLBAR_TITLE);
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
			ImageView actionBarVw = this.findViewById(R.id.welcome_action_bar_branding);
			if (actionBarVw != null) {
				actionBarVw.setVisibility(View.VISIBLE);
			}
			// The card list is not shown directly here; the delayed runnable receives this
			// activity after 260 ms.
			new Handler().postDelayed(new ActivityRefreshRunnable(this), 260);
		} else {	// back from cardFragment
			// Only checkout launches ask before leaving, and a cart edit skips the question; other
			// entry points exit at once.
			if (comeFrom == UpsellEntryPoint.CHECKOUT) {
				if (fromShoppingCartByEdit) {
					exitUpsell();
				} else {
					
					if (!this.fromShoppingCartByEdit) {
						try {
							AlertDialog.Builder ab = new AlertDialog.Builder(this);
							ab.setMessage(R.string.DLG_TEXT_CANCEL_UPSELL)
							.setPositiveButton(R.string.TXT_YES, (dialog, which) -> exitUpsell())
							.setNegativeButton(R.string.TXT_NO, new DialogButtonClickListener(7));
							ab.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				exitUpsell();
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Read before the cart is primed because showSelectedCardItemEditor later uses it to
			// pick the editor.
			this.isEditReturnAddress = getIntent().getBooleanExtra("edit_return_address", false);
		} catch(Exception e) {
			e.printStackTrace();
		}
		boolean includeHC = false;
		Map<String, JSONObject> productJsonMap = ProductJsonManager.productJsonMap;
		for (Map.Entry<String, JSONObject> stringJSONObjectEntry : productJsonMap.entrySet()) {
			JSONObject jsonObject = stringJSONObjectEntry.getValue();
			JSONObject params = jsonObject.optJSONObject("params");
			if (null != params) {
				int int_product_type_id = params.optInt("product_type_id");
				// One product entry whose params carry product_type_id 1 is enough; the scan stops
				// at the first match.
				if (int_product_type_id == 1) {
					includeHC = true;
					break;
				}
			}
		}

		// Three cart set-ups: no such product and not a cart edit loads the card cache; a cart
		// edit rebuilds the card cart from the selected item and its photo, which needs a selected
		// item; otherwise the card cart is cleared.
		if (!includeHC && !fromShoppingCartByEdit) {
			MDCardCacheManager.getInstance().loadCardCache();
		} else if (fromShoppingCartByEdit) {
			MDSyleNiaCart.getInstance().removeAllItems();
			MDSyleNiaCart.getInstance().addCardItem(MDSyleNiaCart.getInstance().getSelectedCardItem());
			MDSyleNiaCart.getInstance().addPhotoItem(MDSyleNiaCart.getInstance().getSelectedCardItem().getPhotoItem());
		} else {
			MDSyleNiaCart.getInstance().clear();
		}

		MDSyleNiaTemplateManager.updateFromFile(MDSyleNiaTemplateManager.getLayoutTemplateCachePath(),
				MDSyleNiaTemplateManager.sHOLIDAYCARDTEMPLATES + ".json");
		
		// Filter by country
		if (AppState.getCountry() == Country.COUNTRY_DE ||
				AppState.getCountry() == Country.COUNTRY_AT ||
				AppState.getCountry() == Country.COUNTRY_FR ||
				AppState.getCountry() == Country.COUNTRY_IT ||
				AppState.getCountry() == Country.COUNTRY_ES ||
				AppState.getCountry() == Country.COUNTRY_BE) {
			// These countries leave before any layout is set, though the cart set-up and template
			// file load above have already run.
			finish();
			return;
		}

		setContentView(R.layout.md_activity_sylenia);
		
		setmToolbar(R.id.holidaycardbar);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		ImageView actionBarVw = findViewById(R.id.welcome_action_bar_branding);
		if (actionBarVw != null) {
			if (LocaleHelper.isUK()) {
				actionBarVw.setImageResource(R.drawable.action_bar_branding_sylenia);
			} else {
				actionBarVw.setImageResource(R.drawable.drawer_pa_hc);
			}
			actionBarVw.setVisibility(View.VISIBLE);
		}	

		Serializable s = getIntent().getSerializableExtra("INTENT_PARAM_FROM");
		if (s != null) {
			// The cast assumes the extra was put as an UpsellEntryPoint, as startSelbeDex does for
			// the stamp screen.
			comeFrom = (UpsellEntryPoint) s;
		}
		hasScreen0 = getIntent().getBooleanExtra("INTENT_PARAM_HAS_SCREEN_0", false);
		
		if (comeFrom == UpsellEntryPoint.CHECKOUT) {
			UpsellManager.getInstance().setUpsellActive(true);
		}
		// Setting this flag here is why hasPCUShown is true in the tracking check below.
		MDCardCacheManager.getInstance().setPCUShown(true);
		MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), 4);
		
		progressDialog = new ProgressDialog(this);
		
		HolidayChoiceManager.clearCardItems();
		// Any previously selected card item loses its internal item id, so the work here does not
		// reuse it.
		MDSyleNiaCart.CardItem syleNiaItem = MDSyleNiaCart.getInstance().getSelectedCardItem();
		if (syleNiaItem != null) {
			syleNiaItem.setInternalItemId(null);
		}
		
		cardFragment = new MDSyleNiaFragment();
		// Registered below and removed in onDestroy; callbacks before removal may touch this
		// activity's fragments and dialogs.
		templateObserver = new MDSyleNiaTemplateManager.ISyleNiaTemplateObserver() {
			
			@Override
			public void LayoutTemplateSucceeded() {
				Logger.d("MDSyleNiaActivity", "SyleNiaActivity--->LayoutTemplateUpdated, TemplateReady!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
				}
				
				if (isSyleNiaShown) {
					// show personalize fragment if we edit it; a card item dropped with a new season's
					// designs leaves the card list
					if (fromShoppingCartByEdit && personalizeFragment == null && editReturnAddressFragment == null
							&& MDSyleNiaCart.getInstance().getSelectedCardItem() != null) {
						// Only when no editor fragment exists yet, so a repeated success callback
						// does not reopen the editor over one the user is already in.
						showSelectedCardItemEditor();
					} else {
						showFragment(cardFragment);
					}
					MDCardCacheManager.getInstance().trackSyleNiaView(MDSyleNiaTemplateManager.getHolidayId());
				}
			}
			
			@Override
			public void LayoutTemplateFailed(final String message) {
				// A failure reported after templates became ready is ignored, so no error dialog
				// covers a screen that already has templates.
				if (MDSyleNiaTemplateManager.isReady()) {
					return;
				}
				
				try {
					
					String msg = message;
					
					// With no message from the manager, the text depends on connectivity: a
					// network error text when the network is down, a server error text otherwise.
					if (TextUtils.isEmpty(msg)) {
						 if (!WebUtils.isNetworkAvailable(AppState.getApplication()))  {
							 msg = StringResources.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
						 } else {
							msg = StringResources.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
						 }
					}
					
					if (priceErrorDialog == null) {
						AlertDialog.Builder ab = new AlertDialog.Builder(MDSyleNiaActivity.this);
						ab.setTitle(R.string.strGetPriceErrorTitle).setMessage(msg)
						.setNegativeButton(R.string.strGetPriceErrorLater, new ActivityRetryClickListener(MDSyleNiaActivity.this))
						.setPositiveButton(R.string.strGetPriceErrorAgain, new HistoryRefreshClickListener(MDSyleNiaActivity.this));
						priceErrorDialog = ab.create();
					}
					if (!priceErrorDialog.isShowing()) {
						priceErrorDialog.setMessage(msg);
						priceErrorDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		MDSyleNiaTemplateManager.getInstance().addObserver(templateObserver);
		
		// When templates are already ready the screen is shown here; on a cart edit with no
		// selected item nothing is shown.
		if (MDSyleNiaTemplateManager.isReady()) {
			if (fromShoppingCartByEdit) {
				// show personalize fragment if we edit it
				if (MDSyleNiaCart.getInstance().getSelectedCardItem() != null) {
					showSelectedCardItemEditor();
				}
			} else {
				showFragment(cardFragment);
			}
			MDCardCacheManager.getInstance().trackSyleNiaView(MDSyleNiaTemplateManager.getHolidayId());
		} else {
			// The dialog stays up until the observer dismisses it on success, or until onPause.
			showProgress(StringResources.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER),  StringResources.getString(R.string.TXT_GETTING_HISTORY_MSG));
			if (!MDSyleNiaTemplateManager.isReady()) {
				MDSyleNiaTemplateManager.getInstance().updateFromServer();
			}
		}
		
		if (comeFrom == UpsellEntryPoint.CHECKOUT && !hasScreen0 && !this.fromGarleVel) {
			// The PCA window appears only for checkout launches that had no screen 0 and did not
			// come from GarleVel.
			PcaWindow.showWindow(this);
		}
		
		// hasPCUShown() is always true at this point because it was set above. The click event is
		// tracked only when the launch did not come from GarleVel, did not come from the left
		// drawer, and had no screen 0. The view event below is always tracked.
		if (!this.fromGarleVel && MDCardCacheManager.getInstance().hasPCUShown() && comeFrom != UpsellEntryPoint.LEFT_DRAWER && !hasScreen0) {
			HashMap<String, String> params = new HashMap<String, String>(UpsellParams.buildTrackingParams());
			params.put("upsell_type", "[1]");
			params.put("event_type", "item_click");
			EventTracker.getInstance().trackUpsell(params);
		}
		
		HashMap<String, String> params = new HashMap<String, String>(UpsellParams.buildTrackingParams());
		params.put("upsell_type", "[1]");
		params.put("event_type", "item_view");
		EventTracker.getInstance().trackUpsell(params);
		
		// The toolbar's navigation icon goes through the same step-by-step back logic as the
		// system back button.
		getmToolbar().setNavigationOnClickListener((view) -> this.onBackPressed());
	}

	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Runs before the fragment fields are nulled so the card fragment still receives
		// updateNoThanksText.
		setSavedForLater(false);
		if (this.templateObserver != null)
			MDSyleNiaTemplateManager.getInstance().removeObserver(templateObserver);
		HolidayPriceConfig.unregListener(MDSyleNiaActivity.this);
		
		cardFragment = null;
		personalizeFragment = null;
	}
	
	@Override
	public final void onPause() {
		super.onPause();		
		try {
			// The progress dialog is dismissed whenever the activity pauses, even if the work it
			// covered is still running.
			if (this.progressDialog != null)
				this.progressDialog.dismiss();
		} catch(Exception e) {
		}
	
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows the save-for-later dialog.
	 */
	public final void showSaveForLaterDialog() {
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(getString(R.string.TXT_TITLE_SAVE_FOR_LATER, PreferencesRepository.getDialogTitleForHCPCU()))
			.setMessage(getString(R.string.TXT_MSG_SAVE_FOR_LATER, PreferencesRepository.getDialogMessageForHCPCU()))
			.setNegativeButton(R.string.TXT_BUTTON_EXIT, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Exit removes the current linked product only for a fresh upsell, not a cart
					// edit, then leaves through exitUpsell; Continue keeps the user on this
					// screen.
					if (!fromShoppingCartByEdit) {
						ProductJsonManager.INSTANCE.removeCurrentLinked();
					}
					exitUpsell();
				}
			})
			.setPositiveButton(R.string.TXT_BUTTON_CONTINUE, new ContinueClickListener());
			
			AlertDialog alertDialog = ab.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null fragment is ignored. An added fragment is only shown; any other replaces the
	 * container's content with a fade, so only one step's fragment is in the container.
	 */
	public final void showFragment(Fragment f) {
		if (f == null) {
			return;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = FragmentTransactions.beginTransaction(fm, fm);
		
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			ft.replace(R.id.layout_fragment, f, null);
		}
		
		try {
			// Allowing state loss lets a switch happen after the state is saved, such as from a
			// late template callback; such a change may be lost on restore, and an
			// IllegalStateException is printed rather than thrown.
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public final void proceedWithStamp() {

		// With the switch on, the overlay dialog decides: accepting opens the stamp screen,
		// declining takes the same no-stamp save path as the else branch.
		if (HolidayPriceConfig.isHCStampEnableSwitch()) {
			SyleNiaDialog syleNiaDialog = new SyleNiaDialog(this, new SyleNiaDialog.OverlayCallback() {
				@Override
				public void onResult(boolean stampTurnedOn) {
					if (stampTurnedOn)
						startSelbeDex();
					else {
						showProgress(StringResources.getString(R.string.TXT_PAYMENT_PROCESSING), "");
						MDSelfSelbeDexCart instance = MDSelfSelbeDexCart.getInstance();
						// The stamp cart's selected item is set to its "-1" entry before saving,
						// so the save runs with that entry chosen.
						instance.selectedItem = instance.getCardItem("-1");
						// No ink stamp, save card now!
						saveSyleNia();
					}
				}

				@Override
				public String getUrl() {
					return HolidayPriceConfig.getStampOverlayUrl();
				}
			});
			syleNiaDialog.show();
		} else {
			showProgress(StringResources.getString(R.string.TXT_PAYMENT_PROCESSING), "");
			MDSelfSelbeDexCart instance = MDSelfSelbeDexCart.getInstance();
			instance.selectedItem = instance.getCardItem("-1");
			// No ink stamp, save card now!
			saveSyleNia();
		}
	}


	public final void setSavedForLater(boolean isSavedForLater) {
		this.isSavedForLater = isSavedForLater;
		// Refreshes the card fragment's text to match the new flag; skipped once onDestroy has
		// nulled the fragment.
		if (cardFragment != null) cardFragment.updateNoThanksText();
	}
}
