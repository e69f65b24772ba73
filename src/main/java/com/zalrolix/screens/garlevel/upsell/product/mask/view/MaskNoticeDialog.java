/*
 * Opens an overlay for an in-app mask notice page, and getUrl picks that page's relative path from
 * the current country and app type. UrlUtils.appendAdditionalParams then adds its parameters. The
 * country checks run in a fixed order: US, FR, IT, ES, DE, then AT. The first match picks the
 * branch, and the app type then picks the page inside it. Every other country uses the final else.
 * Any country and app pair that no branch covers falls to the shared tail after the chain.
 * MaskLiveBannerView builds and shows this dialog when its info span is tapped.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.view;

import android.app.Activity;

import app.core3.AppState;
import app.log.UrlUtils;
import app.product.ProductType;
import app.skus.SkuCache;
import pricing.CountryCheck;

import com.zalrolix.views.ExitUrlOverlayDialog;

public final class MaskNoticeDialog extends ExitUrlOverlayDialog {

    public MaskNoticeDialog(Activity activity) {
        super(activity, false);
    }

    @Override
    public final String getUrl() {
        // These locals hold three enum constants, and == compares them by identity, which is exact
        // for enum values.
        ProductType jallaTor = ProductType.JallaTor;
        ProductType photoTitles = ProductType.PhotoTitles;
        ProductType photoBooks = ProductType.PhotoBooks;
        // The country checks are chained with else-if, so if more than one were true, only the
        // first would count.
        if (CountryCheck.isUS()) {
            if (AppState.getAppName() == photoBooks) {
                // For example, US with PhotoBooks returns the PBUS page, while US with any other
                // app returns nothing here.
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBUSMydeal.html");
            } else if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTUSMydeal.html");
            }
        } else if (CountryCheck.isFR()) {
            // FR with JallaTor returns the FPFR page, while FR with InkCards matches nothing here
            // and drops to the tail.
            if (AppState.getAppName() == photoBooks) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBFRMydeal.html");
            } else if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTFRMydeal.html");
            } else if (AppState.getAppName() == jallaTor) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFPFRMydeal.html");
            }
        } else if (CountryCheck.isIT()) {
            // IT, ES, DE and AT test PhotoTitles before PhotoBooks, the reverse of US and FR. The
            // app type is a single value, so the order does not change the result.
            if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTITMydeal.html");
            } else if (AppState.getAppName() == photoBooks) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBITMydeal.html");
            } else if (AppState.getAppName() == jallaTor) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFPITMydeal.html");
            }
        } else if (CountryCheck.isES()) {
            if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTESMydeal.html");
            } else if (AppState.getAppName() == photoBooks) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBESMydeal.html");
            } else if (AppState.getAppName() == jallaTor) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFPESMydeal.html");
            }
        } else if (CountryCheck.isDE()) {
            if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTDEMydeal.html");
            } else if (AppState.getAppName() == photoBooks) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBDEMydeal.html");
            } else if (AppState.getAppName() == jallaTor) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFPDEMydeal.html");
            }
        } else if (CountryCheck.isAT()) {
            if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTATMydeal.html");
            } else if (AppState.getAppName() == photoBooks) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBATMydeal.html");
            } else if (AppState.getAppName() == jallaTor) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFPATMydeal.html");
            }
        } else {
            // Only this default-country branch reads the SKU cache. JallaTor gets maskNoticeEu
            // when the mask SKU is active and maskNoticeEuMydeal otherwise.
            if (AppState.getAppName() == jallaTor) {
                if (SkuCache.getInstance().isMaskSkuActive()) {
                    return UrlUtils.appendAdditionalParams("/in-app/maskNoticeEu.html");
                } else {
                    return UrlUtils.appendAdditionalParams("/in-app/maskNoticeEuMydeal.html");
                }
            } else if (AppState.getAppName() == photoBooks) {
                // PhotoBooks and PhotoTitles outside the listed countries get the UK pages.
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePBUKMydeal.html");
            } else if (AppState.getAppName() == photoTitles) {
                return UrlUtils.appendAdditionalParams("/in-app/maskNoticePTUKMydeal.html");
            }
        }
        // This is reached only when no country branch returned, for example JallaTor in the US.
        // InkCards and FPCards get one page for every country. Any other app gets the US page, so
        // this method never returns null.
        if (AppState.getAppName() == ProductType.InkCards) {
            return UrlUtils.appendAdditionalParams("/in-app/maskNoticeINKMydeal.html");
        } else if (AppState.getAppName() == ProductType.FPCards) {
            return UrlUtils.appendAdditionalParams("/in-app/maskNoticeFCUKMydeal.html");
        } else return UrlUtils.appendAdditionalParams("/in-app/maskNoticeUs.html");
    }
}
