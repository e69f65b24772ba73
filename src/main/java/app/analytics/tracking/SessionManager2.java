/*
 * Application-wide LocaleManager that keeps the chosen country and language in PreferenceStore
 * under APP_CURRENT_COUNTRY and APP_CURRENT_LANGUAGE. sharedManager creates one shared instance on
 * first use, and the constructor takes the device locale when none is set. resetSession rebuilds
 * per-region state after a country or language change. It clears account, promo, preference and
 * address caches, reinitialises AppState, then restarts push registration, the helper library and
 * AppController.
 */
package app.analytics.tracking;

import android.content.Intent;
import android.text.TextUtils;

import account.AccountManager;
import account.RemoteConfig;
import address.AddressCallbackRegistry;
import address.AddressManager;
import app.activity.tracker.GalleryManager;
import app.analytics4.AmplitudeEvents;
import app.analytics4.PushRegistry;
import app.common.PreferenceStore;
import app.context.AppController;
import app.context.FpLibConfig;
import app.core.FacebookUserId;
import app.core.MergeApiRequester;
import app.core.PromoOverlayManager;
import app.core3.AppState;
import app.log.CountryList;
import app.log.LocaleManager;
import app.garlevel.GarleVelHelper;
import app.product.ProductType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.repository.PreferencesRepository;
import push.PushRegistration;

import java.util.ArrayList;
import java.util.Locale;

public final class SessionManager2 extends LocaleManager {

	public static SessionManager2 sharedInstance;

	public static SessionManager2 sharedManager() {
		if (sharedInstance == null) {
			sharedInstance = new SessionManager2();
		}
		return sharedInstance;
	}

	public SessionManager2() {
		super();
		this.context = PurpleRainApp.getLastInstance();

		Locale locale = this.locale;
		// A null inherited locale is replaced by the language and country of the device's first
		// configured locale; an existing locale is kept.
		this.locale = locale == null
				? new Locale(
				context.getResources().getConfiguration().getLocales().get(0).getLanguage(),
				context.getResources().getConfiguration().getLocales().get(0).getCountry())
				: locale;

		this.flavor = "uk_flaNormal";
		this.countries = new CountryList();

		// With a single country and nothing saved yet, persist the current locale
		if (this.countries.size() <= 1 && TextUtils.isEmpty(savedCountry())) {
			String savedCountryStr = getCurrentCountry().countryCode;
			String savedLangCode = getCurrentCountry().locale.getLanguage();
			saveCurrentLocale();
			RemoteConfig.restorePriceTable();
		}
	}

	@Override
	public final String savedCountry() {
		// Returns an empty string when nothing has been saved, which the constructor's first-run
		// check relies on.
		return PreferenceStore.instance().getString("APP_CURRENT_COUNTRY", "");
	}

	@Override
	public final String savedLanguage() {
		return PreferenceStore.instance().getString("APP_CURRENT_LANGUAGE", "");
	}

	@Override
	public final void resetSession(boolean updateLanguage, boolean forceReset, boolean bypassCheck) {
		// Logout and the promo and deep-link clearing happen only when forceReset is true and
		// bypassCheck is false; otherwise bypassCheck has no effect. A/B values are cleared
		// whenever forceReset is true, so forceReset true with bypassCheck true clears them but
		// keeps the login.
		if (forceReset && !bypassCheck) {
			AccountManager.logoutByUserByLocale();
			PurpleRainApp.getLastInstance().handleCartAction(1);
			PromoOverlayManager promoOverlayManager = PromoOverlayManager.getInstance();
			PreferenceStore.instance().remove("promo_overlay_info");
			promoOverlayManager.promoInfo = null;
			PromoOverlayManager.setPromoPopupShown(false);
			PromoOverlayManager.registerInProgress = false;
			DeepLinkManager.sharedController().clearDeepLinkState();
			PreferenceStore.instance().remove("lauchedoverlayurl_history");
		}

		PromoOverlayManager.getInstance();
		// The register-in-progress flag is reset on every call, not only on a forced reset.
		PromoOverlayManager.registerInProgress = false;
		AccountManager.setAutoLoginCountry(LocaleHelper.getCountry(), getLanguage());

		AmplitudeEvents.sendUserProperties();

		if (forceReset) {
			FPABTestRepository.clearABValues();
		}

		// Stored preferences are cleared here and requested again from the service near the end,
		// after AppController is set up.
		PreferencesRepository.getInstance().clearAllData();

		PushRegistration.setRegisterID(null);

		FacebookUserId.clearAppUserId();
		ArrayList<?> cachedItems = PromoAnalytics.sharedController().cachedItems;
		if (cachedItems != null) {
			cachedItems.clear();
		}

		// Runs before GarleVelHelper and AppController below, which read AppState.getCountry() and
		// AppState.getApplication().
		AppState.init(PurpleRainApp.getLastInstance(), ProductType.JallaTor);

		PurpleRainApp.invokeAPIsOnAppResume();

		// The merge request for the ab and activity tags is skipped while the last activity is
		// StartActivity.
		if (!(BaseActivity.getLastPossibleActivity() instanceof StartActivity)) {
			ArrayList<String> tagList = new ArrayList<String>();
			tagList.add("ab");
			tagList.add("activity");
			MergeApiRequester.getInstance().requestMergeData(false, false, tagList, null);
		}

		PushRegistry.StartRegistryGCM(PurpleRainApp.getLastInstance().getApplicationContext());

		// The action.language.update broadcast is sent only when updateLanguage is true, and only
		// in-process receivers registered with LocalBroadcastManager receive it.
		if (updateLanguage) {
			Intent intent = new Intent();
			intent.setAction("action.language.update");
			LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(intent);
		}

		// Uses this manager's current country, whereas RegionResponseCallback initialises the same
		// library from AppState.getCountry().
		GarleVelHelper.getInstance().initGarleVelLib(PurpleRainApp.getLastInstance(), getCurrentCountry());

		FpLibConfig fpLibConfig = PurpleRainApp.getFPLibConfig();
		AppController.getInstance().init(AppState.getApplication(), fpLibConfig);

		PreferencesRepository.getInstance().getPreferenceFromService();

		// Address state cached for the previous region is dropped.
		AddressManager.getInstance().config = null;
		AddressCallbackRegistry.setLastEditAddress(null);
		AddressCallbackRegistry.setOutsideSelectAddressId(null);
		GalleryManager.updateConfig();
	}

	@Override
	public final void saveCurrentLocale() {
		// Writes the two keys that savedCountry and savedLanguage read, taking both values from
		// the inherited country field, which must be set.
		PreferenceStore.instance().putString("APP_CURRENT_COUNTRY", country.countryCode);
		PreferenceStore.instance().putString("APP_CURRENT_LANGUAGE", country.locale.getLanguage());
	}

	@Override
	public final void syncUserProperties() {
		AmplitudeEvents.sendUserProperties();
	}

	@Override
	public final void onLocaleChanged() {
	}

}
