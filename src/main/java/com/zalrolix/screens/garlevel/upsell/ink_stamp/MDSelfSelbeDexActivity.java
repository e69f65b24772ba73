/*
 * Runs the ink-stamp holiday card upsell screen. It shares one cart singleton with the rest of the
 * app and moves between a template chooser fragment and a personalize fragment. onCreate prepares
 * the cart and may start a create-cart request. It then registers a TemplateCache listener and
 * shows a fragment right away or requests templates. The chooser appears only after both the price
 * table and the template cache report ready, through onPriceTableChanged or the listener. Either
 * failing opens a retry dialog. Back navigation and exitUpsell depend on the static comeFrom entry
 * point, which every instance shares.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import androidx.fragment.app.FragmentTransaction;
import app.ui.FragmentTransactions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.context.StringResources;
import app.display.ScreenUtils;
import app.holiday.TemplateCache;
import app.holiday.network.UrlBuilder;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.toggle.EventTracker;
import app.upload2.SyleNiaApi;
import app.upsell3.ProductJsonManager;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellManager;
import apiclient.ApiClient;
import selbedex.ui.CreateCartCallback;
import selbedex.ui.FragmentRestoreRunnable;
import stamp.pricing.StampPriceTable;
import ui.dialog.PcaWindow;
import apiclient.ApiObserver;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fpuk.R;
import com.zalrolix.retrofit.IMDJallaTorService;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class MDSelfSelbeDexActivity extends
		MDBaseUpsellActivity implements StampPriceTable.PriceListener {
	public String templateId;
	/**
	 * When true, readiness callbacks show the chooser. It is cleared while the personalize
	 * fragment is up and set back to true on back.
	 */
	public boolean autoShowTemplate = true;
	public TemplateCache.TemplateListener layoutListener;

	/**
	 * Built when the field is initialised, so delayed posts run on the thread that created the
	 * activity.
	 */
	public Handler handler = new Handler();

	public ProgressDialog progressDialog;
	public MDSelfInkChooseTemplateFragment chooseTemplateFragment;
	public MDSelfInkPersonalizeFragment personalizeFragment;
	/**
	 * Read from the intent in onCreate. When true it stops the PCA window from showing on checkout
	 * entry.
	 */
	public boolean hasScreenZero = false;
	/**
	 * Created once on the first error and reused. Its message is replaced each time it is shown
	 * again.
	 */
	public AlertDialog errorDialog = null;
	/**
	 * Picks the choice code recorded in exitUpsell: 2 when true, 1 when false. onDestroy resets
	 * it.
	 */
	public boolean pendingSave = false;
	/**
	 * Set to 0 in onCreate just before each create-cart request is sent.
	 */
	public int cartCreateAttempts = 0;
	public static UpsellEntryPoint getComeFrom() {
		return comeFrom;
	}

	/**
	 * Static, so it outlives a single activity. onCreate only overwrites it when the intent
	 * carries INTENT_PARAM_FROM, so a launch without that extra keeps the previous entry point,
	 * starting from CHECKOUT.
	 */
	public static UpsellEntryPoint comeFrom = UpsellEntryPoint.CHECKOUT;

	@Override
	public final void onPriceTableChanged() {
		try {
			// Waits 300 ms, then dismisses the progress dialog. The chooser is shown only if
			// prices and templates are both ready and autoShowTemplate is set. Prices ready but
			// templates not yet ready does nothing here, because the template listener covers that
			// case. Prices not ready always raises the error dialog.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (StampPriceTable.isReady()) {
						Logger.d("zzzzz",
								"SelfSelbeDexActivity--->priceReadyNow, isPirceReady!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						if (TemplateCache.isReady()) {
							Logger.d("zzzzz",
									"SelfSelbeDexActivity--->priceReadyNow, TemplateReady, isPirceReady!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
							if (autoShowTemplate) {
								showFragment(chooseTemplateFragment);
							}
						}
					} else {
						showPriceError(null);
					}

				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onBackPressed() {
		// The first match wins. An added personalize fragment means back returns to the chooser.
		// autoShowTemplate is set first, then the FragmentRestoreRunnable is posted 260 ms later,
		// after the keyboard is hidden.
		if (personalizeFragment != null && personalizeFragment.isAdded()) {
			ScreenUtils.hideSoftKeyboard(this);

			autoShowTemplate = true;

			final Handler handler = new Handler();
			handler.postDelayed(
					new FragmentRestoreRunnable(MDSelfSelbeDexActivity.this),
					260);
			return;
		}
		// Editing an item from the shopping cart exits and wipes the cart without asking and
		// without unlinking the product JSONs.
		if (fromShoppingCartByEdit) {
			exitUpsell();
			MDSelfSelbeDexCart.getInstance().cardItems.clear();
			HolidayChoiceManager.clearCardItems();
			return;
		}
		if (comeFrom == UpsellEntryPoint.CHECKOUT) {
			boolean isShowWindow = false;
			// On checkout entry, any item with caption content or a chosen raster counts as user
			// input, which triggers a confirmation before the cart is discarded.
			List<MDSelfSelbeDexCart.CardItem> cardItems = MDSelfSelbeDexCart.getInstance().getCardItems();
			if (cardItems != null && cardItems.size() > 0) {
				for (int i = 0; i < cardItems.size(); i++) {
					MDSelfSelbeDexCart.CardItem item = cardItems.get(i);
					// This break only leaves the caption loop. The raster check below still runs,
					// and only its break ends the item scan.
					for (MDFieldsCaptionItem mdFieldsCaptionItem : item.captionItems) {
						if (mdFieldsCaptionItem.content != null) {
							isShowWindow =  true;
							break;
						}
					}
					// A selectedRasterId other than -1 counts as user input, the same as any non-null
					// caption content.
					if (item.selectedRasterId != -1) {
						isShowWindow = true;
						break;
					}
				}
			}

			//Show restart dialog if user have input for some of the forms
			if (isShowWindow) {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.TXT_ARE_YOU_SURE)
							.setMessage(R.string.DLG_TEXT_CANCEL_UPSELL)
							.setPositiveButton(
									R.string.TXT_YES,
									(dialog, which) -> {
										// Confirming clears both cart stores and unlinks the
										// product JSONs before leaving, the same as the no-input
										// branch below.
										MDSelfSelbeDexCart.getInstance().cardItems.clear();
										HolidayChoiceManager.clearCardItems();
										// unlink the holiday cards from the product JSONs
										ProductJsonManager.INSTANCE.removeCurrentLinked();
										exitUpsell();
									}
							)
							.setNegativeButton(
									R.string.TXT_NO,
									(dialog, which) -> {
										dialog.dismiss();
									}
							);
					builder.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				MDSelfSelbeDexCart.getInstance().cardItems.clear();
				HolidayChoiceManager.clearCardItems();
				// unlink the holiday cards from the product JSONs
				ProductJsonManager.INSTANCE.removeCurrentLinked();
				exitUpsell();
			}
		} else if (comeFrom == UpsellEntryPoint.LEFT_DRAWER) {
			// Drawer entry leaves the cart contents untouched.
			exitUpsell();
		} else if (comeFrom == UpsellEntryPoint.POST_HOLIDAY_CARD){
			// Post-holiday-card entry finishes directly, so exitUpsell's choice recording is
			// skipped. Entry points not matched here do nothing on back.
			finish();
			MDSelfSelbeDexCart.getInstance().cardItems.clear();
			HolidayChoiceManager.clearCardItems();
		}
	}

	/**
	 * Records the user's choice for the current holiday id first, then routes by entry point.
	 * Drawer and post-holiday-card entries just finish.
	 */
	public final void exitUpsell() {
		if (pendingSave) {
			HolidayChoiceManager.getInstance().recordChoice(TemplateCache.getHolidayId(), 2);
		} else {
			HolidayChoiceManager.getInstance().recordChoice(TemplateCache.getHolidayId(), 1);
		}

		if (MDSelfSelbeDexActivity.getComeFrom() == UpsellEntryPoint.LEFT_DRAWER) {
			finish();
		} else if (MDSelfSelbeDexActivity.getComeFrom() == UpsellEntryPoint.POST_HOLIDAY_CARD) {
			finish();
		}
		else {
			// Coming from GarleVel clears the promo flag. A pending order then finishes this
			// screen, otherwise the no-thanks route runs. Without GarleVel, remaining upsell items
			// open the list. Otherwise the app goes back with the PCU source, and any exception
			// from that call is ignored.
			if (fromGarleVel) {
				UpsellManager.getInstance().promoFlag = false;
				if (GarleVelHelper.getInstance().isPendingOrder()) {
					finish();
				} else {
					GarleVelRouter.garleVelNoThanks(this);
				}
			} else if (UpsellManager.getInstance().hasUpsellItems()) {
				openGarleVelList();
			} else {
				try {
					GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCU, null);
				} catch (Exception e) {
				}
			}
		}
	}

	public final void showPersonalizeForTemplate(String tmplId) {
		ScreenUtils.hideSoftKeyboard(this);
		this.templateId = tmplId;
		String errorTitle = LocaleHelper
				.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER);
		String errorMsg = LocaleHelper
				.getString(R.string.TXT_GETTING_HISTORY_MSG);

		// A template with no cart item yet gets a new CardItem, which is added under the list's
		// lock and selected. An existing item for the template is neither re-added nor reselected
		// here.
		if (MDSelfSelbeDexCart.getInstance().getCardItem(tmplId) == null) {
			MDSelfSelbeDexCart cart = MDSelfSelbeDexCart.getInstance();
			MDSelfSelbeDexCart.CardItem item = cart.getCardItem(tmplId);
			if (item == null) {
				item = new MDSelfSelbeDexCart.CardItem();
			}
			item.setTemplateId(tmplId);
			synchronized (cart.cardItems) {
				if (!cart.cardItems.contains(item)) {
					cart.cardItems.add(item);
				}
				cart.selectCardItem(item);
			}
		}
		String tid = this.templateId;
		// Stops later price or template callbacks from replacing the personalize fragment with the
		// chooser.
		autoShowTemplate = false;
		// One personalize fragment is reused for every template; only its selectedTemplateId
		// changes.
		if (personalizeFragment == null) {
			personalizeFragment = new MDSelfInkPersonalizeFragment();
		}

		MDSelfInkBaseFragment fragment = personalizeFragment;
		fragment.selectedTemplateId = tid;
		showFragment(fragment);
	}

	public final void showFragment(Fragment fragment) {
		// Null is ignored. A fragment that is already added is only shown. Otherwise it replaces
		// the contents of layout_fragment with fade animations in both directions.
		if (fragment == null) {
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = FragmentTransactions.beginTransaction(fm, fm);
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
					R.anim.fade_in, R.anim.fade_out);
			transaction.replace(R.id.layout_fragment, fragment, null);
		}
		try {
			// Allowing state loss lets delayed callbacks commit even after the activity state is
			// saved. An IllegalStateException is still caught and printed.
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public final void showPriceError(String msg) {
		try {
			// An empty message is replaced by a network-error text when no network is available,
			// and by a server-error text otherwise.
			if (TextUtils.isEmpty(msg)) {
				if (!WebUtils
						.isNetworkAvailable(AppState.getApplication())) {
					msg = LocaleHelper
							.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
				} else {
					msg = LocaleHelper
							.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
				}
			}
			if (errorDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.strGetPriceErrorTitle)
						.setMessage(msg)
						.setNegativeButton(R.string.strGetPriceErrorLater,
								(dlg, which) -> exitUpsell())
						.setPositiveButton(R.string.strGetPriceErrorAgain,
								(dlg, which) -> {
									// Retry waits 300 ms and refetches only what is still missing.
									// Re-registering the price listener routes the result back to
									// onPriceTableChanged.
									handler.postDelayed(() -> {
										String errorTitle = LocaleHelper
												.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER);
										String errorMsg = LocaleHelper
												.getString(R.string.TXT_GETTING_HISTORY_MSG);

										if (!StampPriceTable.isReady()) {
											StampPriceTable
													.regListener(MDSelfSelbeDexActivity.this);
											StampPriceTable.update();
										}

										if (!TemplateCache.isReady()) {
											TemplateCache.getInstance()
													.requestTemplates();
										}
									}, 300);
								});
				errorDialog = builder.create();
			}
			// A dialog that is already showing keeps its old message.
			if (!errorDialog.isShowing()) {
				errorDialog.setMessage(msg);
				errorDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to both fragments. Either may be null, for example after onDestroy clears
		// them.
		Fragment fragment = chooseTemplateFragment;
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		fragment = personalizeFragment;
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// In edit mode the list is emptied and then refilled with just the selected item, so the
		// cart holds only the item being edited. A fresh entry clears the selection instead.
		if(fromShoppingCartByEdit){
			MDSelfSelbeDexCart.getInstance().cardItems.clear();
			MDSelfSelbeDexCart cart = MDSelfSelbeDexCart.getInstance();
			MDSelfSelbeDexCart.CardItem item = MDSelfSelbeDexCart.getInstance().selectedItem;
			if (!cart.cardItems.contains(item)) {
				synchronized ( cart.cardItems ) {
					cart.cardItems.add( item );
				}
			}
		}else {
			MDSelfSelbeDexCart.getInstance().selectedItem = null;
		}

		// For these locales the screen closes at once, before any layout, tracking or network
		// work. The cart changes above have already been made.
		if (LocaleHelper.isDE() || LocaleHelper.isFR()
				|| LocaleHelper.isIT() || LocaleHelper.isES() || LocaleHelper.isBE()) {
			this.finish();

			return;
		}

		setContentView(R.layout.md_activity_ink_stamp);

		setmToolbar(R.id.holidaycardbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();
		}
		setHomeAsUp(R.drawable.ic_action_arrow_left, false);

		Serializable tmp = getIntent().getSerializableExtra("INTENT_PARAM_FROM");
		if (tmp != null) {
			comeFrom = (UpsellEntryPoint) tmp;
		}
		hasScreenZero = getIntent().getBooleanExtra("INTENT_PARAM_HAS_SCREEN_0", false);

		if (comeFrom == UpsellEntryPoint.CHECKOUT) {
			UpsellManager.getInstance().setUpsellActive(true);
		}
		HolidayChoiceManager.getInstance().setHasHcpcuShown(true);
		// Choice code 4 is recorded on every creation that passes the locale check, before
		// exitUpsell later records 1 or 2.
		HolidayChoiceManager.getInstance().recordChoice(TemplateCache.getHolidayId(), 4);

		// track the holiday card view
		HolidayChoiceManager choiceManager = HolidayChoiceManager.getInstance();
		String holidayId = TemplateCache.getHolidayId();
		// The view is tracked only when both the holiday id and the prompt state are set. The
		// result is only logged.
		if (holidayId != null && choiceManager.promptState != null) {
			EventTracker.getInstance();
			String source = choiceManager.promptState.name();
			ApiClient.request(ApiClient.getService(FPApiStores.class).trackingSyleNiaView(holidayId, source), new ApiObserver<JSONObject>() {
				@Override
				public void onFailure(String errorCode) {
					Logger.d("trackSyleNiaView", "FAILED");
				}

				@Override
				public void onSuccess(JSONObject data) {
					Logger.d("trackSyleNiaView", "SUCCESS");
				}

				@Override
				public void onFinish() {
				}
			});
		}

		// A new cart is requested only when the preview URL or the image path is missing. The
		// callback receives this activity. A null Call means nothing is sent.
		if (TextUtils.isEmpty(MDSelfSelbeDexCart.getInstance().previewUrl) ||
				TextUtils.isEmpty(MDSelfSelbeDexCart.getInstance().imagePath)){
			cartCreateAttempts = 0;

			SyleNiaApi.getInstance();
			CreateCartCallback callback = new CreateCartCallback(this);

			// Build Params
			HashMap<String, String> queryMap = SyleNiaApi.getMethodNameQueryMap(UrlBuilder.urlCreateCart());
			HashMap<String, String> dataMap = new HashMap<>();
			SyleNiaApi.addSessionKeyIfHave(dataMap);

			try {
				Call<JSONObject> call = ApiClient.getService(ApiClient.ServerType.OldAPI_SyleNia, IMDJallaTorService.class).postRequest(
						queryMap, dataMap
				);
				if (call != null) {
					call.enqueue(callback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Not shown here. The price and template callbacks only dismiss it.
		progressDialog = new ProgressDialog(this);

		chooseTemplateFragment = new MDSelfInkChooseTemplateFragment();

		// Initiate Layout listener
		layoutListener = new TemplateCache.TemplateListener() {
			@Override
			public void LayoutTemplateFailed(String err) {
				showPriceError(err);

			}

			@Override
			public void LayoutTemplateSucceeded() {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TemplateCache.isReady()) {
					if (autoShowTemplate) {
						showFragment(chooseTemplateFragment);

					}
				} else if (StampPriceTable.isReady()) {
					finish();
				}
			}
		};

		TemplateCache templateCache = TemplateCache.getInstance();
		// The shared list is created on first use. The contains check keeps a re-created activity
		// from adding the same listener twice. onDestroy removes it.
		if (templateCache.listeners == null) {
			templateCache.listeners = new ArrayList<>();
		}
		if (!templateCache.listeners.contains(layoutListener)) {
			templateCache.listeners.add(layoutListener);
		}

		if (TemplateCache.isReady()) {
			// In edit mode, personalizing the selected item's template skips the chooser. When
			// templates aren't ready, only a request is made, and a fragment appears later through
			// the listener or onPriceTableChanged.
			if (fromShoppingCartByEdit) {
				showPersonalizeForTemplate(MDSelfSelbeDexCart.getInstance().selectedItem.getTemplateId());
			} else {
				showFragment(chooseTemplateFragment);
			}
		} else {
			String errorTitle = StringResources
					.getString(R.string.DLG_TITLE_CONNTECTING_TO_SERVER);
			String errorMsg = StringResources
					.getString(R.string.TXT_GETTING_HISTORY_MSG);

			if (!TemplateCache.isReady()) {
				TemplateCache.getInstance().requestTemplates();
			}

		}

		// Show PCA page.
		if (comeFrom == UpsellEntryPoint.CHECKOUT) {
            // The PCA window only opens on checkout entry without screen zero and outside the
            // GarleVel flow.
            if (!hasScreenZero && !fromGarleVel) {
                PcaWindow.showWindow(this);
            }
		}
	}

	@Override
	public final void onDestroy() {
		// Unregisters both the template listener and the price listener so the shared singletons
		// stop calling back into this finished activity. The fragment references are then dropped.
		super.onDestroy();
		pendingSave = false;
		if (chooseTemplateFragment != null) {
			chooseTemplateFragment.updateNoThanksText();
		}

		if (layoutListener != null) {
			TemplateCache templateCache = TemplateCache.getInstance();
			ArrayList<TemplateCache.TemplateListener> listeners = templateCache.listeners;
			if (listeners != null) {
				listeners.remove(layoutListener);
			}
		}
		StampPriceTable.unregListener(this);
		chooseTemplateFragment = null;
		personalizeFragment = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
