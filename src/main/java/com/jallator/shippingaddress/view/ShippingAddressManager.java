package com.jallator.shippingaddress.view;

import address.AddressCallbackRegistry;
import address.AddressManager;
import model.AddressValidationResult;
import model.CountryEntry;
import address.validation.AddressStore;
import address.validation.CountryRegistry;

import app.address2.PrisonMapResultHandler;
import app.core3.LocaleHelper;

import apiclient.ApiClient;

import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.AutoCompleteAddressResponse;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.fpuk.R;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


import org.json.JSONObject;


import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import retrofit2.Call;
import retrofit2.Response;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ShippingAddressManager {

    public static volatile ShippingAddressManager instance;

    /**
     * Lazily creates the shared instance; the second null check inside the lock keeps two callers
     * that pass the first check from each building one.
     */
    public static ShippingAddressManager getInstance() {
        if (instance == null) {
            synchronized (ShippingAddressManager.class) {
                if (instance == null) {
                    instance = new ShippingAddressManager();
                }
            }
        }
        return instance;
    }

    /**
     * resetAndNavigate casts this to AddressLoadCallback, so setting any other implementation
     * makes that call throw ClassCastException.
     */
    public AddressLoadListener listener;

    /**
     * Drops pending requests and opens the address screen that fits the pending listener's address.
     */
    public static void resetAndNavigate(ShippingAddressManager manager) {
        // Requests that are already disposed are left alone; live validate and search requests are
        // removed from the shared container before navigating.
        if (manager.validateDisposable != null && !manager.validateDisposable.isDisposed()) {
            manager.disposables.remove(manager.validateDisposable);
        }
        if (manager.searchDisposable != null && !manager.searchDisposable.isDisposed()) {
            manager.disposables.remove(manager.searchDisposable);
        }
        if (manager.listener != null) {
            AddressLoadCallback addressLoadCallback = (AddressLoadCallback) manager.listener;
            // Cleared before any address is set, so each branch below starts from the same view
            // model state.
            addressLoadCallback.activity.viewModel.setAddress(null);
            AddressManager addressManager = AddressManager.getInstance();
            // Fallback order: a stored address for the id opens review, else the last edited
            // address opens edit, else the empty add screen opens.
            ShippingAddress address = addressManager.findPreferredAddress(addressLoadCallback.addressId);
            if (address != null) {
                addressLoadCallback.activity.viewModel.setAddress(address);
                addressLoadCallback.activity.navigateToDestination(R.id.nav_review_address);
            } else {
                if (AddressCallbackRegistry.getLastEditAddress() != null) {
                    addressLoadCallback.activity.viewModel.setAddress(AddressCallbackRegistry.getLastEditAddress());
                    addressLoadCallback.activity.navigateToDestination(R.id.nav_edit_address);
                } else {
                    addressLoadCallback.activity.navigateToDestination(R.id.nav_add_address);
                }
            }
            // Cleared after one navigation, so a later call does nothing until a new listener is
            // set.
            manager.listener = null;
        }
    }

    /**
     * Fetches and returns a single {@link ShippingAddress} from the Room database based on the given ID.
     *
     * @param addressId unique identifier of the address
     * @return the matching ShippingAddress, or null if not found
     */
    public static ShippingAddress getAddressById(String addressId) {
        // Runs the query on the io scheduler and waits for its result, so the calling thread
        // blocks until it returns.
        return ShippingAddressDatabase.getInstance()
                .getAddressDao()
                .getAddressById(addressId)
                .subscribeOn(Schedulers.io())
                .blockingGet();
    }

    /**
     * Returns a list of possible country codes that might be derived from the given country code.
     * Typically used to handle broader variations or equivalent regions.
     *
     * @param countryCode 2-letter ISO country code (e.g., "CA", "FR")
     * @return a list containing the given country code and any known aliases
     */
    public static ArrayList<String> getCountryVariants(String countryCode) {
        // The given code always comes first and aliases follow. Example: "BE" gives [BE, NL]. A
        // code with no alias, or null, gives a one-element list.
        ArrayList<String> countries = new ArrayList<>();
        countries.add(countryCode);
        if ("FR".equals(countryCode)) {
            countries.add("LU");
        } else if ("AT".equals(countryCode)) {
            countries.add("DE");
        } else if ("NL".equals(countryCode)) {
            countries.add("BE");
        } else if ("BE".equals(countryCode)) {
            countries.add("NL");
        } else if ("IE".equals(countryCode)) {
            countries.add("UK");
        }else if ("US".equals(countryCode)) {
            // For "US", every registry entry's code is added in upper case after "US", so "US"
            // appears twice if the registry lists it.
            List<CountryEntry> countryEntryList = CountryRegistry.getCountryEntryList();
                for (CountryEntry countryEntry : countryEntryList) {
                    String code = countryEntry.requestCode.toUpperCase();
                    countries.add(code);
                }
        }

        return countries;
    }

    /**
     * Fetch Crafty Clicks
     *
     * @param postCode The postal code
     */
    public static JSONObject fetchCraftyClicks(String postCode) {
        Call<JSONObject> call = ApiClient.getService(AddressApiStore.class).getCraftyClicks(postCode);
        JSONObject addressList = null;
        try {
            // Runs synchronously on the calling thread. A network failure is logged and gives
            // null, as does a response with no body.
            Response response = call.execute();
            addressList = (JSONObject) response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressList;
    }

    /**
     * Fetch SmartStreet
     *
     * @param street1  Address line 1
     * @param city     The city
     * @param state    The state
     * @param postCode The postal code
     * @param country  The country name
     */
    public static List autoCompleteSmartStreet(String street1, String city, String state, String postCode, String country) {
        Call<JSONObject> call = ApiClient.getService(AddressApiStore.class).smartStreetAddressAutoComplete(street1, city, state, postCode, country);
        try {
            Response response = call.execute();

            JSONObject autocompleteAddresses = (JSONObject) response.body();
            if (autocompleteAddresses != null) {
                // Suggestions are parsed only when the payload has "result": true; a missing flag
                // counts as false.
                boolean result = autocompleteAddresses.optBoolean("result", false);
                if (result) {
                    AutoCompleteAddressResponse autoCompleteAddressResponse = GSONUtil.getGsonInstance().fromJson(autocompleteAddresses.toString(), AutoCompleteAddressResponse.class);
                    if (autoCompleteAddressResponse != null) {
                        return autoCompleteAddressResponse.getSuggestions();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, after a network failure, a null body, a false result or
        // a parse that gives null.
        return null;
    }

    /**
     * Checks if an address with the given ID exists in the database, filtered by the current country.
     *
     * @param addressId unique identifier of the address
     * @return true if an address with the given ID exists for the country; false otherwise
     */
    public static boolean addressExists(String addressId) {
        // Matches the id against the current country and its aliases, so an address saved under BE
        // still counts when the country is NL.
        String currentCountry = LocaleHelper.getCountry();
        ArrayList<String> countryVariants = getCountryVariants(currentCountry);
        Maybe<Integer> countResult = ShippingAddressDatabase.getInstance()
                .getAddressDao()
                .countAddressesInCountries(addressId, countryVariants)
                .subscribeOn(Schedulers.io());
        Function<Integer, Boolean> function = new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer integer) {
                // Any positive count means at least one matching row.
                return integer > 0;
            }
        };
        // Blocks until the mapped count arrives.
        return countResult.map(function).blockingGet();
    }

    /**
     * Validates the shipping address using external API.
     *
     * @param shippingAddress The address to validate
     * @param listener        Success or failure callback
     */
    public final void validateAddress(ShippingAddress shippingAddress, AddressStore.AddressValidationListener listener, AddressStore.PrisonMapListener prisonMapListener, boolean isPrison) {
        // When this check is off, the address is reported as validated at once with an empty
        // result, and no request is sent.
        if (AddressStore.isIsSmartStreetEnable()) {
            Observable<JSONObject> call = ApiClient.getService(AddressApiStore.class)
                    .smartStreetAddressValidate(shippingAddress.lastName, shippingAddress.address1, shippingAddress.address2, shippingAddress.city, shippingAddress.state, shippingAddress.zipCode, "invaid", shippingAddress.inmate, "1");

            // The handler gets both listeners and the prison flag. It is added to disposables so
            // it is held in the same container as the other requests.
            PrisonMapResultHandler prisonMapResultHandler = new PrisonMapResultHandler(isPrison, shippingAddress, prisonMapListener, listener);

            ApiClient.request(call, prisonMapResultHandler);

            validateDisposable = prisonMapResultHandler;
            disposables.add(prisonMapResultHandler);
        } else {
            listener.onValidated(shippingAddress, new AddressValidationResult());
        }
    }

    /**
     * resetAndNavigate removes this from disposables when it is still live.
     */
    public PrisonMapResultHandler validateDisposable;

    public final CompositeDisposable disposables = new CompositeDisposable();

    public Disposable searchDisposable;

    /**
     * The running address list request (AddressManager.requestAddressList); the address screen waits
     * for it while it is not disposed. Nothing syncs addresses in the background yet, so syncTask stays
     * null.
     */
    public Disposable loadTask;

    public Disposable syncTask;

    public interface AddressLoadListener {
    }
}
