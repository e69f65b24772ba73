/*
 * Adds the customer_info/# pattern with code 1 to the uriMatcher inherited from
 * BaseCustomerInfoProvider, under the package name plus ".customerInfoProvider" as authority.
 */
package com.alnoro.jallator.secure.preferences;

import com.alnoro.wrenda.commonlibrary.contentprovider.BaseCustomerInfoProvider;

import app.analytics.tracking.LocaleHelper;

public class CustomerInfoProvider extends BaseCustomerInfoProvider {
    static {
        BaseCustomerInfoProvider.uriMatcher.addURI(String.format("%s.customerInfoProvider", LocaleHelper.getFPPackageName()), "customer_info/#", 1);
    }
}
