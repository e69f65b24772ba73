/*
 * Holds the logged-in user for the whole process as a lazily created singleton. The profile is
 * kept only in memory as an UpsellInfo, while the session key and auto-login hash are persisted in
 * AppPreferences. So after a restart hasLogin can be true while isReady is false, until
 * setUserInfo runs again. setUserInfo fills both stores and, for some product types, starts a
 * GarleVel list fetch, while logout clears both stores along with two cached menu entries.
 */
package com.zalrolix.repository;

import android.text.TextUtils;

import app.core3.AppPreferences;
import app.core3.AppState;
import app.garlevel.UpsellInfo;
import app.product.ProductType;

/**
 * 存储当前登录用户的基本信息
 *
 */
public class AccountRepository {

    private static volatile AccountRepository instance;
    /**
     * Double-checked locking: the volatile field makes sure other threads see the instance only
     * once it is fully built.
     */
    public static AccountRepository getInstance() {
        if (instance == null) {
            synchronized (AccountRepository.class) {
                if (instance == null) {
                    instance = new AccountRepository();
                }
            }
        }
        return instance;
    }

    private AccountRepository() {
    }

    private final String KEY_LOGIN_SESSION_KEY = "login_session";
    private final String KEY_LOGIN_HASH_KEY = "login_hash";
    private UpsellInfo account;


    public UpsellInfo getAccount() {
        return account;
    }

    public String getAutoLoginHash() {
        return AppPreferences.instance().getString(KEY_LOGIN_HASH_KEY,null);
    }

    /**
     * Returns the ctaLabel field, which setUserInfo fills from its firstLetter argument. It is
     * null before setUserInfo and after logout.
     */
    public String getAccountLastName() {
        return account!=null?account.ctaLabel:null;
    }

    public String getSessionKey() {
        return AppPreferences.instance().getString(KEY_LOGIN_SESSION_KEY,null);
    }

    public boolean hasLogin() {
        // A missing key reads as null, so both a missing and an empty session key count as logged
        // out.
        return !TextUtils.isEmpty(getSessionKey());
    }

    public boolean isReady() {
        return account!=null;
    }

    public void logout() {
        account = null;
        AppPreferences.instance().remove(KEY_LOGIN_SESSION_KEY);
        AppPreferences.instance().remove(KEY_LOGIN_HASH_KEY);
        AppPreferences.instance().remove("key_mc_menu_model");
        AppPreferences.instance().remove("key_deals_menu_model");
    }

    /**
     * Values are stored even when sessionKey is null or empty, but in that case the GarleVel fetch
     * is skipped.
     */
    public void setUserInfo(String sessionKey, String autoLoginHash, String title,String body,String firstLetter) {

        AppState.setSessionKey(sessionKey);
        UpsellInfo info = new UpsellInfo();
        account = info;
        info.body = body;
        info.ctaLabel = firstLetter;
        info.title = title;

        AppPreferences.instance().putString(KEY_LOGIN_HASH_KEY,autoLoginHash);
        AppPreferences.instance().putString(KEY_LOGIN_SESSION_KEY,sessionKey);

        if(!TextUtils.isEmpty(sessionKey) && AppState.getAppName()!=null) {
            ProductType appName = AppState.getAppName();

            // Only these five product types trigger the fetch, and any other type just stores the
            // user.
            if (appName == ProductType.FPCards
                    || appName == ProductType.InkCards
                    || appName == ProductType.JallaTor
                    || appName == ProductType.PhotoBooks
                    || appName == ProductType.PhotoTitles

            ) {
                GarleVelRepository.getInstance().getGarleVelListFromService();
            }
        }
    }
}
