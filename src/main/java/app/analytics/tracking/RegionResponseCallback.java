/*
 * Handles the region-lookup API response for SessionManager2. A recognised region code selects a
 * Country and Locale through setRegion. A failed call, a response without a result key, or an
 * unknown code applies the manager's default region. After any successful response the helper
 * library and AppController are initialised from AppState, so they see whichever region was just
 * set.
 */
package app.analytics.tracking;

import android.text.TextUtils;

import com.alnoro.jallator.PurpleRainApp;

import app.analytics4.PushRegistry;
import app.context.AppController;
import app.context.FpLibConfig;
import app.core.ApiClient;
import app.core3.AppState;
import app.product.Country;
import app.garlevel.GarleVelHelper;

import java.util.Locale;

import org.json.JSONObject;

public final class RegionResponseCallback extends ApiClient.ApiCallback {
	public final SessionManager2 manager;

	public RegionResponseCallback(SessionManager2 manager) {
		this.manager = manager;
	}

	@Override
	public final void onError(JSONObject result) {
		this.manager.applyDefaultRegion();
	}

	@Override
	public final void onSuccess(JSONObject response) {
		// Expects a non-null response. A response with result but no region key sets no region and
		// goes straight on to library setup.
		if (!response.has("result")) {
			this.manager.applyDefaultRegion();
		} else {
			if (response.has("region")) {
				try {
					String region = response.getString("region");

					// An empty region string sets nothing and skips push registration. Codes are
					// matched case-insensitively, so fpuk matches FPUK.
					if (!TextUtils.isEmpty(region)) {

						if (region.equalsIgnoreCase("FPUS")) {
							Country COUNTRY_US = Country.COUNTRY_US;
							// US, NL, BE, PL, SE and AT derive their locale from the manager's
							// current locale through localeFor. UK, FR and IT use fixed Java
							// locales, and IE uses LocaleHelper.irishLocale.
							Locale locale = COUNTRY_US.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_US, locale);

						} else if (region.equalsIgnoreCase("FPUK")) {
							this.manager.setRegion(Country.COUNTRY_UK, Locale.UK);

						} else if (region.equalsIgnoreCase("FPIE")) {
							this.manager.setRegion(Country.COUNTRY_IE, LocaleHelper.irishLocale);

						} else if (region.equalsIgnoreCase("FPFR")) {
							this.manager.setRegion(Country.COUNTRY_FR, Locale.FRANCE);

						} else if (region.equalsIgnoreCase("FPIT")) {
							this.manager.setRegion(Country.COUNTRY_IT, Locale.ITALY);

						} else if (region.equalsIgnoreCase("FPNL")) {
							Country COUNTRY_NL = Country.COUNTRY_NL;
							Locale locale = COUNTRY_NL.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_NL, locale);

						} else if (region.equalsIgnoreCase("FPBE")) {
							Country COUNTRY_BE = Country.COUNTRY_BE;
							Locale locale = COUNTRY_BE.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_BE, locale);

						} else if (region.equalsIgnoreCase("FPPL")) {
							Country COUNTRY_PL = Country.COUNTRY_PL;
							Locale locale = COUNTRY_PL.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_PL, locale);

						} else if (region.equalsIgnoreCase("FPSE")) {
							Country COUNTRY_SE = Country.COUNTRY_SE;
							Locale locale = COUNTRY_SE.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_SE, locale);

						} else if (region.equalsIgnoreCase("FPAT")) {
							Country COUNTRY_AT = Country.COUNTRY_AT;
							Locale locale = COUNTRY_AT.localeFor(this.manager.locale);
							this.manager.setRegion(COUNTRY_AT, locale);

						} else {
							// Unknown region: fall back to the default
							this.manager.applyDefaultRegion();
						}

						// Push registration runs for every non-empty region, including an unknown
						// code that took the default.
						PushRegistry.StartRegistryGCM(
								PurpleRainApp.getLastInstance().getApplicationContext()
						);
					}

				} catch (Exception e) {
					// A JSON error is only printed, and the setup below still runs.
					e.printStackTrace();
				}
			}
		}

		// Always runs, whatever the response
		GarleVelHelper.getInstance().initGarleVelLib(
				PurpleRainApp.getLastInstance(),
				AppState.getCountry()
		);

		FpLibConfig fpLibConfig = PurpleRainApp.getFPLibConfig();
		AppController.getInstance().init(AppState.getApplication(), fpLibConfig);
	}
}
